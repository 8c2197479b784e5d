// Stand-in for the vendor's addition to its renamed Apache XML Security 1.2.x
// (secext.algorithms.encryption.EncryptionMethod), which Apache lacks: an XML Encryption
// algorithm URI bound to its JCE cipher. Block ciphers (CBC) write IV || ciphertext with
// ISO 10126 padding as XML Encryption requires; key transport is RSA 1.5 or RSA-OAEP; key wrap
// is AES or triple-DES key wrap.
package com.ixretia.wasp.security.secext.algorithms.encryption;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.Base64;
import org.w3c.dom.Document;

import com.ixretia.wasp.security.secext.algorithms.encryption.params.EncryptionMethodParams;
import com.ixretia.wasp.security.secext.algorithms.encryption.params.OAEPParams;

/**
 * Binds an XML Encryption algorithm URI to a JCE transformation. The constructor's switch picks
 * it, together with the kind (block cipher, RSA key transport or key wrap), the key algorithm and
 * the IV length, and throws XMLSecurityException for any other URI. The Base64, wrap and unwrap
 * methods all go through the private encrypt and decrypt, which branch on that kind. Block ciphers
 * prepend a random IV when none is given and split it off again when decrypting. Wrap kinds use
 * the Cipher wrap modes. RSA goes through initTransport, which for OAEP takes the digest and
 * PSource bytes from OAEPParams, defaulting to SHA-1, while MGF1 always uses SHA-1. JCE failures
 * are rethrown as XMLSecurityException.
 */
public class EncryptionMethod {

    private static final String XENC = "http://www.w3.org/2001/04/xmlenc#";

    private static final int BLOCK = 0, TRANSPORT = 1, WRAP = 2;

    private final String algorithmURI;
    private final EncryptionMethodParams params;
    private final int kind;
    private final String transformation;
    private final String keyAlgorithm;
    private final int ivLength;

    public EncryptionMethod(Document doc, String algorithmURI, EncryptionMethodParams params)
            throws XMLSecurityException {
        this.algorithmURI = algorithmURI;
        this.params = params;
        String name = algorithmURI != null && algorithmURI.startsWith(XENC)
                ? algorithmURI.substring(XENC.length()) : "";
        switch (name) {
            case "tripledes-cbc":
                kind = BLOCK; transformation = "DESede/CBC/ISO10126Padding"; keyAlgorithm = "DESede"; ivLength = 8; break;
            case "aes128-cbc": case "aes192-cbc": case "aes256-cbc":
                kind = BLOCK; transformation = "AES/CBC/ISO10126Padding"; keyAlgorithm = "AES"; ivLength = 16; break;
            case "rsa-1_5":
                kind = TRANSPORT; transformation = "RSA/ECB/PKCS1Padding"; keyAlgorithm = "RSA"; ivLength = 0; break;
            case "rsa-oaep-mgf1p":
                kind = TRANSPORT; transformation = "RSA/ECB/OAEPPadding"; keyAlgorithm = "RSA"; ivLength = 0; break;
            case "kw-aes128": case "kw-aes192": case "kw-aes256":
                kind = WRAP; transformation = "AESWrap"; keyAlgorithm = "AES"; ivLength = 0; break;
            case "kw-tripledes":
                kind = WRAP; transformation = "DESedeWrap"; keyAlgorithm = "DESede"; ivLength = 0; break;
            default:
                throw new XMLSecurityException("empty", new Object[] {"Unsupported encryption algorithm " + algorithmURI});
        }
    }

    public String getAlgorithmURI() {
        return algorithmURI;
    }

    public EncryptionMethodParams getParams() {
        return params;
    }

    /** Length of the initialization vector in bytes; 0 when the algorithm takes none. */
    public int getIvLength() {
        return ivLength;
    }

    public boolean getUsableInEncryptedData() {
        return kind == BLOCK;
    }

    public boolean getUsableInEncryptedKey() {
        return true;
    }

