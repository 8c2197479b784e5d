/*
 * Server security provider for SSL client certificates, which hands a certificate chain to the
 * current request through a per-thread slot. A caller stores a SessionReceivedCredentials with
 * presetCurrentAccepting, and getPresetCurrentAccepting returns it and empties the slot, so a
 * second retrieval on the same thread gives null until the next preset. The credentials object is
 * built lazily from the chain and the PStore key and user stores. The constructor registers the
 * names, server interceptor and authenticator, while the context hooks do nothing.
 */
package com.garnetor.wasp.security.ssl;

import com.garnetor.security.jaas.WaspCallbackHandler;
import com.garnetor.security.server.ReceivedCredentialsImpl;
import com.garnetor.wasp.security.providerbase.PrincipalAuthenticatorBase;
import com.garnetor.wasp.security.providerbase.ServerProviderBase;

import java.security.cert.X509Certificate;
import java.util.Map;

import org.garnetor.security.pstore.BadPasswordException;
import org.garnetor.security.pstore.PStore;
import org.garnetor.security.server.ReceivedCredentials;
import org.garnetor.util.RuntimeWrappedException;

public class SSLServerProvider extends ServerProviderBase {
    /**
     * Wraps a certificate chain and builds its ReceivedCredentials on first request, caching the
     * result so later calls return the same object.
     */
    public static class SessionReceivedCredentials {
        private X509Certificate[] jcerts;
        private ReceivedCredentials creds = null;
        public SessionReceivedCredentials(X509Certificate[] jcerts) {
            this.jcerts = jcerts;
        }

        public ReceivedCredentials getReceivedCredentials() {
            if (creds == null) {
                try {
                    creds = new ReceivedCredentialsImpl("", "SSL",
                        "CertsMapping",
                        new WaspCallbackHandler(jcerts, PStore.getInstance(null).getKeyStore(),
                        PStore.getInstance(null).getUserStore()));
                } catch (BadPasswordException e) {
                    // A BadPasswordException from the PStore is rethrown unchecked, and creds
                    // stays null so the next call tries to build it again.
                    throw new RuntimeWrappedException(e);
                }
            }
            return creds;
        }
    }

	public void setCurrentInitiating(Map parameters) {}

	public void unsetCurrentInitiating(Map parameters) {}

	public void setCurrent(Map parameters) {}

	public void unsetCurrent(Map parameters) {}

	/**
	 * Static, so the slot is shared by every provider instance but kept separate for each thread.
	 */
	private static ThreadLocal recCredLocal = new ThreadLocal();
	public void presetCurrentAccepting(SessionReceivedCredentials recCred) {
	    recCredLocal.set(recCred);
	}
	public SessionReceivedCredentials getPresetCurrentAccepting() {
	    // destroy on retrieve
	    Object ret = recCredLocal.get();
	    if (ret != null) {
	        // Clearing after the read means a preset credential is handed out once and cannot be
	        // picked up by a later retrieval on the same thread.
	        recCredLocal.set(null);
	    } else {
	        ret = null;
	    }
	    return (SessionReceivedCredentials) ret;
	}	

	public void resetContexts(Map parameters) {}
    public Class getPropertiesIface() {
        return null;
    }

	public SSLServerProvider() {
		names = SSL_SERVER_NAMES;
		serverInterceptorName = "[system][http://ixretia.com/wasp/app/security_providers][SSLInterceptor]";
		authenticator = new PrincipalAuthenticatorBase ("SSL", "Credentials", true);
		serverInterceptorDirection = 3;
		clientInterceptorName = "";
		clientInterceptorDirection = 0;
    }
}
