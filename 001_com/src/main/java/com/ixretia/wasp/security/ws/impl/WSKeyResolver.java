/*
 * Maps a WS-Security or XML Signature key reference element onto one of the security tokens held
 * by a context, and picks a key of a requested class out of a single token. resolverSecurityToken
 * reads the token array from the context once, then chooses one matching strategy by the element's
 * name and namespace: decoded KeyIdentifier bytes, a same-document "#id" Reference, an X509 issuer
 * and serial pair, or a KeyName compared with token wsu ids. A reference that matches no token
 * yields null, with a warning through the shared category on the KeyIdentifier and issuer-serial
 * paths. A malformed identifier raises an exception built by WSSecurityHelper.
 */
package com.ixretia.wasp.security.ws.impl;

import com.garnetor.debug.Category;
import org.apache.xml.security.exceptions.Base64DecodingException;
import org.apache.xml.security.utils.Base64;
import org.apache.xml.security.utils.ElementProxy;
import org.apache.xml.security.utils.RFC2253Parser;
import org.apache.xml.security.utils.XMLUtils;
import com.ixretia.wasp.security.ws.X509SecurityToken;
import com.ixretia.wasp.security.ws.iface.WSSecurity;

import java.security.Key;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.ixretia.wasp.security.ws.SecurityTokenSPI;
import org.w3c.dom.Element;

/**
 * Key resolver for key references in WS-Security.
 *
 */
public class WSKeyResolver {

    private static final Category cat = Category.getCategory(WSKeyResolver.class.getName());

    /**
     * Search first data in specified token with specified type
     * @param token token for lookup
     * @param type required Key type
     * @return return first or null
     */
    protected Key getKeyOfType(SecurityTokenSPI token, Class type) {
        // A null token or type returns null before any key is read.
        if (token == null || type == null) return null;
        // Keys are tried in a fixed order: decrypting, encrypting, signing, authenticating. The
        // first non-null key that is an instance of type wins, so if both the decrypting and
        // signing keys match, the decrypting key is returned.
        Key key = token.getDecryptingKey();
        if (key != null && type.isAssignableFrom(key.getClass()))
            return key;
        key = token.getEncryptingKey();
        if (key != null && type.isAssignableFrom(key.getClass()))
            return key;
        key = token.getSigningKey();
        if (key != null && type.isAssignableFrom(key.getClass()))
            return key;
        key = token.getAuthenticatingKey();
        if (key != null && type.isAssignableFrom(key.getClass()))
            return key;
        return null;
    }

