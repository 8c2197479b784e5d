/*
 * Presents the unwrapped body of a GSS-protected message as an input stream. Bytes are produced
 * lazily: whenever pos has used up the plain buffer, fill unwraps the next token from the buffered
 * wire stream, and every read, skip and available works from that buffer. The fields plain, pos
 * and eof are state that all the read methods share.
 */
package com.garnetor.wasp.security.interceptor;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.garnetor.security.ContextExpiredException;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.InputMessageWrapper;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.MessageProp;

/**
 * Reads a message sealed by SecureOutputMessage: the body is a run of GSS wrap tokens, each
 * unwrapped in turn. The content type is the original one sent in ORIGIN_HEADER_TYPE_NAME. An
 * expired context is dropped from the interceptor's cache (under cacheKey) and reported.
 */
public class SecureInputMessage extends InputMessageWrapper {
    private final BufferedInputStream in;
    private final GSSContext context;
    private final InterceptorBase interceptor;
    private final String cacheKey;
    /**
     * plain holds the unwrapped bytes of the current token and pos the next unread index; starting
     * empty makes the first read call fill.
     */
    private byte[] plain = new byte[0];
    private int pos;
    private boolean eof;

    public SecureInputMessage(InputMessage message, BufferedInputStream in, GSSContext context,
                              InterceptorBase interceptor, String cacheKey) {
        super(message);
        this.in = in;
        this.context = context;
        this.interceptor = interceptor;
        this.cacheKey = cacheKey;
    }

    private boolean fill() throws IOException {
        // Loops because a token may unwrap to zero bytes; the loop then moves on to the next token
        // instead of reporting the end of the stream.
        while (pos >= plain.length) {
            if (eof)
                return false;
            // Peeks at one byte to tell a clean end of stream from another token; mark and reset
            // put the byte back, so unwrap sees the whole token.
            in.mark(1);
            if (in.read() < 0) {
                eof = true;
                return false;
            }
            in.reset();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                context.unwrap(in, out, new MessageProp(0, true));
            } catch (GSSException e) {
                // Only an expired or missing context removes the cached entry under cacheKey and
                // raises ContextExpiredException; any other GSS failure becomes an IOException
                // carrying the exception text.
                if (e.getMajor() == GSSException.CONTEXT_EXPIRED || e.getMajor() == GSSException.NO_CONTEXT) {
                    if (cacheKey != null)
                        interceptor.removeClientContext(cacheKey);
                    throw new ContextExpiredException("Security context expired or not available");
                }
                throw new IOException(e.toString());
            }
            plain = out.toByteArray();
            pos = 0;
        }
        return true;
    }

    public int read() throws IOException {
        // Masking with 0xff returns byte values above 127 as 128..255, which keeps -1 free to mean
        // end of stream.
        return fill() ? plain[pos++] & 0xff : -1;
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0)
            return 0;
        if (!fill())
            return -1;
        // Returns at most what is left of the current token; for example, len 100 with 30 bytes
        // left gives 30, and the caller must read again for more.
        int n = Math.min(len, plain.length - pos);
        System.arraycopy(plain, pos, b, off, n);
        pos += n;
        return n;
    }

    public long skip(long n) throws IOException {
        long skipped = 0;
        while (skipped < n && fill()) {
            int step = (int) Math.min(n - skipped, plain.length - pos);
            pos += step;
            skipped += step;
        }
        return skipped;
    }

    /**
     * Counts only the bytes already unwrapped, without touching the wire stream, so it can report
     * 0 while tokens remain.
     */
    public int available() {
        return plain.length - pos;
    }

    public boolean markSupported() {
        return false;
    }

    public void mark(int limit) {
    }

    public void reset() throws IOException {
        throw new IOException("Marks are not supported");
    }

    public String getContentType() throws IOException {
        String original = getStringHeader(InterceptorBase.ORIGIN_HEADER_TYPE_NAME);
        return original == null || original.length() == 0 ? super.getContentType() : original;
    }
}
