package com.garnetor.wasp.security.http.digest;

import com.garnetor.debug.Category;
import com.garnetor.security.httpdigest.AuthorizationStructureImpl;
import com.garnetor.security.jaas.WaspCallbackHandler;
import com.garnetor.security.server.ReceivedCredentialsImpl;
import com.garnetor.util.Base64;
import com.ixretia.wasp.monitoring.events.LogEventAuthFailed;
import com.ixretia.wasp.monitoring.events.LogEventAuthSuccess;
import com.ixretia.wasp.webservice.RegistryImpl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.auth.login.LoginException;

import org.garnetor.config.Configurable;
import org.garnetor.security.pstore.BadPasswordException;
import org.garnetor.security.pstore.PStore;
import org.garnetor.security.server.Current;
import org.garnetor.security.server.ReceivedCredentials;
import org.garnetor.security.util.RuntimeWrappedException;
import org.garnetor.transport.Connection;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.URI;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.transport.server.ServerConnection;
import org.garnetor.wasp.WaspSecurity;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.StopProcessingException;
import org.garnetor.wasp.interceptor.TransportInterceptor;
import org.garnetor.wasp.security.http.digest.HttpDigestConfig;
import org.ixretia.monitoring.EventManager;
import org.ixretia.wasp.webservice.ServiceEndpointContext;

/**
 * Server side of the http digest protocol to authenticate web service clients.
 * Each of the digest string sent from client to establish the authorization is checked.
 * Each of the failure requires than new Challenge is set to the client.
 * A simple auhorization context ( a part of it is set as the client challenge header )
 * is created during the Server side of the interceptor. All requests happening during
 * the the context's TTL ( see configuration :TTL )
 */
public class ServerInterceptor implements TransportInterceptor {

    // system category
    private final static Category log =
             Category.getCategory(ServerInterceptor.class.getName());

    // Concurrency issue: synchronized contexts table
    private static Hashtable contexts = new Hashtable(11, 0.75f);
    private static Object CONTEXT_SYNC = new Object();

    // source of the nonce and opaque values sent in challenges
    private static final SecureRandom random = new SecureRandom();

    /**
     *  cleaner thread to clean the expired contexts
     */
    private static CleanerThread cleanerThread = null;

    /**
     * Configuration provider object with the currently valis provider configuration for HttpDigest provider
     */
    private static ProviderConfiguration conf = new ProviderConfiguration();

    static Class httpDigestConfigClass;

    /**
     * Server Side Interceptor standard constructor
     */
    public ServerInterceptor( ) {
    }

    /**
     * The method for the Server side of the protocol
     * Checks the input DIgest string message and if the protocol criteria are no fulfilled
     * throws garnetor specific StopProcessingException telling security server, that the request is not
     * authorized.
     * If the authorization is correct, the authorized user details is set to the Current.
     * The new Challenge is set in the output message header WWW-Authenticate that the user
     * gets new challenge.
     * @param connection
     * @param chain
     * @param position
     * @throws IOException
     * @throws StopProcessingException
     */
    public void intercept( Connection connection, InterceptorChain chain, int position )
                throws IOException, StopProcessingException
    {
        if ((connection instanceof ServerConnection) == false) return;
        initCleanerThread();
        ServerConnection serverConnection = (ServerConnection) connection;

        String credentials = connection.getInputMessage().getStringHeader("Authorization");

        String peer = connection.getInputMessage().getStringHeader("User-Agent");
        // initAuthenticate always throws StopProcessingException. A request without Authorization
        // gets a 401 challenge and never reaches the parsing below. The same holds at every later
        // call.
        if( credentials == null ) {
            // this is the first requestfor the current uri and userId
            // send challenge ( 401 status ).
            initAuthenticate(connection, false, HttpURLConnection.HTTP_UNAUTHORIZED);
        }
        AuthorizationStructureImpl author = new AuthorizationStructureImpl(credentials, peer);
        author.setMethod(connection.getMethod().toString());
        Context context = null;
        // Contexts are keyed by the nonce the server issued. A missing or unknown nonce, for
        // example one already swept, gets a new challenge marked stale.
        if (author.getNonce() != null) {
            synchronized(CONTEXT_SYNC){
                context = (Context)contexts.get(author.getNonce());
            }
        }

        if ( context == null ) {
            // the context with given nonce is not in the table ( expired or hacked)
            initAuthenticate(connection, true, HttpURLConnection.HTTP_UNAUTHORIZED);
        }

        // access comes before the check. It moves the counter to the value the client must send as
        // nc and pushes the expiry out, even if the check then fails.
        synchronized (context) {
            context.access();
            authenticate(connection, context, author);
        }
        try {
            WaspCallbackHandler handler = new WaspCallbackHandler(author,
                                                 PStore.getInstance("").getUserStore());
            ReceivedCredentials recCred = new ReceivedCredentialsImpl(author.getUsername(),
                                      "HttpDigest", "NameDigestAN", handler);

            Current current = Current.getInstance();
            current.setReceivedCredentials(recCred);

            EventManager.fireEvent(
                new LogEventAuthSuccess(
                        author.getUsername(),
                        "HttpDigest",
                        serverConnection.getClientAddress(),
                        connection.getURI().toExternalForm()
                )
            );
        } catch (BadPasswordException e) {
            throw new RuntimeException("cannot authenticate user: "
                                       + author.getUsername()
                                       + ", bad password exception");
        } catch (RuntimeWrappedException e) {
            // A LoginException logs a failed-auth event and sends a stale challenge, which throws.
            // So the rethrow below is reached only for other causes.
            if (e.getException() instanceof LoginException) {
                EventManager.fireEvent(
                    new LogEventAuthFailed(
                          author.getUsername(),
                          "HttpDigest",
                          serverConnection.getClientAddress(),
                          connection.getURI().toExternalForm(),
                          e
                    )
                );
                initAuthenticate(connection, true, HttpURLConnection.HTTP_UNAUTHORIZED);
            }
            //provider thrown other exception than LoginException
            throw e;
        }
        // authenticated, and connection is about to be returned
        // to native server. Put the authorization structure into http header,
        // so that the client know how to authorize next request
	String auth =  context.authen.toString();
        connection.getOutputMessage().setStringHeader("WWW-Authenticate", auth);
    }