    public SecretKey createSecretKeyFromBytes(byte[] keyBytes) throws XMLSecurityException {
        if (kind == TRANSPORT) {
            throw new XMLSecurityException("empty", new Object[] {algorithmURI + " takes no secret key"});
        }
        return new SecretKeySpec(keyBytes, keyAlgorithm);
    }

    public String encryptB64(byte[] data, Key key) throws XMLSecurityException {
        return encryptB64(data, key, null);
    }

    /** Encrypts data; for block ciphers the result is Base64 of IV || ciphertext. */
    public String encryptB64(byte[] data, Key key, byte[] iv) throws XMLSecurityException {
        return Base64.encode(encrypt(data, key, iv));
    }

    public byte[] decryptB64(String base64, Key key) throws XMLSecurityException {
        return decrypt(Base64.decode(base64), key);
    }

    public byte[] wrap(Key keyToWrap, Key wrappingKey) throws XMLSecurityException {
        return wrap(keyToWrap, wrappingKey, null);
    }

    public byte[] wrap(Key keyToWrap, Key wrappingKey, byte[] iv) throws XMLSecurityException {
        return encrypt(keyToWrap.getEncoded(), wrappingKey, iv);
    }

    /** Decrypts a wrapped key, giving a key for the algorithm named by wrappedKeyAlgorithmURI. */
    public Key unwrap(byte[] wrapped, Key unwrappingKey, String wrappedKeyAlgorithmURI) throws XMLSecurityException {
        byte[] keyBytes = decrypt(wrapped, unwrappingKey);
        return new EncryptionMethod(null, wrappedKeyAlgorithmURI, null).createSecretKeyFromBytes(keyBytes);
    }

    private byte[] encrypt(byte[] data, Key key, byte[] iv) throws XMLSecurityException {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            if (kind == BLOCK) {
                if (iv == null) {
                    iv = new byte[ivLength];
                    new java.security.SecureRandom().nextBytes(iv);
                }
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
                byte[] enc = cipher.doFinal(data);
                byte[] out = new byte[iv.length + enc.length];
                System.arraycopy(iv, 0, out, 0, iv.length);
                System.arraycopy(enc, 0, out, iv.length, enc.length);
                return out;
            }
            if (kind == WRAP) {
                cipher.init(Cipher.WRAP_MODE, key);
                return cipher.wrap(new SecretKeySpec(data, keyAlgorithm));
            }
            initTransport(cipher, Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new XMLSecurityException("empty", new Object[] {e.toString()}, e);
        }
    }

    private byte[] decrypt(byte[] data, Key key) throws XMLSecurityException {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            if (kind == BLOCK) {
                if (data.length < ivLength) {
                    throw new XMLSecurityException("empty", new Object[] {"cipher data shorter than the IV"});
                }
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, ivLength));
                return cipher.doFinal(data, ivLength, data.length - ivLength);
            }
            if (kind == WRAP) {
                cipher.init(Cipher.UNWRAP_MODE, key);
                return cipher.unwrap(data, keyAlgorithm, Cipher.SECRET_KEY).getEncoded();
            }
            initTransport(cipher, Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new XMLSecurityException("empty", new Object[] {e.toString()}, e);
        }
    }

    private void initTransport(Cipher cipher, int mode, Key key) throws GeneralSecurityException {
        if (transformation.contains("OAEP")) {
            String digest = "SHA-1";
            byte[] p = null;
            if (params instanceof OAEPParams) {
                OAEPParams op = (OAEPParams) params;
                p = op.getOAEPParamBytes();
                String uri = op.getDigestMethodURI();
                if (uri != null && uri.endsWith("#sha256")) digest = "SHA-256";
                else if (uri != null && uri.endsWith("#sha512")) digest = "SHA-512";
            }
            cipher.init(mode, key, new OAEPParameterSpec(digest, "MGF1", MGF1ParameterSpec.SHA1,
                    p == null ? PSource.PSpecified.DEFAULT : new PSource.PSpecified(p)));
        } else {
            cipher.init(mode, key);
        }
    }
}
