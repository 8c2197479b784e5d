/*
 * Declares how a caller asks for a ds:Signature: addTransformAlgorithm and setReferenceURI set
 * what the signature covers, and three createSignature variants take the source tokenizer with
 * either a private key plus public key, a private key plus X.509 certificate, or a secret key,
 * each returning a Tokenizer.
 */
package org.garnetor.xml.security;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.crypto.SecretKey;

import org.garnetor.xml.Tokenizer;

/**
 * Creates a ds:Signature over the data read from a tokenizer.
 */
public interface SignatureCreator {

    void addTransformAlgorithm(String transformAlgorithm);

    void setReferenceURI(String referenceURI);

    Tokenizer createSignature(Tokenizer source, PrivateKey privateKey, PublicKey publicKey) throws SignatureException;

    Tokenizer createSignature(Tokenizer source, PrivateKey privateKey, X509Certificate certificate) throws SignatureException;

    Tokenizer createSignature(Tokenizer source, SecretKey secretKey) throws SignatureException;
}
