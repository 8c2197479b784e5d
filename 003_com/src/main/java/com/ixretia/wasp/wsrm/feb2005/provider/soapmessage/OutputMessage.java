package com.ixretia.wasp.wsrm.feb2005.provider.soapmessage;

import com.garnetor.transport.util.Headers;
import com.garnetor.transport.util.WriteLine;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.garnetor.transport.RawOutputMessage;

/**
 * Writing counterpart of InputMessage. Headers collected through setStringHeader are written as a
 * text block in front of the first body byte.
 */
class OutputMessage extends RawOutputMessage {

    /**
     * Headers written flag. Headers are accumulated from set on stringsand put to thee stream just after external call
     * for some intenal stream operation.
     */
    private boolean headersWritten = false;

    /**
     * Headers storage.
     */
    private Map headers = new HashMap();

    public static final String STATUS_CODE = "Status Code";

    /**
     * Constructor. Passes output stream to the superclass.
     *
     * @param fos the output stream to write data to.
     */
    public OutputMessage(OutputStream fos) {
        super(fos);
    }

    /**
     * Does nothing in version.
     */
    public void setStatusCode(int sc) {
    }

    /**
     * Assigns the header names and values for specified name.
     */
    public void setStringHeader(String name, String value) {
        // Names are lowercased, so a later set with the same name in any case replaces the earlier
        // value. Headers set after the first write, flush or close are never written.
        headers.put(name.toLowerCase(), value);
    }

    /**
     * Writes headers and then byte to the stream.
     *
     * @see OutputStream#write(int).
     */
    public void write(int b) throws java.io.IOException {
        // The header block must precede the first body byte, whichever write, flush or close comes
        // first.
        flushHeaders();
        super.write(b);
    }

    /**
     * Writes headers and then byte array to the stream.
     *
     * @see OutputStream#write(byte[])
     */
    public void write(byte[] b) throws java.io.IOException {
        flushHeaders();
        super.write(b);
    }

    /**
     * Writes headers, then byte array with given length using given offset to the stream.
     *
     * @see OutputStream#write(byte[], int, int)
     */
    public void write(byte[] b, int off, int len) throws java.io.IOException {
        flushHeaders();
        super.write(b, off, len);
    }

    /**
     * Writes headers and then flushes the stream.
     *
     * @see OutputStream#flush()
     */
    public void flush() throws java.io.IOException {
        flushHeaders();
        super.flush();
    }

    /**
     * Writes headers and then closes the stream.
     *
     * @see OutputStream#close()
     */
    public void close() throws java.io.IOException {
        try {
            flushHeaders();
        } finally {
            super.close();
        }
    }

    /**
     * Flushes the headers. Writes headers to the body in textual manner separating them with CRLF.
     */
    private void flushHeaders() throws IOException {
        if (headersWritten) {
            return;
        }
        Headers myHeaders = new Headers(headers);
        // Writes to the wrapped stream directly. This object's write methods would call
        // flushHeaders again while the flag is still false.
        myHeaders.write(new WriteLine(getWrappedStream()));
        // Set only after a successful write. If writing fails, the next stream call writes the
        // header block again.
        headersWritten = true;
    }
}
