/*
 * Turns a request to encrypt parts of a message with one security token into configuration objects
 * built by a MessageConf. Callers choose the targets (the body through setEncryptBody, elements
 * through IdReference) and must then call getEncryptedDataConf before getEncryptedKeyConf or
 * getReferenceListConf, because both read the encData array it stores. Only keyEncryptionMethod
 * decides which of those two returns a result. When it is set, an EncryptedKey lists every
 * encrypted data id; when it is null, a ReferenceList does and each encrypted data carries its own
 * key info. The algorithms start from the token's hints.
 */
package org.ixretia.wasp.security.ws;

import com.ixretia.wasp.security.ws.impl.WSSecurityImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.ixretia.wasp.security.ws.conf.EncryptedDataConf;
import org.ixretia.wasp.security.ws.conf.EncryptedKeyConf;
import org.ixretia.wasp.security.ws.conf.EncryptionReferenceConf;
import org.ixretia.wasp.security.ws.conf.KeyInfoConf;
import org.ixretia.wasp.security.ws.conf.MessageConf;
import org.ixretia.wasp.security.ws.conf.PropertyConf;
import org.ixretia.wasp.security.ws.conf.ReferenceListConf;

/**
 * WS-Security encrypted data.
 * 
 * @consumer.ignore
 */
public class EncryptedData extends SecurityElement {

    /**
     * Empty typed array passed to toArray so that the result comes back as EncryptedDataConf[].
     */
    private static final EncryptedDataConf[] NULL_ENCRYPTED_DATA_CONF_ARRAY = new EncryptedDataConf[0];

    /**
     * Encryption targets, created on the first addReference and null until then.
     */
    private List references = null;
    private boolean encryptBody = false;
    private boolean encryptElementContent = false;
    /**
     * Both constructors overwrite this start value with the token's hint. That hint may be null,
     * and null selects ReferenceList mode.
     */
    private String keyEncryptionMethod = Constants.ALGO_ID_KEYTRANSPORT_RSA15;
    private String encryptionMethod = null;
    private String securityTokenReferenceId = null;

    /**
     * Result of the last getEncryptedDataConf call; both reference getters build their URIs from
     * it.
     */
    private EncryptedDataConf[] encData = null;

    /**
     * Constructor
     */
    public EncryptedData(SecurityToken token) {
        super(token);
        encryptionMethod = token.getEncryptionMethodHint();
        keyEncryptionMethod = token.getKeyEncryptionMethodHint();
        // Called only for its effect on the token; the return value is ignored.
        token.getIdForced();
    }

    /**
     * Same setup as the single-argument constructor, plus one initial target.
     */
    public EncryptedData(SecurityToken token, IdReference reference) {
        super(token);
        encryptionMethod = token.getEncryptionMethodHint();
        keyEncryptionMethod = token.getKeyEncryptionMethodHint();
        token.getIdForced();
        addReference(reference);
    }

    /**
     * Duplicates are not filtered, so each added reference produces its own encrypted data entry.
     */
    public void addReference(IdReference reference) {
        if (references == null) {
            references = new ArrayList();
        }
        references.add(reference);
    }

    /**
     * Body encryption also turns on content-only encryption. A later
     * setEncryptElementContent(false) still overrides that, because it writes the same field.
     */
    public void setEncryptBody() {
        encryptBody = true;
        encryptElementContent = true;
    }

    public void setEncryptElementContent(boolean encryptElementContent) {
        this.encryptElementContent = encryptElementContent;
    }

    /**
     * Ignored unless the token is an X509Token; other tokens keep the constructor's hint.
     */
    public void setEncryptionMethod(String encryptionMethod) {
        if (getToken() instanceof X509Token) {
            this.encryptionMethod = encryptionMethod;
        }
    }

    /**
     * Also limited to X509 tokens. Setting null here switches the output from EncryptedKey to
     * ReferenceList mode.
     */
    public void setKeyEncryptionMethod(String keyEncryptionMethod) {
        if (getToken() instanceof X509Token) {
            this.keyEncryptionMethod = keyEncryptionMethod;
        }
    }

    public void setSecurityTokenReferenceId(String strId) {
        this.securityTokenReferenceId = strId;
    }

