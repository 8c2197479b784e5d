// Stand-in for the host server runtime's mapping of Java values to the XML of SOAP (rpc)
// calls and back, used by the server's dispatch and by its SOAP client:
//   simple values (String, numbers, boolean, char, enums)  the element's text
//   byte[], InputStream                                    base64 text
//   arrays, Collections                                    an <item> element per entry
//   Maps                                                   <item><key/><value/></item> per entry
//   Element, Node                                          the XML itself, inside the element
//   a MessageAttachment with data                          href="cid:ID" naming a MIME part (read
//                                                          also from base64 text)
//   any other class (a structure)                          its properties, an element each: public
//       fields, and the properties its accessors imply (getX/isX with setX; a read-only Map or
//       Collection is filled in place; another read-only property is only written)
// A value whose class is not the declared one (e.g. an Object) carries xsi:type: xsd:string,
// xsd:int, xsd:long, xsd:boolean, xsd:double, xsd:float, xsd:short, xsd:base64Binary, or for
// another class a name in the namespace "java:" + its package. A null is xsi:nil="true".
package org.ixretia.wasp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.garnetor.wasp.types.MessageAttachment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class SoapMapping {
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    /** the namespace declarations an answer's or request's operation element carries */
    public static final String DECLARATIONS = " xmlns:xsi=\"" + XSI + "\" xmlns:xsd=\"" + XSD + "\"";
    private static final Object[][] SIMPLE = {
            {String.class, "string"}, {Integer.class, "int"}, {Long.class, "long"}, {Boolean.class, "boolean"},
            {Double.class, "double"}, {Float.class, "float"}, {Short.class, "short"}, {byte[].class, "base64Binary"}};
    private static final int DEPTH = 64;

    private SoapMapping() {
    }

    /** The SOAP message's XML, read namespace-aware, with no document type declaration allowed. */
    public static org.w3c.dom.Document parse(InputStream in) throws Exception {
        javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(in);
    }

    /** The element's value as the type; a MessageAttachment's href is looked up in the attachments (ID to part). */
    public static Object read(Element e, Class type, Map attachments) {
        return read(e, type, attachments, 0);
    }

    private static Object read(Element e, Class type, Map attachments, int depth) {
        if (depth > DEPTH)
            throw new IllegalArgumentException("Values nested too deep");
        if ("true".equals(e.getAttributeNS(XSI, "nil")))
            return null;
        type = wrapper(type);
        Class given = typeOf(e);
        if (given != null) {
            if (!type.isAssignableFrom(given))
                throw new IllegalArgumentException("A " + given.getName() + " is not a " + type.getName());
            type = given;
        }
        if (MessageAttachment.class.isAssignableFrom(type) && e.hasAttribute("href")) {
            String id = e.getAttribute("href");
            MessageAttachment part = (MessageAttachment) attachments.get(id.startsWith("cid:") ? id.substring(4) : id);
            if (part == null)
                throw new IllegalArgumentException("No attachment " + id);
            MessageAttachment value = (MessageAttachment) newInstance(type);
            value.setData(part.getData());
            value.setContentType(part.getContentType());
            return value;
        }
        List<Element> children = children(e);
        String s = e.getTextContent();
        if (MessageAttachment.class.isAssignableFrom(type) && children.isEmpty() && s.trim().length() > 0) {
            // the data inline, as base64 text
            MessageAttachment value = (MessageAttachment) newInstance(type);
            value.setData(new ByteArrayInputStream(java.util.Base64.getMimeDecoder().decode(s.trim())));
            return value;
        }
        if (type == byte[].class)
            return java.util.Base64.getMimeDecoder().decode(s.trim());
        if (type == InputStream.class)
            return new ByteArrayInputStream(java.util.Base64.getMimeDecoder().decode(s.trim()));
        if (type == Element.class || type == Node.class)
            return children.isEmpty() ? null : children.get(0);
        if (type == String.class || (type == Object.class && children.isEmpty())) return s;
        if (type == Integer.class) return Integer.valueOf(s.trim());
        if (type == Long.class) return Long.valueOf(s.trim());
        if (type == Boolean.class) return Boolean.valueOf(s.trim());
        if (type == Double.class) return Double.valueOf(s.trim());
        if (type == Float.class) return Float.valueOf(s.trim());
        if (type == Short.class) return Short.valueOf(s.trim());
        if (type == Byte.class) return Byte.valueOf(s.trim());
        if (type == Character.class) return Character.valueOf(s.charAt(0));
        if (type.isEnum()) return Enum.valueOf(type, s.trim());
        if (type.isArray()) {
            Object array = Array.newInstance(type.getComponentType(), children.size());
            for (int i = 0; i < children.size(); i++)
                Array.set(array, i, read(children.get(i), type.getComponentType(), attachments, depth + 1));
            return array;
        }
        if (Map.class.isAssignableFrom(type) || Collection.class.isAssignableFrom(type)) {
            Object value = type.isInterface() ? (Map.class.isAssignableFrom(type) ? new LinkedHashMap() : new ArrayList())
                    : newInstance(type);
            fill(value, e, attachments, depth);
            return value;
        }
        if (type.isPrimitive() || type.isInterface() || type.getName().startsWith("java."))
            throw new IllegalArgumentException("Cannot read a " + type.getName());
        // a structure: each child element sets the property of its name
        Object value = newInstance(type);
        Map properties = properties(type);
        for (Element child : children) {
            Property p = (Property) properties.get(child.getLocalName() != null ? child.getLocalName() : child.getNodeName());
            if (p == null)
                throw new IllegalArgumentException("A " + type.getName() + " has no " + child.getNodeName());
            try {
                if (p.field != null) {
                    p.field.set(value, read(child, p.field.getType(), attachments, depth + 1));
                } else if (p.setter != null) {
                    p.setter.invoke(value, read(child, p.setter.getParameterTypes()[0], attachments, depth + 1));
                } else if (Map.class.isAssignableFrom(p.getter.getReturnType())
                        || Collection.class.isAssignableFrom(p.getter.getReturnType())) {
                    fill(p.getter.invoke(value), child, attachments, depth + 1);
                }
                // another read-only property is not set
            } catch (ReflectiveOperationException x) {
                throw new IllegalArgumentException("Cannot set " + p.name + " of a " + type.getName() + ": " + x);
            }
        }
        return value;
    }

    private static void fill(Object target, Element e, Map attachments, int depth) {
        for (Element item : children(e)) {
            if (target instanceof Map) {
                Element key = child(item, "key");
                Element value = child(item, "value");
                ((Map) target).put(key == null ? null : read(key, Object.class, attachments, depth + 1),
                        value == null ? null : read(value, Object.class, attachments, depth + 1));
            } else {
                ((Collection) target).add(read(item, Object.class, attachments, depth + 1));
            }
        }
    }

    /** Whether the element reads as the type (an overloaded operation takes the arguments that fit). */
    public static boolean fits(Element e, Class type) {
        if ("true".equals(e.getAttributeNS(XSI, "nil")))
            return !type.isPrimitive();
        Class given;
        try {
            given = typeOf(e);
        } catch (IllegalArgumentException x) {
            return false;
        }
        type = wrapper(type);
        if (given != null)
            return type.isAssignableFrom(given);
        List<Element> children = children(e);
        if (type == Object.class || type == Element.class || type == Node.class)
            return true;
        if (MessageAttachment.class.isAssignableFrom(type) && (e.hasAttribute("href") || children.isEmpty()))
            return true;
        if (simple(type) || type == byte[].class || type == InputStream.class) {
            if (!children.isEmpty())
                return false;
            try {
                read(e, type, null);
                return true;
            } catch (RuntimeException x) {
                return false;
            }
        }
        if (type.isArray() || Map.class.isAssignableFrom(type) || Collection.class.isAssignableFrom(type))
            return true;
        if (type.isInterface() || type.getName().startsWith("java."))
            return false;
        Map properties = properties(type);
        for (Element child : children)
            if (!properties.containsKey(child.getLocalName() != null ? child.getLocalName() : child.getNodeName()))
                return false;
        return !children.isEmpty() || e.getTextContent().trim().length() == 0;
    }

    /** Orders the candidates of an overloaded operation: simple parameters before structures before any XML. */
    public static int generality(Class type) {
        type = wrapper(type);
        return type == Object.class || type == Element.class || type == Node.class ? 3 : type == String.class ? 1
                : simple(type) ? 0 : 2;
    }

    /**
     * Writes the value as an element of the name, declared as the type (a value of another class
     * carries xsi:type). A MessageAttachment with data goes to the attachments (ID to it), when
     * they are given. The element is in no namespace; xsi and xsd are declared by an ancestor.
     */
    public static void write(StringBuilder out, String name, Object value, Class declared, Map attachments) {
        write(out, name, value, declared, attachments, 0);
    }

    private static void write(StringBuilder out, String name, Object value, Class declared, Map attachments, int depth) {
        if (depth > DEPTH)
            throw new IllegalArgumentException("Values nested too deep (a cycle?)");
        if (value == null) {
            out.append('<').append(name).append(" xsi:nil=\"true\"/>");
            return;
        }
        Class c = value.getClass();
        out.append('<').append(name);
        if (declared == null || wrapper(declared) != c) {
            String simpleName = simpleName(c);
            if (simpleName != null)
                out.append(" xsi:type=\"xsd:").append(simpleName).append('"');
            else if (!c.isArray() && !(value instanceof Map) && !(value instanceof Collection) && !(value instanceof Node))
                out.append(" xmlns:jt=\"java:").append(c.getPackage().getName()).append("\" xsi:type=\"jt:")
                        .append(c.getName().substring(c.getPackage().getName().length() + 1)).append('"');
        }
        if (value instanceof MessageAttachment && attachments != null && ((MessageAttachment) value).getData() != null) {
            String id = name + "-" + (attachments.size() + 1) + "@" + java.util.UUID.randomUUID();
            attachments.put(id, value);
            out.append(" href=\"cid:").append(escape(id)).append("\"/>");
            return;
        }
        out.append('>');
        if (value instanceof byte[]) {
            out.append(java.util.Base64.getEncoder().encodeToString((byte[]) value));
        } else if (value instanceof InputStream) {
            try {
                out.append(java.util.Base64.getEncoder().encodeToString(((InputStream) value).readAllBytes()));
            } catch (IOException x) {
                throw new IllegalArgumentException("Cannot read the data of " + name, x);
            }
        } else if (c.isArray()) {
            for (int i = 0; i < Array.getLength(value); i++)
                write(out, "item", Array.get(value, i), c.getComponentType(), attachments, depth + 1);
        } else if (value instanceof Map) {
            for (Iterator it = ((Map) value).entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                out.append("<item>");
                write(out, "key", entry.getKey(), Object.class, attachments, depth + 1);
                write(out, "value", entry.getValue(), Object.class, attachments, depth + 1);
                out.append("</item>");
            }
        } else if (value instanceof Collection) {
            for (Iterator it = ((Collection) value).iterator(); it.hasNext(); )
                write(out, "item", it.next(), Object.class, attachments, depth + 1);
        } else if (value instanceof Node) {
            out.append(xml((Node) value));
        } else if (simple(c) || c.getName().startsWith("java.")) {
            out.append(escape(String.valueOf(value)));
        } else {
            for (Iterator it = properties(c).values().iterator(); it.hasNext(); ) {
                Property p = (Property) it.next();
                try {
                    if (p.field != null) {
                        write(out, p.name, p.field.get(value), p.field.getType(), attachments, depth + 1);
                    } else {
                        Object v;
                        try {
                            v = p.getter.invoke(value);
                        } catch (java.lang.reflect.InvocationTargetException failed) {
                            continue;   // an accessor that fails is left out
                        }
                        // an accessor's null is left out: its setter may mean more than the value
                        if (v != null)
                            write(out, p.name, v, p.getter.getReturnType(), attachments, depth + 1);
                    }
                } catch (ReflectiveOperationException x) {
                    throw new IllegalArgumentException("Cannot read " + p.name + " of a " + c.getName() + ": " + x);
                }
            }
        }
        out.append("</").append(name).append('>');
    }

    /** A structure's properties by name: public fields, then accessors (sorted by name). */
    private static Map properties(Class type) {
        Map properties = new LinkedHashMap();
        for (Field f : type.getFields())
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()))
                properties.put(f.getName(), new Property(f.getName(), f, null, null));
        Method[] methods = type.getMethods();
        java.util.Arrays.sort(methods, java.util.Comparator.comparing(Method::getName));
        for (Method m : methods) {
            if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0 || m.getReturnType() == void.class
                    || m.getDeclaringClass() == Object.class)
                continue;
            String n = m.getName();
            String name = n.startsWith("get") && n.length() > 3 ? n.substring(3)
                    : n.startsWith("is") && n.length() > 2 && m.getReturnType() == boolean.class ? n.substring(2) : null;
            if (name == null)
                continue;
            name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
            if (properties.containsKey(name))
                continue;
            Method setter = null;
            try {
                setter = type.getMethod("set" + n.substring(n.startsWith("is") ? 2 : 3), m.getReturnType());
            } catch (NoSuchMethodException none) {
                // a read-only property
            }
            properties.put(name, new Property(name, null, m, setter));
        }
        return properties;
    }

    private static final class Property {
        final String name;
        final Field field;
        final Method getter;
        final Method setter;

        Property(String name, Field field, Method getter, Method setter) {
            this.name = name;
            this.field = field;
            this.getter = getter;
            this.setter = setter;
        }
    }

    /** The class the element's xsi:type names, or null for none. */
    private static Class typeOf(Element e) {
        String t = e.getAttributeNS(XSI, "type");
        if (t == null || t.length() == 0)
            return null;
        int colon = t.indexOf(':');
        String ns = e.lookupNamespaceURI(colon < 0 ? null : t.substring(0, colon));
        String local = t.substring(colon + 1);
        if (XSD.equals(ns)) {
            for (Object[] s : SIMPLE)
                if (s[1].equals(local))
                    return (Class) s[0];
        } else if (ns != null && ns.startsWith("java:")) {
            try {
                Class c = Class.forName(ns.substring(5) + "." + local);
                if (!c.getName().startsWith("java."))
                    return c;
            } catch (ClassNotFoundException x) {
                // unknown below
            }
        }
        throw new IllegalArgumentException("Unknown type " + t);
    }

    private static String simpleName(Class c) {
        for (Object[] s : SIMPLE)
            if (s[0] == c)
                return (String) s[1];
        return null;
    }

    private static boolean simple(Class type) {
        return type == String.class || Number.class.isAssignableFrom(type) || type == Boolean.class
                || type == Character.class || type.isEnum();
    }

    private static Class wrapper(Class type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return type;
    }

    private static Object newInstance(Class type) {
        try {
            java.lang.reflect.Constructor c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException | RuntimeException x) {
            throw new IllegalArgumentException("Cannot make a " + type.getName() + ": " + x);
        }
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                list.add((Element) n);
        return list;
    }

    private static Element child(Element parent, String localName) {
        for (Element e : children(parent))
            if (localName.equals(e.getLocalName() != null ? e.getLocalName() : e.getNodeName()))
                return e;
        return null;
    }

    private static String xml(Node node) {
        try {
            javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
            java.io.StringWriter w = new java.io.StringWriter();
            t.transform(new javax.xml.transform.dom.DOMSource(node), new javax.xml.transform.stream.StreamResult(w));
            return w.toString();
        } catch (javax.xml.transform.TransformerException x) {
            throw new IllegalArgumentException("Cannot write " + node, x);
        }
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
