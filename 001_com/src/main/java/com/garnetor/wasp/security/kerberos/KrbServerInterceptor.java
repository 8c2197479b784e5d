/*
 * Runs the server side of the Kerberos handshake and gates each request on an established session.
 * A static table maps session IDs to contexts: a request without an x-garnetor-sessionID header
 * gets a new context, and one with the header reuses the stored context. Until the context is
 * established, each request is fed to acceptSecContext and processing stops. After that, the
 * mapped client name becomes the received credentials, and the connection's messages are replaced
 * by wrappers that unwrap and wrap with the context. A timer drops contexts that have been idle
 * for 24 hours.
 */
package com.garnetor.wasp.security.kerberos;

import com.garnetor.debug.Category;
import com.garnetor.security.jaas.WaspCallbackHandler;
import com.garnetor.security.server.ReceivedCredentialsImpl;
import com.ixretia.wasp.monitoring.events.LogEventAuthFailed;
import com.ixretia.wasp.monitoring.events.LogEventAuthSuccess;

import java.io.IOException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.auth.Subject;

import org.garnetor.config.Configurable;
import org.garnetor.security.Credentials;
import org.garnetor.security.server.Current;
import org.garnetor.transport.Connection;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.server.ServerConnection;
import org.garnetor.wasp.WaspInternalException;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.StopProcessingException;
import org.garnetor.wasp.interceptor.TransportInterceptor;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;
import org.ixretia.monitoring.EventManager;

/**
 *  KRB server side interceptor.
 *  o processing of preliminary initialize message (with no content)
 *  o context checking
 *
 */

public class KrbServerInterceptor implements TransportInterceptor
{
    /** Category for logging */
    private static final Category log = Category.getCategory("com.garnetor.wasp.security.kerberos.KrbServerInterceptor");

    private static Hashtable contexts = new Hashtable(11,0.75f);

    /**
     * The first sweep runs one hour (3,600,000 ms) after class initialization and repeats every
     * hour.
     */
    static
    {
        Timer timer =(Timer) org.garnetor.wasp.Context.getInstance("java.util.Timer");
        timer.schedule(new ContextCleaner(),60*60*1000,60*60*1000);
    }

    /**
     * Counter prefix for session IDs; createContext increments it while holding the
     * KrbServerInterceptor class monitor.
     */
    private static long lastSessionID=0;

    private static final SecureRandom sessionIDRandom = new SecureRandom();

    /**
     * Builds "<counter>-<32 hex digits>" from 16 random bytes, two lowercase nibbles per byte. For
     * example, counter 0 and a first byte of 0xA3 give a string starting "0-a3". The & 0x0F drops
     * the sign bits of negative bytes.
     */
    private static String nextSessionID()
    {
        byte[] bytes = new byte[16];
        sessionIDRandom.nextBytes(bytes);
        StringBuffer sb = new StringBuffer();
        sb.append(Long.toString(lastSessionID++)).append('-');
        for(int i=0; i < bytes.length; i++)
        {
            sb.append(Integer.toHexString((bytes[i] >> 4) & 0x0F));
            sb.append(Integer.toHexString(bytes[i] & 0x0F));
        }
        return sb.toString();
    }

