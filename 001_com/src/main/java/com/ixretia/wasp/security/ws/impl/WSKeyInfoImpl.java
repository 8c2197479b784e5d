/*
 * Builds and reads the key-information part of a WS-Security message around a wrapped KeyInfo.
 * When sending, doFinal follows the KeyInfoConf: it finds the configured security token in the
 * security context and adds a KeyName, an issuer-serial, a KeyIdentifier or a direct Reference to
 * the KeyInfo. When receiving, doFinal resolves a token from the KeyInfo children and records the
 * reference mode, the token's wsu Id and the SecurityTokenReference Id, which setupKeyInfoConf
 * later copies into a KeyInfoConf. The key getters use the resolved token when there is one, and
 * otherwise fall back to this KeyInfo or the context's default key info. So doFinal must run
 * before the getters or setupKeyInfoConf if their answers should reflect the token.
 */
package com.ixretia.wasp.security.ws.impl;

import com.garnetor.debug.Category;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.keys.content.KeyName;
import org.apache.xml.security.keys.content.X509Data;
import org.apache.xml.security.keys.content.x509.XMLX509IssuerSerial;
import org.apache.xml.security.keys.keyresolver.KeyResolverException;
import org.apache.xml.security.utils.Base64;
import org.apache.xml.security.utils.Constants;
import org.apache.xml.security.utils.ElementProxy;
import com.ixretia.wasp.security.ws.X509SecurityToken;
import com.ixretia.wasp.security.ws.iface.WSSecurity;

import java.security.Key;

