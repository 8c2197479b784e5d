// Stand-in for the host runtime's escaping token writer (com.garnetor.xml.EscapingUTF8TokenWriter):
// writes character data to an XmlWriter with &, < and > escaped.
package com.garnetor.xml;

import java.io.IOException;

import org.garnetor.xml.TokenWriter;

public class EscapingUTF8TokenWriter implements TokenWriter {
    private final XmlWriter out;

    public EscapingUTF8TokenWriter(XmlWriter out) {
        this.out = out;
    }

    public void writeContent(String content) throws IOException {
        out.write(content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    }

    public void flush() throws IOException {
        out.flush();
    }
}
