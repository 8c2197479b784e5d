package org.ixretia.wasp.security.ws;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.ixretia.wasp.security.ws.conf.KeyInfoConf;
import org.ixretia.wasp.security.ws.conf.MessageConf;
import org.ixretia.wasp.security.ws.conf.ReferenceConf;
import org.ixretia.wasp.security.ws.conf.SignatureConf;

public class Signature extends SecurityElement {

    private static final ReferenceConf[] NULL_REFERENCE_CONF_ARRAY = new ReferenceConf[0];

    private List references = null;
    private boolean signBody = false;
    private String signatureMethod = null;
    /**
     * The default is exclusive canonicalization; it can be changed through
     * setCanonicalizationMethod.
     */
    private String canonicalizationMethod = "http://www.w3.org/2001/10/xml-exc-c14n#";
    private String securityTokenReferenceId = null;

    /**
     * Creates a signature without references. <p/>
     *
     * @param token the token which will be used for singing the signature
     */
    public Signature(SecurityToken token) {
        super(token);
        // The signature method is fixed from the token's hint at construction; this class offers
        // no setter.
        signatureMethod = token.getSignatureMethodHint();

        // generate and set (forced) unique Id if not set
        token.getIdForced();
    }


    /**
     * Create signature with given reference. Just shortcut for simple (and most comming) case.
     *
     * @param token     the token which will be used for singing the signature
     * @param reference first reference/
     */
    public Signature(SecurityToken token, UriReference reference) {
        super(token);
        signatureMethod = token.getSignatureMethodHint();

        // generate and set (forced) unique Id if not set
        token.getIdForced();

        addReference(reference);
    }

    /**
     * Adds a reference to be signed under this signature.
     *
     * @param reference self-explaining
     */
    public void addReference(UriReference reference) {
        // Created lazily. While it is null, getSignatureConf never calls setReferences.
        if (references == null) {
            references = new ArrayList();
        }
        references.add(reference);
    }


    /**
     * Causes this signature to sign body.
     */
    public void setSignBody() {
        signBody = true;
    }


    /**
     * Sets the C14N used in this signature
     *
     * @param canonicalizationMethod the URI of C14N usually "http://www.w3.org/2001/10/xml-exc-c14n#" or
     *                               "http://www.w3.org/TR/2001/REC-xml-c14n-20010315".
     */
    public void setCanonicalizationMethod(String canonicalizationMethod) {
        this.canonicalizationMethod = canonicalizationMethod;
    }


    /**
     * Forces this signature to reference this security token by specific &lt;wsse:SecurityToken&gt; reference. No mater if
     * this security token own some ID (is in scope of some BinarySecurityToken). <p/>
     * <p/>
     * May be required when multiple signatures use the same token.
     */
    public void setSecurityTokenReferenceId(String strId) {
        // Null unless set; it is passed unchanged to KeyInfo as the SecurityTokenReference wsu:Id.
        securityTokenReferenceId = strId;
    }

    /**
     * Returns a new signature configuration built from this signature. <p/>
     *
     * @param messageConf message configuration
     * @return signature configuration for the given message configuration
     */
    SignatureConf getSignatureConf(MessageConf messageConf) {

        // Builds a fresh configuration on each call, so later changes to this object affect only
        // later calls.
        SignatureConf sc = messageConf.newSignature();
        if (getId() != null) {
            sc.setWsuId(getId());
        }

        sc.setCanonicalizationMethod(canonicalizationMethod);
        sc.setSignatureMethod(signatureMethod);

        // Written explicitly as TRUE or FALSE, never left unset.
        sc.setSignBody(signBody ? Boolean.TRUE : Boolean.FALSE);

        if (references != null) {
            List refs = new ArrayList();
            // References keep the order in which they were added.
            for (Iterator it = references.iterator(); it.hasNext();) {
                Reference reference = (Reference) it.next();
                // Each ReferenceConf is created from sc, so it belongs to this signature's
                // configuration.
                ReferenceConf rc = reference.getReferenceConf(sc);
                refs.add(rc);
            }
            ReferenceConf[] refConfArray = (ReferenceConf[]) refs.toArray(NULL_REFERENCE_CONF_ARRAY);
            sc.setReferences(refConfArray);
        }

        KeyInfoConf ic = sc.newKeyInfo();
        SecurityToken st = getToken();
        // The token decides how it is referenced. For example, X509Token gives "reference" here
        // and "keyidentifier" for EncryptedData.
        ic.setSecurityTokenMode(st.getTokenReferenceModeHint(this));
        ic.setExternalSecurityTokenMode(st.getExternalTokenReferenceModeHint(this));
        ic.setSecurityTokenId(st.getId());
        ic.setStrWsuId(securityTokenReferenceId);

        sc.setKeyInfo(ic);

        return sc;
    }

}
