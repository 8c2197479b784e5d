// Stand-in for the host runtime's typed view of a configuration section. Bean properties map
// onto the section's element: a simple value is an attribute (or the text of a child element),
// a nested view is a child element, an array is the child elements of that name.
package com.garnetor.config.xml;

import java.beans.Introspector;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ConfiguratorProxyHandler implements InvocationHandler {
    private final XMLConfigurable configurable;

    public ConfiguratorProxyHandler(XMLConfigurable configurable) {
        this.configurable = configurable;
    }

    private Class interfaceClass;

    public ConfiguratorProxyHandler(XMLConfigurable configurable, Class interfaceClass) {
        this(configurable);
        this.interfaceClass = interfaceClass;
    }

    /** The view interface the proxy was made for. */
    public Class getInterfaceClass() {
        return interfaceClass;
    }

    public XMLConfigurable getXMLConfigurable() {
        return configurable;
    }

    public Object invoke(Object proxy, Method method, Object[] args) {
        String m = method.getName();
        int n = args == null ? 0 : args.length;
        if (m.equals("equals") && n == 1)
            return Boolean.valueOf(args[0] != null && Proxy.isProxyClass(args[0].getClass())
                    && Proxy.getInvocationHandler(args[0]) instanceof ConfiguratorProxyHandler
                    && ((ConfiguratorProxyHandler) Proxy.getInvocationHandler(args[0])).getConfigElement() == getConfigElement());
        if (m.equals("hashCode") && n == 0)
            return Integer.valueOf(System.identityHashCode(getConfigElement()));
        if (m.equals("toString") && n == 0)
            return "config " + getConfigElement().getNodeName();
        if (method.getDeclaringClass() == org.garnetor.config.Configurable.class) {
            try {
                return method.invoke(configurable, args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        Class type = method.getReturnType();
        if (m.startsWith("get") && n == 0) {
            if (m.equals("getLocalName") && find("localName") == null && !getConfigElement().hasAttribute("localName"))
                return getConfigElement().getNodeName();
            return get(name(m, 3), type);
        }
        if (m.startsWith("isSet") && n == 0)
            return Boolean.valueOf(attribute(name(m, 5)) != null || find(name(m, 5)) != null);
        if (m.startsWith("is") && n == 0)
            return get(name(m, 2), type);
        if (m.startsWith("set") && n == 1) {
            String before = attribute(name(m, 3));
            // unsetting a value that was not there changes nothing
            boolean had = before != null || find(name(m, 3)) != null;
            set(name(m, 3), args[0]);
            String after = attribute(name(m, 3));
            if (after == null ? had || args[0] != null : !after.equals(before))
                configurable.firePropertyChange(name(m, 3), args[0]);
            return null;
        }
        if (m.startsWith("unset") && n == 0) {
            set(name(m, 5), null);
            return null;
        }
        if (m.startsWith("new") && n == 0) {
            Element e = getConfigElement().getOwnerDocument().createElement(name(m, 3));
            return view(e, type);
        }
        if (m.startsWith("add") && n == 1) {
            getConfigElement().appendChild(adopt(name(m, 3), args[0]));
            return null;
        }
        if (m.startsWith("remove") && n == 1) {
            for (Element e : children(name(m, 6)))
                if (args[0] != null && elementOf(args[0]) == e)
                    getConfigElement().removeChild(e);
            return null;
        }
        throw new UnsupportedOperationException(method.toString());
    }

    private Element getConfigElement() {
        return configurable.getConfigElement();
    }

    private static String name(String method, int prefix) {
        return Introspector.decapitalize(method.substring(prefix));
    }

    private String attribute(String name) {
        Element e = getConfigElement();
        if (e.hasAttribute(name))
            return e.getAttribute(name);
        String upper = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        return e.hasAttribute(upper) ? e.getAttribute(upper) : null;
    }

    private List<Element> children(String name) {
        String upper = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        List<Element> list = new ArrayList<>();
        for (Node c = getConfigElement().getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE) {
                String local = c.getLocalName() != null ? c.getLocalName() : c.getNodeName();
                if (local.equals(name) || local.equals(upper) || local.equals(singular(name)) || local.equals(singular(upper)))
                    list.add((Element) c);
            }
        }
        return list;
    }

    /** The element name of one item of a list property: "records" -> "record", "properties" -> "property". */
    private static String singular(String name) {
        if (name.endsWith("ies"))
            return name.substring(0, name.length() - 3) + "y";
        return name.endsWith("s") ? name.substring(0, name.length() - 1) : name;
    }

    private Element find(String name) {
        List<Element> list = children(name);
        return list.isEmpty() ? null : list.get(0);
    }

    private Object get(String name, Class type) {
        if (type == byte[].class) {
            Object text = get(name, String.class);
            return text == null ? null : java.util.Base64.getMimeDecoder().decode((String) text);
        }
        if (type.isArray()) {
            Class component = type.getComponentType();
            List<Element> list = children(name);
            Object array = Array.newInstance(component, list.size());
            for (int i = 0; i < list.size(); i++)
                Array.set(array, i, component.isInterface() ? view(list.get(i), component)
                        : convert(list.get(i).getTextContent(), component));
            return array;   // an absent list reads as empty
        }
        if (type.isInterface() && type != CharSequence.class) {
            Element e = find(name);
            return e == null ? null : view(e, type);
        }
        String value = attribute(name);
        if (value == null) {
            Element e = find(name);
            if (e != null)
                value = e.getTextContent();
        }
        return convert(value, type);
    }

    private Object view(Element e, Class type) {
        if (type == Object.class || type == org.garnetor.config.Configurable.class)
            return new XMLConfigurable(e, configurable.getReferenceLocation(), configurable.getConfigurator(), false, null);
        return new XMLConfigurable(e, configurable.getReferenceLocation(), configurable.getConfigurator(), false, null)
                .narrow(type);
    }

    private static Object convert(String value, Class type) {
        if (type == String.class || type == Object.class)
            return value;
        if (value == null || value.trim().length() == 0) {
            if (!type.isPrimitive())
                return null;
            value = type == boolean.class ? "false" : "0";
        }
        value = value.trim();
        if (type == int.class || type == Integer.class) return Integer.valueOf(value);
        if (type == long.class || type == Long.class) return Long.valueOf(value);
        if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(value);
        if (type == short.class || type == Short.class) return Short.valueOf(value);
        if (type == float.class || type == Float.class) return Float.valueOf(value);
        if (type == double.class || type == Double.class) return Double.valueOf(value);
        if (type == byte.class || type == Byte.class) return Byte.valueOf(value);
        if (type == char.class || type == Character.class) return Character.valueOf(value.charAt(0));
        return null;
    }

    private static Element elementOf(Object value) {
        if (value instanceof XMLConfigurable)
            return ((XMLConfigurable) value).getConfigElement();
        if (value != null && Proxy.isProxyClass(value.getClass())
                && Proxy.getInvocationHandler(value) instanceof ConfiguratorProxyHandler)
            return ((ConfiguratorProxyHandler) Proxy.getInvocationHandler(value)).getConfigElement();
        return null;
    }

    private Element adopt(String name, Object value) {
        Element e = elementOf(value);
        if (e == null) {
            e = getConfigElement().getOwnerDocument().createElement(name);
            e.setTextContent(String.valueOf(value));
        } else if (e.getOwnerDocument() != getConfigElement().getOwnerDocument()) {
            e = (Element) getConfigElement().getOwnerDocument().importNode(e, true);
        } else if (e.getParentNode() != null && e.getParentNode() != getConfigElement()) {
            e = (Element) e.cloneNode(true);
        }
        return e;
    }

    private void set(String name, Object value) {
        if (value instanceof byte[])
            value = java.util.Base64.getEncoder().encodeToString((byte[]) value);
        Element self = getConfigElement();
        boolean element = value != null && (value.getClass().isArray() || elementOf(value) != null);
        if (!element) {
            String upper = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            String attr = self.hasAttribute(upper) && !self.hasAttribute(name) ? upper : name;
            Element child = find(name);
            if (value == null) {
                self.removeAttribute(attr);
                for (Element c : children(name))
                    self.removeChild(c);
            } else if (child != null && !self.hasAttribute(attr)) {
                child.setTextContent(String.valueOf(value));
            } else {
                self.setAttribute(attr, String.valueOf(value));
            }
            return;
        }
        Element first = find(name);
        String elementName = first != null ? first.getNodeName() : name;
        Node before = null;
        for (Element c : children(name)) {
            before = c.getNextSibling();
            self.removeChild(c);
        }
        Object[] values = value.getClass().isArray() ? toArray(value) : new Object[] {value};
        for (Object v : values) {
            if (v == null)
                continue;
            Element e = adopt(elementName, v);
            if (before != null && before.getParentNode() == self)
                self.insertBefore(e, before);
            else
                self.appendChild(e);
        }
    }

    private static Object[] toArray(Object array) {
        Object[] out = new Object[Array.getLength(array)];
        for (int i = 0; i < out.length; i++)
            out[i] = Array.get(array, i);
        return out;
    }
}
