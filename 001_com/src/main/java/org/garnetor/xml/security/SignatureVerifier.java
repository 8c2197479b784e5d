/*
 * Declares boolean checks of a signature tokenizer against a source tokenizer, optionally with a
 * secret key, a check for a signature enveloped in the source, and certificate access.
 */
package org.garnetor.xml.security;

import java.security.cert.Certificate;

import javax.crypto.SecretKey;

import org.garnetor.xml.Tokenizer;

/**
 * Verifies a ds:Signature against the signed data.
 */
public interface SignatureVerifier {

    boolean verify(Tokenizer signature, Tokenizer source);

    boolean verify(Tokenizer signature, Tokenizer source, SecretKey secretKey);

    boolean verifyEnvelopedSignature(Tokenizer source);

    Certificate[] getCertificates();
}
