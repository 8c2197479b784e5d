// Stand-in for the host runtime's incoming message that hands every call to another one.
package org.garnetor.transport;

import java.io.IOException;
import java.util.Set;

public class InputMessageWrapper extends InputMessage {
    protected InputMessage message;

    public InputMessageWrapper(InputMessage message) {
        this.message = message;
    }

    public InputMessage getWrappedMessage() {
        return message;
    }

    public int getStatusCode() throws IOException { return message.getStatusCode(); }
    public Set getHeaderNames() throws IOException { return message.getHeaderNames(); }
    public String getStringHeader(String name) throws IOException { return message.getStringHeader(name); }
    public String getContentType() throws IOException { return message.getContentType(); }
    public int getIntHeader(String name) throws IOException { return message.getIntHeader(name); }
    public long getDateHeader(String name) throws IOException { return message.getDateHeader(name); }
    public String getMultipartType() throws IOException { return message.getMultipartType(); }
    public boolean nextPart() throws IOException { return message.nextPart(); }
    public int read() throws IOException { return message.read(); }
    public int read(byte[] b) throws IOException { return message.read(b); }
    public int read(byte[] b, int off, int len) throws IOException { return message.read(b, off, len); }
    public long skip(long n) throws IOException { return message.skip(n); }
    public int available() throws IOException { return message.available(); }
    public void mark(int limit) { message.mark(limit); }
    public void reset() throws IOException { message.reset(); }
    public boolean markSupported() { return message.markSupported(); }
    public void close() throws IOException { message.close(); }
}
