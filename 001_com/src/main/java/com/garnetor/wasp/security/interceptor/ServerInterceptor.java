/*
 * Secures incoming requests, except those addressed to the session manager, which carry the
 * handshake itself. A request must carry the secured-content marker header, and its leading SPKM
 * token is parsed to find the already established context. With the Session Manager's data for
 * that context, the caller's received credentials are stored on the server Current, and the
 * connection's input and output are replaced with secure wrappers. Each rejection is logged as an
 * authentication-failed event. An expired or missing context ends the request with status 408 and
 * a ContextExpiredException.
 */
package com.garnetor.wasp.security.interceptor;

import com.garnetor.security.jaas.WaspCallbackHandler;
import com.garnetor.security.server.ReceivedCredentialsImpl;
import com.garnetor.security.spkm.SpkmParseTokenResult;
import com.garnetor.security.spkm.SpkmSupport;
import com.garnetor.wasp.security.smanager.ContextData;
import com.garnetor.wasp.security.smanager.SessionManager;
import com.ixretia.wasp.monitoring.events.LogEventAuthFailed;
import com.ixretia.wasp.webservice.RegistryImpl;

import java.io.BufferedInputStream;
import java.io.IOException;

import org.garnetor.config.Configurable;
import org.garnetor.security.ContextExpiredException;
import org.garnetor.security.server.Current;
import org.garnetor.transport.Connection;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.server.ServerConnection;
import org.garnetor.util.RuntimeWrappedException;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.ietf.jgss.GSSException;
import org.ixretia.monitoring.EventManager;

public class ServerInterceptor extends InterceptorBase
{

  public void intercept(Connection connection, InterceptorChain chain, int mode)
  {
      ServerConnection serverConnection = (ServerConnection) connection;
      try {
          // Handshake rounds from ClientInterceptor use select=session_manager and must pass
          // through unsecured.
          if("session_manager".equals(connection.getURI().getParameter("select"))) {
              // this request is for the Session Manager
              return;
          }

          InputMessage inputMessage = connection.getInputMessage();
          if(!SECURE_CONTENT_TYPE.equals(inputMessage.getStringHeader(SECURE_CONTENT_TYPE_NAME))) {
              RuntimeException e = new RuntimeException("Request is not secured; SPKM secured requests required");
              EventManager.fireEvent(new LogEventAuthFailed("", "SPKM", serverConnection.getClientAddress(), connection.getURI().toExternalForm(), e));
              throw e;
          }

          BufferedInputStream bufIn = new BufferedInputStream(inputMessage);

          // if we need more, something has just gone horribly wrong:-)
          bufIn.mark(200);
          SpkmParseTokenResult result = new SpkmParseTokenResult();

          // The token is parsed from the buffered stream, and the mark set above lets reset rewind
          // it so SecureInputMessage reads the same token again from its start; this holds only if
          // parsing reads no more than 200 bytes.
          SpkmSupport.spkmParseToken(bufIn, result);

          // Any token type other than 5 is rejected; the type number also indexes tokenTypes for
          // the message.
          if (result.tokenType != 5)
          {
              RuntimeException e = new RuntimeException("Unexpected token type: " + SpkmSupport.tokenTypes[result.tokenType] + " received");
              EventManager.fireEvent(new LogEventAuthFailed("", "SPKM", serverConnection.getClientAddress(), connection.getURI().toExternalForm(), e));
              throw e;
          }

          bufIn.reset();

          Current current = Current.getInstance();
          String clientName = result.context.getSrcName().toString();
          WaspCallbackHandler cbHandler = new WaspCallbackHandler(clientName);
          // A null result means the Session Manager holds no data for the context the token names.
          ContextData contextData = SessionManager.getContextData(result.context);

          if (contextData == null)
          {
              RuntimeException e = new RuntimeException("Unable to get GSSContext info from Session Manager");
              EventManager.fireEvent(new LogEventAuthFailed("", "SPKM", serverConnection.getClientAddress(), connection.getURI().toExternalForm(), e));
              throw e;
          }

          current.setReceivedCredentials(new ReceivedCredentialsImpl(
                  clientName, "SPKM", cbHandler, contextData.getAcceptingCredentials(), result.context));

          // No cache key is passed, matching the empty removeClientContext on this side.
          InputMessage securedMessage = new SecureInputMessage(
                  inputMessage, bufIn, result.context, this, null);
          connection.setInputMessage(securedMessage);
          OutputMessage securedOut = new SecureOutputMessage(
                  connection.getOutputMessage(), result.context);
          connection.setOutputMessage(securedOut);
      }
      catch(IOException e) {
          EventManager.fireEvent(new LogEventAuthFailed("", "SPKM", serverConnection.getClientAddress(), connection.getURI().toExternalForm(), e));
          throw new RuntimeWrappedException(e);
      }
      catch(GSSException e) {
          EventManager.fireEvent(new LogEventAuthFailed("", "SPKM", serverConnection.getClientAddress(), connection.getURI().toExternalForm(), e));
          // An expired or missing context (CONTEXT_EXPIRED, NO_CONTEXT) gets status 408, failures
          // closing the reply are ignored, and the request is marked as faulted before the
          // exception is thrown.
          if (e.getMajor() == GSSException.CONTEXT_EXPIRED || e.getMajor() == GSSException.NO_CONTEXT) {
              // report request timeout to the client
              connection.getOutputMessage().setStatusCode(408);
              try {
                  connection.getOutputMessage().close();
              } catch (IOException _e) {}
              RegistryImpl.faultGenerated.set(Boolean.TRUE);
              throw new ContextExpiredException("Security Context expired or not available");
          }
          throw new RuntimeWrappedException(e);
      }
  }

  /**
   * Nothing to load or release for the server side.
   */
  public void load(Configurable cfg) {}
  public void destroy() {}

  public void removeClientContext(String contextKey)
  {
  }

}
