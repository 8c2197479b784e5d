package com.ixretia.wasp.security.ws.impl;

import java.security.Key;

import org.apache.xml.security.keys.KeyInfo;
import org.ixretia.wasp.security.ws.SecurityTokenSPI;
import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.conf.KeyInfoConf;

/**
 * The key information of a signature or encrypted element: which token supplies the keys and
 * how the token is referenced.
 */
public interface WSKeyInfo {

    /** Writes the key reference into the wrapped ds:KeyInfo. */
    void doFinal() throws WSSecurityException;

    Key getEncryptingKey() throws WSSecurityException;

    Key getDecryptingKey() throws WSSecurityException;

    Key getSigningKey() throws WSSecurityException;

    Key getAuthenticatingKey() throws WSSecurityException;

    KeyInfo getWrappedKeyInfo();

    /** Fills keyInfoConf from this key information; false when it cannot be described. */
    boolean setupKeyInfoConf(KeyInfoConf keyInfoConf);

    SecurityTokenSPI getSecurityTokenSPI();
}
