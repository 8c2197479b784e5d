/*
 * Turns a WS-Security policy assertion into runtime configuration for a service endpoint. The
 * constructor records the direction. On the server side only, applyTo checks that the endpoint has
 * a usable keystore identity when encryption or signing needs one, builds a MessageConf template
 * through createInitialWssConfiguration, stores configuration objects in the endpoint's shared
 * context data map, and installs a WSSecurityAssertionHandler plus its DOM wrapper. The returned
 * result carries a WSSecurityEliminator that later removes that handler again, while the nested
 * Provider builds assertions from XML beans.
 */
package com.ixretia.wsm.assertions.impl.security.wss;

import com.garnetor.debug.Category;
import com.ixretia.schemas.ws.x2005.x04.policy.DirectionParam;
import com.ixretia.schemas.ws.x2005.x04.policy.GovernanceAssertionBase;
import com.ixretia.schemas.ws.x2005.x04.policy.WSSecurity;
import com.ixretia.schemas.ws.x2005.x04.policy.WSSecurityDocument;
import com.ixretia.wsm.assertions.Assertion;
import com.ixretia.wsm.assertions.AssertionApplyException;
import com.ixretia.wsm.assertions.InvalidConfigurationException;
import com.ixretia.wsm.assertions.impl.AssertionProviderSkelet;
import com.ixretia.wsm.assertions.impl.AssertionSkelet;
import com.ixretia.wsm.assertions.impl.security.AbstractSecurityAssertion;
import com.ixretia.wsm.assertions.impl.security.SecurityEliminator;

import java.security.Key;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.garnetor.security.Credentials;
import org.garnetor.security.jaas.NamePasswordCredential;
import org.garnetor.security.jaas.PrivateKeyCertsCredential;
import org.garnetor.security.pstore.BadPasswordException;
import org.garnetor.security.pstore.KeyStore;
import org.garnetor.security.pstore.KeyStoreException;
import org.garnetor.security.pstore.PStore;
import org.garnetor.wasp.WaspInternalException;
import org.ixretia.wasp.handler.WaspHandlerInfo;
import org.ixretia.wasp.security.ws.conf.EncryptedDataConf;
import org.ixretia.wasp.security.ws.conf.EncryptedKeyConf;
import org.ixretia.wasp.security.ws.conf.EncryptionReferenceConf;
import org.ixretia.wasp.security.ws.conf.ExternalSecurityTokensConf;
import org.ixretia.wasp.security.ws.conf.KeyInfoConf;
import org.ixretia.wasp.security.ws.conf.MessageConf;
import org.ixretia.wasp.security.ws.conf.ReferenceConf;
import org.ixretia.wasp.security.ws.conf.SecurityTokenConf;
import org.ixretia.wasp.security.ws.conf.SignatureConf;
import org.ixretia.wasp.security.ws.conf.TransformConf;
import org.ixretia.wasp.security.ws.conf.WSSEConf;
import org.ixretia.wasp.webservice.Handlers;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.ixretia.wasp.webservice.ServiceEndpointContext;

public class WsSecurityAssertion extends AbstractSecurityAssertion {
    /**
     * The assertion sort-of qname
     */
    public static final QName NAME = new QName(
            "http://schemas.ixretia.com/ws/2005/04/policy",
            "WS-Security");

    public static final int PRIORITY = 1;

    private static Category log = Category.getCategory("com.ixretia.wsm.assertions.impl.security.wss.WsSecurityAssertion");

    /**
     * These four wsu:Id values tie the generated configuration together: the signature key info
     * and reference point at SigningSecurityToken, the encrypted key names EncryptingSecurityToken
     * as its key identifier, and the encrypted key references "#EncryptedData-Body".
     */
    public static final String WSU_ID_X509_SIGNING_TOKEN = "SigningSecurityToken";
    public static final String WSU_ID_X509_ENCRYPTING_TOKEN = "EncryptingSecurityToken";
    public static final String WSU_ID_ENCRYPTED_KEY = "EncryptedKey";
    public static final String WSU_ID_ENCRYPTED_DATA_BODY = "EncryptedData-Body";

    protected static final Assertion.Eliminator ELIMINATOR = null;
    // direction was not specified
    private static DirectionParam.Enum DEFAULT_DIRECTION = DirectionParam.IN;

    // 1 = inbound, 2 = outbound, 3 = bidirectional
    private int direction = 1;

