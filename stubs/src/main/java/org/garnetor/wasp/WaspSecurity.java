// Stand-in for the host server runtime: the static security facade. The security module
// installs its implementation (an SPI) with init; each call goes to it. Without one, calls fail.
package org.garnetor.wasp;

import java.security.AccessControlException;
import java.security.NoSuchProviderException;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Map;
import java.util.Properties;
import javax.security.auth.Subject;
import org.garnetor.config.Configurable;
import org.garnetor.security.Credentials;
import org.garnetor.webservice.client.WebServiceLookupException;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceEndpointContext;

public final class WaspSecurity {
    private static SPI spi;

    private WaspSecurity() {
    }

    public static synchronized void init(SPI implementation) {
        spi = implementation;
    }

    private static synchronized SPI spi() {
        if (spi == null)
            throw new IllegalStateException("No security implementation is installed");
        return spi;
    }

    public static Map getInstalledSecurityInfo() { return spi().getInstalledSecurityInfo(); }

    public static PermissionCollection getDefaultPrincipalPermissions() { return spi().getDefaultPrincipalPermissions(); }

    public static String getInitiatingProvider(ServiceClient client) { return spi().getInitiatingProvider(client); }

    public static String getInitiatingProvider(ServiceEndpointContext context) { return spi().getInitiatingProvider(context); }

    public static String[] getAcceptingProviders(ServiceEndpointContext context) { return spi().getAcceptingProviders(context); }

    public static Properties modifyLookupProperties(Properties properties) { return spi().modifyLookupProperties(properties); }

    public static Subject getInvokerSubject() { return spi().getInvokerSubject(); }

    /** The first principal of the invoker, or null for an anonymous call. */
    public static java.security.Principal getInvokerFirstPrincipal() {
        Subject subject = getInvokerSubject();
        if (subject == null || subject.getPrincipals().isEmpty())
            return null;
        return subject.getPrincipals().iterator().next();
    }

    public static void setAuthorizationRequired(ServiceEndpointContext context, boolean required) throws NoSuchProviderException {
        spi().setAuthorizationRequired(context, required);
    }

    public static boolean isAuthorizationRequired(ServiceEndpointContext context) throws NoSuchProviderException {
        return spi().isAuthorizationRequired(context);
    }

    public static void setAcceptingProviders(ServiceEndpointContext context, String[] names) throws NoSuchProviderException {
        spi().setAcceptingProviders(context, names);
    }

    public static void setInitiatingProvider(ServiceEndpointContext context, String name) throws NoSuchProviderException {
        spi().setInitiatingProvider(context, name);
    }

    public static void setInitiatingProvider(ServiceClient client, String name) throws NoSuchProviderException {
        spi().setInitiatingProvider(client, name);
    }

    public static void setCredentials(ServiceEndpointContext context, Credentials[] credentials) {
        spi().setCredentials(context, credentials);
    }

    public static void setCredentials(ServiceClient client, Credentials[] credentials) {
        spi().setCredentials(client, credentials);
    }

    public static Credentials[] getCredentials(ServiceClient client) { return spi().getCredentials(client); }

    public static Credentials acquireClientCredentials(String user, String password, String mechanism) throws NoSuchProviderException {
        return spi().acquireClientCredentials(user, password, mechanism);
    }

    public static Credentials acquireServerCredentials(String user, String password, String mechanism) throws NoSuchProviderException {
        return spi().acquireServerCredentials(user, password, mechanism);
    }

    public static void setProviderProperties(ServiceClient client, Map properties) { spi().setProviderProperties(client, properties); }

    public static void setProviderProperties(ServiceEndpointContext context, Map properties) { spi().setProviderProperties(context, properties); }

    public static void setProviderProperties(ServiceEndpointContext context, Configurable config, String provider) throws NoSuchProviderException {
        spi().setProviderProperties(context, config, provider);
    }

    public static void setProviderProperties(ServiceClient client, Configurable config, String provider) throws NoSuchProviderException {
        spi().setProviderProperties(client, config, provider);
    }

