/*
 * Holds the settings of a JMS server transport, on top of the common server-transport settings,
 * and keeps the numeric and type values within checked ranges. Three constructors fill the ten
 * fields: one reads a TaggedStructure, one reads a FakeJMSConfig object and one takes explicit
 * arguments. Each constructor ends with checkAllValues, so one bad value aborts construction with
 * a PreferencesException. The validating setters call the same check methods. toTaggedStructure
 * writes the fields back under the same TaggedValueTempl constants that the first constructor
 * reads, and equals and hashCode extend the superclass versions with these fields.
 */
package com.ixretia.wasp.admin.preferences.transport;

import com.ixretia.wasp.admin.preferences.ConfigurationHelper;

import org.ixretia.wasp.admin.preferences.PreferencesException;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.admin.preferences.TaggedValueTempl;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;

public class JMSServerPrefs extends ServerTransportPrefs
{
    /**
     * Each template below is passed to readValue in the TaggedStructure constructor and to
     * writeValue in toTaggedStructure. Changing a template therefore changes both the key that is
     * read and the key that is written.
     */
    final static public TaggedValueTempl tvJMS_DEST_NAME =
        new TaggedValueTempl(
            "jmsDestName",
            6,
            "JMS Destination Name",
            true);
    final static public TaggedValueTempl tvJMS_DEST_FACTORY_NAME =
        new TaggedValueTempl(
            "jmsDestFactoryName",
            6,
            "JMS Destination Factory Name",
            true);
    final static public TaggedValueTempl tvBASE_CONTEXT =
        new TaggedValueTempl(
            "baseContext",
            6,
            "Base Context",
            true);
    final static public TaggedValueTempl tv =
       new TaggedValueTempl(
           "",
           6,
           "",
           true);
    final static public TaggedValueTempl tvBUFFER_LIMIT =
        new TaggedValueTempl(
            "bufferLimit",
            4,
            "Buffer Limit",
            true);
    final static public TaggedValueTempl tvPACKET_SIZE =
        new TaggedValueTempl(
            "packetSize",
            3,
            "Packet Size",
            true);
    final static public TaggedValueTempl tvCOMMUNICATION_TYPE =
        new TaggedValueTempl (
            "communicationType",
            6,
            "Communication Type",
            true);
    final static public TaggedValueTempl tvSERVER_ID =
        new TaggedValueTempl(
            "serverID",
            6,
            "Server Identification",
            true);
    final static public TaggedValueTempl tvMESSAGE_EXPIRATION =
        new TaggedValueTempl(
            "messageExpiration",
            3,
            "Message Expiration",
            true);
    final static public TaggedValueTempl tvMESSAGE_PRIORITY =
        new TaggedValueTempl(
            "messagePriority",
            3,
            "Message Priority",
            true);
    final static public TaggedValueTempl tvCLIENT_TIMEOUT =
        new TaggedValueTempl(
            "clientTimeout",
            4,
            "Client Timeout",
            true);

    /**
     * Returned by getInvalidValuePrefix and placed in front of most validation messages built in
     * this class.
     */
    final static public String INV_VALUE_PREFIX="JMS server transport - ";

    /**
     * Settings fields where null means not supplied; toTaggedStructure passes null through to
     * writeValue unchanged. The fields are package-private, so code in this package can assign
     * them directly and skip the setter checks.
     */
    String jmsDestName=null;
    String jmsDestFactoryName=null;
    String baseContext=null;
    Long bufferLimit=null;
    Integer packetSize=null;
    String communicationType=null;
    String serverID=null;
    Integer messageExpiration=null;
    Integer messagePriority=null;
    Long clientTimeout=null;


    // --------------------------------------------------------------------
    // Constructors
    // --------------------------------------------------------------------

    public JMSServerPrefs()
    {
        // Leaves every JMS field null and runs no value checks.
        super();
    }