    /**
     * Implementation of TransportInterceptor.intercept() method.
     */
    public void intercept(Connection connection, InterceptorChain chain, int position)
        throws StopProcessingException, IOException
    {
        Context context=null;

        ServerConnection serverConnection = (ServerConnection)connection;
        InputMessage inMsg = connection.getInputMessage();

        // The client sends back the ID that GSSContextInitiator put in the handshake reply.
        String sessionID = inMsg.getStringHeader("x-garnetor-sessionID");

        // Initialize context
        try
        {
            // An unknown ID leaves context null, so access() throws and the generic catch below
            // reports an authentication failure.
            if(sessionID != null)
                synchronized(contexts)
                {
                    context = (Context)contexts.get(sessionID);
                    context.access();
                }
            else
            {
                context = createContext();
                synchronized(contexts)
                {
                    contexts.put(context.sessionID,context);
                }
            }

            // A non-established context means this request carries a handshake token. One accept
            // step runs, its reply is sent, and the request goes no further.
            if(!context.gssContext.isEstablished())
            {
                initContext(connection,context);
                // the message will not be processed, context is being initialized
                throw new StopProcessingException();
            }
        }
        catch(StopProcessingException e)
        {
            // Rethrown first so that a handshake stop does not turn into the failure event below.
            throw e;
        }
        catch(Exception e)
        {
            EventManager.fireEvent(new LogEventAuthFailed(
                "","Kerberos",serverConnection.getClientAddress(),
                connection.getURI().toExternalForm(),e));
            throw new RuntimeException("Kerberos context cannot be created");
        }

        if(!context.gssContext.isEstablished())
        {
            throw new StopProcessingException();
        }

        // A request flagged with x-garnetor-sessionInit is stopped even on an established context,
        // so it is never dispatched as a normal call.
        if(connection.getInputMessage().getStringHeader("x-garnetor-sessionInit") != null)
            throw new StopProcessingException();

        // Handshake is done!
        // get name of the client
        String clientName;
        try
        {
            clientName = context.gssContext.getSrcName().toString();
        } catch (GSSException e)
        {
            EventManager.fireEvent(new LogEventAuthFailed(
                "","Kerberos",serverConnection.getClientAddress(),
                connection.getURI().toExternalForm(),e));
            throw new IOException("cannot get clientName from GSSContext");
        }
        // generate fake credential with the name of client and fake WaspCallbackHandler
        clientName = KrbNameMapper.getInstance().getWaspPrincipalName(clientName);
        WaspCallbackHandler handler = new WaspCallbackHandler(clientName);

        Current current = Current.getInstance();
        current.setReceivedCredentials(
            new ReceivedCredentialsImpl
            (clientName, "Kerberos", "NameMapping",handler));

        // One fresh configuration is shared by both wrappers. The input side sets privateState on
        // each unwrap, and the output side reads it on each wrap.
        KrbConfiguration config = getConfig();
        connection.setInputMessage(new KrbServerInputMessage(inMsg,context,config));
        connection.setOutputMessage(
                new KrbServerOutputMessage(connection.getOutputMessage(), context, config));
    }

    /**
     * Implementation of TransportInterceptor.load() method - currently not used
     * @param config - Realization of Configurable interface - currently not used
     * @throws WaspInternalException
     * @see org.garnetor.wasp.interceptor.TransportInterceptor#load
     */
    public void load(Configurable config) throws WaspInternalException {}

    /**
     * Implementation of TransportInterceptor.destroy() method - currently not used
     * @see org.garnetor.wasp.interceptor.TransportInterceptor#destroy()
     */
    public void destroy() {}


    /**
     * Create GSS context.
     * @return new context with a fresh session ID
     */
    public static Context createContext() throws PrivilegedActionException
    {
        // Without Kerberos server credentials, both userId and subject are null.
        Credentials cred = getServerCredentials();
        String userId = (cred == null) ? null : cred.getName();
        Subject subject = (cred == null) ? null : cred.getSubject();

        GSSContext gssContext = (GSSContext)
            Subject.doAs(subject,new GSSContextCreator(userId));

        Context ret = null;
        Class c;
        // The Class object is cached lazily and serves as the lock around session ID generation.
        if(kerberosServerInterceptorClass==null)
        {
            c = classForName("com.garnetor.wasp.security.kerberos.KrbServerInterceptor");
            kerberosServerInterceptorClass=c;
        }
        else
            c = kerberosServerInterceptorClass;

        synchronized(c)
        {
            ret = new Context(gssContext,nextSessionID());
        }
        return ret;
    }

    static Class kerberosServerInterceptorClass;
    /**
     * Initialize context.
     * @param connection
     * @param context
     */
    public static void initContext(Connection connection, Context context) throws PrivilegedActionException
    {
        if (context.gssContext.isEstablished())
            return;

        Credentials cred = getServerCredentials();
        Subject subject = (cred == null) ? null : cred.getSubject();

        // The accept step runs under the same subject that was used to create the context.
        Subject.doAs(subject,new GSSContextInitiator(connection,context));
    }

    static KrbConfiguration getConfig()
    {
        // Each call returns a new configuration, so its flags belong to one connection's pair of
        // wrappers.
        return new KrbConfiguration();
    }

    static Credentials getServerCredentials()
    {
        // Returns the first non-null credential whose provider is Kerberos. Returns null when the
        // array is null, empty, or has no such entry.
        Current current = Current.getInstance();
        Credentials[] creds = current.getCredentials();
        if((creds == null) || (creds.length == 0))
            return null;

        for(int i=0; i < creds.length; i++)
            if((creds[i] != null) && (creds[i].getProviderName().equals("Kerberos")))
                return creds[i];
        return null;
    }

