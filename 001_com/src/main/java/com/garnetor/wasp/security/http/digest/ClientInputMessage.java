package com.garnetor.wasp.security.http.digest;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.garnetor.security.ContextExpiredException;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.InputMessageWrapper;

/**
 * Client side of the interceptor forms through its two parts authorization protocol.
 * In the ServerSide of the interceptor, the Context objects created and used for the
 * authorization and credentials information are kept in synchronized table so the the
 * same context is used for alls the same kind of requests.
 */
public class ClientInputMessage extends InputMessageWrapper {

    ClientInterceptor.Context context = null;
    //initialization of context done at the fist use
    boolean initialized = false;

    /**
     * Contructor for the client side input message wrapper
     * @param inMsg        input message to wrap
     * @param context      the client context to use for the authorization
     */
    ClientInputMessage(InputMessage inMsg, ClientInterceptor.Context context) {
        super(inMsg);
        this.context = context;
    }

    public int available() throws IOException {
        return super.available();
    }

    public int getStatusCode() throws IOException {
        int retValue = super.getStatusCode();
        // A 401 means the cached context for this uri and user no longer works. Removing it makes
        // the next intercept run the challenge phase again. The exception is thrown after the
        // removal, so the entry is gone by the time the caller sees the failure.
        if (retValue == 401) {
            //reset context
            ClientInterceptor.resetContext(context.uri, context.userId);
            throw new ContextExpiredException("Server returned error code 401.\nReason: bad password, security context expired or not available.");
        }
        return retValue;
    }

    public void mark( int readlimit ) {
        super.mark(readlimit);
    }

    public boolean markSupported() {
        return super.markSupported();
    }

    public int read( ) throws IOException {
        init();
        return super.read();
    }

    public int read( byte[] b, int off, int len ) throws IOException {
        init();
        return super.read(b,off,len);
    }

    public int read( byte[] b ) throws IOException {
        init();
        return super.read(b);
    }

    /**
     * Always throws, whatever mark was called with.
     */
    public void reset( ) throws IOException {
        throw new IOException("Marks are not supported");
    }

    public long skip( long n ) throws IOException {
        init();
        return super.skip(n);
    }

    /**
     * The initialization of the Client side of the interceptor.
     * The partial protocol is performed at the fist access to the input message.
     * After the call to this method , we have the context filled with the information
     * needed for the final phase.
     * @throws IOException
     * @throws RuntimeException
     */
    private void init( ) throws IOException {
        // Runs once per message. The flag is set before anything can throw, so a failed first read
        // does not repeat the check on later reads.
        if( initialized ) return;
        initialized = true;
        String content = getStringHeader("WWW-Authenticate");
        String peer = getStringHeader("Server");
        // The status is checked only after the headers are taken. A 401 seen while reading the
        // body resets the context and fails with a RuntimeException.
        if(  HttpURLConnection.HTTP_UNAUTHORIZED == super.getStatusCode() ) {
          ClientInterceptor.resetContext(context.uri, context.userId);
          throw new RuntimeException("Wrong authentication");
        }
        if( content == null || content.length() == 0 ) {
            return;
        }
        // The server repeats its challenge in WWW-Authenticate on each authenticated response.
        // Storing it here keeps the shared context's nonce and opaque in step. A missing or empty
        // header leaves the earlier challenge in place.
        context.setChallenge(content, peer);
    }

}
