/*
 * Carries the inputs for a PWDPSHA1 key derivation: a secret, a label, a seed, an offset and a key
 * size. The arrays are kept and returned by reference, so a caller that changes them afterwards
 * also changes what this spec reports.
 */
package com.ixretia.wasp.security.ws.impl;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameter specification for PWDPSHA1KeyAgreement. It contains all the necessary parameters to
 * generate a key using the PWDPSHA1 algorithm.
 */
public class PWDPSHA1ParameterSpec implements AlgorithmParameterSpec {
    private byte [] secret;
    private String label;
    private byte [] seed;
    private int keySize;
    private int offset;

    public PWDPSHA1ParameterSpec(byte [] secret, String label, byte [] seed, int keySize) {
        // When no offset is given it defaults to 0.
        this(secret,label,seed,0,keySize);

    }
    public PWDPSHA1ParameterSpec(byte [] secret, String label, byte [] seed, int offset, int keySize) {

        this.secret = secret;
        this.label = label;
        this.seed = seed;
        this.offset = offset;
        this.keySize = keySize;
    }

    public byte[] getSecret() {
        return secret;
    }

    public String getLabel() {
        return label;
    }

    public byte[] getSeed() {
        return seed;
    }

    public int getKeySize() {
        return keySize;
    }

    public int getOffset() {
        return offset;
    }
}
