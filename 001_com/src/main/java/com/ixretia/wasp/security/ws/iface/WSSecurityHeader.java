package com.ixretia.wasp.security.ws.iface;

import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.conf.EncryptedDataConf;
import org.ixretia.wasp.security.ws.conf.EncryptedKeyConf;
import org.ixretia.wasp.security.ws.conf.MessageConf;
import org.ixretia.wasp.security.ws.conf.ReferenceListConf;
import org.ixretia.wasp.security.ws.conf.SecurityTokenConf;
import org.ixretia.wasp.security.ws.conf.SignatureConf;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One wsse:Security header of a message: built element by element for an outgoing message, or
 * read from an incoming one and then decrypted and verified.
 */
public interface WSSecurityHeader {

    Object addSecurityToken(SecurityTokenConf securityTokenConf, boolean isExternal) throws WSSecurityException;

    Object createSignature(SignatureConf signatureConfig) throws WSSecurityException;

    Object createEncryptedKey(EncryptedKeyConf conf) throws WSSecurityException;

    Object createEncryptedData(EncryptedDataConf conf) throws WSSecurityException;

    Object createReferenceList(ReferenceListConf conf) throws WSSecurityException;

    Object getSignature(String wsuId);

    Object[] getSignatures();

    /** Decrypts the encrypted parts and checks the signatures of an incoming header. */
    void decryptAndVerify() throws WSSecurityException;

    /** For an incoming header, the configuration found in it. */
    MessageConf getMessageConf();

    Element getSecurityElement();

    Document getMessage();
}
