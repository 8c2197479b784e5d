/*
 * Holds the key material of an XML signature: an optional key name plus an ordered array of
 * KeyContent objects. The array is built one of two ways: from a public key or certificate and a
 * map of per-content properties, or by parsing a tokenized KeyInfo element through
 * TokenizerUtil.constructChildrenElements, which calls constructElement back once per child. Both
 * paths fill keyContents, which getPublicKey, getCertificates and toCanonicalXMLString then read.
 * Properties stored under ALL_KEYCONTENTS are merged beneath each content's own properties, so the
 * specific value wins when a name appears in both.
 */
package com.garnetor.xml.security;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.security.CertificateContent;
import org.garnetor.xml.security.KeyContent;
import org.garnetor.xml.security.KeyContentFactory;
import org.garnetor.xml.security.KeyValueContent;
import org.garnetor.xml.security.SignatureException;

/**
 * Wrapper class containing KeyInfo data. One KeyInfo can contain 
 * more than one KeyContent elements.
 */
public class KeyInfo extends SignatureBase {

    /** KeyName string<br> */
    private String keyName = null;

    /** Elements KeyContent<br>  */
    KeyContent[] keyContents = null;

    /**
     * Property map given to the tokenizer constructor and read by constructElement for each child.
     * It stays null when the object is built from a key, because the initKeyContents parameter of
     * the same name shadows it.
     */
    Map keyContentsMap = null;

    /** Prefix for signature namepsace. */
    String signaturePrefix = ""; // "" for no prefix

    /**
     * Constructor.
    */
    public KeyInfo(String keyName, PublicKey publicKey,
        X509Certificate certificate, Map keyContentsInfo,
        String signaturePrefix) throws SignatureException {
        this.keyName = keyName;
        this.signaturePrefix = signaturePrefix;

        // The prefix is stored before contents are built, but only toCanonicalXMLString reads it.
        initKeyContents(publicKey, certificate, keyContentsInfo);
    }

    /**
     * Constructs keyContents array based upon the parameters.
     */
    private void initKeyContents(PublicKey publicKey,
        X509Certificate certificate, Map keyContentsMap)
        throws SignatureException {

        // Shared properties under ALL_KEYCONTENTS are applied at the end, so every content gets
        // them, including a fallback content built from the key alone.
        Map allKeyContentsProperties = null;

        if ((keyContentsMap != null) && (keyContentsMap.size() > 0)) {
            allKeyContentsProperties = (Map) keyContentsMap.get(KeyContent.ALL_KEYCONTENTS);

            // The ALL_KEYCONTENTS entry is not a content of its own, so it is left out of the
            // array size; e.g. a map with RSA, X509 and ALL_KEYCONTENTS entries gives an array of
            // 2.
            int keyContentsLen = keyContentsMap.size() -
                ((allKeyContentsProperties == null) ? 0 : 1);

            // When the map holds only ALL_KEYCONTENTS the size is 0, no array is made, and the
            // fallback below chooses the content from the key.
            if (keyContentsLen > 0) {
                keyContents = new KeyContent[keyContentsLen];
                QName qname;
                KeyContent keyContent;
                Map keyContentData;
                int i = 0;

                for (Iterator it = keyContentsMap.keySet().iterator();
                        it.hasNext();) {
                    qname = (QName) it.next();

                    // Skipped here as well, so the index i never runs past keyContentsLen.
                    if (qname.equals(KeyContent.ALL_KEYCONTENTS)) {
                        continue;
                    }

                    keyContent = KeyContentFactory.getKeyContent(qname);
                    keyContentData = (Map) keyContentsMap.get(qname);
                    keyContent.setContentData(keyContentData);

                    Object keyData = null;

                    // Every listed content receives the same source object: the certificate is
                    // used over the public key, and with neither, construct receives null.
                    if (certificate != null) {
                        keyData = certificate;
                    } else if (publicKey != null) {
                        keyData = publicKey;
                    }

                    keyContent.construct(keyData);
                    keyContents[i++] = keyContent;
                }
            }
        }

        // Fallback when the map produced no contents, tried in this order: RSA key, then DSA key,
        // then certificate. With none of them keyContents stays null.
        if (keyContents == null) {
            if ((publicKey != null) && (publicKey instanceof RSAPublicKey)) {
                keyContents = new KeyContent[1];
                keyContents[0] = KeyContentFactory.getKeyContent(KeyContent.RSA_KEYCONTENT);
                keyContents[0].construct(publicKey);
            } else if ((publicKey != null) &&
                    (publicKey instanceof DSAPublicKey)) {
                keyContents = new KeyContent[1];
                keyContents[0] = KeyContentFactory.getKeyContent(KeyContent.DSA_KEYCONTENT);
                keyContents[0].construct(publicKey);
            } else if (certificate != null) {
                keyContents = new KeyContent[1];
                keyContents[0] = KeyContentFactory.getKeyContent(KeyContent.X509CERTIFICATE_KEYCONTENT);
                keyContents[0].construct(certificate);
            }
        }

        // A new HashMap is made per content from the shared properties, and the content's own data
        // is then laid over it with putAll. For example, shared {a=1,b=2} and own {b=3} give
        // {a=1,b=3}, and no two contents share one map.
        if ((allKeyContentsProperties != null) && (keyContents != null)) { // setup properties for each keyContent

            for (int i = 0; i < keyContents.length; i++) {
                Map keyContentData = new HashMap(allKeyContentsProperties);

                if (keyContents[i].getContentData() != null) {
                    keyContentData.putAll(keyContents[i].getContentData());
                }

                keyContents[i].setContentData(keyContentData);
            }
        }
    }

