/*
 * Dispatches client-side SOAP header handling by the auth type that
 * AuthenticationHelper.getClientAuthData(null) returns, read anew on each call so the processor
 * holds no state of its own. Type 2 skips all work, type 0 routes to ClientDigestAuthentication,
 * and type 1 routes to ClientBasicAuthentication for output and incoming faults but not for plain
 * input. Any other type leaves the message untouched, and outgoing faults are always refused.
 */
package com.garnetor.wasp.security.soapauth;

import org.garnetor.xmlrpc.Message;
import org.garnetor.xmlrpc.header.HeaderProcessingException;
import org.garnetor.xmlrpc.header.HeaderProcessor;

public class ClientHeaderProcessor implements HeaderProcessor
{

  public void processInput(Message message) throws HeaderProcessingException
  {
    // Type 1 and unknown types fall through both checks here, and with no try block any unchecked
    // exception from the digest helper escapes unwrapped.
    AuthData authData = AuthenticationHelper.getClientAuthData(null);
    
    if (authData.getAuthType() == 2) {
      return;
    }
    
    if (authData.getAuthType() == 0)
    {
        ClientDigestAuthentication.processInput(message);
        return;
    }
  }


  public void processOutput(Message message) throws HeaderProcessingException
  {
    AuthData authData = AuthenticationHelper.getClientAuthData(null);
    
    if (authData.getAuthType() == 2) {
      return;
    }
    
    try {
  
      if (authData.getAuthType() == 0)
      {
        ClientDigestAuthentication.processOutput(message);
        return;
      }
    
      if (authData.getAuthType() == 1)
      {
        ClientBasicAuthentication.processOutput(message);
        return;
      }

    } catch (HeaderProcessingException e) {
        // Rethrown as is so the message is not wrapped twice; any other exception becomes a
        // HeaderProcessingException with its message appended, or nothing when it has none.
        throw e;
    } catch (Exception ex) {
      throw new HeaderProcessingException("Error processing authentication. " +
                  (ex.getMessage() != null ? ex.getMessage() : ""));
    }
  }


  public void processInputFault(Message message) throws HeaderProcessingException
  {
    AuthData authData = AuthenticationHelper.getClientAuthData(null);
    
    try {
        if (authData.getAuthType() == 2)
        {
            return;
        }

        if (authData.getAuthType() == 0)
        {
            ClientDigestAuthentication.processInputFault(message);
            return;
        }

        if (authData.getAuthType() == 1)
        {
            ClientBasicAuthentication.processInputFault(message);
            return;
        }
    } catch (HeaderProcessingException e) {
        throw e;
    } catch (Exception e) {
        throw new HeaderProcessingException("Error when creating basic authentication header. " +
                   (e.getMessage() != null ? e.getMessage() : ""));
    }
  }


  public void processOutputFault(Message message) throws HeaderProcessingException
  {
    // Every call fails, since this processor handles no outgoing faults.
    throw new HeaderProcessingException ("invalid direction");
  }

}
