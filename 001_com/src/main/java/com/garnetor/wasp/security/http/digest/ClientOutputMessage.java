package com.garnetor.wasp.security.http.digest;

import java.io.IOException;

import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.OutputMessageWrapper;

/**
 * Last part of the Client side to the garnetor security model authorization protocol.
 * The interceptor from which this ClientOutputMessage interceptor is created created
 * with the response information shared in the cntext.
 * ClientOutputMessage wrapper class for the client output massage.
 * It prepare  httpDigest authorization string and connects to
 * the client context information.
 */
public class ClientOutputMessage extends OutputMessageWrapper {
    ClientInterceptor.Context context = null;

    //initialization of context done at the fist use
    boolean initialized = false;

    /**
     * initialize the wrapper class and share the same client context
     */
    public ClientOutputMessage(OutputMessage message, ClientInterceptor.Context context) {
        super(message);
        this.context = context;
    }

    public void write(int b) throws IOException {
        // The Authorization header must be set before any byte goes out. Every write, flush and
        // close runs init first, so the header is sent even when the body is closed without
        // writes.
        if( !initialized ) init();
        super.write(b);
    }

    public void write(byte[] b) throws IOException {
        if( !initialized ) init();
        super.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        if( !initialized ) init();
        super.write(b, off, len);
    }

    public void flush() throws IOException {
        if( !initialized ) init();
        super.flush();
    }

    public void close() throws IOException {
        if( !initialized ) init();
        super.close();
    }

    /**
     * sets the Authorization header with the digest string
     */
    private void init( ) {
        if( initialized ) return;
        initialized = true;
        // Called once per message, so each request advances the shared nonce count by exactly one.
        String content = context.getAuthorization().toString();
        setStringHeader("Authorization", content );
    }


}