    /**
     * Created only when createInitialWssConfiguration encrypts the body, and applyTo then
     * publishes it in the context data; once set it stays on this instance for later calls.
     */
    private WsSecurityAssertionValidator validator = null;

    /**
     * Maps the bean's direction by its integer value; a missing direction, or any value other than
     * 1, 2 or 3, leaves the field at 1 (inbound).
     */
    public WsSecurityAssertion(WSSecurity wsSecurityXmlBean) {
        super(NAME, PRIORITY, wsSecurityXmlBean, "WS-Security");
        DirectionParam.Enum direction = wsSecurityXmlBean.getDirection();
        if (direction != null) {
            switch (direction.intValue()) {
                case 1:
                    this.direction = 1;
                    break;
                case 2:
                    this.direction = 2;
                    break;
                case 3:
                    this.direction = 3;
                    break;
            }
        }
    }

    /**
     * Ignores the client and always applies the server-side configuration to the endpoint.
     */
    public Assertion.ApplyResult applyToEmplacementUnspecified(ServiceEndpoint endpoint, ServiceClient client)
            throws AssertionApplyException {
        return applyTo(endpoint, true);
    }

    /**
     * This method is called by wasp to apply the assertion.
     *
     * @param processing ServiceEndpoint or ServiceClient instance
     * @param server     true if ServiceProcessing instanceof ServiceEndpoint, false otherwise
     */
    public Assertion.ApplyResult applyTo(Processing processing, boolean server) {
        // Client-side processing gets no configuration and a null result.
        if (!server) {
            return null;
        }
        final ServiceEndpoint endpoint = (ServiceEndpoint) processing;
        final ServiceEndpointContext context = endpoint.getContext();
        final Map contextData = context.getContextData();

        WSSecurity wsSecurityXmlBean = (WSSecurity) getAssertionAsXmlBean();

        // Holds the first configuration problem; when it is set, handler installation is skipped
        // and the result carries its message and the exception.
        InvalidConfigurationException error = null;
        // fail, if client identity without certificate
        if (requiresIdentityAssociation(wsSecurityXmlBean)) {
            // Credentials are read from the context under "security.credentials"; a missing array
            // counts as no identity.
            Credentials[] credentials = (Credentials[]) contextData.get("security.credentials");
            if (!checkIdentityConfiguration(credentials)) {
                error = new InvalidConfigurationException("Either encryption within the incoming message " +
                        "or signature \nwithin the outgoing message is required, but the endpoint" +
                        " has no identity associated.\nTo associate the identity, use ProvidersManager tool from bin" +
                        " directory of the governance \nserver installation, eg. (replace the assigned identity as well as login" +
                        " information with real values) : \nProvidersManager -b " + endpoint.getPath() + " " +
                        "-t http://localhost:6060 --iadd -p WS-Security --iname WASP --ipass changeit " +
                        "--username admin --password changeit");
            }
            // Whether or not the identity check passed, an external X509v3 security token
            // configuration is stored under "securityConfiguration" whenever identity is required;
            // the conf class is resolved once and cached in wsseConfClass.
            WSSEConf wsseConf = (WSSEConf) Configurator.newRuntimeConfigurable().narrow(wsseConfClass == null ? (wsseConfClass = classForName("org.ixretia.wasp.security.ws.conf.WSSEConf")) : wsseConfClass);
            ExternalSecurityTokensConf externalSecurityTokensConf =
                    wsseConf.newExternalSecurityTokens();
            wsseConf.setExternalSecurityTokens(externalSecurityTokensConf);
            SecurityTokenConf securityTokenConf = externalSecurityTokensConf.newSecurityToken();
            securityTokenConf.setType("X509v3");
            externalSecurityTokensConf.setSecurityTokens(new SecurityTokenConf[]{securityTokenConf});
            contextData.put("securityConfiguration", wsseConf);
        }
        if (error == null) {
            // Inbound-only or observe-only policies mark the output as unsecured instead of
            // building a message configuration, so no validator is published on that path.
            if ((direction == 1) || (wsSecurityXmlBean.getObserveOnly())) {
                contextData.put("UNSECURE_OUTPUT", Boolean.TRUE);
            } else {
                try {
                    MessageConf messageConf =
                            createInitialWssConfiguration(wsSecurityXmlBean);
                    contextData.put("securityMessageConfiguration", messageConf);
                    // Must follow createInitialWssConfiguration, because that call is what creates
                    // the validator when the body is encrypted.
                    if (validator != null) {
                        contextData.put("wssecurity_validator_instance_name", validator);
                    }
                } catch (InvalidConfigurationException e) {
                    error = e;
                }
            }
            if (error == null) {
                // Observe-only mode can still install a handler but registers no WS-Security
                // provider for the endpoint.
                if (!wsSecurityXmlBean.getObserveOnly()) {
                    super.registerProvider(endpoint, "WS-Security");
                }

                WSSecurityAssertionHandler handler = null;
                // The handler is skipped only for an outbound, observe-only policy; for example
                // direction 3 with observeOnly still gets one.
                if (!(direction == 2 && wsSecurityXmlBean.getObserveOnly())) {

                    handler = new WSSecurityAssertionHandler(wsSecurityXmlBean, endpoint.getContext().getContextData(), wsSecurityXmlBean.getObserveOnly());

                    // The handler is inserted together with the headers it reports, and the same
                    // handler is then wrapped for DOM-level request checks under
                    // "ws.security.dom.handler".
                    processing.getHandlers().insert(handler, handler.getHeaders());

                    endpoint.getContext().getContextData().put("ws.security.dom.handler", new WsSecurityAssertionDOMHandler(handler));
                }

                WSSecurityEliminator eliminator = new WSSecurityEliminator();
                return new AssertionSkelet.ApplyResultImpl(eliminator, null, null);
            }
        }

        WSSecurityEliminator eliminator = new WSSecurityEliminator();

        // Reached only with a non-null error, coming either from the identity check or from
        // createInitialWssConfiguration.
        return new AssertionSkelet.ApplyResultImpl(eliminator, error.getMessage(), error);
    }

