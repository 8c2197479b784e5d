/*
 * Adds Kerberos protection to each client connection. It picks the caller's Kerberos credential
 * and looks up or builds a GSS context keyed by endpoint URI and user. It then wraps the
 * connection's input and output messages in Kerberos message classes, with the session ID sent as
 * a header. When no context is cached, createContext runs GSSContextCreator under the credential's
 * Subject. The creator exchanges GSS tokens over repeated POST requests until the context is
 * established and stores it in the shared static table. createContext then reads it back from that
 * table, so both sides must build the same uri@userId key.
 */
package com.garnetor.wasp.security.kerberos;

import com.garnetor.debug.Category;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.security.auth.Subject;

import org.garnetor.config.Configurable;
import org.garnetor.security.Credentials;
import org.garnetor.transport.Connection;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.client.ClientConnection;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.wasp.WaspInternalException;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.StopProcessingException;
import org.garnetor.wasp.interceptor.TransportInterceptor;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;
import org.ixretia.wasp.webservice.CallContext;
import org.ixretia.wasp.webservice.Current;

/**
 * Client side interceptor for Kerberos authentication.
 */
public class KrbClientInterceptor implements TransportInterceptor {
   private static final Category log =
      Category.getCategory("com.garnetor.wasp.security.kerberos.KrbClientInterceptor");

   public static final String GARNETOR_SESSION_HDR = "x-garnetor-sessionID";
   public static final String GARNETOR_SESSION_INIT = "x-garnetor-sessionInit";

   /**
    * Shared by all interceptor instances and threads; keys are "uri@userId" strings, values are
    * Context objects.
    */
   private static Hashtable contexts = new Hashtable(11, 0.75f);

   public void intercept(Connection conn, InterceptorChain chain,
                         int position)
                  throws StopProcessingException, IOException {
      // This interceptor is for Kerberos

      Credentials cred = getClientCredentials();

      // Without a Kerberos credential no context can be built, so the call fails before the
      // connection's messages are touched.
      if (cred == null) {
         throw new RuntimeException(
            "No credentials found.");
      }

      // Get identity from credentials
      String userId = cred.getName();
      Subject subject = cred.getSubject();
      KrbConfiguration config = getConfig();


      // Find existing context in the cache
      Context context = null;

      try {
         // The cache is consulted only when no service endpoint context is current; otherwise a
         // new context is negotiated for this call.
         if (Current.getServiceEndpointContext() == null) {
            String uri = conn.getURI().toExternalForm();
            context = getContext( uri, userId );
         }
         if (context == null) {
            context = createContext(conn, userId, subject, config);
            // createContext logs and swallows failures other than PrivilegedActionException, so a
            // null here means the handshake stored no context.
            if (context == null)
               throw new IllegalStateException("No Kerberos context established for: " + userId);
         }
      } catch(Exception e) {
         // Every failure, including the IllegalStateException above, reaches the caller as a
         // RuntimeException carrying only the class name and message.
         throw new RuntimeException(
             "Kerberos Authentication error. "+e.getClass().getName() + " "+
             ((e.getMessage() == null) ? "" :e.getMessage()) );
      }

      // Kerberize messages
      conn.setInputMessage ( new KrbClientInputMessage(
         conn.getInputMessage(), context, config) );
      // The server-assigned session ID from the handshake goes on every protected request so the
      // server can match it to its side of the context.
      OutputMessage outMsg =
         new KrbClientOutputMessage(
            conn.getOutputMessage(), context, config);
      // Set the session ID
      outMsg.setStringHeader(GARNETOR_SESSION_HDR, context.sessionID);
      conn.setOutputMessage( outMsg );

   }

   static KrbConfiguration getConfig() {
      // A new configuration is built on each call from the current service client context.
      return new KrbConfiguration(Current.getServiceClientContext());
   }

   private Credentials getClientCredentials() {
      org.garnetor.security.client.Current current =
         org.garnetor.security.client.Current.getInstance();

      Map map = Current.getServiceClientContext().getContextData();
      // Credentials set in the stub's context data take precedence; the global client credentials
      // are used only when none are set there.
      Credentials[] creds = (Credentials[]) map.get("Stub.credentials");
      if (creds == null || creds.length == 0)
         creds = current.getCredentials();
      if (creds == null || creds.length == 0) {
         return null;
      }


      // Returns the first non-null credential whose provider name is exactly "Kerberos"; array
      // order decides when there are several.
      for (int i=0; i<creds.length; i++)
         if (creds[i] != null)
            if (creds[i].getProviderName().equals("Kerberos")) {
               return creds[i];
            }

      return null;
   }