    /** Creates a new instance of JMSServerPrefs.
     *
     * @param prefs the provided TaggedStructure
     * @throws PreferencesException if provided preferences are not valid
     */
    public JMSServerPrefs(final TaggedStructure prefs) throws PreferencesException
    {
        // The superclass reads its own values from prefs first. Then each field is read with its
        // template and cast to the field's type, so a stored value of another class ends
        // construction with a ClassCastException rather than a PreferencesException.
        super(prefs);
        this.jmsDestName = (String) prefs.readValue(tvJMS_DEST_NAME);
        this.jmsDestFactoryName = (String) prefs.readValue(tvJMS_DEST_FACTORY_NAME);
        this.baseContext = (String) prefs.readValue(tvBASE_CONTEXT);
        this.bufferLimit = (Long) prefs.readValue(tvBUFFER_LIMIT);
        this.packetSize = (Integer) prefs.readValue(tvPACKET_SIZE);
        this.communicationType = (String) prefs.readValue(tvCOMMUNICATION_TYPE);
        this.serverID = (String) prefs.readValue(tvSERVER_ID);
        this.messageExpiration = (Integer) prefs.readValue(tvMESSAGE_EXPIRATION);
        this.messagePriority = (Integer) prefs.readValue(tvMESSAGE_PRIORITY);
        this.clientTimeout = (Long) prefs.readValue(tvCLIENT_TIMEOUT);

        // Runs only after every field is assigned, so one out-of-range value makes the whole
        // constructor throw; a priority of 12, for example, does this. jmsDestName,
        // jmsDestFactoryName, baseContext and serverID are not checked at all.
        checkAllValues(this.bufferLimit,
                       this.packetSize,
                       this.communicationType,
                       this.messageExpiration,
                       this.messagePriority,
                       this.clientTimeout);
    }

    public JMSServerPrefs(final String classKey,
                          final PrefsMetadata prefsMetadata,
                          final FakeJMSConfig fakeJmsConfig,
                          final boolean isStarted)
        throws PreferencesException
    {
        super(classKey, prefsMetadata, fakeJmsConfig, isStarted);

        // Each getter call has its own try block. A getter that throws leaves only its own field
        // null, the remaining fields are still read, and the exception is discarded.
        try {
            this.jmsDestName = fakeJmsConfig.getJMSDestName();
        } catch (Exception ex) {}
        try {
            this.jmsDestFactoryName = fakeJmsConfig.getJMSDestFactoryName();
        } catch (Exception ex) {}
        try {
            this.baseContext = fakeJmsConfig.getBaseContext();
        } catch (Exception ex) {}
        try {
            this.bufferLimit = new Long(fakeJmsConfig.getBufferLimit());
        } catch (Exception ex){}
        try {
            this.packetSize = new Integer(fakeJmsConfig.getPacketSize());
        } catch (Exception ex){}
        try {
            this.communicationType = fakeJmsConfig.getType();
        } catch (Exception ex) {}
        try {
            this.serverID = fakeJmsConfig.getServerID();
        } catch (Exception ex){}
        try {
            this.messageExpiration = new Integer(fakeJmsConfig.getMessageExpiration());
        } catch (Exception ex){}
        try {
            this.messagePriority = new Integer(fakeJmsConfig.getMessagePriority());
        } catch (Exception ex){}
        try {
            this.clientTimeout = new Long(fakeJmsConfig.getClientTimeout());
        } catch (Exception ex){}

        // Values taken from the config object get the same checks as in the other constructors. A
        // message priority of 10 obtained here still throws PreferencesException.
        checkAllValues(this.bufferLimit,
                       this.packetSize,
                       this.communicationType,
                       this.messageExpiration,
                       this.messagePriority,
                       this.clientTimeout);
    }

