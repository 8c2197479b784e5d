package com.ixretia.monitoring.snmp;

import com.garnetor.debug.Category;
import com.ixretia.monitoring.snmp.config.SnmpTrapGeneratorConfig;
import com.ixretia.wasp.monitoring.WaspEventConfigurator;
import com.ixretia.wasp.monitoring.config.EventConfig;

import java.io.IOException;
import java.net.InetAddress;

import org.garnetor.config.Configurable;
import org.ixretia.monitoring.Event;
import org.ixretia.monitoring.EventListener;

import uk.co.westhawk.snmp.pdu.OneTrapPduv1;
import uk.co.westhawk.snmp.stack.AsnObject;
import uk.co.westhawk.snmp.stack.AsnOctets;
import uk.co.westhawk.snmp.stack.PduException;
import uk.co.westhawk.snmp.stack.SnmpContext;
import uk.co.westhawk.snmp.stack.varbind;

/**
 * This SnmpTrapGenerator sends SNMP traps
 * (Simple network management protocol) to a NMS
 * (network management station) by using helper classes of
 * the WestHawk SNMP Package.
 * <p/>
 * To configure SnmpTrapGenerator, you need to set two important parameters: <b><i>ManagerHostName</i></b>
 * and <b><i>ManagerTrapListenPort</i></b>. These tell SnmpTrapGenerator where and on what port the NMS
 * is listening for the traps coming from your WASP instances.
 * <p/>
 * The enterprise OID parameter is user dependent. Any application should supply an
 * ASN.1 object identifier for the associated enterprise OID.
 * <p/>
 * Each event is mapped to a trap by the trap name in its event configuration; the trap
 * configuration supplies the specific and generic trap types and the variables to send.
 */
public class SnmpTrapGenerator implements EventListener {

    /**
     * Log category named after this class; every message from the generator goes through it.
     */
    private static Category cat = Category.getCategory(SnmpTrapGenerator.class.getName());

    private SnmpContext context;

    private String enterpriseOID;
    private int specificTrapType;
    private int genericTrapType;

    private long sysUpTime;
    private String applicationTrapOID = "1.3.6.1.4.1.16666";

    /**
     * Time at which this class was loaded; trap time stamps count hundredths of a second from it.
     */
    private static final long startTime = System.currentTimeMillis();

    /**
     * IP address or host name of Network Management Station on which WASP SNMP traps are received
     */
    private String managerHost = "localhost";
    /**
     * Port number of Network Management Station on which WASP SNMP traps are received
     */
    private int managerPort = 162;

    /**
     * Set only by init(); handle() reads it when looking up traps, so init() must run before the
     * first event.
     */
    SnmpTrapGeneratorConfig config;

    // cached class lookups
    static Class snmpTrapGeneratorClass;
    /**
     * Filled on the first init() by loadClass and reused after that.
     */
    static Class snmpTrapGeneratorConfigClass;

    /**
     * Creates new instance of the SnmpTrapGenerator
     */
    public SnmpTrapGenerator() {
    }

    /**
     * Initialize an instance of SnmpTrapGenerator
     */
    public void init(Object configurable) {
        // Takes this instance's lock while config and the connection fields are set; handle() and
        // destroy() do not take it.
        synchronized (this) {
            // Asks the container for the SnmpTrapGeneratorConfig view of the passed object.
            config = (SnmpTrapGeneratorConfig) ((Configurable) configurable).narrow(
                snmpTrapGeneratorConfigClass != null ? snmpTrapGeneratorConfigClass : (snmpTrapGeneratorConfigClass = loadClass("com.ixretia.monitoring.snmp.config.SnmpTrapGeneratorConfig")));

            // The host default is always replaced here, but the port default of 162 stays when no
            // port is configured.
            this.managerHost = config.getManagerHostName();

            // The port comes as text. For example, "1162" becomes 1162. Non-numeric text throws
            // NumberFormatException out of init().
            String _managerPort = config.getManagerTrapListenPort();
            if (_managerPort != null) {
                this.managerPort = new Integer(_managerPort).intValue();
            }

            this.enterpriseOID = config.getEnterpriseOid();

            try {
                // Binds the context to the manager host and port, so every trap from this instance
                // goes to that one station.
                context = new SnmpContext(managerHost, managerPort, "Standard");
            } catch (IOException e) {
                cat.error("Unable to initialize SNMP Context.", e);
                throw new RuntimeException("Unable to initialize SNMP Context: " + e);
            }

            // The community string is sent with each trap built on this context.
            context.setCommunity(config.getComunityString());
            cat.info("Created SNMP Context: " + context.toString(), (Throwable) null);
        }
    }