    /**
     * Constructs MessageConf template based on the contents of assertion
     * for use by WS-Security implementation
     */
    protected MessageConf createInitialWssConfiguration(
            WSSecurity wsSecurityXmlBean) throws InvalidConfigurationException {

        // Precondition: signing the X509 token needs the token itself, because the signature
        // reference built below points at its wsu:Id.
        if (wsSecurityXmlBean.getSignX509Token() && !wsSecurityXmlBean.getX509Token()) {
            throw new InvalidConfigurationException("X509 token should be signed, but no such token is available");
        }

        Configurable configurable = Configurator.newRuntimeConfigurable();
        MessageConf messageConf = (MessageConf) configurable.narrow(
                messageConfClass == null
                ? (messageConfClass = classForName("org.ixretia.wasp.security.ws.conf.MessageConf"))
                : messageConfClass);
        SecurityTokenConf x509TokenConf = null;

        // One list is reused for three phases (security tokens, encrypted data, signature
        // references) and cleared between them so items from one phase never reach the next.
        ArrayList securityItems = new ArrayList();

        // Token order 100 is the highest of the items built here; the signature gets 80, the
        // encrypted key 60 and the encrypted data 50.
        if (wsSecurityXmlBean.getX509Token()) {
            // we will surely sign or encrypt with X509Token
            // predefined Id : WSU_ID_X509_SIGNING_TOKEN
            x509TokenConf = messageConf.newSecurityToken();
            x509TokenConf.setType("X509v3");
            x509TokenConf.setWsuId(WSU_ID_X509_SIGNING_TOKEN);
            x509TokenConf.setOrder(new Integer(100));
            securityItems.add(x509TokenConf);
        }
        // Set even when no X509 token is requested, which gives a zero-length token array.
        messageConf.setSecurityTokens(
                (SecurityTokenConf[]) securityItems.toArray(new SecurityTokenConf[0]));
        securityItems.clear();

        if (wsSecurityXmlBean.getEncryptBody()) {
            validator=new WsSecurityAssertionValidator();

            //encrypted key, it will be use to encrypt.
            EncryptedKeyConf encryptedKeyConf = messageConf.newEncryptedKey();
            encryptedKeyConf.setEncryptionMethodAlgorithm(
                    "http://www.w3.org/2001/04/xmlenc#rsa-1_5");

            //encrypted key KeyInfo
            KeyInfoConf keyInfoConf = encryptedKeyConf.newKeyInfo();
            keyInfoConf.setSecurityTokenMode("keyidentifier");
            keyInfoConf.setSecurityTokenId(WSU_ID_X509_ENCRYPTING_TOKEN);
            encryptedKeyConf.setKeyInfo(keyInfoConf);
            encryptedKeyConf.setWsuId(WSU_ID_ENCRYPTED_KEY);
            encryptedKeyConf.setOrder(new Integer(60));


            if (wsSecurityXmlBean.getEncryptBody()) {
                //encrypted data
                EncryptedDataConf encryptedDataConf = createEncryptedData(messageConf, WSU_ID_ENCRYPTED_DATA_BODY, 50);
                encryptedDataConf.setEncryptBody(Boolean.TRUE);
                securityItems.add(encryptedDataConf);
            }
            messageConf.setEncryptedKeys(new EncryptedKeyConf[]{encryptedKeyConf});
            messageConf.setEncryptedData(
                    (EncryptedDataConf[]) securityItems.toArray(new EncryptedDataConf[0]));

            // reference configuration for encrypted data
            // every encrypted key can reference more than one encrypted data
            ArrayList encryptionReferences = new ArrayList();
            for (int i = 0; i < securityItems.size(); i++) {
                EncryptedDataConf encryptedDataConf = (EncryptedDataConf) securityItems.get(i);
                EncryptionReferenceConf encryptionReferenceConf =
                        encryptedKeyConf.newReference();
                encryptionReferenceConf.setRefUri("#" + encryptedDataConf.getWsuId());
                encryptionReferences.add(encryptionReferenceConf);
            }

            encryptedKeyConf.setReferences(
                    (EncryptionReferenceConf[]) encryptionReferences.toArray(
                            new EncryptionReferenceConf[0]));
        }
        securityItems.clear();

        // A single RSA-SHA1 signature with wsu:Id "BodySignature" covers the body, the token or
        // both; its key info references the signing token by wsu:Id.
        if (wsSecurityXmlBean.getSignBody() || wsSecurityXmlBean.getSignX509Token()) {
            SignatureConf signatureConf = messageConf.newSignature();
            KeyInfoConf keyInfoConf = signatureConf.newKeyInfo();
            keyInfoConf.setSecurityTokenMode("reference");
            keyInfoConf.setSecurityTokenId(WSU_ID_X509_SIGNING_TOKEN);
            signatureConf.setKeyInfo(keyInfoConf);
            signatureConf.setOrder(new Integer(80));
            signatureConf.setWsuId("BodySignature");
            signatureConf.setSignatureMethod("http://www.w3.org/2000/09/xmldsig#rsa-sha1");
            if (wsSecurityXmlBean.getSignBody()) {
                signatureConf.setSignBody(Boolean.TRUE);
            }
            if (wsSecurityXmlBean.getSignX509Token()) {
                ReferenceConf referenceConf = signatureConf.newReference();
                setupReferenceTo(referenceConf, WSU_ID_X509_SIGNING_TOKEN);
                securityItems.add(referenceConf);
            }
            // References are set only when the token is signed; a body-only signature relies on
            // the signBody flag alone.
            if (securityItems.size() > 0) {
                signatureConf.setReferences(
                        (ReferenceConf[]) securityItems.toArray(new ReferenceConf[0]));
            }

            messageConf.setSignatures(new SignatureConf[]{signatureConf});
        }
        return messageConf;
    }

