/*
 * Answers the questions a JSSE key manager asks from the single credential that a subclass returns
 * through getCredentials. The name of that credential is the only alias ever reported, and only
 * when its key algorithm matches the requested type. Every method fetches the credential afresh,
 * so a change behind getCredentials takes effect on the next call. The plural alias methods wrap
 * the chooser results into one-element arrays, or null when nothing matches.
 */
package com.garnetor.transport.https.impl;

import com.garnetor.security.spkm.GSSCredentialImpl;
import com.garnetor.transport.https.SecurityUtils;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.garnetor.security.Credentials;

/**
 * A provider base of a programmer-friendly X509KeyManager.
 *
 */
public abstract class X509KeyManagerBase {
    
    //-------------------------------------------------------------------------
    // Public API
    //-------------------------------------------------------------------------

    public String chooseClientAlias(String [] keyTypes, Principal [] issuers) {
        // Without a credential there is no alias to offer, so null lets JSSE proceed without a
        // client certificate.
        Credentials cred = getCredentials();
        if (cred == null) {
            return null;
        }
        GSSCredentialImpl gssCreds = SecurityUtils.getGSSCredentials(cred);
        // The client check uses the certificate's public-key algorithm. The first keyTypes entry
        // equal to it, for example "RSA" in {"DSA","RSA"}, selects the credential name. The
        // issuers argument is not consulted.
        String algorithm = gssCreds.getCertificate().getPublicKey().getAlgorithm();
        String ret = null;
        for(int i = 0; i < keyTypes.length; i++) {
            if (algorithm.equals(keyTypes[i])) {
                ret = cred.getName();
                break;
            }
        }
        return ret;
    }

    public String chooseServerAlias (String keyType,Principal [] issuers) {
        String ret;
        Credentials cred = getCredentials();
        if (cred == null) {
            return null;
        }
        GSSCredentialImpl gssCreds = SecurityUtils.getGSSCredentials(cred);
        // The server check compares the private key's algorithm with the single requested keyType,
        // and the comparison is case-sensitive.
        String algorithm = gssCreds.getKey().getAlgorithm();
        if (algorithm.equals(keyType))
            ret = cred.getName();
        else
            ret = null;
        return ret;
    }

    public X509Certificate[] getCertificateChain(String alias) {
        Credentials cred = getCredentials();
        // The alias must equal the credential name exactly, so a name taken from the choose
        // methods always passes.
        if ((cred == null) || (!cred.getName().equals(alias))) {
            return null;
        }
        GSSCredentialImpl gss = SecurityUtils.getGSSCredentials(cred);
        if (gss == null) {
            return null;
        }
        X509Certificate chain[] = gss.getCertificates();
        return chain;
    }

    public String [] getClientAliases(String keyType, Principal [] issuers) {
        String [] toRet;
        // The single keyType is wrapped so that the client chooser's array matching can be reused.
        String alias = chooseClientAlias(new String[] {keyType}, issuers);
        if (alias != null) {
            toRet = new String[1];
            toRet[0] = alias;
        } else {
            toRet = null;
        }
        return toRet;

    }

    public String [] getServerAliases(String keyType, Principal [] issuers) {
        String [] toRet;
        String alias = chooseServerAlias(keyType, issuers);
        if (alias != null) {
            toRet = new String[1];
            toRet[0] = alias;
        } else {
            toRet = null;
        }
        return toRet;
    }

    public PrivateKey getPrivateKey(String alias) {
        Credentials cred = getCredentials();
        if ((cred == null) || (!cred.getName().equals(alias))) {
            return null;
        }
        GSSCredentialImpl gss = SecurityUtils.getGSSCredentials(cred);
        // A credential that yields no GSS form has no key to offer, so null is returned.
        if (gss == null)
            return null;
        PrivateKey key = gss.getKey();
        return key;
    }

    //-------------------------------------------------------------------------
    // Protected implementation
    //-------------------------------------------------------------------------

    /**
     * Abstract method for getting pass-through credentials.
     *
     * @return the credentials, or null if there are none
     */
    protected abstract Credentials getCredentials();
}