import org.ixretia.wasp.security.ws.SecurityTokenSPI;
import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.conf.KeyInfoConf;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSKeyInfoImpl implements WSKeyInfo {

    private static Category cat = Category.getCategory(WSKeyInfoImpl.class.getName());

    /**
     * Null when the instance was built from a null KeyInfoConf; getKeyInfo then falls back to the
     * context's default key info, and doFinalReceive and setupKeyInfoConf do nothing.
     */
    private KeyInfo apacheKeyInfo;
    private WSSecurityObject parent;
    private KeyInfoConf keyInfoConf;
    private SecurityTokenSPI securityToken;

    /**
     * Set only by doFinalReceive; stays null if no recognised reference form is found.
     */
    private String mode = null; //mode of reference (reference, keyidentifier, keyname)
    private String referencedWsuId = null; //Id of referenced security token
    private String strWsuId = null;

    /**
     * A KeyInfo is always created on the message document, but it is stored only when a
     * configuration is given, so a null keyInfoConf leaves no wrapped KeyInfo.
     */
    public WSKeyInfoImpl(WSSecurityObject parent, KeyInfoConf keyInfoConf) throws WSSecurityException {
        this.parent = parent;
        this.keyInfoConf = keyInfoConf;

        //create internal key info
        KeyInfo apacheKeyInfo = new KeyInfo(parent.getSecurityContext().getMessageDocument());        

        // set internal key Info (if there is a key info conf, otherwise do not do anything)
        if (this.keyInfoConf != null ) {
            setWrappedKeyInfo(apacheKeyInfo);
        }
    }

    public WSKeyInfoImpl(WSSecurityObject parent, KeyInfo apacheKeyInfo) throws WSSecurityException {
        this.parent = parent;
        setWrappedKeyInfo(apacheKeyInfo);        
    }

    /**
     * Mode 0 of the parent object means an outgoing message is being generated; any other value is
     * treated as received-message processing.
     */
    public void doFinal() throws WSSecurityException {
        //check mode of wsu object
        if (parent.getMode() == 0) {
            //generation mode            
            doFinalGenerate();
        }
        else {
            //incoming msg mode
            doFinalReceive();
        }
    }

    private void doFinalGenerate() throws WSSecurityException {

        //finalize internal apache key info
        KeyInfo wrappedKeyInfo = getWrappedKeyInfo();
        if (wrappedKeyInfo != null) {
            String id = keyInfoConf.getWsuId();
            if (id != null) {
                wrappedKeyInfo.setId(id);
            }
        }


        //finish token reference
        if (keyInfoConf != null) {
            InternalWSSecurityContext context = getSecurityContext();

            //find security token
            if (keyInfoConf.getSecurityTokenId() == null) {
                throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity",
                    "SecurityTokenId in the KeyInfo is not set", cat);
            }

            Object o = context.resolveSecurityObjectById(keyInfoConf.getSecurityTokenId());
            if ((o == null) || (!(o instanceof SecurityTokenObject))) {
                throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity",
                    "Could not resolve security token id = " + keyInfoConf.getSecurityTokenId(), cat);
            }

            this.securityToken = ((SecurityTokenObject) o).getSecurityToken();


            //get ref. mode
            String referenceMode = null;
            // An external token uses the external reference mode if one is configured, and falls
            // back to the general mode when that is null.
            if (securityToken.isExternal()) {
                referenceMode = keyInfoConf.getExternalSecurityTokenMode();
            }

            if (referenceMode == null) {
                referenceMode = keyInfoConf.getSecurityTokenMode();
            }

            // This branch takes every non-null mode other than keyidentifier and reference. Only
            // keyname and x509issuerserial are accepted, and any other value throws.
            if (referenceMode != null &&
                    !"keyidentifier".equals(referenceMode) &&
                    !"reference".equals(referenceMode)) {
                //use KeyName
                if ("keyname".equals(referenceMode)) {
                    // The KeyName text is the configured security token id itself, not a value
                    // taken from the token.
                    wrappedKeyInfo.add(new KeyName(context.getMessageDocument(),
                            keyInfoConf.getSecurityTokenId()));
                }
                else {
                    if ("x509issuerserial".equals(referenceMode)) {
                        // An issuer-serial reference needs the X.509 certificate, so only an
                        // X509SecurityToken is allowed here.
                        if (securityToken instanceof X509SecurityToken) {

                            Element STR = createSTRElement(context);

                            X509SecurityToken x509token = (X509SecurityToken) securityToken;
                            X509Data x509data = new X509Data(context.getMessageDocument());
                            x509data.add(new XMLX509IssuerSerial(context.getMessageDocument(),
                                    x509token.getX509Certificate()));
                            STR.appendChild(x509data.getElement());

                            wrappedKeyInfo.addUnknownElement(STR);

                        } else {
                            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity",
                                "Only X.509 token may be referenced by X.509 Issuer and Serial Number",cat);
                        }
                    }
                    else {
                        //not supported?
                        throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity",
                                "Unsupported security token reference mode in keyinfo: " + referenceMode, cat);
                    }
                }
            }
            else if (referenceMode != null && !"reference".equals(referenceMode)) {
                //use KeyIdentifier
                byte[] tokenId = securityToken.getKeyIdentifier();
                if (tokenId == null) {
                    throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity",
                        "KeyIdentifier reference in KeyInfo/SecurityTokenReference used on token, that does not support KeyIdentifier",
                        cat);
                }

                String wssePrefix = ElementProxy.getDefaultPrefix(context.getWsseNamespace());
                String encodingType = null;
                String wsseNamespace = context.getWsseNamespace();
                // A wsse namespace outside RC_SECURITY_URI_LIST gets a prefixed QName such as
                // "wsse:Base64Binary"; a listed one gets its spec location URI followed by
                // "#Base64Binary".
                if (!WSSecurity.RC_SECURITY_URI_LIST.contains(wsseNamespace)) {
                    encodingType = wssePrefix + ":" + "Base64Binary";
                } else {
                    encodingType = WSSecurityHelper.fromNs2SpecLocation(wsseNamespace) + "#" + "Base64Binary";
                }

                Element STR = createSTRElement(context);
                Element keyId = context.getMessageDocument().
                        createElementNS(context.getWsseNamespace(),
                            WSSecurityImpl.getWssePrefix() + ":" + "KeyIdentifier");
                keyId.setAttributeNS(null, "ValueType", securityToken.getKeyIdentifierValueType());
                keyId.setAttributeNS(null, "EncodingType", encodingType);
                keyId.appendChild(context.getMessageDocument().createTextNode(Base64.encode(tokenId)));
                STR.appendChild(keyId);

                wrappedKeyInfo.addUnknownElement(STR);
                // The namespace declaration is added to the STR after it is placed in the KeyInfo,
                // so the wsse prefix used by its children can be resolved.
                WSSecurityHelper.addNamespacePrefix(context.getWsseNamespace(), wssePrefix, STR);
            }
            else {
                //use direct Reference to the token
                String wssePrefix = ElementProxy.getDefaultPrefix(context.getWsseNamespace());
                Element STR = createSTRElement(context);
                Element keyReference = context.getMessageDocument().
                        createElementNS(context.getWsseNamespace(),
                            WSSecurityImpl.getWssePrefix() + ":" + "Reference");
                keyReference.setAttributeNS(null, "URI", "#" + keyInfoConf.getSecurityTokenId());
                STR.appendChild(keyReference);

                wrappedKeyInfo.addUnknownElement(STR);
                WSSecurityHelper.addNamespacePrefix(context.getWsseNamespace(), wssePrefix, STR);
            }
        }
     }

    private Element createSTRElement(InternalWSSecurityContext context) {
        Element STR = context.getMessageDocument().
                            createElementNS(getSecurityContext().getWsseNamespace(),
                                WSSecurityImpl.getWssePrefix() + ":" + "SecurityTokenReference");

        // The wsu:Id attribute is added only when the configuration names one, and it uses the
        // default prefix registered for the wsu namespace.
        String strWsuId = keyInfoConf.getStrWsuId();
        if (strWsuId != null) {
            String wsuNamespace = getSecurityContext().getWsuNamespace();
            STR.setAttributeNS(wsuNamespace,
                    ElementProxy.getDefaultPrefix(wsuNamespace) +
                    ":" + "Id", strWsuId);
        }
        return STR;
    }

    private void doFinalReceive() throws WSSecurityException {
        KeyInfo wrappedKeyInfo = getWrappedKeyInfo();
        if (wrappedKeyInfo == null) return;
        
        // The loop stops at the first element child that WSKeyResolver turns into a token, so
        // later children are never tried once a token is found.
        for(Node child = wrappedKeyInfo.getElement().getFirstChild();
            child != null && securityToken == null;
            child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                securityToken = WSKeyResolver.resolverSecurityToken((Element) child, getSecurityContext());
                if (securityToken != null) {
                    referencedWsuId = securityToken.getWsuId();
                }
            }
        }
        Element keyInfoElement = wrappedKeyInfo.getElement();
        NodeList nodeList = null;
        //
        // Process wsse:SecurityTokenReference element if present
        //
        if ((nodeList = keyInfoElement.
                getElementsByTagNameNS(getSecurityContext().getWsseNamespace(),
                    "SecurityTokenReference")).getLength() > 0) {
            Element strElement = (Element) nodeList.item(0);

            strWsuId = strElement.
                    getAttributeNS(getSecurityContext().getWsuNamespace(), "Id");

            // Detect mode used for the token reference
            
            if (strElement.getElementsByTagNameNS(
                getSecurityContext().getWsseNamespace(),
                    "Reference"
                )
                    .getLength() > 0) {
   
                mode = "reference";
            }
            else if (strElement.
                    getElementsByTagNameNS(
                        getSecurityContext().getWsseNamespace(),
                            "KeyIdentifier"
                    )
                        .getLength() > 0) {

                mode = "keyidentifier";
            }
        }
        //
        // Process KeyName
        //
        else
        if ((nodeList = keyInfoElement.
                getElementsByTagNameNS(Constants.SignatureSpecNS, "KeyName"))
                .getLength() > 0) {
            
            mode = "keyname";
        }
    }

    /**
     * For encryption, the token's key is preferred; without a token, a public key from the KeyInfo
     * is tried first, then a secret key.
     */
    public Key getEncryptingKey() throws WSSecurityException {

        if (securityToken != null) {
            return securityToken.getEncryptingKey();
        }

        KeyInfo ki = getKeyInfo();
        if (ki == null) return null;
        try {
            Key key = ki.getPublicKey();
            if (key != null)
                return key;
            return ki.getSecretKey();
        } catch (KeyResolverException e) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", e, cat);
        }
    }

    /**
     * For decryption without a token, only a secret key from the KeyInfo is tried, never a public
     * key.
     */
    public Key getDecryptingKey() throws WSSecurityException {

        if (securityToken != null) {
            return securityToken.getDecryptingKey();
        }
        
        KeyInfo ki = getKeyInfo();
        if (ki == null) return null;
        try {
            return ki.getSecretKey();
        } catch (KeyResolverException e) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", e, cat);
        }
    }

    /**
     * As with decryption, the signing key falls back only to a secret key from the KeyInfo.
     */
    public Key getSigningKey() throws WSSecurityException {

        if (securityToken != null) {
            return securityToken.getSigningKey();
        }

        KeyInfo ki = getKeyInfo();
        if (ki == null) return null;
        try {
            return ki.getSecretKey();
        } catch (KeyResolverException e) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", e, cat);
        }
    }

    /**
     * Same order as the encrypting key: token first, then public key, then secret key.
     */
    public Key getAuthenticatingKey() throws WSSecurityException {

        if (securityToken != null) {
            return securityToken.getAuthenticatingKey();
        }

        KeyInfo ki = getKeyInfo();
        if (ki == null) return null;
        try {
            Key key = ki.getPublicKey();
            if (key != null)
                return key;
            return  ki.getSecretKey();
        } catch (KeyResolverException e) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", e, cat);
        }
    }

    /**
     * Returns null when this instance has no KeyInfo and the context has no default WSKeyInfo
     * either; the key getters then return null as well.
     */
    protected KeyInfo getKeyInfo() throws WSSecurityException {
        if (getWrappedKeyInfo() == null) {
            //no key info provided - try default key info
            WSKeyInfo defKI = getSecurityContext().getDefaultWSKeyInfo();
            if (defKI == null) return null;
            else return defKI.getWrappedKeyInfo();
        } else {
            return getWrappedKeyInfo();    
        }
    }

    private void setWrappedKeyInfo(KeyInfo apacheKeyInfo) throws WSSecurityException {
        this.apacheKeyInfo = apacheKeyInfo;
    }    

    public KeyInfo getWrappedKeyInfo() {
        return apacheKeyInfo;
    }

    private InternalWSSecurityContext getSecurityContext() {
        return parent.getSecurityContext();
    }

    /**
     * Returns false without touching the configuration when there is no wrapped KeyInfo. Mode and
     * token id are copied even when null, but an existing STR Id is kept unless one was read.
     */
    public boolean setupKeyInfoConf(KeyInfoConf keyInfoConf) {
        if (getWrappedKeyInfo() == null) return false;

        keyInfoConf.setSecurityTokenMode(mode);
        keyInfoConf.setSecurityTokenId(referencedWsuId);

        if (strWsuId != null) {
            keyInfoConf.setStrWsuId(strWsuId);
        }

        return true;
    }

    /**
     * Null until doFinal has resolved or located a token.
     */
    public SecurityTokenSPI getSecurityTokenSPI() {
        return securityToken;
    }
}
