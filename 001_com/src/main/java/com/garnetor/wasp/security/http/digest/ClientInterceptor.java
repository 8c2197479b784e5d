package com.garnetor.wasp.security.http.digest;

import com.garnetor.security.httpdigest.AuthorizationStructureImpl;
import com.garnetor.security.httpdigest.DigestCalculator;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.security.auth.Subject;

import org.garnetor.config.Configurable;
import org.garnetor.security.Credentials;
import org.garnetor.security.client.Current;
import org.garnetor.security.jaas.NamePasswordCredential;
import org.garnetor.transport.Connection;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.client.ClientConnection;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.TransportInterceptor;
import org.ixretia.wasp.webservice.CallContext;

/**
 * Client side of the interceptor. It cooperates with the
 * server side part ( com.garnetor.wasp.security.http.digest.ServerInterceptor )
 * through the simple protocol to perofrm authorization.
 * The interceptor always store the authorization details in hash table so that it
 * doesn't repeat the first part of the protocol ( challenge phase).
 */
public class ClientInterceptor implements TransportInterceptor {

    // Hashtable holding the contexts created during the authorization process.
    // This table bounds the contexts to the client user names and to the uris.
    private static Hashtable contexts = new Hashtable(11, 0.75f);

    // source of the client nonce values
    private static final SecureRandom random = new SecureRandom();

    static Class namePasswordCredentialClass;

    /**
     * Interceptor contructor needed
     */
    public ClientInterceptor( ) {
    }

    /**
     * The mehtod for the client side of th interceptor.
     * It performs the fist part (challenge) of the authorization protocol
     * by the HttpDigest protocol.
     * After the the response is obtained and the authorization information is
     * stored in the context. This context is set as world for the wrapper calsses of
     * the input and output message.
     * @throw RuntimeException
     */
    public void intercept( Connection connection, InterceptorChain chain, int position )
                        throws IOException
    {
        NamePasswordCredential popCred = getClientCredentials();
        if( popCred == null ) throw new RuntimeException("No HttpDigest credentials found.");
        String userId = popCred.getName();
        String password = popCred.getPassword();

        Context context = null;
        try {
            String uri = connection.getURI().toExternalForm();
            context = getContext(uri, userId);
            if( context != null ) {
                // A cached context is dropped only when both passwords are known and differ. If
                // either is null, the cached context is reused. A new context replaces the table
                // entry under the same key.
                if( password != null && context.password != null ) {
                    if(  !password.equals(context.password) ) context = null;
                }
            }
            if( context == null ) {
                context = createContext( connection , userId , password );
            }
        } catch( Exception e ) {
            // Any failure, including an unexpected status from the realm request, is rethrown with
            // only its text.
            throw new RuntimeException("HttpDigest Authorization error. " + e.toString() );
        }
        // Both wrappers share one context. The output side reads it to build the Authorization
        // header on first write. The input side stores the challenge that comes back for the next
        // request.
        connection.setInputMessage(new ClientInputMessage(connection.getInputMessage(), context));
        connection.setOutputMessage(new ClientOutputMessage(connection.getOutputMessage(), context));
    }

    /**
     * Load the interceptor object
     */
    public void load( Configurable config ) {
    }
    /**
     * Release all the resources held by the interceptor (if any)
     */
    public void destroy( ) {
    }

    /**
     * Gets the NamePasswordCredential credentials from the provider.
     * The credentials have to come from the HttpDigest provider.
     * The methos takes this credentials information to be stored in the interceptor context.
     * @return the NamePasswordCredential instance
     * @throws RuntimeException
     */
    public static NamePasswordCredential getClientCredentials( ) {
        NamePasswordCredential retValue;
        // check credentials element
        Current current = Current.getInstance();
        Map contextData = org.ixretia.wasp.webservice.Current.getServiceClientContext().getContextData();
        // Credentials set on the stub take precedence. The thread's Current credentials are used
        // only when the stub has none or an empty array.
        Credentials creds[] = ( Credentials[] ) contextData.get( "Stub.credentials" );
        if( creds == null || creds.length == 0 ) {
            creds = current.getCredentials();
        }
        if( creds == null || creds.length == 0 ) throw new RuntimeException("No NamePasswordAN found.");
        for( int i=0; i < creds.length ; i++ ) {
            if( creds[i] == null ) continue;
            // Null entries and other providers are skipped. The first HttpDigest credential
            // holding a NamePasswordCredential wins.
            if( creds[i].getProviderName().equals("HttpDigest") ) {
                Subject sub = creds[ i ].getSubject();
                // The class lookup is cached in a static field. Two threads racing here only
                // repeat the lookup.
                Set pcreds = sub.getPrivateCredentials(
                        namePasswordCredentialClass != null
                    ? namePasswordCredentialClass
                    : (namePasswordCredentialClass = classForName("org.garnetor.security.jaas.NamePasswordCredential"))
                );
                if( pcreds != null && pcreds.size() != 0 ) {
                    retValue = (NamePasswordCredential) pcreds.iterator().next();
                    return retValue;
                }
            }
        }
        throw new RuntimeException("No NamePasswordAN found.");
    }