    public void load( Configurable config ) {
    }

    /**
     * initializes internal cleaner thread for the context table and also checks the
     * configuration for the HttpDigest provider
     */
    private final void initCleanerThread() {
        // Scheduled only once. If sweepInterval is not positive, no task is scheduled and
        // cleanerThread stays null, so each request re-reads the configuration and tries again.
        if (cleanerThread == null) {
            conf.refresh();
            if( conf.sweepInterval > 0 ) {
                // The default sweepInterval of 180 seconds gives a 180000 ms delay and period.
                cleanerThread = new CleanerThread();
                Timer timer = (Timer) org.garnetor.wasp.Context.getInstance("java.util.Timer");
                // in seconds , but interval requires in miliseconds
                timer.schedule(cleanerThread, conf.sweepInterval*1000 , conf.sweepInterval*1000);
            }
        }
    }

    /**
     * destroys the interceptor object
     */
    public void destroy( ) {
    }

    /**
     * initiates authenticationsetting STATUS = 401 ( credentials are/were expected )
     * creates the csllenge set to the client for the furhter authorization
     * and then throws expecion to stop processing and return the status directly
     * to the client.
     * @param connection
     * @param isStale this parameter is used as flag for the next protocol steps to tell the client, that it
     * apparently changed the two parts protocol and it has to start it newly ( the two parts security protocol)
     * @param statusCode http status code
     * @throws StopProcessingException
     */
    private void initAuthenticate(Connection connection, boolean isStale, int statusCode)
            throws StopProcessingException
    {
        AuthenticateStructure authen = new AuthenticateStructure();
        resetAuthenticate( authen, connection, isStale );
        // The challenge is registered under its nonce before it is sent, so the client's reply can
        // find it.
        synchronized(CONTEXT_SYNC) {
            contexts.put(authen.nonce, new Context(authen));
        }
        sendChallenge(connection, authen, statusCode);
        RegistryImpl.faultGenerated.set(Boolean.TRUE);
        // Callers rely on this throw to stop processing after the challenge.
        throw new StopProcessingException();
    }

