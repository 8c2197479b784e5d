package com.garnetor.wasp.security.kerberos;

import java.io.IOException;

import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.OutputMessageWrapper;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.MessageProp;

public abstract class KrbOutputMessage extends OutputMessageWrapper
{
    /** Kerberos context */
    protected KrbContext context;
    /** Kerberos configuration */
    protected KrbConfiguration config;

    private String orgContentType=null;


    /** Size of a buffer for plain data before encryption */
    private static final int PLAIN_BUFFER_SIZE = 16384;
    /** buffer for plain input data */
    private byte[] plainBuf;
    /** Position in data buffer */
    private int bufPos;
    /** indicates that the wrapper was initialized or not */
    private boolean initialized = false;

    /**
     * KRBOutputMessage contructor.
     *
     * @param message - wrapped output message
     * @param context - KRB context
     * @param config Kerberos configuration
     */
    public KrbOutputMessage(OutputMessage message, KrbContext context, KrbConfiguration config)
    {
        super(message);

        this.context = context;
        this.plainBuf = new byte[PLAIN_BUFFER_SIZE];
        this.config = config;
    }

    /**
     * Write next byte.
     * @param b
     * @throws IOException
     */
    public void write(int b) throws IOException
    {
        if (!initialized)
            initialize();

        if (bufPos >= plainBuf.length)
            flush();

        plainBuf[bufPos++] = (byte) b;

    }

    public void write(byte b[]) throws IOException
    {
        write(b, 0, b.length);
    }

    public void write(byte b[], int off, int len) throws IOException
    {
        if (!initialized)
            initialize();

        if (bufPos >= plainBuf.length)
            flush();

        int avail = plainBuf.length - bufPos;

        // avail_length >= len - copy all in the buffer
        if (avail >= len)
        {
            System.arraycopy(b, off, plainBuf, bufPos, len);
            bufPos += len;
        }
        else
        {
            // doesn't fit in a messages
            int writtenCount = 0;
            while (writtenCount < len)
            {
                if (avail >= len - writtenCount)
                {
                    System.arraycopy(b, off, plainBuf, bufPos, len - writtenCount);
                    bufPos += len - writtenCount;
                    writtenCount = len;
                }
                else
                {
                    System.arraycopy(b, off, plainBuf, bufPos, avail);
                    bufPos = plainBuf.length;
                    flush();
                    writtenCount += avail;
                    off += avail;
                    avail = plainBuf.length;
                }
            }
        }
    }

    public void flush() throws IOException
    {
        if (!initialized)
            initialize();

        if (bufPos == 0)
        {
            super.flush();
            return;
        }
        MessageProp msgProp = getMessageProp();

        byte[] encrypted = null;

        // ==== encrypt the message
        try
        {
            encrypted = context.gssContext.wrap(plainBuf, 0, bufPos, msgProp);
        } catch (GSSException e)
        {
            // delete context if it expired
            if (e.getMajor() == GSSException.CONTEXT_EXPIRED)
                context.dispose();
            throw new IOException(e.toString());
        }
        // ==== reset plaintext buffer pointer
        bufPos = 0;
        // ==== send encrypted message
        super.write(encrypted);
        super.flush();
        super.flush();
    }

    /**
     * You must realize this method to return correct Qos and confidenciality
     */
    protected abstract MessageProp getMessageProp();

    public void close() throws IOException {
        flush();
        super.close();
    }

    private void initialize()
    {
        this.initialized = true;
    }

    public void setContentType(String type)
    {
        super.setContentType(type);

        if((config.reqConf==true) && (config.privateState==true))
        {
            orgContentType=type;
        }
    }

    protected void initStream() throws IOException
    {
        if((config.reqConf==true) && (config.privateState==true))
        {
            setStringHeader("x-garnetor-orig-type",orgContentType);
            // set Content-type: application/octet-stream: in order to not add envelope
            // for content of this message
            setContentType("application/octet-stream");
        }
    }

}
