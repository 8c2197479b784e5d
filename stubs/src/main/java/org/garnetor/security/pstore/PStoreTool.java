// Stand-in for the host's protected-store tool: it adds a user with a password, a key with its
// certificate chain from a keystore file, or a trusted certificate to the protected store of a
// server configuration file, through the store's configured sources (the security module's
// ConfigPStoreSource, which keeps the records encrypted in that file's <PStore name="main">).
//
//   PStoreTool CONFIG user NAME PASSWORD
//   PStoreTool CONFIG key ALIAS KEYSTORE STOREPASS KEYPASSWORD   (the keystore's first key; PKCS12 or JKS)
//   PStoreTool CONFIG cert ALIAS CERTFILE                        (a trusted certificate, PEM or DER)
package org.garnetor.security.pstore;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import org.garnetor.security.Config;

public class PStoreTool {
    public static void main(String[] args) throws Exception {
        if (args.length < 3 || !(args[1].equals("user") && args.length == 4 || args[1].equals("key") && args.length == 6
                || args[1].equals("cert") && args.length == 4)) {
            System.err.println("usage: CONFIG user NAME PASSWORD | CONFIG key ALIAS KEYSTORE STOREPASS KEYPASSWORD"
                    + " | CONFIG cert ALIAS CERTFILE");
            System.exit(2);
        }
        System.setProperty("pstore.source.config.file", args[0]);
        Properties props = new Properties();
        try (InputStream in = PStoreTool.class.getClassLoader()
                .getResourceAsStream("com/garnetor/wasp/security/server/security.properties")) {
            props.load(in);
        }
        Config.init(props, PStoreTool.class.getClassLoader());
        PStore store = PStore.getInstance(null);
        if (args[1].equals("user")) {
            store.getUserStore().setUserProperties(args[2], Collections.singletonMap("password", args[3]));
            System.out.println("user " + args[2] + " added to " + args[0]);
        } else if (args[1].equals("key")) {
            java.security.KeyStore ks = java.security.KeyStore.getInstance(args[3].toLowerCase().endsWith(".jks") ? "JKS" : "PKCS12");
            try (InputStream in = new FileInputStream(args[3])) {
                ks.load(in, args[4].toCharArray());
            }
            String alias = null;
            for (Enumeration e = ks.aliases(); alias == null && e.hasMoreElements(); ) {
                String a = (String) e.nextElement();
                if (ks.isKeyEntry(a))
                    alias = a;
            }
            if (alias == null)
                throw new IllegalArgumentException("No key in " + args[3]);
            PrivateKey key = (PrivateKey) ks.getKey(alias, args[4].toCharArray());
            byte[] salt = new byte[8];
            new SecureRandom().nextBytes(salt);
            store.getKeyStore().setKeyEntry(args[2], new com.garnetor.security.util.CryptTools(args[5], salt).encryptBytes(key.getEncoded()),
                    key.getAlgorithm().getBytes(StandardCharsets.UTF_8), "PKCS#8".getBytes(StandardCharsets.UTF_8), salt,
                    ks.getCertificateChain(alias));
            System.out.println("key " + args[2] + " added to " + args[0]);
        } else {
            Certificate cert;
            try (InputStream in = new FileInputStream(args[3])) {
                cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
            }
            store.getKeyStore().setCertificateEntry(args[2], new Certificate[] {cert});
            System.out.println("trusted certificate " + args[2] + " added to " + args[0]);
        }
    }
}
