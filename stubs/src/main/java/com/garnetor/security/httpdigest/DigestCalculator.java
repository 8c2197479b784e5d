// Stand-in for the host security runtime's digest computations: the RFC 2617 request digest
// (MD5, with or without qop "auth") and the WS-Security password digest
// SHA-1(nonce + created + password).
package com.garnetor.security.httpdigest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class DigestCalculator {
    public static String digestCalcResponse(AuthorizationStructureImpl a, String user, String password, String method) {
        String ha1 = md5Hex(user + ":" + a.getRealm() + ":" + password);
        String ha2 = md5Hex(method + ":" + a.getUri());
        if (a.getQop() != null)
            return md5Hex(ha1 + ":" + a.getNonce() + ":" + a.getNc() + ":" + a.getCnonce() + ":" + a.getQop() + ":" + ha2);
        return md5Hex(ha1 + ":" + a.getNonce() + ":" + ha2);
    }

    public static byte[] getWsSha1PasswordDigest(byte[] nonce, String created, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            if (nonce != null)
                md.update(nonce);
            if (created != null)
                md.update(created.getBytes(StandardCharsets.UTF_8));
            md.update(password.getBytes(StandardCharsets.UTF_8));
            return md.digest();
        } catch (Exception e) {
            throw new org.garnetor.security.util.RuntimeWrappedException(e);
        }
    }

    static String md5Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuffer sb = new StringBuffer();
            for (byte b : d)
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            return sb.toString();
        } catch (Exception e) {
            throw new org.garnetor.security.util.RuntimeWrappedException(e);
        }
    }
}