    /**
     * Resolves the security token referenced by the given element
     * @param element reference element XML representation
     * @param securityContext WS-Security key storage
     * @return resolved security token or null
     */
    public static SecurityTokenSPI resolverSecurityToken(Element element, InternalWSSecurityContext securityContext) {
        SecurityTokenSPI[] securityTokens = securityContext.getSecurityTokens();

        // we have <wsse:SecurityTokenReference > type of reference
        if ("SecurityTokenReference".equals(element.getLocalName()) && WSSecurity.KNOWN_SECURITY_URI_LIST.contains(element.getNamespaceURI())) {
            Element keyIdentifier = (Element) WSSecurityHelper.getSingleElementNS(WSSecurity.KNOWN_SECURITY_URI, "KeyIdentifier", element);
            Element keyReference = (Element) WSSecurityHelper.getSingleElementNS(WSSecurity.KNOWN_SECURITY_URI, "Reference", element);
            Element x509data = (Element) WSSecurityHelper.getSingleElementNS("http://www.w3.org/2000/09/xmldsig#", "X509Data", element);

            //
            // KEY IDENTIFIER
            //
            if (null != keyIdentifier) {
                String wssePrefix = ElementProxy.getDefaultPrefix(securityContext.getWsseNamespace());
                String encodingType = null;
                String wsseNamespace = securityContext.getWsseNamespace();
                // The expected EncodingType depends on the context namespace. Outside the RC list
                // it is the prefix-qualified form "prefix:Base64Binary"; inside it, it is the spec
                // location followed by "#Base64Binary".
                if(!WSSecurity.RC_SECURITY_URI_LIST.contains(wsseNamespace))
                    encodingType = wssePrefix + ":" + "Base64Binary";
                else
                    encodingType = WSSecurityHelper.fromNs2SpecLocation(wsseNamespace) + "#" + "Base64Binary";

                String encoding = keyIdentifier.getAttributeNS(null, "EncodingType");
                // A missing or empty EncodingType is accepted, and only a differing non-empty
                // value is rejected.
                if ((null != encoding) && !encoding.equals("") && !encoding.equals(encodingType)) {
                    throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "KeyIdentifier supports Base64Encoding only", cat);
                }

                byte[] keyId = null;
                try {
                    keyId = Base64.decode(keyIdentifier);
                    if (keyId == null)
                        throw WSSecurityHelper.reportWsSecurityException("wsse:SecurityTokenUnavailable", "cannot get keyIdentifier value for keyInfo", cat);
                } catch (Base64DecodingException e) {
                    throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", e, cat);
                }

                // Arrays.equals compares the arrays byte by byte, and the first token in array
                // order that matches is returned. A token whose identifier is null never matches,
                // because keyId is non-null by this point.
                for (int i = 0; i < securityTokens.length; i++) {
                    byte[] soki = securityTokens[i].getKeyIdentifier();
                    if (Arrays.equals(soki, keyId)) return securityTokens[i];
                }

                // The warning lists each byte as two hex digits. For keyId {10, -1}, 10 gives "a",
                // which is padded to "0a", and -1 masked with 0xFF gives "ff", so the text is "0a
                // ff ".
                StringBuffer msg = new StringBuffer("KeyIdentifier security token reference was not resolved. KeyIdentifier reference value = ");
                for (int i = 0; i < keyId.length; i++) {
                    String p = Integer.toHexString(keyId[i] & 0x0FF);
                    if (p.length() == 1) msg.append("0");
                    msg.append(p).append(" ");
                }
                // After the warning, control falls through to the final return null.
                cat.warn(msg);
            }

            //
            // KEY REFERENCE
            //
            else if (null != keyReference) {
                String uri = keyReference.getAttributeNS(null, "URI");
                // Only same-document fragment references are resolved. A URI such as "#Token-1" is
                // matched on the id "Token-1", while an external URI or an absent attribute
                // returns null at once.
                if (null == uri || !uri.startsWith("#")) {
                    return null;
                }

                String id = uri.substring(1);
                for (int i = 0; i < securityTokens.length; i++) {
                    if (id.equals(securityTokens[i].getWsuId())) return securityTokens[i];
                }

            }

            //
            // X509 KEY INFO
            //
            else if (null != x509data) {
                // X509Data that carries no X509IssuerSerial child, for example only a certificate,
                // is not resolved.
                Element x509issuerSerial = (Element) WSSecurityHelper.getSingleElementNS("http://www.w3.org/2000/09/xmldsig#", "X509IssuerSerial", x509data);
                if (x509issuerSerial == null)
                    return null;

                Element issuerName = (Element) WSSecurityHelper.getSingleElementNS("http://www.w3.org/2000/09/xmldsig#", "X509IssuerName", x509issuerSerial);
                Element serialNumber = (Element) WSSecurityHelper.getSingleElementNS("http://www.w3.org/2000/09/xmldsig#", "X509SerialNumber", x509issuerSerial);
                if (issuerName == null || serialNumber == null)
                    return null;

                // Both issuer names pass through RFC2253 normalization, so differences in spacing
                // or escaping do not prevent a match. The serial text must equal the certificate's
                // decimal serial exactly, so "0123" does not match 123.
                String name = RFC2253Parser.normalize(WSSecurityHelper.getTextNodeValue(issuerName));
                String serial = WSSecurityHelper.getTextNodeValue(serialNumber);
                for (int i = 0; i < securityTokens.length; i++) {
                    if (securityTokens[i] instanceof X509SecurityToken) {
                        X509SecurityToken x509token = (X509SecurityToken) securityTokens[i];
                        X509Certificate x509certificate = x509token.getX509Certificate();
                        // Tokens that hold no certificate are skipped.
                        if (x509certificate != null) {
                            if (name.equals(RFC2253Parser.normalize(x509certificate.getIssuerDN().getName()))
                                    && serial.equals(x509certificate.getSerialNumber().toString())) {
                                return securityTokens[i];
                            }
                        }
                    }
                }

                cat.warn("X509IssuerSerial security token reference was not resolved. Issuer Name = " + name + ", Serial Number = " + serial);
            }
        } else if ("KeyName".equals(element.getLocalName()) && "http://www.w3.org/2000/09/xmldsig#".equals(element.getNamespaceURI())) {
            // A KeyName is matched against token wsu ids, not against certificate subject names.
            String name = XMLUtils.getFullTextChildrenFromElement(element);
            if (null == name) return null;

            for (int i = 0; i < securityTokens.length; i++) {
                if (name.equals(securityTokens[i].getWsuId())) return securityTokens[i];
            }
        }
        // This return is reached by any unresolved reference, and by an element that is neither a
        // recognised SecurityTokenReference nor a ds:KeyName.
        return null; //we cannot find a matching token
    }
}
