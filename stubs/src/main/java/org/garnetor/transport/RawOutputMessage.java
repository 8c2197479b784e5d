// Stand-in for the host runtime's outgoing message written straight to a stream; the status
// and headers are kept for the subclasses that write them.
package org.garnetor.transport;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class RawOutputMessage extends OutputMessage {
    private final OutputStream out;
    protected int statusCode = 200;
    protected final Map headers = new LinkedHashMap();

    public RawOutputMessage(OutputStream out) {
        this.out = out;
    }

    public OutputStream getWrappedStream() {
        return out;
    }

    public void setStatusCode(int code) {
        statusCode = code;
    }

    public void setStringHeader(String name, String value) {
        headers.put(name, value);
    }

    public void write(int b) throws IOException {
        out.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        out.close();
    }
}
