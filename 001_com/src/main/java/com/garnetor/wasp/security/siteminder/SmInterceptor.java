/*
 * Extracts a SiteMinder login name and selected request parameters from the HTTP headers and
 * cookies of each incoming message, and turns them into received credentials for the security
 * Current. load must run first, because it sets the login name header and the header and cookie
 * prefix sets. intercept, processHeader, parseCookiesHeader and prefixMatch all read those values.
 * intercept walks every header, sends Cookie headers to the cookie parser and others to the header
 * rules, and collects all parameters into one map. A request with no login name gets status 401
 * and stops the chain; otherwise the credentials are set and an authentication success event is
 * fired.
 */
package com.garnetor.wasp.security.siteminder;

import com.garnetor.debug.Category;
import com.garnetor.security.jaas.WaspCallbackHandler;
import com.garnetor.security.server.ReceivedCredentialsImpl;
import com.ixretia.wasp.monitoring.events.LogEventAuthFailed;
import com.ixretia.wasp.monitoring.events.LogEventAuthSuccess;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.garnetor.config.Configurable;
import org.garnetor.security.server.ReceivedCredentials;
import org.garnetor.transport.Connection;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.server.ServerConnection;
import org.garnetor.wasp.WaspInternalException;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.StopProcessingException;
import org.garnetor.wasp.interceptor.TransportInterceptor;
import org.ixretia.monitoring.EventManager;
import org.ixretia.wasp.webservice.Current;

/**
 * The class intercepting service invocations protected by SiteMinder.
 *
 */
public class SmInterceptor implements TransportInterceptor {
    private static final Category log =
        Category.getCategory("com.garnetor.wasp.security.siteminder.SmInterceptor");

    private static final String COOKIE_HEADER_NAME = "COOKIE";
    
    /**
     * Prefixes filter which headers and cookies become parameters, and an empty set lets every
     * name through. load only adds to these sets, so a second load call merges its prefixes with
     * the earlier ones.
     */
    private Set httpHeaderPrefixes = new HashSet();
    private Set cookiePrefixes = new HashSet();
    /**
     * Matched case-insensitively against both header names and cookie names.
     */
    private String loginNameHeader = null;
    
    /**
     * Lower-case cookie attribute names; lookups lower-case the cookie name first, so "Path" or
     * "Domain" are skipped as well.
     */
    private static Set EXCLUDED_NAMES = new HashSet();
    static {
        //cookie attributes
        EXCLUDED_NAMES.add("path");
        EXCLUDED_NAMES.add("comment");
        EXCLUDED_NAMES.add("domain");
        EXCLUDED_NAMES.add("max-age");
        EXCLUDED_NAMES.add("secure");
        EXCLUDED_NAMES.add("version");
    }

	/* implements TransportInterceptor.intercept */
    public void intercept(Connection connection, InterceptorChain interceptorChain, int position) 
        throws StopProcessingException, IOException {
        
        InputMessage inputMessage = connection.getInputMessage();
        // A missing input message or header set only logs and returns: no credentials are set and
        // the chain is not stopped.
        if(inputMessage == null) {
       		log.error("Cannot get input message");
            return;
        }
        
        Set hns = inputMessage.getHeaderNames();
        if(hns == null) {
        	log.error("No header names avaliable");
            return;
        }

        String loginName = null;
        Map parameters = new HashMap();
        
        // When several headers or cookies carry the login name, the last one seen in the header
        // set's iteration order wins.
        Iterator headerNames = hns.iterator();
        while(headerNames.hasNext()) {
            String headerName = (String)headerNames.next();
            String headerValue = inputMessage.getStringHeader(headerName);
            String loginNameTemp = processHeader(headerName, headerValue, parameters);
            if (loginNameTemp != null) {
                loginName = loginNameTemp;
            }
        }
        
        // The failure event records "<missing>" as the user, and status 401 is set before
        // StopProcessingException halts further processing.
        if (loginName == null) {
            LogEventAuthFailed logEvent = new LogEventAuthFailed("<missing>",
                                                       SmServerProvider.PROVIDER_NAME,
                                                       ((ServerConnection)connection).getClientAddress(),
                                                       connection.getURI().toExternalForm());
            EventManager.fireEvent(logEvent);
            connection.getOutputMessage().setStatusCode(401);
            throw new StopProcessingException();
        }
        
        // prepare contextData enriched with additional parameters
        Map contextData = Current.getCallContext().getContextData();
        // The parameters sit in the shared call context data only while the credentials and their
        // callback handler are built, and are removed right after.
        contextData.put("callContextParamKey", parameters);

        // create received crdentials and set it to Current
        ReceivedCredentials recCred = new ReceivedCredentialsImpl(loginName,
                                                               SmServerProvider.PROVIDER_NAME,
                                                               SmServerProvider.LOGIN_CONTEXT_NAME,
                                                               new WaspCallbackHandler(loginName, null, null, contextData));

        // remove additional parameters from contextData
        contextData.remove("callContextParamKey");

        // Credentials are set only after the login name check passes, so a request answered with
        // 401 leaves the Current untouched.
        org.garnetor.security.server.Current.getInstance().setReceivedCredentials(recCred);
        LogEventAuthSuccess logEvent = new LogEventAuthSuccess( loginName,
                                                     SmServerProvider.PROVIDER_NAME,
                                                     ((ServerConnection)connection).getClientAddress(),
                                                     connection.getURI().toExternalForm());
        EventManager.fireEvent(logEvent);
    }

