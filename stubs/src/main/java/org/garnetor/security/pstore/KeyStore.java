// Stand-in for the host protected store's keys and trusted certificates. Every change is
// passed on to the source. A key is kept encrypted with its own password and salt
// (CryptTools) and is decoded as PKCS#8 (private keys) or raw bytes (secret keys).
package org.garnetor.security.pstore;

import com.garnetor.security.util.CryptTools;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.cert.Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds entries by alias in insertion order; a null key marks a trusted certificate (type 2, else
 * 1). Each put goes to the source, when there is one, as an add or an edit. getKey decrypts with
 * the password and salt, then decodes PKCS#8 or raw secret bytes.
 */
public class KeyStore {
    private final Map entries = new LinkedHashMap();   // alias -> KeyEntry (key null for certificates)
    private final KeyStoreSource source;

    KeyStore(KeyStoreSource source) {
        this.source = source;
    }

    public synchronized boolean containsAlias(String alias) {
        return entries.containsKey(alias);
    }

    public synchronized Certificate[] getCertificateChain(String alias) throws KeyStoreException {
        KeyEntry e = (KeyEntry) entries.get(alias);
        return e == null ? null : e.getCertificateChain();
    }

    public Key getKey(String alias, String password) throws BadPasswordException, KeyStoreException {
        KeyEntry e;
        synchronized (this) {
            e = (KeyEntry) entries.get(alias);
        }
        if (e == null || e.getEncodedKey() == null)
            return null;
        byte[] plain;
        try {
            plain = new CryptTools(password, e.getSalt()).decryptBytes(e.getEncodedKey());
        } catch (RuntimeException ex) {
            throw new BadPasswordException("Bad password for key " + alias);
        }
        String algorithm = new String(e.getAlgorithm(), StandardCharsets.UTF_8);
        String format = new String(e.getFormat(), StandardCharsets.UTF_8);
        try {
            if ("PKCS#8".equals(format))
                return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(plain));
            return new SecretKeySpec(plain, algorithm);
        } catch (Exception ex) {
            throw new KeyStoreException("Cannot decode key " + alias + ": " + ex);
        }
    }

    public synchronized AliasEntry[] getAliasEntries() {
        List list = new ArrayList();
        for (Object o : entries.entrySet()) {
            Map.Entry me = (Map.Entry) o;
            list.add(new AliasEntry((String) me.getKey(), ((KeyEntry) me.getValue()).getEncodedKey() != null ? 1 : 2));
        }
        return (AliasEntry[]) list.toArray(new AliasEntry[0]);
    }

    public void setKeyEntry(String alias, byte[] encodedKey, byte[] algorithm, byte[] format, byte[] salt,
                            Certificate[] chain) throws KeyStoreException {
        put(alias, new KeyEntry(encodedKey, algorithm, format, salt, chain));
    }

    public void setCertificateEntry(String alias, Certificate[] chain) throws KeyStoreException {
        put(alias, new KeyEntry(null, null, null, null, chain));
    }

    private void put(String alias, KeyEntry entry) throws KeyStoreException {
        boolean existed;
        synchronized (this) {
            existed = entries.containsKey(alias);
            entries.put(alias, entry);
        }
        if (source == null)
            return;
        try {
            if (existed)
                source.editKey(alias, entry);
            else
                source.addKey(alias, entry);
        } catch (BadPasswordException e) {
            throw new KeyStoreException(e.getMessage());
        }
    }
}
