// Stand-in for the host runtime's outgoing message that hands every call to another one.
package org.garnetor.transport;

import java.io.IOException;

public class OutputMessageWrapper extends OutputMessage {
    protected OutputMessage message;

    public OutputMessageWrapper(OutputMessage message) {
        this.message = message;
    }

    public OutputMessage getWrappedMessage() {
        return message;
    }

    public void setStatusCode(int code) { message.setStatusCode(code); }
    public void setStringHeader(String name, String value) { message.setStringHeader(name, value); }
    public void setContentType(String type) { message.setContentType(type); }
    public void setIntHeader(String name, int value) { message.setIntHeader(name, value); }
    public void setDateHeader(String name, long millis) { message.setDateHeader(name, millis); }
    public void setMultipartType(String type) throws IOException { message.setMultipartType(type); }
    public void nextPart() throws IOException { message.nextPart(); }
    public void write(int b) throws IOException { start(); message.write(b); }
    public void write(byte[] b) throws IOException { start(); message.write(b); }
    public void write(byte[] b, int off, int len) throws IOException { start(); message.write(b, off, len); }
    public void flush() throws IOException { start(); message.flush(); }
    public void close() throws IOException { start(); message.close(); }

    private boolean started;

    private void start() throws IOException {
        if (!started) {
            started = true;
            initStream();
        }
    }

    /** Called once, before anything of the body goes to the wrapped message (headers may still change). */
    protected void initStream() throws IOException {
    }
}