    public JMSServerPrefs(final String classKey,
                          final String name,
                          final String className,
                          final String classSpace,
                          final Long bufferLimit,
                          final boolean isStarted,
                          final String jmsDestName,
                          final String jmsDestFactoryName,
                          final String baseContext,
                          final Integer packetSize,
                          final String communicationType,
                          final String serverID,
                          final Integer messageExpiration,
                          final Integer messagePriority,
                          final Long clientTimeout)
        throws PreferencesException
    {
        // Arguments are stored exactly as given and checked afterwards. If a check throws, the
        // constructor fails and the caller never receives the half-validated object.
        super(classKey, name, className, classSpace, isStarted);
        this.jmsDestName = jmsDestName;
        this.jmsDestFactoryName = jmsDestFactoryName;
        this.baseContext = baseContext;
        this.bufferLimit = bufferLimit;
        this.packetSize = packetSize;
        this.communicationType = communicationType;
        this.serverID = serverID;
        this.messageExpiration = messageExpiration;
        this.messagePriority = messagePriority;
        this.clientTimeout = clientTimeout;

        checkAllValues(this.bufferLimit,
                       this.packetSize,
                       this.communicationType,
                       this.messageExpiration,
                       this.messagePriority,
                       this.clientTimeout);
    }


    // --------------------------------------------------------------------
    // Access methods
    // --------------------------------------------------------------------


    public String getJMSDestName()
    {
        return jmsDestName;
    }

    /**
     * This setter and the setters for the factory name, base context and server ID accept any
     * string, including null, because no check exists for those fields.
     */
    public void setJMSDestName(final String jmsDestName)
    {
        this.jmsDestName=jmsDestName;
    }

    public String getJMSDestFactoryName()
    {
        return jmsDestFactoryName;
    }

    public void setJMSDestFactoryName(final String jmsDestFactoryName)
    {
        this.jmsDestFactoryName=jmsDestFactoryName;
    }

    public String getBaseContext()
    {
        return baseContext;
    }

    public void setBaseContext(final String baseContext)
    {
        this.baseContext=baseContext;
    }

    public Long getBufferLimit()
    {
        return bufferLimit;
    }

    /**
     * The check runs before the assignment, so a rejected value throws and leaves the previous
     * buffer limit in place. The packet size, communication type, expiration, priority and timeout
     * setters follow the same order.
     */
    public void setBufferLimit(final Long bufferLimit) throws PreferencesException
    {
        checkBufferLimit(bufferLimit);
        this.bufferLimit=bufferLimit;
    }

    public Integer getPacketSize()
    {
        return packetSize;
    }

    public void setPacketSize(final Integer packetSize) throws PreferencesException
    {
        checkPacketSize(packetSize);
        this.packetSize=packetSize;
    }

    public String getCommunicationType()
    {
        return communicationType;
    }

    /**
     * Only the exact lowercase strings "topic" and "queue", or null, pass; "Queue" is rejected
     * because String.equals is case-sensitive.
     */
    public void setCommunicationType(final String communicationType)throws PreferencesException
    {
        checkCommunicationType(communicationType);
        this.communicationType=communicationType;
    }

    public String getServerID()
    {
        return serverID;
    }

    public void setServerID(final String serverID)
    {
        this.serverID=serverID;
    }

    public Integer getMessageExpiration()
    {
        return messageExpiration;
    }

    public void setMessageExpiration(final Integer messageExpiration) throws PreferencesException
    {
        checkMessageExpiration(messageExpiration);
        this.messageExpiration=messageExpiration;
    }

    public Integer getMessagePriority()
    {
        return messagePriority;
    }

    public void setMessagePriority(final Integer messagePriority) throws PreferencesException
    {
        checkMessagePriority(messagePriority);
        this.messagePriority=messagePriority;
    }

    public Long getClientTimeout()
    {
        return clientTimeout;
    }

    public void setClientTimeout(final Long clientTimeout) throws PreferencesException
    {
        checkClientTimeout(clientTimeout);
        this.clientTimeout=clientTimeout;
    }


