package com.ixretia.transport.tibcorv;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import org.garnetor.transport.InputMessage;

/**
 * The answer to a one-way message sent over certified messaging: an empty message that is there
 * (status 202) once the receiver has confirmed the message's last chunk, and fails when no
 * confirmation comes within the time limit.
 */
public class TibcoAdvisoryInputMessage extends InputMessage {
    private final long timeoutMs;
    private boolean confirmed = false;

    TibcoAdvisoryInputMessage(int timeoutSeconds) {
        this.timeoutMs = timeoutSeconds * 1000L;
    }

    synchronized void confirmed() {
        confirmed = true;
        notifyAll();
    }

    public synchronized boolean isConfirmed() {
        return confirmed;
    }

    private synchronized void awaitConfirmation() throws IOException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        try {
            while (!confirmed) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0)
                    throw new IOException("Delivery of the message was not confirmed in time");
                wait(left);
            }
        } catch (InterruptedException e) {
            throw new IOException("Interrupted while waiting for the delivery confirmation");
        }
    }

    public int read() throws IOException {
        awaitConfirmation();
        return -1;
    }

    public int getStatusCode() throws IOException {
        awaitConfirmation();
        return 202;
    }

    public Set getHeaderNames() {
        return Collections.EMPTY_SET;
    }

    public String getStringHeader(String name) {
        return null;
    }

    public String getContentType() {
        return null;
    }
}