    /**
     * Builds an entry for the body first, if flagged, then one entry per reference in insertion
     * order. For example, body plus two references gives three entries, each with a new wsu id. If
     * nothing was selected the array is empty. Every call generates new ids and replaces encData.
     */
    EncryptedDataConf[] getEncryptedDataConf(MessageConf messageConf) {
        List encDataConfList = new ArrayList();
        if (encryptBody) {
            EncryptedDataConf encDataConf = newEncryptedDataConf(messageConf);
            encDataConf.setEncryptBody(Boolean.TRUE);
            encDataConfList.add(encDataConf);
        }
        if (references != null) {
            for (Iterator it = references.iterator(); it.hasNext();) {
                // The reference's expression becomes the id of the element to encrypt.
                Reference reference = (Reference) it.next();
                EncryptedDataConf encDataConf = newEncryptedDataConf(messageConf);
                encDataConf.setEncryptionTargetId(reference.getExpression());
                encDataConfList.add(encDataConf);
            }
        }
        encData = (EncryptedDataConf[]) encDataConfList.toArray(NULL_ENCRYPTED_DATA_CONF_ARRAY);
        return encData;
    }

    EncryptedKeyConf getEncryptedKeyConf(MessageConf messageConf) {
        if (keyEncryptionMethod == null) {
            return null; // no EncryptedKey => use ReferenceList
        }
        // Reached only when a key encryption method is set. The key info goes on the EncryptedKey
        // instead of on each encrypted data.
        EncryptedKeyConf encKeyConf = messageConf.newEncryptedKey();
        encKeyConf.setEncryptionMethodAlgorithm(keyEncryptionMethod);
        // Only RSA-OAEP gets a method property, OAEPDigest set to the SHA-1 digest identifier;
        // other methods carry none.
        if (keyEncryptionMethod.equals(Constants.ALGO_ID_KEYTRANSPORT_RSAOAEP)) {
            PropertyConf digestAlg = encKeyConf.newEncryptionMethodProperty();
            digestAlg.setPropertyName(Constants.EMP_OAEPDigest);
            digestAlg.setPropertyValue(Constants.ALGO_ID_DIGEST_SHA1);
            encKeyConf.setEncryptionMethodProperties(new PropertyConf[] { digestAlg });
        }
        KeyInfoConf keyInfoConf = encKeyConf.newKeyInfo();
        fillKeyInfoConf(keyInfoConf);
        encKeyConf.setKeyInfo(keyInfoConf);
        // One reference per encrypted data. Its URI is "#" followed by the generated wsu id, so id
        // "x1" gives "#x1".
        EncryptionReferenceConf[] refs = new EncryptionReferenceConf[encData.length];
        for (int i = 0, n = encData.length; i < n; i++) {
            refs[i] = encKeyConf.newReference();
            refs[i].setRefUri("#" + encData[i].getWsuId());
        }
        encKeyConf.setReferences(refs);
        return encKeyConf;
    }

    ReferenceListConf getReferenceListConf(MessageConf messageConf) {
        // Mirrors getEncryptedKeyConf, so for a given keyEncryptionMethod exactly one of the two
        // getters returns a non-null value.
        if (keyEncryptionMethod != null) {
            return null; // ReferenceList not needed
        }
        ReferenceListConf referenceListConf = messageConf.newReferenceList();
        EncryptionReferenceConf[] refs = new EncryptionReferenceConf[encData.length];
        for (int i = 0, n = encData.length; i < n; i++) {
            refs[i] = referenceListConf.newReference();
            refs[i].setRefUri("#" + encData[i].getWsuId());
        }
        referenceListConf.setReferences(refs);
        return referenceListConf;
    }

    /**
     * Copies the token's reference-mode hints, the token id and the optional
     * SecurityTokenReference id into the key info.
     */
    private void fillKeyInfoConf(KeyInfoConf keyInfoConf) {
        SecurityToken token = getToken();
        keyInfoConf.setSecurityTokenMode(token.getTokenReferenceModeHint(this));
        keyInfoConf.setExternalSecurityTokenMode(token.getExternalTokenReferenceModeHint(this));
        keyInfoConf.setSecurityTokenId(token.getId());
        keyInfoConf.setStrWsuId(securityTokenReferenceId);
    }

    private EncryptedDataConf newEncryptedDataConf(MessageConf messageConf) {
        EncryptedDataConf encDataConf = messageConf.newEncryptedData();
        // Each entry gets a new id, and the EncryptedKey or ReferenceList references point at this
        // id.
        encDataConf.setWsuId(WSSecurityImpl.genId());
        encDataConf.setEncryptionMethodAlgorithm(encryptionMethod);
        encDataConf.setEncryptElementContent(encryptElementContent ? Boolean.TRUE : Boolean.FALSE);
        // Each encrypted data gets its own key info only when no EncryptedKey will carry one.
        if (keyEncryptionMethod == null) {
            KeyInfoConf keyInfoConf = encDataConf.newKeyInfo();
            fillKeyInfoConf(keyInfoConf);
            encDataConf.setKeyInfo(keyInfoConf);
        }
        return encDataConf;
    }

}
