/*
 * Runs a service endpoint that accepts SPKM security context tokens from clients and keeps the
 * resulting GSS contexts as sessions keyed by a generated session ID. A request without the
 * session ID header starts a new context from a GSS credential of the service's identity, or of a
 * configured default identity; a request with the header continues the stored context. The session
 * ID is echoed in a response header, and acceptSecContext writes reply tokens to the output. Two
 * static maps, guarded by CONTEXT_SYNC, link contexts to their data and session IDs to contexts. A
 * timer task created in init disposes and drops expired entries, and destroy disposes all
 * contexts.
 */
package com.garnetor.wasp.security.smanager;

import com.garnetor.debug.Category;
import com.garnetor.security.spkm.SpkmParseTokenResult;
import com.garnetor.security.spkm.SpkmSupport;
import com.garnetor.security.util.GSSHelper;
import com.garnetor.wasp.server.config.SessionManagerConfig;
import com.ixretia.wasp.monitoring.events.LogEventAuthFailed;
import com.ixretia.wasp.monitoring.events.LogEventAuthSuccess;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.garnetor.security.AuthResult;
import org.garnetor.security.Config;
import org.garnetor.security.Credentials;
import org.garnetor.security.PrincipalAuthenticator;
import org.garnetor.security.server.Current;
import org.garnetor.transport.Connection;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.server.ServerConnection;
import org.garnetor.util.RuntimeWrappedException;
import org.garnetor.wasp.Context;
import org.garnetor.webservice.CallContext;
import org.garnetor.webservice.server.Initializable;
import org.garnetor.webservice.server.WebServiceContext;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ixretia.monitoring.EventManager;
import org.ixretia.wasp.webservice.RawService;
import org.ixretia.wasp.webservice.ServiceEndpointContext;

public class SessionManager implements RawService, Initializable {
    
    /**
     * Maps each GSSContext to its ContextData, while id2Context maps session ID strings to the
     * same contexts. Both maps are static, shared by all instances, and changed together under
     * CONTEXT_SYNC.
     */
    private static Hashtable contexts = new Hashtable(11, 0.75f);
    private static Hashtable id2Context = new Hashtable(11, 0.75f);
    private static Object CONTEXT_SYNC = new Object();
    
    private static final Category dbg =
    Category.getCategory("com.garnetor.wasp.security.smanager.SessionManager");
    
    /**
     * Time to live in seconds, added to the epoch-seconds clock when a context is established or
     * looked up.
     */
    private long defaultTTL;
    
    private GSSManager gss;
    private Credentials defaultCreds;
    private TimerTask cleanerTask;
    
    /**
     * Counter used as the prefix of each session ID; it is incremented while holding the class
     * lock.
     */
    private static long lastID = 0L;
    
    private static final SecureRandom sessionRandom = new SecureRandom();
	
	// class cache
	static Class gssCredentialClass;
	static Class sessionManagerClass;
	static Class sessionManagerConfigClass;

