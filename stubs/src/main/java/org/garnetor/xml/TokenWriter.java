// Stand-in for the host runtime's XML token writer interface (org.garnetor.xml.TokenWriter).
package org.garnetor.xml;

import java.io.IOException;

public interface TokenWriter {

    /** Writes character data, escaped as XML needs. */
    void writeContent(String content) throws IOException;

    void flush() throws IOException;
}
