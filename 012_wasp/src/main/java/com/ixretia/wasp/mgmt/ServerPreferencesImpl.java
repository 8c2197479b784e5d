/*
 * Serves the server-wide and per-endpoint preference sets of the admin service from the live
 * configuration held by Configurator. A set's PrefsMetadata picks a section by type and name. A
 * read returns a deep copy of the section element in a fresh DOM document. A write turns the sent
 * element into a bean, narrows the section (or a matching inner element) to the set's view
 * interface, copies the bean's properties onto it and flushes the configuration.
 */
package com.ixretia.wasp.mgmt;

import com.garnetor.config.xml.XMLConfigurable;
import com.ixretia.wasp.mgmt.preferences.PreferencesHelper;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Server and endpoint preferences of the management admin service. Each preference set is a
 * section of the server configuration (PrefsMetadata type and typeSpecific) read through its
 * view interface; it travels as a copy of the section's element and is written back by copying
 * the bean properties of the element sent into the section.
 */
public class ServerPreferencesImpl {
    /**
     * Package prefix of the security view interfaces; the last five server sets all narrow the
     * same securityPreferences section through these.
     */
    private static final String SECURITY = "com.ixretia.wasp.mgmt.preferences.security.";

    /** name, section type, section name, view interface */
    private static final String[][] SERVER_PREFS = {
        {"Registry", "registry", "main", "com.garnetor.wasp.server.config.ServiceManagerConfig"},
        {"ConfigStore", "configStore", "main", "com.garnetor.config.xml.ConfigStoreConfig"},
        {"SecurityPreferences", "securityPreferences", "main", "com.garnetor.wasp.config.SecurityModuleConfig"},
        {"SecurityProviders", "securityPreferences", "main", SECURITY + "SecurityProviders"},
        {"SecurityProperties", "securityPreferences", "main", SECURITY + "Properties"},
        {"SecurityAccessControllers", "securityPreferences", "main", SECURITY + "AccessControllers"},
        {"SecurityUpdateablePolicy", "securityPreferences", "main", SECURITY + "UpdateablePolicy"},
        {"SecurityPStoreInitParams", "securityPreferences", "main", SECURITY + "PStoreInitParams"},
    };

    /** Transport sections (type "transport") and the view interface of each known name. */
    private static final String[][] TRANSPORT_IFACES = {
        {"HTTPClient", "org.garnetor.transport.config.HttpClientConfig"},
        {"HTTPServer", "org.garnetor.transport.config.HttpServerConfig"},
        {"HTTPSClient", "org.garnetor.transport.config.HttpsClientConfig"},
        {"HTTPSServer", "org.garnetor.transport.config.HttpsServerConfig"},
    };

    /**
     * typeSpecific stays null because the endpoint methods name the section by the endpoint's path
     * and derive its type from this entry and the endpoint's transport method.
     */
    private static final PrefsMetadata[] ENDPOINT_PREFS = {
        new PrefsMetadata("EndpointSecurity", "ServiceBinding", null,
                "com.garnetor.wasp.server.config.ServiceBindingConfig"),
    };

    private static ServerPreferencesImpl instance;

    /**
     * Created lazily on the first call; synchronized so concurrent first calls cannot build two
     * instances, after which every caller shares the one instance.
     */
    public static synchronized ServerPreferencesImpl getInstance() {
        if (instance == null)
            instance = new ServerPreferencesImpl();
        return instance;
    }

    public void init() {
    }

    public void destroy() {
    }

    /** The preference sets whose section exists in the configuration. */
    public PrefsMetadata[] getPrefsMetadata() throws AdminServiceException {
        List list = new ArrayList();
        for (int i = 0; i < SERVER_PREFS.length; i++) {
            String[] p = SERVER_PREFS[i];
            // A server set whose section is absent is left out, so the list never offers a set
            // that section() would reject.
            if (Configurator.getConfigurable(p[1], p[2]) != null)
                list.add(new PrefsMetadata(p[0], p[1], p[2], p[3]));
        }
        // Every transport section is listed, whatever its name, as "Transport" plus its name
        // attribute: HTTPServer gives TransportHTTPServer with HttpServerConfig, while a name not
        // in TRANSPORT_IFACES keeps the generic TransportConfig.
        Configurable[] transports = Configurator.getTopEntries("transport");
        for (int i = 0; i < transports.length; i++) {
            String name = transports[i].getConfigElement().getAttribute("name");
            String iface = "org.garnetor.transport.config.TransportConfig";
            for (int j = 0; j < TRANSPORT_IFACES.length; j++)
                if (TRANSPORT_IFACES[j][0].equals(name))
                    iface = TRANSPORT_IFACES[j][1];
            list.add(new PrefsMetadata("Transport" + name, "transport", name, iface));
        }
        return (PrefsMetadata[]) list.toArray(new PrefsMetadata[list.size()]);
    }

