// Stand-in for the host security runtime's encryption of protected store records: AES/CBC
// with a key derived from the password and salt (PBKDF2); the IV leads each result. With no
// salt a fixed one is used, and getSalt() then gives null.
package com.garnetor.security.util;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import org.garnetor.security.util.RuntimeWrappedException;

public class CryptTools {
    private static final byte[] DEFAULT_SALT = "wasp-pstore-salt".getBytes(StandardCharsets.UTF_8);
    private static final SecureRandom random = new SecureRandom();
    private final byte[] salt;
    private final SecretKeySpec key;

    public CryptTools(String password, byte[] salt) {
        this.salt = salt;
        try {
            PBEKeySpec spec = new PBEKeySpec((password == null ? "" : password).toCharArray(),
                    salt == null || salt.length == 0 ? DEFAULT_SALT : salt, 1000, 128);
            key = new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(spec).getEncoded(), "AES");
        } catch (Exception e) {
            throw new RuntimeWrappedException(e);
        }
    }

    public byte[] getSalt() {
        return salt;
    }

    public byte[] encryptBytes(byte[] data) {
        if (data == null)
            return null;
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] ct = c.doFinal(data);
            byte[] out = new byte[16 + ct.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(ct, 0, out, 16, ct.length);
            return out;
        } catch (Exception e) {
            throw new RuntimeWrappedException(e);
        }
    }

    public byte[] decryptBytes(byte[] data) {
        if (data == null)
            return null;
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, 16));
            return c.doFinal(data, 16, data.length - 16);
        } catch (Exception e) {
            throw new RuntimeWrappedException("Cannot decrypt: bad password or corrupted data", e);
        }
    }

    public String encryptString(String s) {
        return s == null ? null : Base64.getEncoder().encodeToString(encryptBytes(s.getBytes(StandardCharsets.UTF_8)));
    }

    public String decryptString(String s) {
        return s == null ? null : new String(decryptBytes(Base64.getDecoder().decode(s)), StandardCharsets.UTF_8);
    }
}