    /**
     * lastAccess is stamped at creation and by access(); ContextCleaner compares it against a
     * 24-hour cutoff.
     */
    static class Context extends KrbContext
    {
        String sessionID=null;
        long lastAccess;

        public Context(GSSContext gssContext, String sessionID)
        {
            this.gssContext=gssContext;
            this.sessionID=sessionID;
            lastAccess=System.currentTimeMillis();
        }

        public void access()
        {
            lastAccess=System.currentTimeMillis();
        }

        /**
         * Called by the Krb message wrappers on CONTEXT_EXPIRED. It removes only the table entry
         * and does not call gssContext.dispose, unlike ContextCleaner.
         */
        public void dispose()
        {
            contexts.remove(sessionID);
        }
    }

    /**
     * Acquires accept-only credentials with the default lifetime for userId as a Kerberos name,
     * then creates a context from them.
     */
    static class GSSContextCreator implements PrivilegedExceptionAction
    {
        private String userId;

        public Object run() throws Exception
        {
            Oid krb5Mechanism = new Oid("1.2.840.113554.1.2.2");
            Oid krb5PrincipalNameType = new Oid("1.2.840.113554.1.2.2.1");

            GSSName userName = GSSManager.getInstance().
                createName(userId,krb5PrincipalNameType);

            GSSCredential serverCreds = GSSManager.getInstance().
                createCredential(userName,
                                 GSSCredential.DEFAULT_LIFETIME,
                                 krb5Mechanism, GSSCredential.ACCEPT_ONLY);

            GSSContext context =
                GSSManager.getInstance().createContext(serverCreds);

            return context;
        }

        public GSSContextCreator(String userId)
        {
            this.userId = userId;
        }
    }

    static class GSSContextInitiator implements PrivilegedExceptionAction
    {
        Connection connection;
        Context context;

        public GSSContextInitiator(Connection connection, Context context)
        {
            this.context=context;
            this.connection=connection;
        }

        public Object run() throws Exception
        {
            ServerConnection serverConnection = (ServerConnection)connection;
            OutputMessage outMsg = connection.getOutputMessage();
            // The header is set before the reply token is written, so the very first reply tells
            // the client which ID to send back.
            outMsg.setStringHeader("x-garnetor-sessionID",context.sessionID);

            InputMessage inMsg = connection.getInputMessage();

            // The stream form of acceptSecContext reads the client's token from the input message
            // and writes any reply token to the output message.
            if (!context.gssContext.isEstablished())
                context.gssContext.acceptSecContext(inMsg,outMsg);
            if (context.gssContext.isEstablished())
                EventManager.fireEvent(new LogEventAuthSuccess(
                    context.gssContext.getSrcName().toString(),"Kerberos",
                    serverConnection.getClientAddress(),connection.getURI().toExternalForm()));

            // Closing both messages completes this request; intercept then throws
            // StopProcessingException.
            outMsg.flush();
            outMsg.close();
            inMsg.close();

            return null;
        }
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw(new NoClassDefFoundError(e.getMessage()));
        }
    }


    /**
     * Contexts are removed by the first hourly run after 24 idle hours. A context idle for 24.5
     * hours goes; one idle for 23.5 hours survives until a later run.
     */
    static class ContextCleaner extends TimerTask
    {
        public void run()
        {
            // 24 hr
            long TTL = 86400000;

            // border time when the context is supposed to be dead
            long border = System.currentTimeMillis() - TTL;

            synchronized(KrbServerInterceptor.contexts)
            {
                Set entrySet = contexts.entrySet();
                for(Iterator it = entrySet.iterator(); it.hasNext();)
                {
                    Map.Entry entry = (Map.Entry)it.next();
                    Context context = (Context)entry.getValue();
                    if(context.lastAccess <= border)
                    {
                        try
                        {
                            context.gssContext.dispose();
                        }
                        catch(GSSException e)
                        {
                            // ignore exceptions
                        }
                        // Removal goes through the iterator while the table is locked. Dispose
                        // failures are ignored so the sweep continues.
                        it.remove();
                    }
                }
            }
        }
    }

}
