// Stand-in for the host security API: the server side's current credentials, received
// credentials and security providers. The instance is the server's registered one (Context
// key "org.garnetor.security.server.Current"), by default the product's CurrentImpl.
package org.garnetor.security.server;

import java.security.NoSuchProviderException;
import java.util.Map;
import java.util.Properties;
import org.garnetor.security.Credentials;
import org.garnetor.security.PrincipalAuthenticator;
import org.garnetor.security.spi.ServerSecurityProvider;
import org.garnetor.wasp.Context;

public abstract class Current {
    static final String KEY = "org.garnetor.security.server.Current";
    static final String DEFAULT_IMPL = "com.garnetor.wasp.security.server.CurrentImpl";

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
    public abstract Credentials[] getCredentials();
    public abstract PrincipalAuthenticator getAuthenticator();
    public abstract PrincipalAuthenticator getAuthenticator(String provider) throws NoSuchProviderException;
    public abstract ReceivedCredentials getReceivedCredentials();
    public abstract void setReceivedCredentials(ReceivedCredentials creds);
    public abstract void resetCredentials();
    public abstract void resetCredentials(Map parameters);
    public abstract String[] getProviders();
    public abstract void registerProvider(String name, String className);
    public abstract Properties getProviderProperties(String name) throws NoSuchProviderException;
    public abstract void setCurrentProvider(String name) throws NoSuchProviderException;
    public abstract String[] getCurrentAcceptingProviders();
    public abstract void setCurrentAcceptingProviders(String[] names) throws NoSuchProviderException;
    public abstract void setCurrentAcceptingProviders(String[] names, Map parameters) throws NoSuchProviderException;
    public abstract String getCurrentInitiatingProvider();
    public abstract void setCurrentInitiatingProvider(String name) throws NoSuchProviderException;
    public abstract void setCurrentInitiatingProvider(String name, Map parameters) throws NoSuchProviderException;
    public abstract ServerSecurityProvider getProvider(String name) throws NoSuchProviderException;
}