    /**
     * The result is detached, so edits to it change nothing until they are sent back through
     * setPreferences.
     */
    public Element getPreferences(PrefsMetadata prefs) throws AdminServiceException {
        return copy(section(prefs.type, prefs.typeSpecific, prefs));
    }

    /** Writes the preference set; the result lists the properties that could not be copied. */
    public String[] setPreferences(PrefsMetadata prefs, Element elem) throws AdminServiceException {
        return store(section(prefs.type, prefs.typeSpecific, prefs), prefs, elem);
    }

    public PrefsMetadata[] getEndpointPrefsMetadata() {
        // Cloning stops callers from replacing the array's entries, but the PrefsMetadata objects
        // and their public fields are still shared.
        return ENDPOINT_PREFS.clone();
    }

    public Element getEndpointPreferences(PrefsMetadata prefs, ServiceEndpoint endpoint) throws AdminServiceException {
        return copy(section(endpointType(prefs, endpoint), endpoint.path, prefs));
    }

    public String[] setEndpointPreferences(PrefsMetadata prefs, Element elem, ServiceEndpoint endpoint)
            throws AdminServiceException {
        return store(section(endpointType(prefs, endpoint), endpoint.path, prefs), prefs, elem);
    }

    private static String endpointType(PrefsMetadata prefs, ServiceEndpoint endpoint) {
        // A GET endpoint keeps its settings in a section whose type carries a Get prefix: for
        // ServiceBinding, a GET endpoint uses GetServiceBinding and any other method uses
        // ServiceBinding.
        return endpoint.transportMethod == ServiceEndpoint.GET ? "Get" + prefs.type : prefs.type;
    }

    private static Configurable section(String type, String name, PrefsMetadata prefs) throws AdminServiceException {
        Configurable c = Configurator.getConfigurable(type, name);
        // A missing section becomes an AdminServiceException naming the set and the section, so
        // store and copy always receive a non-null section.
        if (c == null)
            throw new AdminServiceException("Preference " + prefs.name + " has no configuration " + type + "/" + name);
        return c;
    }

    private static String[] store(Configurable section, PrefsMetadata prefs, Element elem) throws AdminServiceException {
        // The sent element is turned into a bean before the target is chosen and narrowed to the
        // set's view interface; a view interface that cannot be loaded is reported as an
        // AdminServiceException.
        Object source = PreferencesHelper.DOM2Bean(elem, prefs);
        Object target;
        try {
            target = part(section, elem).narrow(PreferencesHelper.findIface(prefs.configurationIface));
        } catch (ClassNotFoundException e) {
            throw new AdminServiceException("Unknown preference interface " + prefs.configurationIface, e);
        }
        String[] warnings = PreferencesHelper.copyBean(source, target, false);
        // The flush comes after the copy so the changes reach the stored configuration; copyBean's
        // warnings are returned as they are, even when empty.
        Configurator.flush();
        return warnings;
    }

    /**
     * The element of the section that the preference set sent names: the section itself, or the
     * first element of that name inside it (such as the agent element of a module).
     */
    private static Configurable part(Configurable section, Element elem) {
        Element own = section.getConfigElement();
        String name = elem.getLocalName() != null ? elem.getLocalName() : elem.getNodeName();
        NodeList inner = own.getElementsByTagName(name);
        // The section itself is used when the sent element bears the section's own name, when no
        // descendant has that name, or when the section is not XML-backed. Otherwise the first
        // descendant of that name in document order is wrapped, keeping the section's reference
        // location and configurator.
        if (name.equals(own.getNodeName()) || inner.getLength() == 0 || !(section instanceof XMLConfigurable))
            return section;
        XMLConfigurable x = (XMLConfigurable) section;
        return new XMLConfigurable((Element) inner.item(0), x.getReferenceLocation(), x.getConfigurator(), false, null);
    }

    private static Element copy(Configurable section) throws AdminServiceException {
        try {
            // importNode copies the whole subtree into a new document and appendChild makes it the
            // root, so the returned element shares no nodes with the live configuration.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e = (Element) doc.importNode(section.getConfigElement(), true);
            doc.appendChild(e);
            return e;
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            throw new AdminServiceException("Cannot copy preferences", e);
        }
    }
}