    /**
     * Constructor.
     * @param tokenizedKeyInfo <code>Tokenizer</code> for <code>&lt;KeyInfo&gt;</code> tag
     * @param keyContentsMap
     * @exception SignatureException
     */
    public KeyInfo(Tokenizer tokenizedKeyInfo, Map keyContentsMap)
        throws SignatureException {
        // Must be set before parsing starts, since constructElement reads it for every child.
        this.keyContentsMap = keyContentsMap;

        try {
            TokenizerUtil.constructChildrenElements(this, // elements handler
                tokenizedKeyInfo // Tokenizer for this element
            );
        } catch (Exception e) {
            throw new SignatureException("Error creating KeyInfo. " +
                ((e.getMessage() != null) ? e.getMessage() : ""), e);
        }
    }

    /**
     * Implementation of TokenizerProcessor.constructElement<br>
     * Process current element:
     *  KeyValue, KeyName or other KeyContent elements
     * @param tokenizer <code>Tokenizer</code> containing current element
     * @exception SignatureException
     * @see TokenizerProcessor#constructElement(Tokenizer)
     */
    public boolean constructElement(Tokenizer tokenizer)
        throws SignatureException {
        try {
            String name = tokenizer.getLocalName();

            if (name.equals("KeyValue")) { // KeyValue

                // One KeyValue element may yield several contents; all are appended in order.
                KeyValueContent[] keyContentArr = KeyValue.getKeyValueContents(tokenizer,
                        keyContentsMap);
                addKeyContents(keyContentArr);
                return true;
            } else if (name.equals("KeyName")) { // KeyName
                // Steps from the start tag to the text, reads it, then steps past the end tag, so
                // the walker resumes after this element.
                tokenizer.next();
                keyName = tokenizer.readContent();
                tokenizer.next(); // current element closed

                return true;
            } else { // other KeyContent elements

                // Any other child is resolved by namespace plus local name, so KeyContentFactory
                // decides which element types are accepted.
                QName qname = new QName(tokenizer.getNamespace(),
                        tokenizer.getLocalName());

                KeyContent keyContent = KeyContentFactory.getKeyContent(qname);

                if (keyContentsMap != null) {
                    Map allKeyContentsProperties = null;

                    if (keyContentsMap.containsKey(KeyContent.ALL_KEYCONTENTS)) {
                        allKeyContentsProperties = (Map) keyContentsMap.get(KeyContent.ALL_KEYCONTENTS);
                    }

                    // Same merge as in initKeyContents: shared properties overlaid with this
                    // qname's entry. When only one of the two exists, that map is used directly
                    // without copying.
                    if (keyContentsMap.containsKey(qname)) {
                        if (allKeyContentsProperties == null) {
                            allKeyContentsProperties = (Map) keyContentsMap.get(qname);
                        } else {
                            allKeyContentsProperties = new HashMap(allKeyContentsProperties);
                            allKeyContentsProperties.putAll((Map) keyContentsMap.get(
                                    qname));
                        }
                    }

                    if (allKeyContentsProperties != null) {
                        keyContent.setContentData(allKeyContentsProperties);
                    }
                }

                // Properties are set before construct because construct may read them, as
                // LicenseLocation does for its default document.
                keyContent.construct(tokenizer);

                KeyContent[] keyContentArr = new KeyContent[1];
                keyContentArr[0] = keyContent;

                addKeyContents(keyContentArr);

                return true;
            }
        } catch (Exception e) {
            throw new SignatureException("Error creating KeyInfo. " +
                ((e.getMessage() != null) ? e.getMessage() : ""), e);
        }
    }