    /**
     * The superclass writes its values first and returns a structure. prefs is reassigned to that
     * return value, so the JMS values are written into whichever structure the superclass
     * returned, and that same structure is returned.
     */
    public TaggedStructure toTaggedStructure(TaggedStructure prefs)
    {
        prefs = super.toTaggedStructure(prefs);
        prefs.writeValue(tvJMS_DEST_NAME, jmsDestName);
        prefs.writeValue(tvJMS_DEST_FACTORY_NAME, jmsDestFactoryName);
        prefs.writeValue(tvBASE_CONTEXT, baseContext);
        prefs.writeValue(tvBUFFER_LIMIT, bufferLimit);
        prefs.writeValue(tvPACKET_SIZE, packetSize);
        prefs.writeValue(tvCOMMUNICATION_TYPE,communicationType);
        prefs.writeValue(tvSERVER_ID, serverID);
        prefs.writeValue(tvMESSAGE_EXPIRATION, messageExpiration);
        prefs.writeValue(tvMESSAGE_PRIORITY, messagePriority);
        prefs.writeValue(tvCLIENT_TIMEOUT, clientTimeout);
        return prefs;
    }


    /**
     * Shows the superclass text followed by the five numeric settings only; the string fields such
     * as jmsDestName and communicationType are not included.
     */
    public String toString()
    {
        return new StringBuffer("JMSServer[").append(super.toString())
            .append(" buffer:").append(bufferLimit)
            .append(" packet:").append(packetSize)
            .append(" exp:").append(messageExpiration)
            .append(" prior:").append(messagePriority)
            .append(" tout").append(clientTimeout)
            .append("]")
            .toString();
    }


    // --------------------------------------------------------------------
    // Object methods
    // --------------------------------------------------------------------

    /**
     * @return true if similar
     */
    public boolean equals(final Object o)
    {
        // Checks identity, null and type before the superclass comparison. Each of the ten fields
        // is then compared null-safely: two nulls count as equal, while null against a value makes
        // the objects unequal.
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (!(o instanceof JMSServerPrefs))
            return false;
        if (!super.equals(o))
            return false;

        final JMSServerPrefs jmsServerPrefs = (JMSServerPrefs) o;

        if (baseContext != null ? !baseContext.equals(jmsServerPrefs.baseContext) : jmsServerPrefs.baseContext != null)
            return false;
        if (bufferLimit != null ? !bufferLimit.equals(jmsServerPrefs.bufferLimit) : jmsServerPrefs.bufferLimit != null)
            return false;
        if (clientTimeout != null ? !clientTimeout.equals(jmsServerPrefs.clientTimeout) : jmsServerPrefs.clientTimeout != null)
            return false;
        if (communicationType != null ? !communicationType.equals(jmsServerPrefs.communicationType) : jmsServerPrefs.communicationType != null)
            return false;
        if (jmsDestFactoryName != null ? !jmsDestFactoryName.equals(jmsServerPrefs.jmsDestFactoryName) : jmsServerPrefs.jmsDestFactoryName != null)
            return false;
        if (jmsDestName != null ? !jmsDestName.equals(jmsServerPrefs.jmsDestName) : jmsServerPrefs.jmsDestName != null)
            return false;
        if (messageExpiration != null ? !messageExpiration.equals(jmsServerPrefs.messageExpiration) : jmsServerPrefs.messageExpiration != null)
            return false;
        if (messagePriority != null ? !messagePriority.equals(jmsServerPrefs.messagePriority) : jmsServerPrefs.messagePriority != null)
            return false;
        if (packetSize != null ? !packetSize.equals(jmsServerPrefs.packetSize) : jmsServerPrefs.packetSize != null)
            return false;
        if (serverID != null ? !serverID.equals(jmsServerPrefs.serverID) : jmsServerPrefs.serverID != null)
            return false;

        return true;
    }

    /**
     * Adds only jmsDestName's hash and packetSize's int value to the superclass hash. equals
     * compares both of these fields, so equal objects get equal hashes as long as the superclass
     * follows the same rule. Example: a name hash of h and a packet size of 1500 give
     * super.hashCode() + h + 1500, and the int sum can wrap.
     */
    public int hashCode()
    {
        return super.hashCode()
            + ( jmsDestName == null
                ?  0
                : jmsDestName.hashCode() )
            + ( packetSize == null
                ?  0
                : packetSize.intValue() );
    }