    /**
     * Builds triple-DES CBC encrypted data for the body that encrypts element content, with the
     * given wsu:Id and order.
     */
    protected static EncryptedDataConf createEncryptedData(MessageConf messageConf, String id, int order) {
        EncryptedDataConf encryptedDataConf = messageConf.newEncryptedData();
        encryptedDataConf.setEncryptionMethodAlgorithm(
                "http://www.w3.org/2001/04/xmlenc#tripledes-cbc");
        encryptedDataConf.setEncryptBody(new Boolean(true));
        encryptedDataConf.setWsuId(id);
        encryptedDataConf.setOrder(new Integer(order));
        encryptedDataConf.setEncryptElementContent(Boolean.TRUE);
        return encryptedDataConf;
    }


    /**
     * Points the reference at "#" plus the id, for example "#SigningSecurityToken", with one
     * exclusive canonicalization transform.
     */
    protected static void setupReferenceTo(ReferenceConf referenceConf, String id) {
        referenceConf.setRefUri("#" + id);
        TransformConf transformConf = referenceConf.newTransform();
        transformConf.setAlgorithm("http://www.w3.org/2001/10/xml-exc-c14n#");
        referenceConf.setTransforms(new TransformConf[]{transformConf});
    }

    /**
     * Resolves a keystore alias to its X509 certificate chain and, when a password is given, its
     * private key. A null username, a chain with no X509 certificate, or a key that is not a
     * PrivateKey throws InvalidConfigurationException, and keystore or password errors are logged
     * and wrapped in the same exception. With a null password no key lookup is done and a null key
     * goes into the credential.
     */
    protected static PrivateKeyCertsCredential createPrivateKeyCertsCredentials(
            String username, String password) throws InvalidConfigurationException {
        try {
            if (username == null) {
                String msg = "Asked to create PrivateKeyCertCredentail for null username";
                log.debug(msg);
                throw new InvalidConfigurationException(msg);
            }
            KeyStore keyStore = PStore.getInstance(null).getKeyStore();
            Certificate[] certs = keyStore.getCertificateChain(username);
            // Certificates that are not X509 are dropped from the chain.
            Vector x509Certs = new Vector();
            for (int j = 0; j < certs.length; j++) {
                if (certs[j] instanceof X509Certificate) {
                    x509Certs.add(certs[j]);
                }
            }

            if (x509Certs.size() == 0) {
                String msg = "User (alias) \"" + username + "\" has not certificate in KeyStore";
                log.debug(msg);
                throw new InvalidConfigurationException(msg);
            }

            Key privateKey = null;
            if (password != null) {
                privateKey = keyStore.getKey(username, password);
                if (!(privateKey instanceof PrivateKey)) {
                    String msg = "User (alias) \"" + username + "\"'s key is not PrivateKey";
                    log.debug(msg);
                    throw new InvalidConfigurationException(msg);
                }
            }
            return new PrivateKeyCertsCredential(
                    (PrivateKey) privateKey,
                    (X509Certificate[]) x509Certs.toArray(new X509Certificate[0]));
        } catch (BadPasswordException e) {
            log.error("", e);
            throw new InvalidConfigurationException(e);
        } catch (KeyStoreException e) {
            log.error("", e);
            throw new InvalidConfigurationException(e);
        }
    }