    /**
     * Returns <code>PublicKey</code> of first KeyContent.
     * @return <code>PublicKey</code> PublicKey of first KeyContent.
     * @exception SignatureException
     */
    public PublicKey getPublicKey() throws SignatureException {
        // Only the first content supplies the key; any later contents are not consulted.
        if ((keyContents == null) || (keyContents.length == 0)) {
            throw new SignatureException("PublicKey cannot be generated.");
        } else {
            return keyContents[0].getPublicKey();
        }
    }

    /**
     * Adds new <code>KeyContent</code> data.
     * @param keyContentArr Array of new <code>KeyContent</code>
     */
    private void addKeyContents(KeyContent[] keyContentArr) {
        // Appends while keeping document order; an empty array is ignored, so existing contents
        // are never replaced by nothing.
        if ((keyContentArr == null) || (keyContentArr.length == 0)) {
            return;
        }

        if ((keyContents != null) && (keyContents.length != 0)) {
            KeyContent[] tempArr = new KeyContent[keyContents.length +
                keyContentArr.length];
            System.arraycopy(keyContents, 0, tempArr, 0, keyContents.length);
            System.arraycopy(keyContentArr, 0, tempArr, keyContents.length,
                keyContentArr.length);

            keyContents = tempArr;
        } else {
            // When there are no contents yet, the passed array itself is stored rather than a
            // copy.
            keyContents = keyContentArr;
        }
    }

    /**
     * Returns KeyInfo in the form of canonical XML string.
     * @return String containing a canonical KeyInfo XML representation
     */
    public String toCanonicalXMLString() throws SignatureException {
        // Emits nothing unless there is a key name or at least one content; with neither, the
        // result is "".
        if (((keyContents != null) && (keyContents.length != 0)) ||
                (keyName != null)) {
            StringBuffer sb = new StringBuffer();
            String startTag = "";
            String endTag = "";

            // Prefix "ds" gives tags such as "<ds:KeyInfo>"; an empty prefix gives "<KeyInfo>".
            if (!signaturePrefix.equals("")) {
                startTag = "<" + signaturePrefix + ":";
                endTag = "</" + signaturePrefix + ":";
            } else {
                startTag = "<";
                endTag = "</";
            }

            // starting tag
            sb.append(startTag).append("KeyInfo>\n");

            // KeyName
            if (keyName != null) {
                sb.append(startTag).append("KeyName>").append(keyName)
                  .append(endTag).append("KeyName>\n");
            }

            // KeyContent
            if (keyContents != null) {
                for (int i = 0; i < keyContents.length; i++) {
                    // Each content writes its own element with the same prefix, one per line,
                    // after the KeyName element.
                    sb.append(keyContents[i].toCanonicalXMLString(signaturePrefix))
                      .append("\n");
                }
            }

            // closing tag
            sb.append(endTag).append("KeyInfo>");

            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Get certificates from KeyContent objects.
     * @return certArr Array of certificates.
     * @see CertificateContent#getCertificates
     */
    public Certificate[] getCertificates() {
        // Returns null, not an empty array, both when there are no contents and when none of them
        // yields a certificate.
        if ((keyContents == null) || (keyContents.length == 0)) {
            return null;
        }

        List certList = new ArrayList();

        Certificate[] certArr;

        for (int i = 0; i < keyContents.length; i++) {
            // Only CertificateContent entries contribute, and null entries inside their arrays are
            // dropped.
            if (keyContents[i] instanceof CertificateContent) {
                certArr = ((CertificateContent) keyContents[i]).getCertificates();

                if ((certArr != null) && (certArr.length != 0)) {
                    for (int j = 0; j < certArr.length; j++) {
                        if (certArr[j] != null) {
                            certList.add(certArr[j]);
                        }
                    }
                }
            }
        }

        if (certList.size() != 0) {
            certArr = (Certificate[]) certList.toArray(new Certificate[0]);

            return certArr;
        } else {
            return null;
        }
    }
}
