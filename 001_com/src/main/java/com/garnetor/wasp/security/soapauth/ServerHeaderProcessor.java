/*
 * Dispatches server-side SOAP header handling by the auth type from
 * AuthenticationHelper.getServerAuthData(), read anew on every call. Type 2 skips processing, type
 * 0 sends both input and output through ServerDigestAuthentication, and type 1 checks input with
 * ServerBasicAuthentication but writes nothing on output. Faults in either direction are refused,
 * and exceptions from the helpers that are not HeaderProcessingException are wrapped into one.
 */
package com.garnetor.wasp.security.soapauth;

import org.garnetor.xmlrpc.Message;
import org.garnetor.xmlrpc.header.HeaderProcessingException;
import org.garnetor.xmlrpc.header.HeaderProcessor;

public class ServerHeaderProcessor implements HeaderProcessor
{
  
  public void processInput (Message message) throws HeaderProcessingException
  {
    AuthData authData = AuthenticationHelper.getServerAuthData();

    if (authData.getAuthType() == 2) {
        return;
    }
    
    try {
        if (authData.getAuthType() == 0)
        {
          ServerDigestAuthentication.processInput (message);
          return;
        }

        if (authData.getAuthType() == 1)
        {
          ServerBasicAuthentication.processInput(message);
          return;
        }

    } catch (HeaderProcessingException ex) {
        throw ex;
    } catch (Exception ex) {
        throw new HeaderProcessingException("Error processing authentication. " +
                                          (ex.getMessage() != null ? ex.getMessage() : ""));
    }
  }

  
  public void processOutput(Message message) throws HeaderProcessingException
  {
    AuthData authData = AuthenticationHelper.getServerAuthData();
    
    try {
        if (authData.getAuthType() == 2)
        {
            return;
        }

        if (authData.getAuthType() == 0)
        {
            ServerDigestAuthentication.processOutput(message);
            return;
        }

        // Type 1 returns with nothing to add to the response, which has the same result as falling
        // through.
        if (authData.getAuthType() == 1)
        {
            return;
        }
    } catch (HeaderProcessingException ex) {
        throw ex;
    } catch (Exception ex) {
        throw new HeaderProcessingException("Error processing authentication. " +
                                          (ex.getMessage() != null ? ex.getMessage() : ""));
    }
  }


  public void processInputFault(Message message) throws HeaderProcessingException
  {
    // Incoming faults are not handled on the server side, so every call throws.
    throw new HeaderProcessingException ("invalid direction");
  }


  public void processOutputFault(Message message) throws HeaderProcessingException
  {
    throw new HeaderProcessingException ("invalid direction");
  }
   
}