	/* implements TransportInterceptor.destroy */
    public void destroy() {
    }

	/* implements TransportInterceptor.load */
    public void load(Configurable configurable) throws WaspInternalException {
        //parse prefixes from configuration
		SmProviderConfig config = (SmProviderConfig) configurable.narrow(smProviderConfigClass == null ? (smProviderConfigClass = classForName("com.garnetor.wasp.security.siteminder.SmProviderConfig")) : smProviderConfigClass);

        // The config class is loaded by name on the first call and cached in the static
        // smProviderConfigClass.
        loginNameHeader = config.getLoginNameHeader();
        if (loginNameHeader == null) {
            loginNameHeader = "SM-USERDN";
        }
        
        // Both arrays are read through length, so the config must return arrays (possibly empty),
        // not null.
        String[] cookiePrefs = config.getCookiePrefixes();
        String[] httpHeaderPrefs = config.getHttpHeaderPrefixes();

        for (int i=0; i < httpHeaderPrefs.length; i++) {
            String httpHeaderPref = httpHeaderPrefs[i];
            httpHeaderPrefixes.add(httpHeaderPref);
        }

        for (int i=0; i < cookiePrefs.length; i++) {
            String cookiesPref = cookiePrefs[i];
            cookiePrefixes.add(cookiesPref);
        }
    }

    /**
     * Process header and put the header into parameters according to header prefix;
     * returns the login name if this header carries it
     */
    private String processHeader(String headerName, String headerValue, Map parameters) {
        String loginName = null;
        
        // The Cookie header is handed wholly to the cookie parser and is never stored as a
        // parameter itself.
        if (headerName.compareToIgnoreCase(COOKIE_HEADER_NAME) == 0) {
            return parseCookiesHeader(headerValue, parameters);
        }
        
        if (headerName.equalsIgnoreCase(loginNameHeader)) {
            // This is the login name header
            loginName = headerValue;
        }
         
        // Header parameters are keyed by the lower-cased name, including the login name header if
        // it matches a prefix. For example, with prefix "SM-", header "Sm-UserDN: cn=x" is stored
        // under key sm-userdn with value cn=x.
        if (prefixMatch(headerName, httpHeaderPrefixes)) {
            parameters.put(headerName.toLowerCase(), headerValue);
        }
        
        return loginName;
    }

    private String parseCookiesHeader(String cookieHeader, Map parameters) {
        if (cookieHeader == null) {
            return null;
        }
        
        String loginName = null;
        // Example: "SMSESSION=abc; Path=/; flag" yields SMSESSION with value abc if its prefix
        // matches, skips Path as an attribute, and skips flag because it has no "=". Only the
        // first "=" splits a pair, so values may contain "=".
        StringTokenizer stringTokenizer = new StringTokenizer(cookieHeader,";");
        while (stringTokenizer.hasMoreTokens()) {
            
            String cookie = stringTokenizer.nextToken();
            int eqIndex = cookie.indexOf('=');
            if (eqIndex == -1) {
                // no "=" in the cookie, ignoring
                continue;
            }
            String cookieName = cookie.substring(0, eqIndex).trim();
            String cookieValue = cookie.substring(eqIndex + 1).trim();
            
            if (EXCLUDED_NAMES.contains(cookieName.toLowerCase())) {
                // cookie attribute, ignoring
                continue;
            }
            
            // The login name cookie must also pass the prefix filter, or it is dropped before the
            // login name check.
            if (!prefixMatch(cookieName, cookiePrefixes)) {
                // cookie does not match the prefix
                continue;
            }
            
            if (cookieName.equalsIgnoreCase(loginNameHeader)) {
                // This is the login name header
                loginName = cookieValue;
            }
            else {
                // Unlike header keys, cookie keys keep their original case.
                parameters.put(cookieName, cookieValue);
            }
        }
        return loginName;
    }
    
    private boolean prefixMatch(String paramName, Set prefixes) {
        // A null or empty prefix set matches every name.
        if (prefixes == null || prefixes.isEmpty()) {
            // match all
            return true;
        }
        
        Iterator iterator = prefixes.iterator();
        while (iterator.hasNext()) {
            String prefix = (String)iterator.next();
            // The comparison ignores case, so prefix "sm" matches "SMSESSION".
            if (paramName.toLowerCase().startsWith(prefix.toLowerCase())) {
                return true;
            }
        }
        log.debug("No prefix match the parameter " + paramName);
        return false;
    }

	// class cache
	static Class smProviderConfigClass;

	// retrieve Class object from class name
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// The checked lookup failure is rethrown as an Error, so callers need no throws
			// clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