    public static Configurable getProviderProperties(ServiceEndpointContext context, String provider) {
        return spi().getProviderProperties(context, provider);
    }

    public static Configurable getProviderProperties(ServiceClient client, String provider) {
        return spi().getProviderProperties(client, provider);
    }

    public static Class getProviderPropertiesIface(String provider) throws NoSuchProviderException {
        return spi().getProviderPropertiesIface(provider);
    }

    public static void resetCredentials() { spi().resetCredentials(); }

    public static String[] getAnRequirementsForEndpoint(String serverURL, String path) throws WebServiceLookupException {
        return spi().getAnRequirementsForEndpoint(serverURL, path);
    }

    public static String[] getAnRequirementsForEndpoint(String serverURL, String path, boolean get) throws WebServiceLookupException {
        return spi().getAnRequirementsForEndpoint(serverURL, path, get);
    }

    /** Refuses the call (AccessControlException) when the caller lacks the permission. */
    public static void checkPermission(Permission permission) throws AccessControlException {
        spi().checkPermission(permission);
    }

    /**
     * The implementation behind the facade. Every operation an implementation does not provide
     * fails with UnsupportedOperationException.
     */
    public abstract static class SPI {
        protected static final String[] STRAR_0 = new String[0];

        private static UnsupportedOperationException no() {
            return new UnsupportedOperationException("Not provided by this security implementation");
        }

        public Map getInstalledSecurityInfo() { throw no(); }

        public PermissionCollection getDefaultPrincipalPermissions() { throw no(); }

        public String getInitiatingProvider(ServiceClient client) { throw no(); }

        public String getInitiatingProvider(ServiceEndpointContext context) { throw no(); }

        public String[] getAcceptingProviders(ServiceEndpointContext context) { throw no(); }

        public Properties modifyLookupProperties(Properties properties) { throw no(); }

        public Subject getInvokerSubject() { throw no(); }

        public void setAuthorizationRequired(ServiceEndpointContext context, boolean required) throws NoSuchProviderException { throw no(); }

        public boolean isAuthorizationRequired(ServiceEndpointContext context) throws NoSuchProviderException { throw no(); }

        public void setAcceptingProviders(ServiceEndpointContext context, String[] names) throws NoSuchProviderException { throw no(); }

        public void setInitiatingProvider(ServiceEndpointContext context, String name) throws NoSuchProviderException { throw no(); }

        public void setInitiatingProvider(ServiceClient client, String name) throws NoSuchProviderException { throw no(); }

        public void setCredentials(ServiceEndpointContext context, Credentials[] credentials) { throw no(); }

        public void setCredentials(ServiceClient client, Credentials[] credentials) { throw no(); }

        public Credentials[] getCredentials(ServiceClient client) { throw no(); }

        public Credentials acquireClientCredentials(String user, String password, String mechanism) throws NoSuchProviderException { throw no(); }

        public Credentials acquireServerCredentials(String user, String password, String mechanism) throws NoSuchProviderException { throw no(); }

        public void setProviderProperties(ServiceClient client, Map properties) { throw no(); }

        public void setProviderProperties(ServiceEndpointContext context, Map properties) { throw no(); }

        protected void setProviderProperties(ServiceEndpointContext context, Configurable config, String provider) throws NoSuchProviderException { throw no(); }

        protected void setProviderProperties(ServiceClient client, Configurable config, String provider) throws NoSuchProviderException { throw no(); }

        protected Configurable getProviderProperties(ServiceEndpointContext context, String provider) { throw no(); }

        protected Configurable getProviderProperties(ServiceClient client, String provider) { throw no(); }

        protected Class getProviderPropertiesIface(String provider) throws NoSuchProviderException { throw no(); }

        public void resetCredentials() { throw no(); }

        public String[] getAnRequirementsForEndpoint(String serverURL, String path) throws WebServiceLookupException { throw no(); }

        public String[] getAnRequirementsForEndpoint(String serverURL, String path, boolean get) throws WebServiceLookupException { throw no(); }

        public void checkPermission(Permission permission) throws AccessControlException { throw no(); }
    }
}