    /**
     * Identity is needed to decrypt inbound data or to sign outbound data. Examples: direction 1
     * with encryptBody gives true; direction 2 with only encryptBody gives false; direction 3 with
     * signBody gives true.
     */
    private boolean requiresIdentityAssociation(WSSecurity wsSecurityXmlBean) {
        return (((direction != 2)
                && (wsSecurityXmlBean.getEncryptBody() || wsSecurityXmlBean.getEncryptUsernameToken()))
                || ((direction != 1)
                && (wsSecurityXmlBean.getSignBody() || wsSecurityXmlBean.getSignX509Token())));
    }

    /**
     * Succeeds on the first NamePasswordCredential from a "WS-Security" credential whose name and
     * password resolve through createPrivateKeyCertsCredentials; resolution failures are swallowed
     * and the search goes on. A null array or no match gives false.
     */
    private boolean checkIdentityConfiguration(Credentials[] credentials) {
        if (credentials == null) {
            return false;
        }
        PrivateKeyCertsCredential privateKeyCertsCredential = null;
        for (int i = 0; i < credentials.length; i++) {
            Credentials credential = credentials[i];
            if (credential != null && credential.getProviderName().equals("WS-Security")) {
                Subject subject = credential.getSubject();
                // The set is requested by the NamePasswordCredential class, and the loop casts
                // each entry to that type.
                Set credSet = subject.getPrivateCredentials(namePasswordCredentialClass == null ? (namePasswordCredentialClass = classForName("org.garnetor.security.jaas.NamePasswordCredential")) : namePasswordCredentialClass);
                if (credSet == null) {
                    continue;
                }
                Iterator iterator = credSet.iterator();
                while (iterator.hasNext()) {
                    NamePasswordCredential namePasswordCredential = (NamePasswordCredential) iterator.next();
                    try {
                        privateKeyCertsCredential = createPrivateKeyCertsCredentials(namePasswordCredential.getName(), namePasswordCredential.getPassword());
                    } catch (InvalidConfigurationException e) {
                        privateKeyCertsCredential = null;
                    }
                    if (privateKeyCertsCredential != null) {
                        return true;
                    }
                }
            }
        }
        // Any successful resolution has already returned true, so the variable is null here and
        // the result is false.
        return (privateKeyCertsCredential != null);
    }


