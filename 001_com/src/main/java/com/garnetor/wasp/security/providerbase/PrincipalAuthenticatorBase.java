/*
 * Checks a user name and password by building a JAAS callback handler from the password and the
 * key and user stores, then letting CredentialsImpl run the login named by loginContextName. The
 * outcome is reported through AuthResult, where resultCode 1 means failure and 0 means success
 * with the credentials attached. Runtime failures become failed results, while encoding and
 * bad-password errors are thrown wrapped.
 */
package com.garnetor.wasp.security.providerbase;

import com.garnetor.security.CredentialsImpl;
import com.garnetor.security.jaas.WaspCallbackHandler;

import org.garnetor.security.AuthResult;
import org.garnetor.security.Config;
import org.garnetor.security.PrincipalAuthenticator;
import org.garnetor.security.pstore.PStore;
import org.garnetor.security.util.RuntimeWrappedException;

public class PrincipalAuthenticatorBase
    implements PrincipalAuthenticator {
  protected String providerName = null;
  protected String loginContextName = null;
  protected boolean checkEmptyPassword = false;

  public PrincipalAuthenticatorBase(String providerName, String loginContextName,
      boolean checkEmptyPassword) {
    this.providerName = providerName;
    this.loginContextName = loginContextName;
    this.checkEmptyPassword = checkEmptyPassword;
  }

  public AuthResult authenticate(java.lang.String name, byte[] authData) {

    // If checkEmptyPassword is off, a null authData still fails: the String constructor throws
    // NullPointerException, which the RuntimeException handler turns into a failed result.
    if ( checkEmptyPassword && authData == null )
    {
      AuthResult retval = new AuthResult();
      retval.resultCode = 1;
      retval.errorReason = new RuntimeWrappedException("cannot authenticate" +
                                                       "user " + name +
                                                       " with null authData (password).");
      return retval;
    }
    AuthResult retval = new AuthResult();

    try
    {
      // The password bytes are decoded as UTF-8 before being handed to the handler.
      WaspCallbackHandler waspCallbackHandler = new WaspCallbackHandler(
          name,
          new String(authData,
                     "UTF-8"),
          Config.getId(),
          PStore.getInstance("").getKeyStore(),
          PStore.getInstance("").getUserStore());
      CredentialsImpl creds = new CredentialsImpl(name,
                                                  providerName,
                                                  loginContextName,
                                                  waspCallbackHandler);
      // A nonzero status means the login failed, so the credentials are not returned.
      if ( creds.getAuthenticationStatus() != 0 )
      {
        retval.resultCode = 1;
      }
      else
      {
        retval.creds = creds;
        retval.resultCode = 0;
      }
      return retval;
    }
    catch (RuntimeWrappedException rwe)
    {
      // An exception that is already wrapped is passed back unchanged as the reason.
      retval.resultCode = 1;
      retval.errorReason = rwe;
      return retval;

    }
    catch (RuntimeException re)
    {
      retval.resultCode = 1;
      retval.errorReason = new RuntimeWrappedException("cannot authenticate", re);
      return retval;
    }
    catch (java.io.UnsupportedEncodingException e)
    {
      // Unlike the runtime failures above, these errors reach the caller as a thrown exception
      // rather than as a failed result.
      throw new RuntimeWrappedException(e);
    }
    catch (org.garnetor.security.pstore.BadPasswordException e)
    {
      throw new RuntimeWrappedException(e);
    }

  }

  public AuthResult continueAuthentication(byte[] responseData,
      org.garnetor.security.Credentials creds) {
    // This authenticator works in one step, so continuing always fails.
    AuthResult retval = new AuthResult();
    retval.resultCode = 1;
    retval.errorReason = new RuntimeWrappedException(
        "PrincipalAuthenticator cannot perform continueAuthentication.");
    return retval;
  }

}
