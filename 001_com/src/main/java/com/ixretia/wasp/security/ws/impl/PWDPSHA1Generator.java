/*
 * Produces offset + keySize bytes of P_SHA1 output and returns the keySize bytes starting at
 * offset as a key labeled "AES". init must succeed before generateKey can be called.
 */
package com.ixretia.wasp.security.ws.impl;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Derives a key from a secret with the P_SHA1 function of TLS 1.0 (RFC 2246, section 5):
 * P_SHA1(secret, label + seed), taking keySize bytes from the given offset.
 */
public class PWDPSHA1Generator {

    private PWDPSHA1ParameterSpec spec;

    public void init(PWDPSHA1ParameterSpec spec) throws InvalidAlgorithmParameterException {
        if (spec == null || spec.getSecret() == null || spec.getKeySize() <= 0 || spec.getOffset() < 0) {
            throw new InvalidAlgorithmParameterException("secret and a positive key size are required");
        }
        this.spec = spec;
    }

    public SecretKey generateKey() throws GeneralSecurityException {
        if (spec == null) {
            throw new IllegalStateException("not initialized");
        }
        // A missing label or seed counts as empty, and the label's UTF-8 bytes come first in the
        // combined seed.
        byte[] label = spec.getLabel() == null ? new byte[0] : spec.getLabel().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] seed0 = spec.getSeed() == null ? new byte[0] : spec.getSeed();
        byte[] seed = new byte[label.length + seed0.length];
        System.arraycopy(label, 0, seed, 0, label.length);
        System.arraycopy(seed0, 0, seed, label.length, seed0.length);

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(spec.getSecret(), "HmacSHA1"));
        // Each HMAC-SHA1 block gives 20 bytes. For example, offset 16 and keySize 32 need 48
        // bytes, so three blocks are computed and 8 bytes of the last one are used.
        int needed = spec.getOffset() + spec.getKeySize();
        byte[] out = new byte[needed];
        byte[] a = seed; // A(0)
        int pos = 0;
        while (pos < needed) {
            // doFinal resets the Mac, so the following update starts a fresh HMAC over A(i)
            // followed by the seed.
            a = mac.doFinal(a); // A(i) = HMAC(secret, A(i-1))
            mac.update(a);
            byte[] block = mac.doFinal(seed);
            int n = Math.min(block.length, needed - pos);
            System.arraycopy(block, 0, out, pos, n);
            pos += n;
        }
        return new SecretKeySpec(out, spec.getOffset(), spec.getKeySize(), "AES");
    }
}
