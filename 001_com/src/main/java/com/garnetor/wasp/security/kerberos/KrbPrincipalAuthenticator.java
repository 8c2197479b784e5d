/*
 * Authenticates a principal for the Kerberos provider in a single step. The security name and the
 * UTF-8 text of the auth data go into a WaspCallbackHandler along with the PStore key and user
 * stores. The CredentialsImpl built on that handler decides the outcome through its authentication
 * status.
 */
package com.garnetor.wasp.security.kerberos;

import com.garnetor.security.CredentialsImpl;
import com.garnetor.security.jaas.WaspCallbackHandler;

import java.io.UnsupportedEncodingException;

import org.garnetor.security.AuthResult;
import org.garnetor.security.Config;
import org.garnetor.security.Credentials;
import org.garnetor.security.PrincipalAuthenticator;
import org.garnetor.security.pstore.BadPasswordException;
import org.garnetor.security.pstore.PStore;
import org.garnetor.security.util.RuntimeWrappedException;

public class KrbPrincipalAuthenticator implements PrincipalAuthenticator
{
    public AuthResult authenticate(String securityName, byte[] authData)
    {
        AuthResult retval = new AuthResult();
        try {
            WaspCallbackHandler handler = new WaspCallbackHandler(
                securityName,
                new String(authData,"UTF-8"),
                Config.getId(),
                PStore.getInstance("").getKeyStore(),
                PStore.getInstance("").getUserStore());

            CredentialsImpl creds = null;

            // A null or empty security name selects the CachedKrbCredentials type; any other name
            // selects KrbCredentials.
            if((securityName != null) && (securityName.length() > 0))
                creds = new CredentialsImpl(securityName,"Kerberos","KrbCredentials",handler);
            else
                creds = new CredentialsImpl(securityName,"Kerberos","CachedKrbCredentials",handler);

            // A non-zero status yields code 1 with no credentials and no error reason; zero yields
            // code 0 with the credentials.
            if(creds.getAuthenticationStatus() != 0)
                retval.resultCode = 1;
            else
            {
                retval.creds = creds;
                retval.resultCode = 0;
            }
        } catch(RuntimeWrappedException e)
        {
            // Unchecked failures become a code-1 result, with generic ones wrapped under a
            // message. The two checked exceptions below are rethrown unchecked instead of being
            // returned.
            retval.resultCode = 1;
            retval.errorReason = e;
        } catch(RuntimeException e)
        {
            retval.resultCode = 1;
            retval.errorReason = new RuntimeWrappedException("cannot authenticate",e);
        } catch(UnsupportedEncodingException e)
        {
            throw new RuntimeWrappedException(e);
        } catch(BadPasswordException e)
        {
            throw new RuntimeWrappedException(e);
        }

        return retval;
    }

    public AuthResult continueAuthentication(byte[] responseData, Credentials creds)
    {
        AuthResult retval = new AuthResult();
        // Always fails with code 1, because authentication completes inside authenticate and there
        // is no later round.
        retval.resultCode = 1;
        retval.errorReason = new RuntimeWrappedException
            ("KrbPrincipalAuthenticator cannot perform continueAuthentication action.");
        return retval;
    }
}