    /**
     * Specifies how SnmpTrapGenerator handles the event
     *
     * @param event WASP framework based events
     */
    public void handle(Event event) {

        try {
            // Event configuration is looked up by the event's type on every call.
            EventConfig eventConfig = WaspEventConfigurator.getInstance().getEventConfig(event.getType());

            String trapName = eventConfig.getTrapName();

            // A null or empty trap name means the event type is not mapped to a trap, so it is
            // dropped without a log entry.
            if (trapName == null || trapName.length() < 1) {
                return;
            }

            //get the description of trap for determining specific trap and generic trap OIDs
            com.ixretia.monitoring.snmp.config.TrapConfig trapConfig = getTrapConfiguration(trapName);
            if (trapConfig == null) {
                cat.error("No trap configuration found for trap name: " + trapName);
                return;
            }

            // create the trap
            OneTrapPduv1 pdu = new OneTrapPduv1(context);
            // The agent address is this host's raw IP bytes. UnknownHostException is an
            // IOException, so it is caught below.
            pdu.setIpAddress(InetAddress.getLocalHost().getAddress());
            pdu.setEnterprise(enterpriseOID);
            pdu.setSpecificTrap(trapConfig.getSpecificTrapOid());
            pdu.setGenericTrap(trapConfig.getGenericTrapOid());
            pdu.setTimeTicks((System.currentTimeMillis() - startTime) / 10);

            //add the variables - generate new parameter in SNMP message for each configured
            //parameter name for which the WASP event carries a value
            for (int i = 0; i < trapConfig.getVarName().length; i++) {

                com.ixretia.monitoring.snmp.config.TrapConfig.VarName currVarName = trapConfig.getVarName()[i];
                String _paramName = currVarName.getParamName();

                if (_paramName != null) {
                    // Mapped event parameters must be Strings, because this cast throws otherwise.
                    String varValue = (String) event.getEventParameters().get(_paramName);
                    if (varValue != null) {
                        // Every value goes out as an octet string, whatever it contains.
                        AsnObject snmpVarValue = new AsnOctets(varValue);

                        if (snmpVarValue != null) {
                            //generate variable binding (pair of OID-Value)
                            varbind snmpVarBind = new varbind(trapConfig.getVarName()[i].getOid(), snmpVarValue);
                            pdu.addOid(snmpVarBind);
                        }
                    }
                }
            }

            //send the PDU
            cat.info("Sending SNMP trap: " + pdu, (Throwable) null);
            // Send failures are only logged in the catches below, so a failed trap never reaches
            // the event source.
            pdu.send();

        } catch (IOException e) {
            cat.error(new StringBuffer().append("Detected problem with connection: ").append(e).toString());
        } catch (PduException e) {
            cat.error(new StringBuffer().append("Error while sending SNMP trap: ").append(e).toString());
        }
    }

    /**
     * Returns the first trap whose name equals trapName exactly (case-sensitive), so with
     * duplicate names the earlier one wins. Returns null when none matches.
     */
    private com.ixretia.monitoring.snmp.config.TrapConfig getTrapConfiguration(String trapName) {

        com.ixretia.monitoring.snmp.config.TrapConfig[] trap = config.getTrap();
        for (int i = 0; i < trap.length; i++) {
            com.ixretia.monitoring.snmp.config.TrapConfig currTrap = trap[i];
            if (trapName.equals(currTrap.getName())) {
                return currTrap;
            }
        }

        return null;
    }

    /**
     * Specifies how SnmpTrapGenerator destroys instance of itself.
     */
    public void destroy() {

        // Repeat calls, or a call before init(), do nothing because the field is cleared after the
        // first one.
        if (context != null) {
            context.destroy();
        }
        context = null;
    }

    /**
     * Gets the enterprise object identifier(OID) prefix of SNMP messages.
     *
     * @return String with object identifier
     */
    public String getEnterpriseOID() {
        return enterpriseOID;
    }

    /**
     * Sets the object identifier(OID) prefix of SNMP messages.
     *
     * @param enterpriseOID String with object identifier
     */
    public void setEnterpriseOID(String enterpriseOID) {
        this.enterpriseOID = enterpriseOID;
    }

    /**
     * Gets the specific trap type of SNMP message
     *
     * @return int value with specific trap type
     */
    public int getSpecificTrapType() {
        return specificTrapType;
    }

    /**
     * Sets the specific trap type of SNMP message
     *
     * @param specificTrapType int value with specific trap type
     */
    public void setSpecificTrapType(int specificTrapType) {
        this.specificTrapType = specificTrapType;
    }

    /**
     * Gets the generic trap type of SNMP message
     *
     * @return int value with generic trap type
     */
    public int getGenericTrapType() {
        return genericTrapType;
    }

    /**
     * Sets the generic trap type of SNMP messages
     * There are six generic SNMP trap types:
     * <ul>
     * <li><b>0</b> - Cold start </li>
     * <li><b>1</b> - Warm start </li>
     * <li><b>2</b> - Link down </li>
     * <li><b>3</b> - Link up </li>
     * <li><b>4</b> - Authentication failure </li>
     * <li><b>5</b> - EGP neighbor loss </li>
     * </ul>
     *
     * @param genericTrapType int value with generic trap type
     */
    public void setGenericTrapType(int genericTrapType) {
        this.genericTrapType = genericTrapType;
    }

    /**
     * Gets the sysUpTime value
     *
     * @return long sysUpTime value
     */
    public long getSysUpTime() {
        return sysUpTime;
    }

    /**
     * Sets the sysUpTime value
     *
     * @param sysUpTime sysUpTime value
     */
    public void setSysUpTime(long sysUpTime) {
        this.sysUpTime = sysUpTime;
    }

    /**
     * Gets the object identifier of particular SNMP trap
     *
     * @return a string with object identifier
     */
    public String getApplicationTrapOID() {
        return applicationTrapOID;
    }

    /**
     * Sets the object identifier of particular SNMP trap
     *
     * @param applicationTrapOID a string with object identifier
     */
    public void setApplicationTrapOID(String applicationTrapOID) {
        this.applicationTrapOID = applicationTrapOID;
    }

    /**
     * Turns the checked ClassNotFoundException into an Error, so a missing config class fails
     * init() outright.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
