// Stand-in for the host runtime's XML token (org.garnetor.xml.Token): the name of the element
// that a tokenizer's readToken fills in.
package org.garnetor.xml;

public class Token {
    String namespace;
    String localName;

    public String getNamespace() {
        return namespace;
    }

    public String getLocalName() {
        return localName;
    }

    /** Used by tokenizers to fill the token in. */
    public void set(String namespace, String localName) {
        this.namespace = namespace;
        this.localName = localName;
    }

    /** Prefix of the element name; null for none. */
    public String prefix;

    /** Attributes of an element start: each {namespace ("" for none), local name, qualified name, value}. */
    java.util.List attributes = new java.util.ArrayList();

    /** Namespace declarations made on this element: prefix (null for the default) to URI. */
    java.util.Map declaredNamespaces = new java.util.HashMap();

    /** All namespaces in scope at this element: prefix (null for the default) to URI. */
    java.util.Map inScopeNamespaces = new java.util.HashMap();

    /** Value of the attribute, or null when the element has none; a null namespace means none. */
    public String getAttributeValue(String namespace, String localName) {
        String ns = namespace == null ? "" : namespace;
        for (java.util.Iterator it = attributes.iterator(); it.hasNext();) {
            String[] a = (String[]) it.next();
            if (a[0].equals(ns) && a[1].equals(localName))
                return a[3];
        }
        return null;
    }

    /** Used by tokenizers to fill in an element start's prefix, attributes and namespaces. */
    public void setDetails(String prefix, java.util.List attributes, java.util.Map declaredNamespaces, java.util.Map inScopeNamespaces) {
        this.prefix = prefix;
        this.attributes = new java.util.ArrayList(attributes);
        this.declaredNamespaces = new java.util.HashMap(declaredNamespaces);
        this.inScopeNamespaces = new java.util.HashMap(inScopeNamespaces);
    }

    /** Makes this token a copy of the other. */
    public void copyFrom(Token other) {
        set(other.namespace, other.localName);
        setDetails(other.prefix, other.attributes, other.declaredNamespaces, other.inScopeNamespaces);
    }

    /** Namespaces in scope at this element: prefix (null for the default) to URI. */
    public java.util.Map getInScopeNamespaces() {
        return new java.util.HashMap(inScopeNamespaces);
    }
}
