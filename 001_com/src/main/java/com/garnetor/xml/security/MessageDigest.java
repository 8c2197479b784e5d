package com.garnetor.xml.security;

import org.garnetor.xml.security.SignatureException;

/**
 * Wrapper class for java.security.MessageDigest
 */
public class MessageDigest {
    /** Wrapped <code>MessageDigest</code>. */
    java.security.MessageDigest delegate = null;

    /**
     * Constructor.
     *  @param delegate <code>MessageDigest</code> to delegate functionality to
     */
    protected MessageDigest(java.security.MessageDigest delegate) {
        this.delegate = delegate;
    }

    /**
     * Creates new instance of <code>MessageDigest</code>
     *  @param algorithm name of algorithm
     *  @return messageDigest new instance of <code>MessageDigest</code>
     *  @exception SignatureException
     */
    public static MessageDigest getInstance(String algorithm)
        throws SignatureException {
        try {
            String algorithmId = null;

            // generate digest
            if (algorithm.equals("http://www.w3.org/2000/09/xmldsig#sha1")) { // sha1 algorithm
                algorithmId = "SHA";
            } else {
                throw new Exception("digestMethod not implemented yet");
            }

            java.security.MessageDigest delegate = java.security.MessageDigest.getInstance(algorithmId);
            MessageDigest messageDigest = new MessageDigest(delegate);

            return messageDigest;
        } catch (Exception e) {
            throw new SignatureException("Error creating MessageDigest. " +
                ((e.getMessage() != null) ? e.getMessage() : ""), e);
        }
    }

    /**
     * Calls corresponding delegate method.
     *
     */
    public byte[] digest(byte[] keyBytes) {
        return delegate.digest(keyBytes);
    }
}
