// Stand-in for the host protected store: a key entry as kept by a source (the key bytes are
// encrypted with the entry's password and salt) and its certificate chain.
package org.garnetor.security.pstore;

import java.security.cert.Certificate;

public class KeyEntry {
    private final byte[] encodedKey;
    private final byte[] algorithm;
    private final byte[] format;
    private final byte[] salt;
    private final Certificate[] chain;

    public KeyEntry(byte[] encodedKey, byte[] algorithm, byte[] format, byte[] salt, Certificate[] chain) {
        this.encodedKey = encodedKey;
        this.algorithm = algorithm;
        this.format = format;
        this.salt = salt;
        this.chain = chain;
    }

    public byte[] getEncodedKey() { return encodedKey; }
    public byte[] getAlgorithm() { return algorithm; }
    public byte[] getFormat() { return format; }
    public byte[] getSalt() { return salt; }
    public Certificate[] getCertificateChain() { return chain; }
}
