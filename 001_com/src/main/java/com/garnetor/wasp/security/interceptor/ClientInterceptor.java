/*
 * Sets up one GSS-API security context per target URI and client name for outgoing calls, then
 * wraps the connection's output and input messages so the bodies are protected with that context.
 * intercept takes SPKM credentials from the stub's context data, or else from the thread's
 * security Current. It pulls the GSSCredential out of the JAAS subject and looks up a cached
 * context in a static table that all instances share. When no context is cached, it runs a token
 * exchange with the server's session_manager endpoint until the context is established. Cached
 * entries are dropped one at a time by removeClientContext or all at once by resetContexts. load
 * must run before intercept, because it sets the GSS manager.
 */
package com.garnetor.wasp.security.interceptor;

import com.garnetor.security.util.GSSHelper;

import java.io.BufferedInputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.garnetor.config.Configurable;
import org.garnetor.security.Config;
import org.garnetor.security.Credentials;
import org.garnetor.transport.Connection;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.client.ClientConnection;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.util.RuntimeWrappedException;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ixretia.wasp.webservice.CallContext;
import org.ixretia.wasp.webservice.Current;

public class ClientInterceptor extends InterceptorBase
{
  /**
   * Keyed by the URI string followed by the client's GSS name, and shared by all instances and
   * threads; the check-then-put in intercept and the iteration in resetContexts lock the table
   * itself.
   */
  private static Hashtable contexts = new Hashtable(11, 0.75f);
  private GSSManager gss;


  public void load(Configurable cfg)
  {
    // gss stays null until this runs, so intercept cannot create names or contexts before load.
    gss = GSSHelper.getManager1(Config.getId());
  }


  public void destroy()
  { }


  /**
   * The key has the same form intercept builds (URI followed by name); a failing dispose is
   * ignored so the entry is still removed.
   */
  public void removeClientContext(String uri)
  {
    GSSContext context = (GSSContext)contexts.get(uri);

    if (context != null)
    {
      try
      {
        context.dispose();
      }
      catch (GSSException gsse)
      {
      }

      contexts.remove(uri);
    }
  }


  /**
   * Holding the table's lock keeps intercept's synchronized put out while every context is
   * disposed and the table is emptied.
   */
  public static void resetContexts()
  {
    synchronized (contexts)
    {
      Iterator it = contexts.entrySet().iterator();

      while (it.hasNext())
      {
        Map.Entry e = (Map.Entry)it.next();
        GSSContext context = (GSSContext)e.getValue();

        try
        {
          context.dispose();
        }
        catch (GSSException gsse)
        {
        }
      }

      contexts.clear();
    }
  }