	public void process(Connection connection) {
		ServerConnection serverConnection = (ServerConnection)connection;
        ServiceEndpointContext wsContext = (ServiceEndpointContext)CallContext.getInstance().get(CallContext.PARAMETER_HANDLER_WS_CONTEXT);
        if (wsContext == null) {
            throw new RuntimeException("Service not found");
        }
		
        //get implementation object
        try {
            // Obtaining the implementation object here makes a failure to create the service fail
            // the request before any token is read.
            wsContext.getServiceEndpoint().getServiceInstance().getImplementationObject();
        }
        catch (Exception e) {
            dbg.debug("Cannot initialize serviceInstance for ", e);
            throw new RuntimeWrappedException("Cannot initialize serviceInstance for " +
                wsContext.getServiceEndpoint().getPath(), e);
        }
        Map serviceData = wsContext.getContextData();
        InputMessage inMsg = connection.getInputMessage();
		OutputMessage outMsg = connection.getOutputMessage();

        
		BufferedInputStream bufIn = new BufferedInputStream(connection.getInputMessage());
		SpkmParseTokenResult result = new SpkmParseTokenResult();
		
		// The mark lets the token be parsed for its type and then rewound, so acceptSecContext
		// reads it from the start. If parsing reads past 200 bytes the reset may throw
		// IOException, which is reported below as an authentication failure.
		try {
            
            // determine and process token type
            bufIn.mark(200);
            SpkmSupport.spkmParseToken(bufIn, result); 
            bufIn.reset();
            
            // Only tokens whose parsed type is 1 are accepted; any other type ends the request
            // with an unchecked exception.
            if (result.tokenType != 1) {
                throw new RuntimeException("Invalid token type");
            }

            
            String sessionID = inMsg.getStringHeader("x-garnetor-sessionID");
            GSSContext context = null;
            
            // authentication
            if (sessionID == null) {
                
                Credentials cred = null;
                
                // When the service has no credentials, the default identity from init is used and
                // stored back under "security.credentials", so later calls find it directly.
                Credentials[] creds = (Credentials[])serviceData.get("security.credentials");
                if (creds == null || creds.length == 0) {
                    if (defaultCreds == null) {
                        throw new RuntimeException("Service is not authenticated and default identity is not configured");
                    }
                    creds = new Credentials[1];
                    creds[0] = defaultCreds;
                    serviceData.put("security.credentials", creds);
                }
                
                if (creds == null) {
                    throw new RuntimeException("Service is not authenticated.");
                }
                
                GSSCredential gssCred = null;
                // Picks the first credential whose JAAS subject holds a private GSSCredential.
                // cred is left pointing at that credential and is saved in the session's
                // ContextData.
                for(int i = 0; i < creds.length; i++) {
                    cred = creds[i];
                    Set gssCreds = cred.getSubject().getPrivateCredentials(
						gssCredentialClass == null ? (gssCredentialClass = classForName("org.ietf.jgss.GSSCredential")) : gssCredentialClass);
					if (!gssCreds.isEmpty()) {
                        gssCred = (GSSCredential)gssCreds.iterator().next();
                        break;
                    }
                }
                
                if (gssCred == null) {
                    throw new RuntimeException("Cannot obtain GSSCredential instance from the JAAS Subject\n" +
                                               ".Service is not authenticated or the given identity is not created " +
                                               "for SPKM mechanism.");
                }
                
                context = gss.createContext(gssCred);
				// The increment and the ID build run under the class lock, so two threads never
				// get the same counter. For example, the seventh new session gets "7-" followed by
				// 32 hex digits.
				synchronized (sessionManagerClass == null ? (sessionManagerClass = classForName("com.garnetor.wasp.security.smanager.SessionManager")) : sessionManagerClass) {
                    lastID++;
                    sessionID = Long.toString(lastID) + "-" + randomSessionToken();
                }

                ContextData contextData = new ContextData(cred, context, defaultTTL);
                contextData.sessionID = sessionID;
                
                // Both maps are filled under one lock, so the cleaner never sees a context without
                // its session ID entry.
                synchronized (CONTEXT_SYNC) {
                    contexts.put(context, contextData);
                    id2Context.put(sessionID, context);
                }
            }

            else {
                synchronized (CONTEXT_SYNC) {
                    context = (GSSContext) id2Context.get(sessionID);
                }
                
                // A session ID that is unknown, or whose session the cleaner already removed, ends
                // the request with an exception.
                if (context == null) {
                    throw new RuntimeException("Context for session ID " + sessionID + " was not found.");
                }
            }
            
            outMsg.setStringHeader("x-garnetor-sessionID", sessionID);
            outMsg.setContentType("application/binary");
            
            // Once a context is established, further requests with its session ID get only the
            // response headers; no token is read or written and the output is not flushed here.
            if (context.isEstablished()) {
                return;
            }

            // Reads the client's token from the rewound stream and writes any reply token straight
            // to the output message.
            context.acceptSecContext(bufIn, outMsg);
            
            if (context.isEstablished()) {
                ContextData data;
                
                // Expiry starts counting only once the context is established. For example, with a
                // ttl of 600 at clock 1000 seconds, the session expires at 1600.
                synchronized (CONTEXT_SYNC) {
                    data = (ContextData)contexts.get(context);
                }
                
                // established
                data.state = 2;
                
                // set expire time
                data.expireTime = System.currentTimeMillis() / 1000 + data.ttl;
                LogEventAuthSuccess logEvent = new LogEventAuthSuccess( context.getSrcName().toString(),
                                                             "SPKM",
                                                             serverConnection.getClientAddress(),
                                                             connection.getURI().toExternalForm());
                EventManager.fireEvent(logEvent);
            }
            
            // Reached only for handshake steps; flushing and closing sends the reply token
            // together with the session ID header.
            outMsg.flush();
            outMsg.close();
        }
		catch (GSSException ex) {
            // Both GSS and I/O failures fire an authentication failure event with an empty user
            // name, then rethrow the exception wrapped as unchecked.
            LogEventAuthFailed logEvent = new LogEventAuthFailed("",
                                                       "SPKM",
                                                       serverConnection.getClientAddress(),
                                                       connection.getURI().toExternalForm(),
                                                       ex);
            EventManager.fireEvent(logEvent);
            
            throw new RuntimeWrappedException(ex);
        }
		catch (IOException ex) {
            LogEventAuthFailed logEvent = new LogEventAuthFailed("",
                                                       "SPKM",
                                                       serverConnection.getClientAddress(),
                                                       connection.getURI().toExternalForm(),
                                                       ex);
            EventManager.fireEvent(logEvent);
            throw new RuntimeWrappedException(ex);
		}
    }


