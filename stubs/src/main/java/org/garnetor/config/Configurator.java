// Stand-in for the host runtime's static access to the server's configuration store, which
// the server registers in the Context as "org.garnetor.config.IConfigurator".
package org.garnetor.config;

import com.garnetor.config.xml.ConfiguratorProxyHandler;
import com.garnetor.config.xml.XMLConfigurable;
import com.garnetor.config.xml.XMLConfigurator;
import java.lang.reflect.Proxy;
import org.garnetor.wasp.Context;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Gives static access to the configuration store kept in the Context, creating and registering an
 * XMLConfigurator on first use; most calls pass straight to it. setDefaultsOnConfigurable clones
 * the defaults' element, copies the configurable's attributes over it, replaces same-named
 * children with the configurable's child elements, and wraps the result in a new XMLConfigurable.
 */
public class Configurator {

    public static IConfigurator getInstance() {
        IConfigurator c = (IConfigurator) Context.getInstance(IConfigurator.class.getName());
        if (c == null) {
            c = new XMLConfigurator();
            Context.register(IConfigurator.class.getName(), c);
        }
        return c;
    }

    public static Configurable getConfigurable(String type, String name) {
        return getInstance().getConfigurable(type, name);
    }

    /** A reference "type/name", or a view made by narrow, gives its section. */
    public static Configurable getConfigurable(Object reference) {
        if (reference == null)
            return null;
        if (reference instanceof Configurable)
            return (Configurable) reference;
        if (Proxy.isProxyClass(reference.getClass())
                && Proxy.getInvocationHandler(reference) instanceof ConfiguratorProxyHandler)
            return ((ConfiguratorProxyHandler) Proxy.getInvocationHandler(reference)).getXMLConfigurable();
        String ref = reference.toString();
        int slash = ref.indexOf('/');
        return slash < 0 ? getConfigurable("config", ref)
                : getConfigurable(ref.substring(0, slash), ref.substring(slash + 1));
    }

    public static Configurable[] getTopEntries(String type) {
        return getInstance().getTopEntries(type);
    }

    public static Configurable newRuntimeConfigurable() {
        return getInstance().newRuntimeConfigurable();
    }

    public static void flush() {
        getInstance().flush();
    }

    /**
     * A copy of the defaults with every value that the configurable sets laid over it: its
     * attributes replace the default ones, and its children replace the default children of
     * the same name.
     */
    public static Configurable setDefaultsOnConfigurable(Configurable configurable, Configurable defaults) {
        if (defaults == null)
            return configurable;
        if (configurable == null)
            return defaults;
        Element merged = (Element) defaults.getConfigElement().cloneNode(true);
        Element over = configurable.getConfigElement();
        for (int i = 0; i < over.getAttributes().getLength(); i++) {
            Node a = over.getAttributes().item(i);
            merged.setAttribute(a.getNodeName(), a.getNodeValue());
        }
        for (Node n = over.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;
            for (Node m = merged.getFirstChild(); m != null; ) {
                Node next = m.getNextSibling();
                if (m.getNodeType() == Node.ELEMENT_NODE && m.getNodeName().equals(n.getNodeName()))
                    merged.removeChild(m);
                m = next;
            }
        }
        for (Node n = over.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE)
                merged.appendChild(merged.getOwnerDocument().importNode(n, true));
        }
        XMLConfigurable x = (XMLConfigurable) (defaults instanceof XMLConfigurable ? defaults : configurable);
        return new XMLConfigurable(merged, x.getReferenceLocation(), x.getConfigurator(), false, null);
    }
}
