/*
 * Performs server-side HTTP Basic authentication for incoming requests. The Authorization header
 * is decoded into a user id and password, and a callback handler is built over the password
 * store's user store. The resulting ReceivedCredentials are handed to the server security Current,
 * and a monitoring event records success or failure. A missing or malformed header, or a
 * LoginException during login, goes to sendChallenge, which answers 401 and ends interceptor
 * processing by throwing StopProcessingException.
 */
package com.garnetor.wasp.security.http.basic;

import com.garnetor.debug.Category;
import com.garnetor.security.jaas.WaspCallbackHandler;
import com.garnetor.security.server.ReceivedCredentialsImpl;
import com.garnetor.util.Base64;
import com.ixretia.wasp.monitoring.events.LogEventAuthFailed;
import com.ixretia.wasp.monitoring.events.LogEventAuthSuccess;
import com.ixretia.wasp.webservice.RegistryImpl;

import java.io.IOException;

import javax.security.auth.login.LoginException;

import org.garnetor.config.Configurable;
import org.garnetor.security.pstore.PStore;
import org.garnetor.security.server.ReceivedCredentials;
import org.garnetor.security.util.RuntimeWrappedException;
import org.garnetor.transport.Connection;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.URI;
import org.garnetor.transport.server.ServerConnection;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.StopProcessingException;
import org.garnetor.wasp.interceptor.TransportInterceptor;
import org.ixretia.monitoring.EventManager;
import org.ixretia.wasp.webservice.Current;

/**
 * Server-side authentication implementation for HTTP Basic scheme
 */
public class ServerInterceptor implements TransportInterceptor {

    private static final Category log = Category.getCategory(ServerInterceptor.class.getName());
    
    public void load(Configurable config) {
    }

    public void destroy() {
    }

    public void intercept(Connection conn, InterceptorChain chain, int position)
            throws IOException, StopProcessingException {

        // Only server connections are authenticated; any other connection passes through
        // untouched.
        if (!(conn instanceof ServerConnection)) {
            return;
        }

        ServerConnection sConn = (ServerConnection) conn;

        InputMessage im = conn.getInputMessage();

        String cred = im.getStringHeader("Authorization");
        
        // sendChallenge always throws, so cred is known to start with "Basic " below.
        if (cred == null || !cred.startsWith("Basic ")) {
            sendChallenge(conn);
            // never gets here
        }

        // decode username and password:

        // get base64 encoded username:password
        byte[] credBytes = cred.substring(6).getBytes("UTF-8");

        // get real credentials string ...
        String userPass = new String(Base64.decode(credBytes), "UTF-8");

        // ... and extract username and password
        int colonIndex = userPass.indexOf(':');

        // A decoded value without a colon cannot be split into user and password, so it is
        // challenged too.
        if (colonIndex == -1) {
            sendChallenge(conn);
            // never gets here
        }

        // Splits at the first colon, so a password may contain colons: "u:p:q" gives user "u" and
        // password "p:q".
        String userId = userPass.substring(0, colonIndex);
        String password = userPass.substring(colonIndex + 1);
       
        try {
        
            WaspCallbackHandler handler = 
                new WaspCallbackHandler(userId, password, PStore.getInstance("").getUserStore(), Current.getCallContext().getContextData());
    
            org.garnetor.security.server.Current current = 
                    org.garnetor.security.server.Current.getInstance();
            ReceivedCredentials recCred = new ReceivedCredentialsImpl(userId, 
                                                                      "HttpBasic", 
                                                                      "NamePasswordAN", 
                                                                      handler);
            // The success event below fires only if handler creation and this call finished
            // without throwing.
            current.setReceivedCredentials(recCred);
            
            // fire monitoring event for successful login
            EventManager.fireEvent(new LogEventAuthSuccess(userId, "HttpBasic", sConn.getClientAddress(), conn.getURI().toExternalForm()));
        
        } catch(RuntimeWrappedException e) {
            
            // found LoginException -> failed login
            if (e.getException() instanceof LoginException) {
                
                EventManager.fireEvent(new LogEventAuthFailed(userId, "HttpBasic", sConn.getClientAddress(), conn.getURI().toExternalForm(), e.getException()));
                
                sendChallenge(conn);
                
                // never gets here
            }
            // Any other wrapped exception is logged and rethrown as a RuntimeException, with an
            // empty text when it has no message.
            log.error("setReceivedCredentials error ", e);
            throw new RuntimeException("error seting ReceivedCredentials " + ((e.getMessage() == null) ? "" : e.getMessage()));
            
        } catch(Throwable t) {
            log.error("setReceivedCredentials error ", t);
            throw new RuntimeException("error seting ReceivedCredentials " + ((t.getMessage() == null) ? "" : t.getMessage()));
        }

    }

    /**
     * Sends challenge to the client to authenticate. 
     * 
     * @param conn connection to send challenge to
     * @throws StopProcessingException always
     */
    private void sendChallenge(Connection conn) throws StopProcessingException {

        OutputMessage omsg = conn.getOutputMessage();
        // 401 together with the WWW-Authenticate header asks the client to retry with credentials.
        omsg.setStatusCode(401);
        String realmName = "WASP";
        URI uri = conn.getURI();
        
        // For http and https schemes with a non-empty context path, the path is added to the
        // realm. For example, "/shop" gives Basic realm="WASP(/shop)", and otherwise the realm is
        // just "WASP".
        if (uri.getScheme().startsWith("http")) {
            String contextPath = uri.getContextPath();
            
            if (contextPath != null && contextPath.length() > 0) {
                realmName += "(" + contextPath + ")"; 
            }
        }
        String realm = "Basic realm=\"" + realmName + "\"";

        omsg.setStringHeader("WWW-Authenticate", realm);
        try {
            // Flush and close failures are only logged; the challenge still ends processing below.
            omsg.flush();
            omsg.close();
        } catch (IOException ex) {
            log.error("IOException when sending challenge, connection: " + conn.getURI().toExternalForm(), ex);
        }

        // error has been generated
        RegistryImpl.faultGenerated.set(Boolean.TRUE);
        // stop processing by interceptors
        throw new StopProcessingException();
    }
}
