/*
 * Declares the SiteMinder server-side security provider to its base class. It supplies the
 * provider name, the login context name, the name of its transport interceptor, and a principal
 * authenticator built from the same names. The first setCurrentAccepting call creates one
 * SmInterceptor, loads its configuration and registers it in the interceptor repository; later
 * calls skip this through a static flag. setCurrent, unsetCurrent, setCurrentInitiating and
 * unsetCurrentInitiating throw UnsupportedOperationException, so the provider can only accept
 * calls.
 */
package com.garnetor.wasp.security.siteminder;

import com.garnetor.security.server.PrincipalAuthenticatorImpl;
import com.garnetor.wasp.interceptor.InterceptorRepositoryImpl;
import com.garnetor.wasp.security.providerbase.ServerProviderBase;

import java.util.Map;

import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.garnetor.util.RuntimeWrappedException;
import org.garnetor.wasp.Context;
import org.garnetor.wasp.WaspInternalException;
import org.ixretia.logging.Category;

public class SmServerProvider extends ServerProviderBase {
    private static final Category log =
        Category.getCategory("com.garnetor.wasp.security.siteminder.SmServerProvider");

    /**
     * Also used by SmInterceptor when building credentials and authentication events, so changing
     * either value affects both classes.
     */
    public static final String PROVIDER_NAME = "Siteminder";
    public static final String LOGIN_CONTEXT_NAME = "HttpRequest";

    private static final String INTERCEPTOR_NAME = "SmInterceptor";
    /**
     * Static, so a single interceptor is registered for all provider instances.
     */
    private static boolean initialized = false;

    public SmServerProvider() {
        this.names = new String[]{PROVIDER_NAME};
        this.serverInterceptorName = INTERCEPTOR_NAME;
        this.authenticator = new PrincipalAuthenticatorImpl(PROVIDER_NAME, LOGIN_CONTEXT_NAME);
        // in and out direction
        this.serverInterceptorDirection = 3;
    }
    
    public void resetContexts(Map parameters) {}
    public Class getPropertiesIface() {return null;}
    public void setCurrent(Map parameters) {
        throw new UnsupportedOperationException("SiteMinder security provider "+
            "cannot be set as an initiating provider");
    }
    public void unsetCurrent(Map parameters) {
        throw new UnsupportedOperationException();
    }
    public void setCurrentInitiating(Map parameters) {
        throw new UnsupportedOperationException("SiteMinder security provider "+
            "cannot be set as an initiating provider");
    }
    public void unsetCurrentInitiating(Map parameters) {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Reads the configurable named "Siteminder" from the "securityProviderPreferences" group;
     * SmInterceptor.load narrows it to SmProviderConfig.
     */
    private static Configurable getConfig() {
        Configurator configurator = (Configurator)Context.getInstance(
            "org.garnetor.config.Configurator");
        Configurable ret = Configurator.getConfigurable(
            "securityProviderPreferences", "Siteminder");
        return ret;
    }

    /**
     * Synchronized and rechecking the flag, so concurrent first calls register the interceptor
     * only once.
     */
    private static synchronized void init() {
        if (initialized) {
            // already done
            return;
        }
        
        // create SmInterceptor instance
        SmInterceptor smi = new SmInterceptor();
        
        // load config
        try {
            // Loading happens before registration, so the registered interceptor already has its
            // login header and prefixes. A load failure is rethrown unchecked and leaves
            // initialized false.
            smi.load(getConfig());
        } catch (WaspInternalException ex) {
            throw new RuntimeWrappedException(ex);
        }
        
        // register the interceptor as "SmInterceptor"
        InterceptorRepositoryImpl ir =
            (InterceptorRepositoryImpl)
                Context.getInstance(
                    "com.garnetor.wasp.interceptor.InterceptorRepository");
        
        ir.addInterceptor(
            INTERCEPTOR_NAME,
            smi);
        initialized = true;
    }
        
    /**
     * The interceptor is registered before delegating to the base class.
     */
    public void setCurrentAccepting(Map parameters) {
        // init transport interceptor
        if (!initialized) {
            init();
        }
        super.setCurrentAccepting(parameters);
    }
    
    public void unsetCurrentAccepting(Map parameters) {
        super.unsetCurrentAccepting(parameters);
    }
}
