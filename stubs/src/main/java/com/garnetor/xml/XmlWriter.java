// Stand-in for the host runtime's XML output (com.garnetor.xml.XmlWriter): a character sink
// that, when asked, starts the output with an XML declaration.
package com.garnetor.xml;

import java.io.IOException;
import java.io.Writer;

public class XmlWriter {
    private final Writer out;
    private boolean declarationPending;

    public XmlWriter(Writer out, boolean xmlDeclaration) {
        this.out = out;
        this.declarationPending = xmlDeclaration;
    }

    public void write(String text) throws IOException {
        if (declarationPending) {
            declarationPending = false;
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        }
        out.write(text);
    }

    public void flush() throws IOException {
        out.flush();
    }
}
