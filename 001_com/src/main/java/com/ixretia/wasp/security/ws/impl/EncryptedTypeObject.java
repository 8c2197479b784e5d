/*
 * Holds the parsed EncryptedType for its subclasses and derives three things from it: the
 * engine-level encryption method, the wsu id and the kind of encrypted item. A subclass must call
 * setEncryptedTypeHolder once before using getEncryptionMethod, getWsuId or getType. An
 * EncryptedKeyObject may also be linked as the key that encrypts this item. Failures are reported
 * as wsse:InvalidSecurity through WSSecurityHelper under this class's logger category.
 */
package com.ixretia.wasp.security.ws.impl;

import com.garnetor.debug.Category;
import com.ixretia.wasp.security.secext.algorithms.encryption.EncryptionMethod;
import com.ixretia.wasp.security.secext.algorithms.encryption.params.EncryptionMethodParams;
import com.ixretia.wasp.security.secext.algorithms.encryption.params.OAEPParams;
import com.ixretia.wasp.security.secext.encryption.EncryptedType;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.Base64;

import org.ixretia.wasp.security.ws.SecurityContext;
import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.conf.OrderedElementConf;
import org.w3c.dom.Element;

/**
 * Abstract class encapsulating encrypted message parts. It contains
 * implementation common for EncryptedKey & EncryptedData processing and acts as a holder
 * of EncryptedType instance.
 */
abstract public class EncryptedTypeObject extends WSSecurityObject {
    /**
     * The logger category takes this class's name. The Class object is looked up once through
     * classForName and cached in encryptedTypeObjectClass.
     */
    private static final Category cat = Category.getCategory((EncryptedTypeObject.encryptedTypeObjectClass == null
        ? EncryptedTypeObject.encryptedTypeObjectClass = classForName("com.ixretia.wasp.security.ws.impl.EncryptedTypeObject")
        : EncryptedTypeObject.encryptedTypeObjectClass)
        .getName());
    /**
     * Set at most once through setEncryptedTypeHolder. getEncryptionMethod, getWsuId and getType
     * all read this value.
     */
    private EncryptedType encryptedTypeHolder;
    /**
     * Stays null unless setEncryptingKey is called, so callers of getEncryptingKey must allow for
     * null.
     */
    private EncryptedKeyObject encryptingKey;


    protected EncryptedTypeObject(SecurityContext securityContext, Element element) throws WSSecurityException {
        super (securityContext, element);
    }

    protected EncryptedTypeObject(SecurityContext securityContext, OrderedElementConf conf) throws WSSecurityException {
        super (securityContext, conf);
    }

    /**
     * The value is set only once: a second call throws, even when it passes the same instance. A
     * null argument while the field is unset leaves it unset, so a later call can still set it.
     */
    protected void setEncryptedTypeHolder(EncryptedType encryptedTypeHolder) throws WSSecurityException {
        if (this.encryptedTypeHolder != null) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "encryptedType holder is already set", cat);
        }
        this.encryptedTypeHolder = encryptedTypeHolder;
    }

    /**
     * Throws instead of returning null, so a caller cannot go on without a holder.
     */
    protected EncryptedType getEncryptedTypeHolder() throws WSSecurityException {
        if (this.encryptedTypeHolder == null) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "encryptedType holder is not set", cat);
        }
        return this.encryptedTypeHolder;
    }

    /**
     * Only the RSA-OAEP MGF1P algorithm gets parameters, built from the OAEP digest algorithm and
     * the optional OAEP params. Every other algorithm gets null parameters. The result is bound to
     * the message document, and any XMLSecurityException is reported as wsse:InvalidSecurity.
     */
    protected com.ixretia.wasp.security.secext.algorithms.encryption.EncryptionMethod getEncryptionMethod() throws WSSecurityException {
        try {
            com.ixretia.wasp.security.secext.encryption.EncryptionMethod em = encryptedTypeHolder.getEncryptionMethod();
            EncryptionMethodParams emp = null;

            if ("http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p".equals(em.getAlgorithm())) {
                byte [] params = em.getOAEPparams();
                // The OAEP params are stored base64-encoded and are decoded here. A missing value
                // stays null and is passed to OAEPParams as null.
                if (params != null) params = Base64.decode(params);

            	emp = new OAEPParams(em.getOAEPDigestAlgorithm(),params);
            }

            return new com.ixretia.wasp.security.secext.algorithms.encryption.EncryptionMethod(
                getSecurityContext().getMessageDocument(),
                em.getAlgorithm(),
                emp
            );
        } catch (XMLSecurityException e) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", e, cat);
        }

    }

    /**
     * Setting the same instance again is allowed, but a different instance throws once a key is
     * set. The check compares references, not equals.
     */
    protected void setEncryptingKey(EncryptedKeyObject encryptingKey) throws WSSecurityException {
        if (this.encryptingKey != null && this.encryptingKey != encryptingKey) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "encryptingKey is already set", cat);
        }
        this.encryptingKey = encryptingKey;
    }

    protected EncryptedKeyObject getEncryptingKey() throws WSSecurityException {
        return this.encryptingKey;
    }

    public String getWsuId() {
        return encryptedTypeHolder.getId();
    }

    /**
     * These three constants are the only values getType returns.
     */
    final public static int TYPE_ENCRYPTEDKEY = 1;
    final public static int TYPE_ENCRYPTEDDATACONTENT = 2;
    final public static int TYPE_ENCRYPTEDDATAELEMENT = 4;

    /**
     * The kind is chosen by the suffix of the Type attribute. For example, a Type ending in
     * "#Content" gives 2. A null or unrecognised Type falls back to TYPE_ENCRYPTEDKEY.
     */
    protected int getType() throws WSSecurityException {
        String type = encryptedTypeHolder.getType();

        if (type != null) {
            if (type.endsWith("#EncryptedKey")) {
                return TYPE_ENCRYPTEDKEY;
            } else if (type.endsWith("#Content")) {
                return TYPE_ENCRYPTEDDATACONTENT;
            } else if (type.endsWith("#Element")) {
                return TYPE_ENCRYPTEDDATAELEMENT;
            }
        }
        return TYPE_ENCRYPTEDKEY;
    }
    
    static Class encryptedTypeObjectClass;
    
    /**
     * A ClassNotFoundException becomes a NoClassDefFoundError, so a failed lookup surfaces as an
     * Error during static initialisation.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