    // --------------------------------------------------------------------
    // Value checking
    // --------------------------------------------------------------------

    protected void checkAllValues (
            Long bufferLimit,
            Integer packetSize,
            String communicationType,
            Integer messageExpiration,
            Integer messagePriority,
            Long clientTimeout)
        throws PreferencesException
    {
        // The call order decides which error is reported when several values are bad. With packet
        // size 0 and priority 20, the packet-size message is thrown and the priority is never
        // checked.
        checkBufferLimit(bufferLimit);
        checkPacketSize(packetSize);
        checkCommunicationType(communicationType);
        checkMessageExpiration(messageExpiration);
        checkMessagePriority(messagePriority);
        checkClientTimeout(clientTimeout);
    }

    protected void checkClientTimeout(final Long clientTimeout) throws PreferencesException
    {
        // The range test is delegated to ConfigurationHelper's shared checker, which the message
        // describes as requiring a value greater than or equal to zero.
        if (!ConfigurationHelper.positiveOrZeroValueChecker.check(clientTimeout)) {
            throw new PreferencesException("Value of client timeout must be greater or equal to zero");
        }
    }

    protected void checkMessagePriority(final Integer messagePriority) throws PreferencesException
    {
        // Null means unset and is accepted. Otherwise only 0 through 9 pass: 9 is accepted, while
        // 10 or -1 throws with the supplied value quoted in the message.
        if (messagePriority == null) {
            return;
        }
        final int pri = messagePriority.intValue();
        if (pri > 9 || pri < 0) {
            throw new PreferencesException(
                    new StringBuffer(getInvalidValuePrefix())
                    .append("value of message priority must be between 0 and 9: supplied value='")
                    .append(messagePriority).append("'").toString());
        }
    }

    protected void checkMessageExpiration(final Integer messageExpiration) throws PreferencesException
    {
        // Uses the same shared zero-or-more checker as the client timeout. Unlike that check, the
        // message here carries the transport prefix and the rejected value.
        if (!ConfigurationHelper.positiveOrZeroValueChecker.check(messageExpiration)) {
            throw new PreferencesException(
                    new StringBuffer(getInvalidValuePrefix())
                    .append("value of message expiration must be greater or equal to zero: supplied value='")
                    .append(messageExpiration).append("'").toString());
        }
    }

    protected void checkPacketSize(final Integer packetSize) throws PreferencesException
    {
        // Uses positiveValueChecker instead of the zero-or-more checker; according to the message,
        // zero is rejected here while 1 passes.
        if (!ConfigurationHelper.positiveValueChecker.check(packetSize)) {
            throw new PreferencesException(
                    new StringBuffer(getInvalidValuePrefix())
                    .append("value of packet size must be greater than zero: supplied value='")
                    .append(packetSize).append("'").toString());
        }
    }

    protected void checkBufferLimit(final Long bufferlimit) throws PreferencesException
    {
        // TODO add some sensible check
    }

    protected void checkCommunicationType(final String communicationType) throws PreferencesException
    {
        // Null passes because both equals calls return false for it and only the final null test
        // ends the condition. Every other string must match "topic" or "queue" exactly.
        if (!"topic".equals(communicationType)
                && !"queue".equals(communicationType)
                && communicationType != null)
        {
            throw new PreferencesException(
                    new StringBuffer(getInvalidValuePrefix())
                    .append("value of communication type must be 'topic' or 'queue': supplied value='")
                    .append(communicationType).append("'").toString());
        }
    }

    /**
     * Protected, and called through normal dispatch in every message built with it, so a subclass
     * override changes the prefix of all those messages.
     */
    protected String getInvalidValuePrefix()
    {
        return INV_VALUE_PREFIX;
    }
}