    /**
     * Creates auhorization context. It performs challenge phase with the server and
     * stores the response information in the newly created Client side of the interceptor.
     * @return the  client context with authorization information
     * @throw IOExeption
     */
    private Context createContext(Connection connection, String userId, String password )
                        throws MalformedURLException, IOException
    {
        String uri = connection.getURI().toExternalForm();
        // The challenge phase uses a separate POST to the same uri. Nothing is written to the
        // caller's connection here.
        Endpoint wlc = new Endpoint( uri );
        // set content type
        CallContext callContext = org.ixretia.wasp.webservice.Current.getCallContext();
        Properties lookupProps = (Properties)callContext.getContextData().get("CallContext.lookupProperties");
        ClientConnection conn = wlc.newConnection( TransportMethod.POST, lookupProps );
        OutputMessage oms = conn.getOutputMessage();
        // The body is empty. The content type marks this as the realm request, and closing the
        // output sends it.
        oms.setContentType("x-garnetor-req-realm");
        oms.close();
        InputMessage imsg = conn.getInputMessage();

        int statusCode = imsg.getStatusCode();
        // The realm request must be answered with 401 and a challenge. On any other status, the
        // reply is handed to the original connection so it can still be read, and the call fails.
        if( statusCode != HttpURLConnection.HTTP_UNAUTHORIZED ) {
            connection.setInputMessage(imsg);
            throw new RuntimeException("Server returned status code "+statusCode+". Expected "+HttpURLConnection.HTTP_UNAUTHORIZED );
        }

        String content = imsg.getStringHeader("WWW-Authenticate");
        String peer = imsg.getStringHeader("Server");
        imsg.close();
        Context retValue = new Context(content, userId, password, uri, peer );
        putContext( uri, userId, retValue);
        return retValue;
    }

    /**
     * stores the client side of the interceptor in the table
     */
    private void putContext( String uri, String userId, Context context ) {
        contexts.put( uri+"@"+userId, context);
    }

    /**
     * gets client context from the table
     */
    private Context getContext( String uri, String userId ) {
        return (Context) contexts.get( uri+"@"+userId );
    }

    /**
     * removes client context element with uri , userid
     */
    static void resetContext( String uri, String userId ) {
        contexts.remove( uri+"@"+userId );
    }

    /**
     * cleans all the context info
     */
    static void resetContexts( ) {
        contexts.clear();
    }

    /**
     * Sets the common authorization information in the client authorization structure
     * @param authen the server side authen structure
     * @param author the authorization structure to be filed with information
     * @param userName
     * @param uri
     * @param nonceCount number of successful authentication to the web service
     */
    public static void resetAuthorizationStructure(
                        AuthenticateStructure authen,
                        AuthorizationStructureImpl author,
                        String userName,
                        String uri,
                        int nonceCount
                )
    {
                author.setUsername( userName );
		author.setRealm(  authen.getRealm() );
		author.setNonce( authen.getNonce() );
		author.setUri( uri );
		author.setAlgorithm( authen.getAlgorithm() );
		author.setOpaque( authen.getOpaque() );
		// cnonce, qop and nc are sent only when the challenge carries qop. indexOf matches "auth"
		// anywhere in the list, so "auth-int" also selects "auth".
		if( authen.getQop() !=  null ) {
                    // A fresh client nonce for every header, as the hex of a random long (255
                    // gives "ff").
                    author.setCnonce(Long.toHexString(random.nextLong()));
                    if(  authen.getQop().indexOf("auth") != -1  ) {
                        author.setQop( "auth" );
                        author.setNc(AuthorizationStructureImpl.getNc(nonceCount));
                    } else {
                        // only the "auth" qop is supported
                        throw new RuntimeException("qop :"+authen.getQop()+" not supported");
                    }
                }
		author.setPeer( authen.getPeer() );
    }

    // Client Context fro the authorization process. Used in two wrapper classes
    static class Context {
        AuthenticateStructure auth = null;
        String userId = null;
        String password = null;
        String uri = null;

        int nonceCount = 0;

        public Context( String content, String userId, String password, String uri, String peer) {
            setChallenge( content, peer );
            this.userId = userId;
            this.password = password;
            this.uri = uri;
        }

        public synchronized void setChallenge( String content, String peer ) {
            AuthenticateStructure res = new AuthenticateStructure(content, peer);
            auth = res;
        }

        public synchronized AuthorizationStructureImpl getAuthorization() {
            // Incremented before the header is built, so the first request from a new context
            // sends nc 1. The server's context stands at 1 after its first access, and it answers
            // with the same nonce, so both counters keep counting on that nonce.
            nonceCount++;
            AuthorizationStructureImpl res = new AuthorizationStructureImpl();
            try {
                // The digest uri is the endpoint location. The server compares it with its own
                // location for the request and answers 400 on a mismatch.
                String authURI = new Endpoint(uri).getLocation();
                resetAuthorizationStructure(auth,res,userId,authURI,nonceCount);
                // The response is always computed for method POST.
                String response = DigestCalculator.digestCalcResponse(res,userId,password,"POST");
                res.setResponse( response );
            } catch( Exception e ) {
                throw new RuntimeException(
                        "Error initiating authorization element. "
                        + e.getClass().getName() + " "
                        + (   e.getMessage() != null
                            ? e.getMessage()
                            : ""
                        )
                );
            }
            return res;
        }

    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is turned into an error, not a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