   public void load(Configurable config) throws WaspInternalException {
   }

   public void destroy() {
   }

   // ------------------------------------------------------------------------
   // Internal utilities
   // ------------------------------------------------------------------------

   public static void putContext(String uri, String userId, Context ctx) {
      contexts.put(uri+"@"+userId, ctx);
   }

   public static Context getContext(String uri, String userId) {
      return (Context)contexts.get(uri+"@"+userId);
   }

   public static void removeContext(String uri, String userId) {
      contexts.remove(uri+"@"+userId);
   }

   public static void resetContext(String uri, String userId) {
      contexts.remove(uri+"@"+userId);
   }

   static void resetContexts() {
      // Drops cached contexts for every URI and user, so each later call negotiates anew.
      contexts.clear();
   }

   private Context createContext(Connection connection, String userId,
                                 Subject subject, KrbConfiguration config)
                           throws PrivilegedActionException {

      // If userId is empty take first found principal in subject
      if (userId == null || userId.length() == 0) {
         // The class is matched by its exact name, so only KerberosPrincipal itself counts, and
         // the Set's iteration order decides which one is first.
         Set princSet = subject.getPrincipals();
         Iterator it = princSet.iterator();
         while (it.hasNext()) {
            Object obj = it.next();
            if (obj.getClass().getName().equals("javax.security.auth.kerberos.KerberosPrincipal")) {
               if (obj instanceof Principal) {
                  userId = ((Principal)obj).getName();
                  break;
               }
            }
         }
      }

      // Prepare exchange of connectivity tokens and place Context into hashtable.
      try{
         // The creator stores the context itself rather than returning it; doAs makes the Subject
         // current while the JGSS calls run.
         Subject.doAs(subject, new GSSContextCreator(
            connection, userId, connection.getInputMessage(),
            connection.getOutputMessage(), config));
      } catch (PrivilegedActionException ex) {
         log.error("cannot create new context for krb authentication for user " +
                userId, ex.getException());
         // Only PrivilegedActionException propagates; any other Throwable is logged and the method
         // goes on to the lookup below, which may return null.
         throw ex;
      } catch (Throwable t) {
         log.error(
            "cannot create new context for krb authentication for user " +
            userId, t);
      }

      // Return new context (which is stored in context hashtable)
      String uri = connection.getURI().toExternalForm();
      // Uses the possibly resolved userId, the same value handed to GSSContextCreator, so the key
      // matches the one putContext used.
      Context ret = getContext( uri, userId );

      return ret;
   }

   // ------------------------------------------------------------------------
   // Inner classes
   // ------------------------------------------------------------------------

   /**
    * Knows about the identitiy of the client and the server and holds the
    * established GSS context used for encryption/decryption.
    */
   static class Context extends KrbContext {
      String userId = null;
      String uri = null;
      /**
       * Taken from the first handshake reply's session header; null if the server sent none.
       */
      String sessionID;

      public Context(String userId, String uri, GSSContext gssContext, String sessionID) {
         this.userId = userId;
         this.uri = uri;
         this.gssContext = gssContext;
         this.sessionID = sessionID;
      }

      public void dispose () {
         // Only removes the cache entry; the GSS context is left as it is.
         removeContext(uri, userId);
      }
   }


   /**
    * Runs inside Subject.doAs; it performs the whole token exchange and publishes the result
    * through putContext, returning null.
    */
   static class GSSContextCreator implements PrivilegedExceptionAction {
      private Connection connection;
      private String userId;
      InputStream inputStream;
      OutputStream outputStream;
      KrbConfiguration config;

