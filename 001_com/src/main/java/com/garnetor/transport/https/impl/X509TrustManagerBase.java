/*
 * Supplies trust decisions and accepted issuers from the PStore key store. getAcceptedIssuers
 * collects every X.509 certificate from the chains of entries with type code 2. Both trust checks
 * hand the whole chain to CertUtil.IsCertChainTrusted, so client and server chains are judged the
 * same way.
 */
package com.garnetor.transport.https.impl;

import com.garnetor.security.util.CertUtil;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import org.garnetor.security.pstore.AliasEntry;
import org.garnetor.security.pstore.KeyStore;
import org.garnetor.security.pstore.PStore;
import org.garnetor.util.RuntimeWrappedException;

/**
 * A provider base of a  programmer-friendly X509TrustManager.
 */
public class X509TrustManagerBase {
    
    //-------------------------------------------------------------------------
    // Public API
    //-------------------------------------------------------------------------

    public X509Certificate[] getAcceptedIssuers() {
        try {
            // The key store is read on every call, so later changes to the store show up without
            // rebuilding the trust manager.
            KeyStore keyStore = PStore.getInstance(null).getKeyStore();
            AliasEntry[] entries = keyStore.getAliasEntries();
            if ((entries == null) || (entries.length == 0)) {
                return new X509Certificate[0];
            }
            
            ArrayList retval = new ArrayList(entries.length);
            for (int i = 0; i < entries.length; i++) {
                AliasEntry entry = entries[i];
                if (entry.getEntryType() != 2) {
                    continue;
                }
                // Every certificate in a qualifying entry's chain is added, not just the first
                // one, and certificates of other types are skipped.
                Certificate certs[] = keyStore.getCertificateChain(entry.getAlias());
                for (int j = 0; j < certs.length; j++) {
                    if (!(certs[j] instanceof X509Certificate)) {
                        continue;
                    }
                    retval.add(certs[j]);
                }
            }
            return (X509Certificate[])retval.toArray(new X509Certificate[0]);
        } catch (Exception e) {
            // Any failure becomes an unchecked exception that keeps the cause. A null message
            // turns into an empty suffix instead of the text "null".
            throw new RuntimeWrappedException("getAcceptedIssuers error. " + (e.getMessage() != null ? e.getMessage() : ""), e);
        }
    }

    public boolean isClientTrusted(X509Certificate[] chain) {
        boolean trusted = CertUtil.IsCertChainTrusted(chain);
        return trusted;
    }

    public boolean isServerTrusted(X509Certificate[] chain) {
        boolean trusted = CertUtil.IsCertChainTrusted(chain);
        return trusted;
    }
}
