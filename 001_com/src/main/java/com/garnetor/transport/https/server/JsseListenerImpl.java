/*
 * Jetty JSSE listener whose server socket factory comes from JSSEHelper, using the key alias and
 * password given by the setters. It applies the client-auth flag to every server socket it
 * creates. When client auth is on, it attaches the peer's certificates to the server SSL security
 * provider for each request. Those certificates are read once per SSL session and cached in the
 * session under CREDS_KEY. acceptSocket applies accept and read timeouts, returns null for
 * recoverable accept failures and throws only on SSL errors.
 */
package com.garnetor.transport.https.server;

import com.garnetor.debug.Category;
import com.garnetor.transport.https.impl.JSSEHelper;
import com.garnetor.wasp.security.ssl.SSLServerProvider;
import com.mortbay.HTTP.HttpRequest;
import com.mortbay.HTTP.JsseListener;
import com.mortbay.Util.Code;
import com.mortbay.Util.InetAddrPort;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.NoSuchProviderException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.garnetor.security.server.Current;
import org.garnetor.util.RuntimeWrappedException;

class JsseListenerImpl extends JsseListener {

    public JsseListenerImpl() throws IOException {
    }

    /**
     * Override to set client authentication property.
     */
    protected ServerSocket newServerSocket(InetAddrPort p_address, int p_acceptQueueSize) throws IOException {
        try {
            SSLServerSocket socket = ( SSLServerSocket )super.newServerSocket(p_address, p_acceptQueueSize);
            // The flag is read when the socket is created, so a later setNeedsClientAuth affects
            // only server sockets created afterwards.
            socket.setNeedClientAuth(_needsClientAuth);
            return socket;
        } catch ( IOException e ) {
            log.warn("newServerSocket error", e);
            // Rethrows the same exception object after refreshing its stack trace to this point.
            throw ( IOException )e.fillInStackTrace();
        }
    }

    public void setNeedsClientAuth(boolean needsClientAuth) {
        _needsClientAuth = needsClientAuth;
    }

    public void setAlias(String alias) {
        this._alias = alias;
    }

    public void setPassword(String p_password) {
        _password = p_password;
    }

    protected SSLServerSocketFactory createFactory() throws Exception {
        // The alias and password are read at the moment the factory is created, so setAlias and
        // setPassword must be called before that.
        SSLServerSocketFactory fact = JSSEHelper.createSSLServerSocketFactory(_alias, _password);

        return fact;
    }


    /**
     * Adds presetServerCredentials. Sets list of checked certificates for request processing.
     */
    protected void customizeRequest(Socket socket, HttpRequest request) {
        super.customizeRequest(socket, request);
        // Without client auth there are no peer certificates to pass on, so only Jetty's
        // customisation runs.
        if ( !_needsClientAuth ) {
            return;
        }

        try {
            // The cast assumes that every socket this listener accepts is an SSLSocket, as the
            // factory above produces.
            SSLSocket sslSocket = ( SSLSocket )socket;
            SSLSession session = sslSocket.getSession();

            SSLServerProvider.SessionReceivedCredentials creds = ( SSLServerProvider.SessionReceivedCredentials )session.getValue(CREDS_KEY);

            // On the first request of a session the credentials are built and stored; later
            // requests on the same session reuse the cached object.
            if ( creds == null ) {
                // peer certificates are read once and kept with the session
                creds = new SSLServerProvider.SessionReceivedCredentials(JSSEHelper.getPeerCertificates(sslSocket));

                session.putValue(CREDS_KEY, creds);
            }

            SSLServerProvider provider = ( SSLServerProvider )Current.getInstance().getProvider("SSL");
            // Hands the credentials to the "SSL" security provider so that request processing can
            // see which client certificates were presented.
            provider.presetCurrentAccepting(creds);
        } catch ( NoSuchProviderException e ) {
            log.debug("presetServerCredentials error ", e);
            throw new RuntimeWrappedException("Ixretia Server SSL Security provider is not available.", e);
        } catch ( SSLException e ) {
            log.debug("unable get peer certificates", e);
            throw new RuntimeWrappedException("No client certificate available.", e);
        }
    }

    /**
     * The accept timeout is applied to the listening socket only when it differs from the value
     * last applied, which avoids a setSoTimeout call on every accept.
     */
    protected Socket acceptSocket(ServerSocket serverSocket, int timeout) {
        try {
            if ( _soTimeOut != timeout ) {
                _soTimeOut = timeout;
                _listen.setSoTimeout(_soTimeOut);
            }
            Socket s = _listen.accept();
            // A positive _maxReadTimeMs becomes the read timeout of the accepted socket; zero or
            // less leaves that socket's default timeout.
            if ( _maxReadTimeMs > 0 ) {
                s.setSoTimeout(_maxReadTimeMs);
            }
            return s;
        } catch ( SocketException e ) {
            Code.ignore(e);
        } catch ( InterruptedIOException e ) {
            // An accept timeout is an expected outcome, so it is recorded only at high verbosity
            // and the method returns null.
            if ( Code.verbose(99) ) {
                Code.ignore(e);
            }
        } catch ( SSLException e ) {
            log.error("SSL exception caught.", e);
            throw new RuntimeWrappedException("Error during socket accepting", e);
        } catch ( IOException e ) {
            Code.warning(e);
            log.warn("IOException caught.", e);
        }

        // Reached only after a non-SSL I/O failure; null tells the caller that no socket was
        // accepted.
        return null;
    }


    private static final Category log = Category.getCategory("com.garnetor.transport.https.server.JsseListenerImpl");

    /**
     * Session attribute name under which the cached client credentials are kept.
     */
    private static final String CREDS_KEY = "wasp.sessionReceivedCredentials";

    private boolean _needsClientAuth = false;

    private String _alias;
    private String _password;
}
