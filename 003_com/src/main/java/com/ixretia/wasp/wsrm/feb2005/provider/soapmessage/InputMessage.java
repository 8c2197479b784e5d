package com.ixretia.wasp.wsrm.feb2005.provider.soapmessage;

import com.garnetor.transport.util.Headers;
import com.garnetor.transport.util.ReadLine;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import org.garnetor.transport.RawInputMessage;
import org.garnetor.util.RuntimeWrappedException;

/**
 * The container decorator for a message. It is used to read headers before structure itself is accessed.
 */
class InputMessage extends RawInputMessage {

    /**
     * Stored headers flag.
     */
    private boolean headersRead = false;
    /**
     * Headers storage.
     */
    private Headers myHeaders;

    /**
     * Constructor.
     *
     * @param inputStream the stream to read the message from.
     */
    public InputMessage(InputStream inputStream) {
        super(inputStream);
    }

    /**
     * Returns the message status code.
     */
    public int getStatusCode() throws IOException {
        // Stored messages carry no status line, so this is always 0.
        return 0;
    }

    /**
     * Returns the set of all header names in message.
     */
    public Set getHeaderNames() throws IOException {
        // Headers are parsed lazily on the first call to any accessor or stream method. Callers
        // may therefore ask for headers or read the body in any order.
        readHeaders();
        return myHeaders.getNames();
    }

    /**
     * Returns the value of header specified by given name.
     */
    public String getStringHeader(String name) throws IOException {
        readHeaders();
        // The name is lowercased before lookup. This matches OutputMessage, which stores names
        // lowercased, so lookups ignore case.
        return myHeaders.get(name.toLowerCase());
    }

    /**
     * Reads the next byte of data from input. After each read operation passed header values are loaded.
     *
     * @see InputStream#read()
     */
    public int read() throws java.io.IOException {
        // The header block must be consumed before the first body byte is returned. Otherwise the
        // header lines would reach the MIME parser as body data.
        readHeaders();
        int _value = super.read();
        return _value;
    }

    /**
     * Reads bytes into buffer starting from given offset. After each read operation passed header values are loaded.
     *
     * @see InputStream#read(byte[])
     */
    public int read(byte buff[]) throws java.io.IOException {
        readHeaders();
        int value = super.read(buff);
        return value;
    }

    /**
     * Reads bytes into buffer starting from given offset and using given length. After each read operation passed
     * header values are loaded.
     *
     * @see InputStream#read(byte[], int, int)
     */
    public int read(byte buff[], int offset, int length) throws java.io.IOException {
        readHeaders();
        int value = super.read(buff, offset, length);
        return value;
    }

    /**
     * Skip the specified number of bytes of data, After each read operation passed header values are loaded.
     *
     * @see InputStream#skip(long)
     */
    public long skip(long n) throws java.io.IOException {
        readHeaders();
        return super.skip(n);
    }

    /**
     * Returns the number of bytes available for reading, After each read operation passed header values are loaded.
     *
     * @see InputStream#available()
     */
    public int available() throws java.io.IOException {
        readHeaders();
        return super.available();
    }

    /**
     * Closes the input stream. After each read operation passed header values are loaded.
     *
     * @see InputStream#close()
     */
    public void close() throws java.io.IOException {
        try {
            readHeaders();
        } finally {
            super.close();
        }
    }

    /**
     * Mark the current position. After each read operation passed header values are loaded.
     *
     * @see InputStream#mark(int)
     */
    public void mark(int readlimit) {
        // mark and markSupported declare no IOException. A header read failure surfaces here as an
        // unchecked RuntimeWrappedException.
        readHeaders();
        super.mark(readlimit);
    }

    /**
     * Reset input stream. After each read operation passed header values are loaded.
     *
     * @see InputStream#reset()
     */
    public void reset() throws java.io.IOException {
        readHeaders();
        super.reset();
    }

    /**
     * Test if mark/reset operations are supported. After each read operation passed header values are loaded.
     *
     * @see InputStream#markSupported()
     */
    public boolean markSupported() {
        readHeaders();
        return super.markSupported();
    }

    /**
     * Reads the header values if necessary. All reads occufor raw message body input stream but headers are separated
     * by CRLF and must be read in textual mannner in from of this stream. Body does ot begin on next line and first line
     * must vanish if headers are read.
     */
    private void readHeaders() {
        if (headersRead) {
            return;
        }
        myHeaders = new Headers(2);
        try {
            // Reads straight from the wrapped stream rather than this object's read methods. Those
            // call readHeaders again and, with the flag still false, would recurse.
            myHeaders.read(new ReadLine(getWrappedStream()));
        } catch (IOException e) {
            // Wrapped unchecked because some callers, mark and markSupported, cannot throw
            // IOException.
            throw new RuntimeWrappedException("Unable to read headers", e);
        }
        // Set only after a successful read. After a failure the flag stays false, and the next
        // call tries again from wherever the stream stopped.
        headersRead = true;
    }
}
