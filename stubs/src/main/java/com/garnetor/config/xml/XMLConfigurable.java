// Stand-in for the host runtime's configuration section kept as a DOM element.
package com.garnetor.config.xml;

import java.lang.reflect.Proxy;
import org.garnetor.config.Configurable;
import org.w3c.dom.Element;

public class XMLConfigurable implements Configurable {
    private final Element element;
    private final String referenceLocation;
    private final XMLConfigurator configurator;

    public XMLConfigurable(Element element, String referenceLocation, XMLConfigurator configurator,
                           boolean readOnly, Object owner) {
        this.element = element;
        this.referenceLocation = referenceLocation;
        this.configurator = configurator;
    }

    public Object narrow(Class view) {
        return Proxy.newProxyInstance(view.getClassLoader(), new Class[] {view},
                new ConfiguratorProxyHandler(this, view));
    }

    public Element getConfigElement() {
        return element;
    }

    public String getName() {
        return element.getAttribute("name");
    }

    public String getReferenceLocation() {
        return referenceLocation;
    }

    public Configurable getParent() {
        return element.getParentNode() instanceof Element
                ? new XMLConfigurable((Element) element.getParentNode(), referenceLocation, configurator, false, null)
                : null;
    }

    public XMLConfigurator getConfigurator() {
        return configurator;
    }

    /** Property change listeners by the element they watch. */
    private static final java.util.Map<org.w3c.dom.Node, java.util.List<java.beans.PropertyChangeListener>> LISTENERS =
            java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    public void addPropertyChangeListener(java.beans.PropertyChangeListener listener) {
        LISTENERS.computeIfAbsent(element, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(listener);
    }

    /** Tells the listeners of this section, and of the sections that hold it, of a value set. */
    public void firePropertyChange(String name, Object value) {
        java.beans.PropertyChangeEvent event = new java.beans.PropertyChangeEvent(this, name, null, value);
        for (org.w3c.dom.Node n = element; n != null; n = n.getParentNode()) {
            java.util.List<java.beans.PropertyChangeListener> list = LISTENERS.get(n);
            for (int i = 0; list != null && i < list.size(); i++)
                list.get(i).propertyChange(event);
        }
    }
}
