// Stand-in for the host runtime's incoming message read straight from a stream, with no
// headers of its own; subclasses that know the headers override their getters.
package org.garnetor.transport;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;

public class RawInputMessage extends InputMessage {
    private final InputStream in;

    public RawInputMessage(InputStream in) {
        this.in = in;
    }

    public InputStream getWrappedStream() {
        return in;
    }

    public int getStatusCode() throws IOException {
        return 200;
    }

    public Set getHeaderNames() throws IOException {
        return Collections.EMPTY_SET;
    }

    public String getStringHeader(String name) throws IOException {
        return null;
    }

    public String getContentType() throws IOException {
        return getStringHeader("Content-Type");
    }

    public int read() throws IOException {
        return in.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    public int available() throws IOException {
        return in.available();
    }

    public void close() throws IOException {
        in.close();
    }
}