    /**
     * Compares two assertion instances. Returns true if they are equivalent.
     */
    public boolean isEquivalent(Assertion assertion) {
        if (assertion == null) {
            return false;
        }

        if (!(assertion instanceof WsSecurityAssertion)) {
            return false;
        }

        WsSecurityAssertion wsSecurityAssertion = (WsSecurityAssertion) assertion;

        // it is possible to compare class instances directly, since they are both compiled via same schema
        WSSecurity thatConfig = (WSSecurity) wsSecurityAssertion.getAssertionAsXmlBean();
        WSSecurity thisConfig = (WSSecurity) getAssertionAsXmlBean();

        // A missing direction counts as DEFAULT_DIRECTION on either side, so an explicit IN
        // matches an absent one; the enum constants are compared by identity.
        DirectionParam.Enum thatDirection = (thatConfig.getDirection() == null) ? DEFAULT_DIRECTION : thatConfig.getDirection();
        DirectionParam.Enum thisDirection = (thisConfig.getDirection() == null) ? DEFAULT_DIRECTION : thisConfig.getDirection();
        if (thatDirection != thisDirection) {
            return false;
        }

        // Beyond direction, equivalence requires all nine boolean flags to match.
        return (
                thatConfig.getEncryptBody() == thisConfig.getEncryptBody()
                        && thatConfig.getEncryptUsernameToken() == thisConfig.getEncryptUsernameToken()
                        && thatConfig.getObserveOnly() == thisConfig.getObserveOnly()
                        && thatConfig.getSignAddressing() == thisConfig.getSignAddressing()
                        && thatConfig.getSignBody() == thisConfig.getSignBody()
                        && thatConfig.getSignUsernameToken() == thisConfig.getSignUsernameToken()
                        && thatConfig.getSignX509Token() == thisConfig.getSignX509Token()
                        && thatConfig.getUsernameToken() == thisConfig.getUsernameToken()
                        && thatConfig.getX509Token() == thisConfig.getX509Token()
        );
    }

    class WSSecurityEliminator extends SecurityEliminator {
        public WSSecurityEliminator() {
            super("WS-Security");
        }

        /**
         * Remove wasp specific configuration for this assertion.
         *
         * @param endpoint service endpoint
         * @param client   service client
         * @return true if this assertion is removed
         * @throws WaspInternalException
         */
        public boolean removeAssertion(ServiceEndpoint endpoint, ServiceClient client)
                throws WaspInternalException {
            // Runs the shared security cleanup first, then removes this assertion's handler from
            // the endpoint.
            super.removeAssertion(endpoint, client);
            ServiceEndpoint se = endpoint;

            Handlers handlers = se.getHandlers();
            int handlersSize = handlers.size();
            WaspHandlerInfo info = null;
            // The loop keeps the last handler whose class is WSSecurityAssertionHandler, so each
            // call removes at most one such handler; true is returned even when none is found.
            for (int i = 0; i < handlersSize; i++) {
                WaspHandlerInfo handlerInfo = handlers.get(i);
                if (handlerInfo != null) {
                    if ((wsSecurityAssertionHandlerClass == null ? (wsSecurityAssertionHandlerClass = classForName("com.ixretia.wsm.assertions.impl.security.wss.WSSecurityAssertionHandler")) : wsSecurityAssertionHandlerClass).equals(handlerInfo.getHandlerClass())) {
                        info = handlerInfo;
                    }
                }
            }
            if (info != null) {
                handlers.remove(info);
            }

            return true;
        }

    }

    public static class Provider extends AssertionProviderSkelet {
        public Provider() {
            super(WSSecurity.type, wsSecurityAssertionClass == null ? (wsSecurityAssertionClass = classForName("com.ixretia.wsm.assertions.impl.security.wss.WsSecurityAssertion")) : wsSecurityAssertionClass, NAME);
        }

        /**
         * Re-parses the generic bean's DOM node as a WSSecurityDocument to obtain a typed
         * WSSecurity bean.
         */
        public GovernanceAssertionBase createAssertion(XmlObject saxonXmlBean) throws XmlException {
            WSSecurityDocument wsSecurityDocument = WSSecurityDocument.Factory.parse(saxonXmlBean.newDomNode());
            return wsSecurityDocument.getWSSecurity();
        }

        public Assertion createAssertion(GovernanceAssertionBase xmlBean) {
            return new WsSecurityAssertion((WSSecurity) xmlBean);
        }
    }
    /**
     * Lazily filled caches for classForName: each use site loads its class on first need and
     * reuses it afterwards.
     */
    static Class wsSecurityAssertionClass;
    static Class wsseConfClass;
    static Class messageConfClass;
    static Class namePasswordCredentialClass;
    static Class wsSecurityAssertionHandlerClass;

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so callers
     * need no checked handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
