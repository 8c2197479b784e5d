// Stand-in for the host security API: the client side's current credentials and security
// providers. The instance is the server's registered one (Context key
// "org.garnetor.security.client.Current"), by default the product's CurrentImpl.
package org.garnetor.security.client;

import java.security.NoSuchProviderException;
import java.util.Map;
import java.util.Properties;
import org.garnetor.security.Credentials;
import org.garnetor.security.PrincipalAuthenticator;
import org.garnetor.security.spi.ClientSecurityProvider;
import org.garnetor.wasp.Context;

/**
 * getInstance returns the Current registered in the Context. If there is none, it creates one by
 * reflection from the default class under the class lock and registers it. Every other method is
 * abstract.
 */
public abstract class Current {
    static final String KEY = "org.garnetor.security.client.Current";
    static final String DEFAULT_IMPL = "com.garnetor.wasp.security.client.CurrentImpl";

    public static Current getInstance() {
        synchronized (Current.class) {
            Current c = (Current) Context.getInstance(KEY);
            if (c == null) {
                try {
                    c = (Current) Class.forName(DEFAULT_IMPL).getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new org.garnetor.util.RuntimeWrappedException("Cannot create " + DEFAULT_IMPL, e);
                }
                Context.register(KEY, c);
            }
            return c;
        }
    }

    public abstract void setCredentials(Credentials[] creds);
    public abstract void setCredentials(Credentials[] creds, Map parameters);
    public abstract void setCurrentThreadCredentials(Credentials[] creds);
    public abstract Credentials[] getCredentials();
    public abstract PrincipalAuthenticator getAuthenticator(String providerName) throws NoSuchProviderException;
    public abstract PrincipalAuthenticator getAuthenticator();
    public abstract void resetCredentials();
    public abstract String[] getProviders();
    public abstract void registerProvider(String providerName, String className);
    public abstract Properties getProviderProperties(String providerName) throws NoSuchProviderException;
    public abstract String getCurrentProvider();
    public abstract void setCurrentProvider(String name) throws NoSuchProviderException;
    public abstract void setCurrentProvider(String name, Map parameters) throws NoSuchProviderException;
    public abstract ClientSecurityProvider getProvider(String name) throws NoSuchProviderException;
}