      public Object run() throws Exception{
         String uri =  connection.getURI().toExternalForm();
         boolean reqConf = config.reqConf;
         boolean reqInteg = config.reqMic;
         boolean reqMutualAuth = config.reqMutualAuth;

         // The Kerberos V5 GSS-API mechanism OID and its principal-name type.
         Oid krb5MechOid = new Oid("1.2.840.113554.1.2.2");
         Oid krb5PrincipalNameType = new Oid("1.2.840.113554.1.2.2.1");

         // The service principal name is derived by the configuration from the target endpoint.
         String nameStr = config.getServiceName(new Endpoint(connection.getURI()));

         GSSName serverName = GSSManager.getInstance().createName(
            nameStr, krb5PrincipalNameType);
         GSSName userName = GSSManager.getInstance().createName(userId, GSSName.NT_USER_NAME);
         // INITIATE_ONLY restricts the credential to starting contexts, the client role.
         GSSCredential userCreds = GSSManager.getInstance().createCredential(
            userName, GSSCredential.DEFAULT_LIFETIME, krb5MechOid,
             GSSCredential.INITIATE_ONLY);
         GSSContext context = GSSManager.getInstance().createContext(serverName,
            krb5MechOid, userCreds, GSSContext.DEFAULT_LIFETIME);

         context.requestMutualAuth(reqMutualAuth);
         context.requestConf(reqConf);
         context.requestInteg(reqInteg);

         InputMessage inMsg = null;
         OutputMessage outMsg = null;
         String sessionID = null;

         // Each pass opens a new POST connection; initSecContext reads the previous reply's token
         // from inMsg, which is null on the first pass, and writes the next token to outMsg. The
         // reply then becomes inMsg for the next pass. When a reply must be processed before
         // establishment, that happens on a later pass that still sends a POST.
         while ( !context.isEstablished() ) {

            // A non-200 status on the previous reply aborts the handshake before its body is read.
            if (inMsg != null && inMsg.getStatusCode() != 200) {
               // The status is captured before close so the message can report it.
               int status = inMsg.getStatusCode();
               inMsg.close();
               throw new RuntimeException(
                  "Unable to establish secure channel to: " + uri + ", server returned: " +
                  status);
            }

            Endpoint sManagerURI = new Endpoint(uri);
            CallContext callContext = Current.getCallContext();
            // The current call's lookup properties are reused for every handshake connection.
            Properties lookupProps = (Properties)callContext.getContextData()
               .get("CallContext.lookupProperties");
            ClientConnection con =
               sManagerURI.newConnection(TransportMethod.POST, lookupProps);
            outMsg = con.getOutputMessage();
            outMsg.setContentType("application/octet-stream");
            // Echoing the session ID from the first reply lets the server tie later legs to the
            // same handshake; the init header, whose value is its own name, marks the request as
            // part of the handshake.
            if (sessionID != null)
               outMsg.setStringHeader(KrbClientInterceptor.GARNETOR_SESSION_HDR,
                                      sessionID);
            outMsg.setStringHeader(KrbClientInterceptor.GARNETOR_SESSION_INIT,
                                   KrbClientInterceptor.GARNETOR_SESSION_INIT);

            // Exchange tokens directly through the message streams
            try {
               context.initSecContext(inMsg, outMsg);
            } catch (Exception e) {
               if (inMsg != null)
                  inMsg.close();
               throw e;
            }

            // The request is completed before the reply is requested from the connection.
            outMsg.flush();
            outMsg.close();

            // The previous reply, already checked and read by initSecContext, is closed.
            if (inMsg != null) {
               inMsg.close();
               inMsg = null;
            }

            inMsg = con.getInputMessage();
            // Only the first reply's session header is kept; later replies cannot change the ID.
            if (sessionID == null)
               sessionID = inMsg.getStringHeader(KrbClientInterceptor.GARNETOR_SESSION_HDR);
         }

         // The final reply is closed without a status check.
         if (inMsg != null) {
            inMsg.close();
            inMsg = null;
         }

         // Stored under the same uri and userId that createContext uses for its lookup.
         KrbClientInterceptor.putContext(uri, userId,
                                         new Context(userId, uri, context, sessionID));

         return null;
      }

      public GSSContextCreator(Connection connection, String userId, InputStream inputStream,
                   OutputStream outputStream, KrbConfiguration config) {
         this.connection = connection;
         this.userId = userId;
         this.inputStream = inputStream;
         this.outputStream = outputStream;
         this.config = config;
      }
   }

}
