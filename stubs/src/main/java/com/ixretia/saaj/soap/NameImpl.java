// Stand-in for the host SAAJ implementation's XML name (com.ixretia.saaj.soap.NameImpl).
package com.ixretia.saaj.soap;

import javax.xml.soap.Name;

public class NameImpl implements Name {
    public String localName;
    private final String prefix;
    public String uri;

    /** A name without prefix whose local name and namespace are set through the public fields. */
    public NameImpl() {
        this.prefix = "";
    }

    public NameImpl(String localName, String prefix, String uri) {
        this.localName = localName;
        this.prefix = prefix == null ? "" : prefix;
        this.uri = uri == null ? "" : uri;
    }

    public String getLocalName() {
        return localName;
    }

    public String getQualifiedName() {
        return prefix.length() == 0 ? localName : prefix + ":" + localName;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getURI() {
        return uri;
    }
}
