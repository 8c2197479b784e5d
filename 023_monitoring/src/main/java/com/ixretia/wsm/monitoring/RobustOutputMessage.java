/*
 * Wraps a transport output message so that any IOException or RuntimeException from a multipart,
 * write or flush call closes the message before the exception is rethrown. Closing runs the
 * finalizer's closeInternal first and then closes the wrapped message, at most once per wrapper.
 */
package com.ixretia.wsm.monitoring;

import java.io.IOException;

import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.OutputMessageWrapper;

public class RobustOutputMessage extends OutputMessageWrapper {

    private boolean closed = false;

    private RobustMessageFinalizer finalizer;

    /**
     * The wrapped message must itself implement RobustMessageFinalizer, otherwise construction
     * fails with IllegalStateException.
     */
    public RobustOutputMessage(OutputMessage message) {
        super(message);
        if (message instanceof RobustMessageFinalizer) {
            finalizer = (RobustMessageFinalizer) message;
        } else {
            throw new IllegalStateException("Unble to wrap supplied message, it does implement necessary finalizer.");
        }
    }

    /**
     * With a null finalizer, close only closes the wrapped message.
     */
    public RobustOutputMessage(OutputMessage message, RobustMessageFinalizer finalizer) {
        super(message);
        this.finalizer = finalizer;
    }

    public boolean isClosed() {
        return closed;
    }

    // overriden methods of OutputMessage

    public void setMultipartType(String type) throws IOException {
        // Rethrows the same exception after close, with its trace refilled at this point. An
        // IOException thrown by close propagates in place of the original.
        try {
            super.setMultipartType(type);
        } catch (IOException e) {
            close();
            throw (IOException) e.fillInStackTrace();
        } catch (RuntimeException e) {
            close();
            throw (RuntimeException) e.fillInStackTrace();
        }
    }

    public void nextPart() throws IOException {
        try {
            super.nextPart();
        } catch (IOException e) {
            close();
            throw (IOException) e.fillInStackTrace();
        } catch (RuntimeException e) {
            close();
            throw (RuntimeException) e.fillInStackTrace();
        }
    }

    // overriden stream methods

    public void write(int b) throws IOException {
        try {
            super.write(b);
        } catch (IOException e) {
            close();
            throw (IOException) e.fillInStackTrace();
        } catch (RuntimeException e) {
            close();
            throw (RuntimeException) e.fillInStackTrace();
        }
    }

    public void write(byte[] b) throws IOException {
        try {
            super.write(b);
        } catch (IOException e) {
            close();
            throw (IOException) e.fillInStackTrace();
        } catch (RuntimeException e) {
            close();
            throw (RuntimeException) e.fillInStackTrace();
        }
    }

    public void write(byte[] b, int off, int len) throws IOException {
        try {
            super.write(b, off, len);
        } catch (IOException e) {
            close();
            throw (IOException) e.fillInStackTrace();
        } catch (RuntimeException e) {
            close();
            throw (RuntimeException) e.fillInStackTrace();
        }
    }

    public void flush() throws IOException {
        try {
            super.flush();
        } catch (IOException e) {
            close();
            throw (IOException) e.fillInStackTrace();
        } catch (RuntimeException e) {
            close();
            throw (RuntimeException) e.fillInStackTrace();
        }
    }

    /**
     * Repeated calls do nothing once the flag is set. The flag is set even when the wrapped close
     * throws, but stays false if closeInternal throws.
     */
    public void close() throws IOException {
        if (!closed) {
            if (finalizer != null) {
                finalizer.closeInternal();
            }
            try {
                super.close();
            } finally {
                closed = true;
            }
        }
    }

}
