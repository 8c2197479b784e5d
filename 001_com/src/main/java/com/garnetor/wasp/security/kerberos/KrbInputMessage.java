package com.garnetor.wasp.security.kerberos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.garnetor.transport.InputMessage;
import org.garnetor.transport.InputMessageWrapper;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.MessageProp;

/**
 *  KRB - input message wrapper.
 *
 *  Decrypts the incoming message.
 *
 */

public abstract class KrbInputMessage extends InputMessageWrapper
{
    /** indicates that the wrapper was initialized or not */
    private boolean initialized = false;
    /** byte buffer for decrypted data to be read */
    private byte[] plainBuf = null;
    /** Position of the byte to be read in plainBuf */
    private int bufPos = 0;

    /** Encrypted input */
    InputStream input;

    /** Kerberos context */
    protected KrbContext context;
    /** Kerberos configuration */
    protected KrbConfiguration config;
    
    /**
     * Constructor
     * @param inputMessage - encrypted input message
     * @param context - KRB5 context for unwrapping
     * @param config Kerberos config
     */
    KrbInputMessage(InputMessage inputMessage, KrbContext context, KrbConfiguration config)
    {
        super(inputMessage);
        this.context = context;
        this.input = inputMessage;
        this.config = config;
    }

    /**
     * Get next decrypted byte
     * @return byte
     * @throws IOException
     * @see InputStream#read()
     */
    public int read() throws IOException
    {
        if (!initialized)
            initialize();

        if (plainBuf == null || plainBuf.length == 0)
            return -1;

        if (bufPos < plainBuf.length)
            return plainBuf[bufPos++] & 0x00FF;

        // ==== ask for new message when we have used all data of last one
        fillBuffer();

        if (plainBuf.length > 0)
            return plainBuf[bufPos++] & 0x00FF;

        // fillBuffer returned no data -> EOF
        return -1;
    }

    public int read(byte[] b) throws IOException
    {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        int readCount = 0;

        if (!initialized)
            initialize();

        if (plainBuf == null || plainBuf.length == 0)
            return -1;

        int avail = plainBuf.length - bufPos;

        // we cannot satisfy this read's request by current buffer only
        if (avail < len)
        {
            // we must do first copy now, because plainBuf variable will be rewritten
            // in fillBuffer
            System.arraycopy(plainBuf, bufPos, b, off, avail);
            readCount = avail;
            off += avail;
            fillBuffer();
            if (plainBuf.length == 0)
            {
                // EOF reaced anyway
                if (readCount > 0)
                    return readCount;
                // EOF reached and nothing read before -> return -1
                // (according API of InputStream)
                return -1;
            }
            // Go to read another messages until we read enought bytes as demanded
            while (plainBuf.length > 0 && readCount < len)
            {
                if (len <= readCount + plainBuf.length)
                {
                    System.arraycopy(plainBuf, bufPos, b, off, len - readCount);
                    bufPos += len - readCount;
                    readCount = len;
                }
                else
                {
                    System.arraycopy(plainBuf, bufPos, b, off, plainBuf.length);
                    readCount += plainBuf.length;
                    off += plainBuf.length;
                    fillBuffer();
                    if (plainBuf.length == 0)
                        // EOF reaced
                        return readCount;
                }
            }
            return readCount;
        }

        // avail >= len
        System.arraycopy(plainBuf, bufPos, b, off, len);
        bufPos += len;
        // === set readCount to valid value
        readCount = len;

        return readCount;
    }

    public long skip(long n) throws IOException
    {
        long skippedCount = 0;

        if (!initialized)
            initialize();

        if (plainBuf.length == 0 || n < 1)
            return 0;

        int avail = plainBuf.length - bufPos;

        // we cannot satisfy this skip's request by current buffer only
        if (avail < n)
        {
            while (plainBuf.length > 0 && skippedCount < n)
            {
                if (avail >= n - skippedCount)
                {
                    bufPos += (n - skippedCount);
                    skippedCount = n;
                }
                else
                {
                    skippedCount += avail;
                    fillBuffer();
                    if (plainBuf.length == 0)
                        // EOF reaced
                        return skippedCount;
                    avail = plainBuf.length;
                }
            }
            return skippedCount;
        }

        // avail >= len
        bufPos += n;
        // === set skippedCount to valid value
        skippedCount = n;

        return skippedCount;
    }

    public int available() throws IOException
    {
        if (!initialized)
            initialize();
        return plainBuf.length - bufPos;
    }

    public void mark(int readlimit)
    {
    }

    public void reset() throws IOException
    {
        // Mark is not supported.
        throw new IOException("Marks are not supported");
    }

    public boolean markSupported()
    {
        return false;
    }

    /**
     * setup wrapper
     * @throws IOException
     */
    private void initialize() throws IOException
    {
        initialized = true;
        // read first decrypted message data to plainBuf.
        fillBuffer();
    }

    private void fillBuffer() throws IOException
    {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();

        MessageProp msgProp = getMessageProp();
        try
        {
            context.gssContext.unwrap(input, bOut, msgProp);
        } catch (GSSException e)
        {
            // if this message was empty, return EOF
            int next;
            try {
                next = input.read();
            } catch (IOException ioe) {
                next = 0;
            }
            if (next == -1) {
                plainBuf = new byte[0];
                bufPos = 0;
                return;
            }
            // if the context expired, dispose context
            if (e.getMajor() == GSSException.CONTEXT_EXPIRED)
                context.dispose();
            throw new IOException(e.toString());
        }
        plainBuf = bOut.toByteArray();
        bufPos = 0;
    }

    /**
     * You must override this method to return correct Qos and confidenciality
     */
    protected abstract MessageProp getMessageProp();

    public int getStatusCode() throws IOException
    {
        int retval = super.getStatusCode();
        return retval;
    }

    public String getContentType() throws IOException
    {
        String origContentType=getStringHeader("x-garnetor-orig-type");
        if((origContentType==null) || (origContentType.length()==0))
            return super.getContentType();

        return origContentType;
    }

    protected String getUnmodContentType() throws IOException
    {
        return super.getContentType();
    }

    public String getStringHeader(String name) throws IOException
    {
        if("Content-type".equalsIgnoreCase(name))
            return getContentType();

        return super.getStringHeader(name);
    }
}
