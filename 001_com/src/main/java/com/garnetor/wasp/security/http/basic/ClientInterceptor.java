/*
 * Adds HTTP Basic authentication to outgoing requests. It looks for an "HttpBasic" credential
 * first in the per-call context data under "Stub.credentials", then in the client Current's
 * credentials. It takes the first NamePasswordCredential found there and writes it as a Basic
 * Authorization header on the output message.
 */
package com.garnetor.wasp.security.http.basic;

import com.garnetor.util.Base64;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import org.garnetor.config.Configurable;
import org.garnetor.security.Credentials;
import org.garnetor.security.client.Current;
import org.garnetor.security.jaas.NamePasswordCredential;
import org.garnetor.transport.Connection;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.TransportInterceptor;

/**
 * Client-side authentication implementation for HTTP Basic scheme
 */
public class ClientInterceptor implements TransportInterceptor {
    
    /**
     * Caches the NamePasswordCredential Class after the first lookup.
     */
    static Class namePasswordCredentialClass;
    

    public void load(Configurable config) {
    }

    public void destroy() {
    }

    /**
     * Put client name and password into the Authorization header
     *
     * @param conn connection the interceptor works on
     */
    public void intercept(Connection conn, InterceptorChain chain, int position)
            throws java.io.IOException {

        NamePasswordCredential cred = getClientCredentials();
        String user = cred.getName();
        String password = cred.getPassword();
        byte[] user_pass;
        
        // Joins name and password with a colon and encodes them in UTF-8. For example, user "a"
        // and password "b" give "a:b", which Base64 turns into "YTpi" and a header of "Basic
        // YTpi".
        user_pass = (user + ":" + password).getBytes("UTF-8");

        user_pass = Base64.encode(user_pass, false);
        
        String basicAuth = "Basic " + new String(user_pass, "UTF-8");

        // The header is set only when there is an output message; otherwise the call does nothing.
        if (conn.getOutputMessage() != null) {
            conn.getOutputMessage().setStringHeader("Authorization", basicAuth);
        }

    }

    /**
     * Get NamePasswordCredential from security context for Basic
     * authentication.
     */
    public static NamePasswordCredential getClientCredentials() {
        Current current = Current.getInstance();
        Map map = org.ixretia.wasp.webservice.Current.getCallContext().getContextData();
        // Credentials attached to this call take precedence, and an empty array counts as absent.
        Credentials[] creds = (Credentials[]) map.get("Stub.credentials");

        if (creds == null || creds.length == 0) {
            creds = current.getCredentials();
        }
        
        if (creds == null || creds.length == 0) {
            throw new RuntimeException("No Credentials for HttpBasic found."); 
        }
        
        for (int i = 0; i < creds.length; i++) {
            // Skips null entries and credentials from other providers. An HttpBasic credential
            // whose subject holds no NamePasswordCredential is passed over, and the search
            // continues.
            if (creds[i] != null &&
                creds[i].getProviderName().equals("HttpBasic")) {
                
                Subject sub = creds[i].getSubject();
                Set credSet = sub.getPrivateCredentials((namePasswordCredentialClass == null ? (namePasswordCredentialClass = classForName("org.garnetor.security.jaas.NamePasswordCredential")) : namePasswordCredentialClass));
                
                if (credSet == null || credSet.size() == 0)
                    continue;
                Iterator i2 = credSet.iterator();
                // Returns the first element of the set, so the loop body runs at most once.
                while (i2.hasNext()) {
                    return (NamePasswordCredential)i2.next();
                }
            }
        }
        throw new RuntimeException("No NamePasswordCredential found."); 
    }
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError for use in the caching expression
     * above.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
