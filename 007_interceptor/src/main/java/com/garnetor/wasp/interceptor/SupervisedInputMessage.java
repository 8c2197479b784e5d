package com.garnetor.wasp.interceptor;

import java.io.IOException;

import org.garnetor.transport.InputMessage;
import org.garnetor.transport.InputMessageWrapper;

/**
 * An input message that tells its supervisor once, when data is first read from it.
 */
public class SupervisedInputMessage extends InputMessageWrapper {

    /** Told when the first data of the message is read. */
    public interface MessageSupervisor {
        void onDataRead();
    }

    private final MessageSupervisor supervisor;

    private boolean dataRead = false;

    public SupervisedInputMessage(InputMessage message, MessageSupervisor supervisor) {
        super(message);
        this.supervisor = supervisor;
    }

    private void onRead() {
        if (!dataRead) {
            dataRead = true;
            supervisor.onDataRead();
        }
    }

    public int read() throws IOException {
        onRead();
        return super.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        onRead();
        return super.read(b, off, len);
    }
}