    /**
     * Fills the authenticate structure with a fresh challenge for the connection
     */
    private void resetAuthenticate( AuthenticateStructure authen, Connection connection, boolean isStale ) {
        authen.domain = connection.getURI().toExternalForm();

        String realmName = "WASP";

	URI uri = connection.getURI();
	// Example: an http or https URI with context path "ctx" gives realm "WASP(ctx)". Any other
	// scheme, or an empty path, keeps "WASP".
	if (uri.getScheme().startsWith("http")) {
	    String contextPath = uri.getContextPath();
	    if (contextPath != null && contextPath.length() > 0) {
		realmName += "(" + contextPath + ")";
	    }
	}
	authen.realm = realmName;
        try {
            byte[] nonceBytes = new byte[16];
            // 16 random bytes, Base64 encoded. The UTF-8 charset is always present in Java, so the
            // catch is never entered.
            random.nextBytes(nonceBytes);
            authen.nonce = new String(Base64.encode(nonceBytes, false), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        // The opaque is compared verbatim with the client's value in authenticate.
        authen.opaque = Long.toHexString(random.nextLong());

        // stale tells the client that its digest was not checked against a known nonce, so it can
        // retry with the new one.
        if (isStale) {
            // client can retry with the same authorization information
            authen.stalePresent = true;
            authen.stale = true;
        }

        // in case there are some configuration information in the security realm for the garnetor service
        conf.refresh();
        authen.algorithm = conf.secAlgorithm;
        authen.qop = conf.secQop;
    }

    /**
     * Sends the Authorization challenge as the output message.
     * @param authen Client authorization structure to be sent to the client
     * @param connection HTTP implementation connection
     * @param statusCode http status code
     */
    private void sendChallenge(Connection connection, AuthenticateStructure authen, int statusCode) {
        OutputMessage omsg = connection.getOutputMessage();
        omsg.setStatusCode(statusCode);
        omsg.setStringHeader("WWW-Authenticate", authen.toString());
        //in case output stream has not been reachead wasp does not close this channel
        //so in case security does not throw the statement have to be called.
        try {
            omsg.flush();
            omsg.close();
        } catch (IOException e) {
            // Only logged, so the StopProcessingException still follows.
            log.error("IOException when sending challenge, connection: " + connection.getURI().toExternalForm(), e);
        }
    }

    /**
     * The method compares the calculated digest string by the client to the digest calculated by the
     * server side of the interceptor. If both values are not equal the the new challenge has to be set
     * @param connection
     * @param context
     * @param author
     * @throws StopProcessingException
     */
    private void authenticate(Connection connection, Context context, AuthorizationStructureImpl author)
                    throws StopProcessingException
    {
	// An opaque mismatch gets a fresh, non-stale challenge.
	if( !context.authen.opaque.equals(author.getOpaque()))
            initAuthenticate(connection, false, HttpURLConnection.HTTP_UNAUTHORIZED);
	if( author.getQop() != null ) {
            int nonceCount = -1;
            try {
                // nc is hex: "00000002" parses to 2. A missing or unparsable value gives -1, which
                // never matches, because the counter is at least 1 here.
                nonceCount = Integer.parseInt(author.getNc(), 16);
            } catch (Exception e) {
            }
            // Strict equality means each nc is accepted once and in order. A repeated or skipped
            // count gets a new challenge.
            if(context.nonceCount != nonceCount)
                initAuthenticate(connection, false, HttpURLConnection.HTTP_UNAUTHORIZED);
        }

        // check authentication is invoked on the same service client talk to
        String serverLocation = null;
        try {
            // If the location cannot be worked out, serverLocation stays null and the comparison
            // below answers 400.
            serverLocation = new Endpoint(connection.getURI().toExternalForm()).getLocation();
        } catch (Exception e) {
        }
        if (!author.getUri().equals(serverLocation)) {
            initAuthenticate(connection, false, HttpURLConnection.HTTP_BAD_REQUEST);
        }
    }

    // server side context for the authorization information
    static class Context {
        AuthenticateStructure authen = null;
        /**
         * The constructor's access brings this to 0 at issue. The first authenticated request
         * moves it to 1, matching the client's first nc.
         */
        int nonceCount = -1;
        public Context( AuthenticateStructure authen ) {
            this.authen = authen;
            access();
        }
        long expiredTime = 0;
        public void access( ) {
            nonceCount++;
            // Each use pushes the expiry TTL past now, so only idle contexts get swept.
            expiredTime = System.currentTimeMillis() + conf.TTL * 1000;
        }
    }

    static class CleanerThread extends TimerTask {
        /**
         * removes expired contexts from the table
         */
        public void run() {
            // Uses the same lock as lookups and inserts. Removing through the iterator avoids
            // ConcurrentModificationException while walking the table.
            synchronized( CONTEXT_SYNC ) {
                Set set = contexts.entrySet();
                Iterator iterator = set.iterator();
                long currentTime = System.currentTimeMillis();
                while( iterator.hasNext() ) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    Context data = (Context) entry.getValue();
                    // A context expiring exactly now is removed as well.
                    if( data.expiredTime <= currentTime ) iterator.remove();
                }
            }
        }
    }

    /**
     * Is stall provider config object for the HttpDiggest provider
     */
    static class ProviderConfiguration {
        long TTL = 10*60;
        long sweepInterval = 3*60; //3 minutes
        String secAlgorithm = null;
        String secQop = null;
        public void refresh( ) {
            Configurable configurable = null;
            HttpDigestConfig config = null;
            ServiceEndpointContext seCtx = org.ixretia.wasp.webservice.Current.getServiceEndpointContext();
            configurable = WaspSecurity.getProviderProperties(seCtx,"HttpDigest");
            if ( configurable != null ) {
                // The class lookup is cached in a static field.
                config = (HttpDigestConfig) configurable.narrow(
                    httpDigestConfigClass != null
                        ? httpDigestConfigClass
                        : (httpDigestConfigClass = classForName("org.garnetor.wasp.security.http.digest.HttpDigestConfig"))
                );
                if ( config != null ) {
                    // Each setting is read on its own. A getter that throws keeps the previous
                    // value, or the default.
                    try { secAlgorithm = config.getAlgorithm(); } catch( Exception e ) {};
                    try { secQop = config.getQop(); } catch( Exception e ) {};
                    try { TTL = config.getContextTTL(); } catch( Exception e ) {};
                    try { sweepInterval = config.getSweepInterval(); } catch( Exception e ) {};
                }
            }
        }
    };

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