	public void init(WebServiceContext container) {
        gss = GSSHelper.getManager1(Config.getId()); 
        
		Configurator configurator = (Configurator)Context.getInstance("org.garnetor.config.Configurator");
        Configurable c = Configurator.getConfigurable("SessionManagerConfig", "main");
        long sweepInterval;
        // Without a config, the TTL is 600 seconds and the sweep runs every 60 seconds; the same
        // values replace any getter that throws.
        if (c == null) {
            defaultTTL = 600;
            sweepInterval = 60;
        }
        else {
			SessionManagerConfig config = (SessionManagerConfig)c.narrow(sessionManagerConfigClass == null ? (sessionManagerConfigClass = classForName("com.garnetor.wasp.server.config.SessionManagerConfig")) : sessionManagerConfigClass);

            try {
                defaultTTL = config.getContextTTL();
            }
            catch (Exception e) {
                defaultTTL = 600;
            }
            
            try {
                sweepInterval = config.getSweepInterval();
            }
            catch (Exception e) {
                sweepInterval = 60;
            }
            
            String name = config.getDefaultIdentityName();
            String password = config.getDefaultIdentityPassword();
                        
            // The default identity is set only when both name and password are configured and
            // authentication returns result code 0. Otherwise defaultCreds stays null, and process
            // refuses services that have no credentials of their own.
            if (name != null && password != null) {
                Current current = Current.getInstance();
                PrincipalAuthenticator auth = current.getAuthenticator();
                AuthResult res = null;
                try {
                    // The password is passed to the authenticator as UTF-8 bytes.
                    res = auth.authenticate(name, password.getBytes("UTF-8"));
                }
                catch (UnsupportedEncodingException e) {
                    throw new RuntimeWrappedException(e);
                }
                
                if (res.resultCode == 0) {
                    defaultCreds = res.creds;
                }
            }
        }
        
        Timer timer = (Timer)Context.getInstance("java.util.Timer");
        cleanerTask = new CleanerThread(this);
        // The interval is in seconds, so 60 becomes a first run after 60000 ms and then a run
        // every 60000 ms on the shared Timer.
        timer.schedule(cleanerTask, sweepInterval * 1000L, sweepInterval * 1000L);
    }
	
	public void destroy() {
        GSSContext context;
        
        // Cancelling the task first stops further sweeps before the remaining contexts are
        // disposed; dispose errors are ignored so that every context is still tried.
        if (cleanerTask != null) {
            cleanerTask.cancel();
            cleanerTask = null;
        }
        
        synchronized (CONTEXT_SYNC) {
            Iterator it = contexts.keySet().iterator();
            while (it.hasNext()) {
                context = (GSSContext)it.next();
                try {
                    context.dispose();
                }
                catch (GSSException e) {}
            }
        }
    }
	
	
	/**
	 * Each lookup moves the expiry forward to now plus the TTL, so a session that is used
	 * regularly stays alive; an unknown context returns null.
	 */
	public static ContextData getContextData(GSSContext context) {
        ContextData retval;
        
        synchronized (CONTEXT_SYNC) {
            retval = (ContextData)contexts.get(context);
        }
        
        if (retval == null) {
            return null;
        }
        // set expire time
        retval.expireTime = System.currentTimeMillis() / 1000 + retval.ttl;
        return retval;
    }


	/**
	 * Builds 32 lower-case hex digits from 16 random bytes. Bytes below 0x10 get a leading zero,
	 * so 0x0a becomes "0a" and the length stays fixed.
	 */
	private static String randomSessionToken() {
		byte[] bytes = new byte[16];
		sessionRandom.nextBytes(bytes);
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if (b < 0x10) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(b));
		}
		return sb.toString();
	}

	// retrieve Class object from class name
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Timer task that sweeps expired sessions from the static maps on each scheduled run.
	 */
	static class CleanerThread extends TimerTask {
        private final SessionManager sessionManager;

		CleanerThread(SessionManager sessionManager) {
            this.sessionManager = sessionManager;
		}

		public void run() {
            ContextData data;
            Map.Entry entry;
            Iterator it;
            long currentTime;

			synchronized (CONTEXT_SYNC) {
                it = contexts.entrySet().iterator();
                currentTime = System.currentTimeMillis() / 1000;

                while (it.hasNext()) {
                    entry = (Map.Entry)it.next();
                    data = (ContextData)entry.getValue();

                    // A context expires when its expire time, in epoch seconds, is at or before
                    // now. It is then disposed, removed through the iterator so iteration stays
                    // valid, and its session ID is dropped from id2Context.
                    if (data.expireTime <= currentTime) {
                        // context expired, remove it
                        try {
                            data.context.dispose();
                        }
                        catch (GSSException e) {}

                        it.remove();
                        id2Context.remove(data.sessionID);
                    }
                }
            }
        }
    }
}