  public void intercept(final Connection connection,
                        InterceptorChain intChain,
                        int pos)
  {
    String uriString = connection.getURI().toExternalForm();
    Map cfgData = Current.getServiceClientContext().getContextData();
    // Per-stub credentials take precedence; the thread's security Current is used only when they
    // are null or empty.
    Credentials[] creds = (Credentials[])cfgData.get("Stub.credentials");


    if (creds == null || creds.length == 0)
    {
      creds = org.garnetor.security.client.Current.getInstance().getCredentials();
    }

    if (creds == null || creds.length == 0)
    {
      throw new RuntimeException("No Credentials found.");
    }

    int i;

    // The first credential whose provider name is exactly "SPKM" wins; if none matches, i ends
    // equal to creds.length.
    for (i = 0; i < creds.length; i++)
    {
      if (creds[i].getProviderName().equals("SPKM"))
      {
        break;
      }
    }

    if (i == creds.length)
    {
      throw new RuntimeException("No SPKM credentials found");
    }

    // The Class object is looked up once and kept in the static field; only the first element of
    // the subject's private GSSCredential set is used.
    Set gssCreds = creds[i].getSubject().getPrivateCredentials(gssCredentialClass == null ? (gssCredentialClass = classForName("org.ietf.jgss.GSSCredential")): gssCredentialClass);
    if (!(gssCreds != null && !gssCreds.isEmpty()))
    {
      throw new RuntimeException("Unable to get GSSCredential instance from JAAS Subject");
    }

    GSSCredential cred = (GSSCredential)gssCreds.iterator().next();
    GSSName ourName;

    try
    {
      ourName = cred.getName();
    }
    catch (GSSException e)
    {
      throw new RuntimeWrappedException(e);
    }

    String hashedValue = new StringBuffer().append(uriString).append(ourName).toString();
    GSSContext context = (GSSContext)contexts.get(hashedValue);


    // The handshake runs outside the lock, so two threads can both build a context for the same
    // key; the synchronized block below keeps whichever was cached first and disposes the other.
    if (context == null)
    {
      InputMessage inMsg = null;
      try
      {
        GSSName peerName = gss.createName(uriString, GSSName.NT_USER_NAME);
        Endpoint sManagerURI = new Endpoint(uriString);

        // Handshake rounds go to the same URI with select=session_manager, which ServerInterceptor
        // lets through without requiring a secured body.
        sManagerURI.setParameter("select", "session_manager");

        context = gss.createContext(
                peerName,
                null,
                cred,
                0);

        // Confidentiality and sequence detection are requested before the first token is produced.
        context.requestConf(true);
        context.requestSequenceDet(true);

        String sessionID = null;

        // Each round opens a new POST connection; the reply of one round is the input to the next
        // initSecContext call, and the first call gets null input.
        while (!context.isEstablished())
        {
          CallContext callContext = Current.getCallContext();
          Properties lookupProps = (Properties)callContext.getContextData().get("CallContext.lookupProperties");
          ClientConnection con = sManagerURI.newConnection(TransportMethod.POST, lookupProps);

          OutputMessage outMsg = con.getOutputMessage();
          // The session ID the server returned is echoed on later rounds so they continue the same
          // exchange.
          if (sessionID != null)
          {
            outMsg.setStringHeader("x-garnetor-sessionID", sessionID);
          }
          outMsg.setContentType("application/octet-stream");
          context.initSecContext(inMsg, outMsg);

          // The previous reply is closed only after initSecContext has consumed it.
          if (inMsg != null)
          {
            inMsg.close();
          }

          outMsg.flush();
          outMsg.close();
          inMsg = con.getInputMessage();

          if (inMsg.getStatusCode() != 200)
          {
            throw new RuntimeException("Unable to establish secure channel to: "
            + uriString + ", server returned: " + inMsg.getStatusCode());
          }

          sessionID = inMsg.getStringHeader("x-garnetor-sessionID");

        }

        if (inMsg != null)
        {
          inMsg.close();
        }

        synchronized (contexts)
        {
          GSSContext cached = (GSSContext)contexts.get(hashedValue);
          if (cached == null)
          {
            contexts.put(hashedValue, context);
          }
          else
          {
            try
            {
              context.dispose();
            }
            catch (GSSException gsse)
            {
            }
            context = cached;
          }
        }
      }
      catch (Exception e)
      {
        // Any failure, including the non-200 status above, closes the pending reply and disposes
        // the half-built context before rethrowing it wrapped.
        if (inMsg != null)
        {
          try
          {
            inMsg.close();
          }
          catch (Exception ce)
          {
          }
        }
        if (context != null)
        {
          try
          {
            context.dispose();
          }
          catch (GSSException gsse)
          {
          }
        }
        throw new RuntimeWrappedException("Cannot establish secure channel to: " + uriString, e);
      }
    }

    if (context == null)
    {
      throw new RuntimeException("Unable to establish secure connection to: " + uriString);
    }

    // The marker header goes on the underlying message before it is wrapped; the input wrapper
    // gets this interceptor and the cache key.
    OutputMessage outMsg = connection.getOutputMessage();
    outMsg.setStringHeader(SECURE_CONTENT_TYPE_NAME, SECURE_CONTENT_TYPE);
    connection.setOutputMessage(new SecureOutputMessage(outMsg, context));
    BufferedInputStream bufIn = new BufferedInputStream(connection.getInputMessage());
    connection.setInputMessage(new SecureInputMessage(connection.getInputMessage(), bufIn, context, this, hashedValue));
  }

  static Class gssCredentialClass;
  /**
   * A missing class surfaces as NoClassDefFoundError rather than a checked exception.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
