/*
 * Wraps a transport input message so that any IOException or RuntimeException from a header,
 * multipart or stream call closes the message before the exception is rethrown. Closing runs the
 * finalizer's closeInternal first and then closes the wrapped message, at most once per wrapper.
 * The finalizer is either the wrapped message itself or one passed in explicitly.
 */
package com.ixretia.wsm.monitoring;

import java.io.IOException;
import java.util.Set;

import org.garnetor.transport.InputMessage;
import org.garnetor.transport.InputMessageWrapper;

public class RobustInputMessage extends InputMessageWrapper {

    /**
     * Set by close and never reset, so after the first close every later close is a no-op.
     */
    private boolean closed = false;

    private RobustMessageFinalizer finalizer;

    /**
     * The wrapped message must itself implement RobustMessageFinalizer, otherwise construction
     * fails with IllegalStateException.
     */
    public RobustInputMessage(InputMessage message) {
        super(message);
        if (message instanceof RobustMessageFinalizer) {
            finalizer = (RobustMessageFinalizer) message;
        } else {
            throw new IllegalStateException("Unble to wrpa supplied message, it does implement necessary finalizer.");
        }
    }

    /**
     * The finalizer may be null, in which case close only closes the wrapped message.
     */
    public RobustInputMessage(InputMessage message, RobustMessageFinalizer finalizer) {
        super(message);
        this.finalizer = finalizer;
    }

    public boolean isClosed() {
        return closed;
    }

    // overriden methods of InputMessage

    public int getStatusCode() throws IOException {
        // Each catch closes the message and then rethrows the same exception object.
        // fillInStackTrace replaces its recorded trace with the current stack, so the rethrown
        // trace begins in this method. If close itself throws an IOException, that exception
        // propagates instead of the original one.
        try {
            return super.getStatusCode();
        } catch (IOException e) {
            close();
            throw (IOException) e.fillInStackTrace();
        } catch (RuntimeException e) {
            close();
            throw (RuntimeException) e.fillInStackTrace();
        }
    }

    public Set getHeaderNames() throws IOException {
        try {
            return super.getHeaderNames();
        } catch (IOException e) {
            close();
            throw (IOException) e.fillInStackTrace();
        } catch (RuntimeException e) {
            close();
            throw (RuntimeException) e.fillInStackTrace();
        }
    }

    public String getContentType() throws IOException {
        try {
            return super.getContentType();
        } catch (IOException e) {
            close();
            throw (IOException) e.fillInStackTrace();
        } catch (RuntimeException e) {
            close();
            throw (RuntimeException) e.fillInStackTrace();
        }
    }

    public String getStringHeader(String name) throws IOException {
        try {
            return super.getStringHeader(name);
        } catch (IOException e) {
            close();
            throw (IOException) e.fillInStackTrace();
        } catch (RuntimeException e) {
            close();
            throw (RuntimeException) e.fillInStackTrace();
        }
    }

    public int getIntHeader(String name) throws IOException {
        try {
            return super.getIntHeader(name);
        } catch (IOException e) {
            close();
            throw (IOException) e.fillInStackTrace();
        } catch (RuntimeException e) {
            close();
            throw (RuntimeException) e.fillInStackTrace();
        }
    }

    public long getDateHeader(String name) throws IOException {
        try {
            return super.getDateHeader(name);
        } catch (IOException e) {
            close();
            throw (IOException) e.fillInStackTrace();
        } catch (RuntimeException e) {
            close();
            throw (RuntimeException) e.fillInStackTrace();
        }
    }

    public String getMultipartType() throws IOException {
        try {
            return super.getMultipartType();
        } catch (IOException e) {
            close();
            throw (IOException) e.fillInStackTrace();
        } catch (RuntimeException e) {
            close();
            throw (RuntimeException) e.fillInStackTrace();
        }
    }

    public boolean nextPart() throws IOException {
        try {
            return super.nextPart();
        } catch (IOException e) {
            close();
            throw (IOException) e.fillInStackTrace();
        } catch (RuntimeException e) {
            close();
            throw (RuntimeException) e.fillInStackTrace();
        }
    }

    /** Closes after a failed read; a failure to close is dropped, so the read's exception is the one reported. */
    private void closeKeepingReadError() {
        try {
            close();
        } catch (IOException closeException) {
            // the read exception is reported instead
        }
    }

    // overriden stream methods

    public int read() throws IOException {
        try {
            return super.read();
        } catch (IOException e) {
            // Unlike the header methods, a failure while closing here is dropped, so the caller
            // still receives the read's own IOException.
            closeKeepingReadError();
            throw (IOException) e.fillInStackTrace();
        } catch (RuntimeException e) {
            // A RuntimeException still goes through plain close, so an IOException from close
            // would replace it.
            close();
            throw (RuntimeException) e.fillInStackTrace();
        }
    }

    public int read(byte[] b) throws IOException {
        try {
            return super.read(b);
        } catch (IOException e) {
            closeKeepingReadError();
            throw (IOException) e.fillInStackTrace();
        } catch (RuntimeException e) {
            close();
            throw (RuntimeException) e.fillInStackTrace();
        }
    }

    public int read(byte[] b, int off, int len) throws IOException {
        try {
            return super.read(b, off, len);
        } catch (IOException e) {
            closeKeepingReadError();
            throw (IOException) e.fillInStackTrace();
        } catch (RuntimeException e) {
            close();
            throw (RuntimeException) e.fillInStackTrace();
        }
    }

    public long skip(long n) throws IOException {
        try {
            return super.skip(n);
        } catch (IOException e) {
            close();
            throw (IOException) e.fillInStackTrace();
        } catch (RuntimeException e) {
            close();
            throw (RuntimeException) e.fillInStackTrace();
        }
    }

    public int available() throws IOException {
        try {
            return super.available();
        } catch (IOException e) {
            close();
            throw (IOException) e.fillInStackTrace();
        } catch (RuntimeException e) {
            close();
            throw (RuntimeException) e.fillInStackTrace();
        }
    }

    /**
     * The finalizer runs before the wrapped message is closed. The flag is set in finally, so a
     * wrapped close that throws is not retried. If closeInternal throws, however, the flag stays
     * false and a later call runs the finalizer again.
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

    /**
     * A failed reset also closes the message, so the stream cannot be reused after that failure.
     */
    public void reset() throws IOException {
        try {
            super.reset();
        } catch (IOException e) {
            close();
            throw (IOException) e.fillInStackTrace();
        } catch (RuntimeException e) {
            close();
            throw (RuntimeException) e.fillInStackTrace();
        }
    }

}
