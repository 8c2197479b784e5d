/*
 * Enforces a WS-Security policy assertion as a JAX-RPC handler on both sides of a call. On
 * requests, the SOAP part is run through a set of XPath expressions chosen in the constructor from
 * the policy flags. checkRequestMessage then compares the wsu:Id or Id values of tokens, the body
 * and addressing headers against the URIs that signatures and encrypted keys reference. Any
 * failing check goes through failCheck, which logs, fires a monitoring event and throws. On
 * responses with addressing signing enabled, every addressing header gets a wsu:Id and is added as
 * a reference to the first signature of the call's message configuration.
 */
package com.ixretia.wsm.assertions.impl.security.wss;

import com.garnetor.debug.Category;
import com.garnetor.util.UUID;
import com.ixretia.saaj.soap.NameImpl;
import com.ixretia.schemas.ws.x2005.x04.policy.DirectionParam;
import com.ixretia.schemas.ws.x2005.x04.policy.WSSecurity;
import com.ixretia.wsm.assertions.xpath.XPathEvaluationContext;
import com.ixretia.wsm.assertions.xpath.XPathEvaluator;
import com.ixretia.wsm.assertions.xpath.XPathException;
import com.ixretia.wsm.assertions.xpath.XPathExpression;
import com.ixretia.wsm.assertions.xpath.XPathExpressionSet;
import com.ixretia.wsm.assertions.xpath.XPathToolsFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;

import org.garnetor.config.Configurator;
import org.garnetor.security.util.RuntimeWrappedException;
import org.garnetor.transport.Connection;
import org.garnetor.transport.server.ServerConnection;
import org.ixretia.monitoring.EventManager;
import org.ixretia.wasp.addressing.Constants;
import org.ixretia.wasp.rpc.handler.soap.WaspSOAPMessageContext;
import org.ixretia.wasp.security.ws.conf.KeyInfoConf;
import org.ixretia.wasp.security.ws.conf.MessageConf;
import org.ixretia.wasp.security.ws.conf.ReferenceConf;
import org.ixretia.wasp.security.ws.conf.SignatureConf;
import org.ixretia.wasp.soap.WaspSOAPMessage;
import org.ixretia.wasp.webservice.CallContext;
import org.ixretia.wasp.webservice.Current;
import org.w3c.dom.Attr;

/**
 * The handler for ws security assertion
 *
 */
public class WSSecurityAssertionHandler implements Handler {
    /**
     * Logger shared by all instances; failCheck and both exception paths write errors here.
     */
    private static Category log = Category.getCategory("com.ixretia.wsm.assertions.impl.security.wss.WSSecurityAssertionHandler");

    /**
     * Policy assertion whose sign, encrypt and token flags decide both which expressions are
     * evaluated and which checks run.
     */
    private WSSecurity wsSecurity;
    /**
     * Endpoint-wide data, read only in processResponseMessage as the fallback source of the
     * message configuration when the call context has none.
     */
    private Map endpointContext;
    /**
     * Defaults to IN and is replaced by the policy's direction when that is non-null. IN means
     * only requests are checked, OUT means only responses are processed, and any other value
     * enables both paths.
     */
    public DirectionParam.Enum direction = DirectionParam.IN;

    /**
     * Shared across all handler instances; the evaluator built from it is used both to build the
     * static expressions and to evaluate every request.
     */
    private static XPathToolsFactory XPATH_TOOLS_FACTORY = XPathToolsFactory.getInstance();
    private static XPathEvaluator XPATH_EVALUATOR = XPATH_TOOLS_FACTORY.newXPathEvaluator();
    /**
     * Prefix-to-namespace map supplied when each expression is built; every prefix used in an
     * expression string below must have an entry here.
     */
    private static Map PREFIXES = new HashMap();

    /**
     * Each WS-Addressing version gets its own prefix (wsa0, wsa1, wsa2), so the headers of each
     * version can be selected and checked separately.
     */
    public static final String NAMESPACE_WSA_2003_3 = "http://schemas.xmlsoap.org/ws/2003/03/addressing";
    public static final String NAMESPACE_WSA_2003_3_PREFIX = "wsa0";
    public static final String NAMESPACE_WSA_2004_3 = "http://schemas.xmlsoap.org/ws/2004/03/addressing";
    public static final String NAMESPACE_WSA_2004_3_PREFIX = "wsa1";
    public static final String NAMESPACE_WSA_2004_8 = "http://schemas.xmlsoap.org/ws/2004/08/addressing";
    public static final String NAMESPACE_WSA_2004_8_PREFIX = "wsa2";
    public static final String SOAP_PREFIX = "soap";
    /**
     * Qualified names that are concatenated into XPath strings; the wsse prefix resolves through
     * PREFIXES.
     */
    private static final String SECURITY_HEADER = "wsse:Security";
    private static final String BINARY_SECURITY_TOKEN = "wsse:BinarySecurityToken";
    private static final String USERNAME_TOKEN = "wsse:UsernameToken";

    /**
     * Built once in the static block and used as keys into the map that evaluation returns, so
     * checkRequestMessage must look results up with the very same instances it added to the
     * expression set.
     */
    public static XPathExpression WSA0_EXPRESSION = null,
            WSA1_EXPRESSION = null,
            WSA2_EXPRESSION = null,
            USERNAME_TOKEN_EXPRESSION = null,
            X509_TOKEN_EXPRESSION = null,
            WSU_ID_BODY_EXPRESSION = null,
            WSU_ID_USERNAME_TOKEN_EXPRESSION = null,
            WSU_ID_WSA0_EXPRESSION = null,
            WSU_ID_WSA1_EXPRESSION = null,
            WSU_ID_WSA2_EXPRESSION = null,
            ENCRYPTED_KEY_REFERENCES_EXPRESSION = null,
            SIGNATURE_REFERENCES_EXPRESSION = null,
            WSU_ID_X509_TOKEN_EXPRESSION = null;
    /**
     * These select plain Id attributes on xenc:EncryptedData elements rather than wsu:Id, because
     * encrypted content is referenced by that attribute.
     */
    private static XPathExpression WSU_ID_BODY_ENCRYPTION_EXPRESSION = null,
            ID_USERNAME_TOKEN_ENCRYPTION_EXPRESSION = null;

    /**
     * Stays null when the direction is OUT; handleRequest evaluates it only when the direction
     * isn't OUT, so the two conditions line up.
     */
    public XPathExpressionSet requestXPathExpressionSet = null;

    /**
     * Namespace URIs that processResponseMessage uses to recognise addressing headers, compared
     * against each header element's URI.
     */
    private static final List WSA_NAMESPACES = Arrays.asList(Constants.SUPPORTED_WSA);

    /**
     * When false, handleRequest passes requests through without any check; responses are processed
     * regardless.
     */
    private boolean observe = false;

    /**
     * Loaded lazily on first use in processResponseMessage and cached in this field afterwards.
     */
    static Class messageConfClass;


    static {
        // Both WSS namespaces: wsse for the Security header and tokens, wsu for the Id attributes
        // that signature references point to.
        PREFIXES.put("wsse", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");
        PREFIXES.put("wsu", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");
        PREFIXES.put(NAMESPACE_WSA_2003_3_PREFIX, NAMESPACE_WSA_2003_3);
        PREFIXES.put(NAMESPACE_WSA_2004_3_PREFIX, NAMESPACE_WSA_2004_3);
        PREFIXES.put(NAMESPACE_WSA_2004_8_PREFIX, NAMESPACE_WSA_2004_8);
        PREFIXES.put(SOAP_PREFIX, "http://schemas.xmlsoap.org/soap/envelope/");
        PREFIXES.put("xenc", "http://www.w3.org/2001/04/xmlenc#");
        PREFIXES.put("ds", "http://www.w3.org/2000/09/xmldsig#");
        try {
            // Selects every header child in one addressing namespace, whatever its local name.
            WSA0_EXPRESSION = XPATH_EVALUATOR.newExpression("/soap:Envelope/soap:Header/wsa0:*", PREFIXES);
            WSA1_EXPRESSION= XPATH_EVALUATOR.newExpression("/soap:Envelope/soap:Header/wsa1:*", PREFIXES);
            WSA2_EXPRESSION = XPATH_EVALUATOR.newExpression("/soap:Envelope/soap:Header/wsa2:*", PREFIXES);
            // Composes "/soap:Envelope/soap:Header/wsse:Security/wsse:UsernameToken"; the Id
            // expressions below are derived from its selection string.
            String expression = "/soap:Envelope/soap:Header/" + SECURITY_HEADER + "/" + USERNAME_TOKEN;
            USERNAME_TOKEN_EXPRESSION = XPATH_EVALUATOR.newExpression(expression, PREFIXES);
            // Matches only binary tokens whose ValueType is the X509v3 profile URI, so binary
            // tokens of other types don't count as X509 tokens.
            expression = "/soap:Envelope/soap:Header/" + SECURITY_HEADER + "/" + BINARY_SECURITY_TOKEN
                    + "[attribute::ValueType='http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3']";
            X509_TOKEN_EXPRESSION = XPATH_EVALUATOR.newExpression(expression, PREFIXES);
            String wsuAttId = "wsu:Id";
            // The body's wsu:Id is needed because signature references are compared as local "#id"
            // URIs.
            expression = "/soap:Envelope/soap:Body/@" + wsuAttId;
            WSU_ID_BODY_EXPRESSION = XPATH_EVALUATOR.newExpression(expression, PREFIXES);

            // For an encrypted body, the Id sits on the xenc:EncryptedData element that replaces
            // the body content.
            expression = "/soap:Envelope/soap:Body/xenc:EncryptedData/@Id";
            WSU_ID_BODY_ENCRYPTION_EXPRESSION = XPATH_EVALUATOR.newExpression(expression, PREFIXES);

            // Built from the base selection string, so it yields ".../wsse:UsernameToken/@wsu:Id"
            // and follows any change to the token path.
            expression = USERNAME_TOKEN_EXPRESSION.getSelectionString() + "/@" + wsuAttId;
            WSU_ID_USERNAME_TOKEN_EXPRESSION = XPATH_EVALUATOR.newExpression(expression, PREFIXES);
            // Id of EncryptedData nested inside a username token, compared later against the
            // encrypted key's data references.
            expression = USERNAME_TOKEN_EXPRESSION.getSelectionString() + "/" + "xenc" + ":" + "EncryptedData" + "/@" + "Id";
            ID_USERNAME_TOKEN_ENCRYPTION_EXPRESSION = XPATH_EVALUATOR.newExpression(expression, PREFIXES);
            expression = X509_TOKEN_EXPRESSION.getSelectionString() + "/@" + wsuAttId;
            WSU_ID_X509_TOKEN_EXPRESSION = XPATH_EVALUATOR.newExpression(expression, PREFIXES);
            // One Id expression per addressing version; each pairs with its header expression, so
            // checkRequestMessage can compare header and Id counts for the same version.
            expression = WSA0_EXPRESSION.getSelectionString() + "/@" + wsuAttId;
            WSU_ID_WSA0_EXPRESSION = XPATH_EVALUATOR.newExpression(expression, PREFIXES);
            expression = WSA1_EXPRESSION.getSelectionString() + "/@" + wsuAttId;
            WSU_ID_WSA1_EXPRESSION = XPATH_EVALUATOR.newExpression(expression, PREFIXES);
            expression = WSA2_EXPRESSION.getSelectionString() + "/@" + wsuAttId;
            WSU_ID_WSA2_EXPRESSION = XPATH_EVALUATOR.newExpression(expression, PREFIXES);
            // URIs in the encrypted key's reference list, naming the encrypted parts; matched
            // against the EncryptedData Ids.
            expression = "/soap:Envelope/soap:Header/" + SECURITY_HEADER + "/xenc:EncryptedKey/xenc:ReferenceList/xenc:DataReference/@URI";
            ENCRYPTED_KEY_REFERENCES_EXPRESSION = XPATH_EVALUATOR.newExpression(expression, PREFIXES);
            // URIs of every signature reference; each signing check requires the relevant Ids to
            // appear here with a leading '#'.
            expression = "/soap:Envelope/soap:Header/" + SECURITY_HEADER + "/ds:Signature/ds:SignedInfo/ds:Reference/@URI";
            SIGNATURE_REFERENCES_EXPRESSION = XPATH_EVALUATOR.newExpression(expression, PREFIXES);
        } catch (XPathException e) {
        }
    }

    /**
     * Creates new WSSecurityAssertionHandler
     *
     * @param wsSecurity
     * @param observe    whether request messages are checked
     * @param endpointContext
     */
    public WSSecurityAssertionHandler(final WSSecurity wsSecurity, final Map endpointContext, boolean observe) {
        // The fields are assigned before createRequestExpressionSet runs, because that method
        // reads wsSecurity.
        this.wsSecurity = wsSecurity;
        this.endpointContext = endpointContext;
        this.observe = observe;
        // A null policy direction keeps the IN default set on the field.
        final DirectionParam.Enum direction = wsSecurity.getDirection();
        if (direction != null) {
            this.direction = direction;
        }
        // The request expression set is built only when requests may be checked; an OUT-only
        // handler never evaluates it.
        if (DirectionParam.OUT != this.direction) {
            requestXPathExpressionSet = createRequestExpressionSet();
        }
     }

    public boolean handleRequest(final MessageContext messageContext) throws SOAPFaultException {
        // The cast assumes the runtime supplies its own SOAP message context implementation.
        if(observe && this.direction != DirectionParam.OUT) {
            final WaspSOAPMessageContext ctx = (WaspSOAPMessageContext)messageContext;
            final SOAPMessage message = ctx.getMessage();
            try {
                // Check failures raised by failCheck are not SOAPExceptions, so they pass through
                // this catch unchanged and abort the request.
                checkRequestMessage(message.getSOAPPart().getContent());
            } catch (SOAPException e) {
                final String msg = "Exception when processing request message";
                log.error(msg, e);
                throw new RuntimeWrappedException("Exception when processing request message", e);
            }
        }
        // Returning true lets the chain continue; requests are rejected only by the exceptions
        // thrown above.
        return true;
    }

    public boolean handleResponse(final MessageContext messageContext) {
        // Responses are touched only when the direction is not IN.
        if (this.direction != DirectionParam.IN) {
            processResponseMessage(messageContext);
        }
        return true;
    }

    /**
     * Faults pass through the chain without checks.
     */
    public boolean handleFault(MessageContext messageContext) {
        return true;
    }

    public void init(HandlerInfo handlerInfo) {

    }

    public void destroy() {
    }

    /**
     * Declares the wsse Security header as the one this handler processes.
     */
    public QName[] getHeaders() {
        return new QName[] {new QName("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Security")};
    }

    /**
     * Each enabled policy flag adds the expressions its check reads. The signature-reference
     * expression is added by every signing flag, so it is evaluated whenever any signing check
     * will run. Both encryption flags add the encrypted-key reference expression.
     */
    private XPathExpressionSet createRequestExpressionSet() {
        XPathExpressionSet xPathExpressionSet = XPATH_EVALUATOR.newExpressionSet();
        if (wsSecurity.getSignAddressing()) {
            xPathExpressionSet.addExpression(WSU_ID_WSA0_EXPRESSION);
            xPathExpressionSet.addExpression(WSU_ID_WSA1_EXPRESSION);
            xPathExpressionSet.addExpression(WSU_ID_WSA2_EXPRESSION);
            xPathExpressionSet.addExpression(WSA0_EXPRESSION);
            xPathExpressionSet.addExpression(WSA1_EXPRESSION);
            xPathExpressionSet.addExpression(WSA2_EXPRESSION);
            xPathExpressionSet.addExpression(SIGNATURE_REFERENCES_EXPRESSION);
        }
        if (wsSecurity.getSignBody()) {
            xPathExpressionSet.addExpression(WSU_ID_BODY_EXPRESSION);
            xPathExpressionSet.addExpression(SIGNATURE_REFERENCES_EXPRESSION);
        }
        if (wsSecurity.getSignUsernameToken()) {
            xPathExpressionSet.addExpression(WSU_ID_USERNAME_TOKEN_EXPRESSION);
            xPathExpressionSet.addExpression(USERNAME_TOKEN_EXPRESSION);
            xPathExpressionSet.addExpression(SIGNATURE_REFERENCES_EXPRESSION);
        }
        if (wsSecurity.getSignX509Token()) {
            xPathExpressionSet.addExpression(WSU_ID_X509_TOKEN_EXPRESSION);
            xPathExpressionSet.addExpression(X509_TOKEN_EXPRESSION);
            xPathExpressionSet.addExpression(SIGNATURE_REFERENCES_EXPRESSION);
        }
        if (wsSecurity.getEncryptBody() || wsSecurity.getEncryptUsernameToken()) {
            xPathExpressionSet.addExpression(WSU_ID_BODY_ENCRYPTION_EXPRESSION);
            xPathExpressionSet.addExpression(ENCRYPTED_KEY_REFERENCES_EXPRESSION);
        }
        // The username token expression is added again here because the encryption check for the
        // token runs only when a token is present.
        if (wsSecurity.getEncryptUsernameToken()) {
            xPathExpressionSet.addExpression(ID_USERNAME_TOKEN_ENCRYPTION_EXPRESSION);
            xPathExpressionSet.addExpression(USERNAME_TOKEN_EXPRESSION);
        }
        // Presence-only flags need just the token selection, not Ids or references.
        if(wsSecurity.getUsernameToken()) {
            xPathExpressionSet.addExpression(USERNAME_TOKEN_EXPRESSION);
        }
        if(wsSecurity.getX509Token()) {
            xPathExpressionSet.addExpression(X509_TOKEN_EXPRESSION);
        }
        return xPathExpressionSet;
    }

    /**
     * Check request message
     *
     * @param messageSource
     */
    void checkRequestMessage(Source messageSource) {
        // A fresh context is created per message, since its source is the current request.
        final XPathEvaluationContext xPathEvaluationContext = XPATH_TOOLS_FACTORY.newEvaluationContext();
        final Map result;
        try {
            xPathEvaluationContext.setSource(messageSource);
            // The result maps each expression to a List of matches; the matches are read later as
            // DOMSource objects wrapping Attr nodes.
            result = XPATH_EVALUATOR.evaluate(requestXPathExpressionSet, xPathEvaluationContext);
        } catch (XPathException e) {
            // Evaluation errors are wrapped unchecked and bypass failCheck, so they fire no
            // monitoring event.
            throw new RuntimeWrappedException(e);
        }
        // Presence checks come first; each later check fails on the first problem, because
        // failCheck always throws.
        if(wsSecurity.getUsernameToken()) {
            if(isEmptyResult(USERNAME_TOKEN_EXPRESSION, result)) {
                failCheck("No username token found in the request message");
            }
        }
        if(wsSecurity.getX509Token()) {
            if(isEmptyResult(X509_TOKEN_EXPRESSION, result)) {
                failCheck("No X509 token found in the request message");
            }
        }
        // Signing is checked only when a token exists, so signX509Token alone doesn't require a
        // token; that is left to the X509 presence flag.
        if (wsSecurity.getSignX509Token() && !isEmptyResult(X509_TOKEN_EXPRESSION, result)) {
            if(isEmptyResult(WSU_ID_X509_TOKEN_EXPRESSION, result)) {
                failCheck("X509 token found, but no signature reference to the token exists");
            }
            // matches fails if any token Id lacks a reference. For example, Ids {"x1","x2"} with
            // the reference "#x1" leaves "x2" unmatched, and the check fails.
            List x509TokenWsuIds = (List)result.get(WSU_ID_X509_TOKEN_EXPRESSION);
            List signatureWsuIdReferences = (List)result.get(SIGNATURE_REFERENCES_EXPRESSION);
            if (!matches(x509TokenWsuIds, signatureWsuIdReferences)) {
                failCheck("At least one X509 token is not signed");
            }
        }
        // The same pattern as for X509: runs only when a username token is present, and every
        // token's wsu:Id must be referenced by a signature.
        if (wsSecurity.getSignUsernameToken() && !isEmptyResult(USERNAME_TOKEN_EXPRESSION, result)) {
            if(isEmptyResult(WSU_ID_USERNAME_TOKEN_EXPRESSION, result)) {
                failCheck("Username token found, but no signature reference to the token exists.\n" +
                        "The token has no wsu:Id attribute.");
            }
            List usernameTokenWsuIds = (List)result.get(WSU_ID_USERNAME_TOKEN_EXPRESSION);
            List signatureWsuIdReferences = (List)result.get(SIGNATURE_REFERENCES_EXPRESSION);
            if (!matches(usernameTokenWsuIds, signatureWsuIdReferences)) {
                failCheck("At least one Username token is not signed");
            }
        }
        // Unlike token signing, body signing is enforced whether or not anything else is present;
        // a body without wsu:Id fails at once.
        if (wsSecurity.getSignBody()) {
            if (isEmptyResult(WSU_ID_BODY_EXPRESSION, result)) {
                failCheck("No wsu:Id of the SOAP body found, it's possible to check body signature only over local reference.\n" +
                        "Unable to check signature of SOAP Body, it doesn't exist.");
            }
            List signatureWsuIdReferences = (List)result.get(SIGNATURE_REFERENCES_EXPRESSION);
            List bodyWsuId = (List)result.get(WSU_ID_BODY_EXPRESSION);
            if (!matches(bodyWsuId, signatureWsuIdReferences)) {
                failCheck("No signature reference to the SOAP body found.");
            }
        }
        // The versions are tried in order wsa0, wsa1, wsa2, and only the first one with headers is
        // checked. Headers of later versions in the same message are not examined.
        if (wsSecurity.getSignAddressing()) {
            List addressingHeaders = (List)result.get(WSA0_EXPRESSION);
            List addressingWsuIds = (List)result.get(WSU_ID_WSA0_EXPRESSION);
            if (addressingHeaders == null || addressingHeaders.isEmpty()) {
                addressingHeaders = (List)result.get(WSA1_EXPRESSION);
                addressingWsuIds = (List)result.get(WSU_ID_WSA1_EXPRESSION);
                if (addressingHeaders == null || addressingHeaders.isEmpty()) {
                    addressingHeaders = (List)result.get(WSA2_EXPRESSION);
                    addressingWsuIds = (List)result.get(WSU_ID_WSA2_EXPRESSION);
                }
            }
            // A message with no addressing headers passes this check.
            if(addressingHeaders != null && !addressingHeaders.isEmpty()) {
                if(addressingWsuIds == null || addressingWsuIds.isEmpty()) {
                    failCheck("Addressing headers found, but none of the has wsu:Id attribute. Unable to check signature reference.");
                }
                // Each header carries at most one wsu:Id, so 3 headers with 2 Ids means one header
                // is unidentified. This comparison relies on failCheck throwing when the Id list
                // is null.
                if (addressingHeaders.size() != addressingWsuIds.size()) {
                    failCheck("At least one addressing header has no wsu:Id attribute. Unable to check signature reference.");
                }
                if (!matches(addressingWsuIds, (List)result.get(SIGNATURE_REFERENCES_EXPRESSION))) {
                    failCheck("At least one addressing header isn't signed.");
                }
            }
        }
        // Body encryption is mandatory when enabled; the EncryptedData Id must be one of the
        // encrypted key's data references.
        if(wsSecurity.getEncryptBody()) {
            if(isEmptyResult(WSU_ID_BODY_ENCRYPTION_EXPRESSION, result)) {
                failCheck("No wsu:Id of the SOAP body found, it's possible to check body encryption only over local reference.\n" +
                        "Unable to check encryption of SOAP Body, it doesn't exist.");
            }
            List encryptionWsuIdReferences = (List)result.get(ENCRYPTED_KEY_REFERENCES_EXPRESSION);
            List bodyWsuId = (List)result.get(WSU_ID_BODY_ENCRYPTION_EXPRESSION);
            if (!matches(bodyWsuId, encryptionWsuIdReferences)) {
                failCheck("No encryption reference to the SOAP body found.");
            }
        }
        // The token encryption check runs only when a username token exists, and it looks for
        // EncryptedData inside that token.
        if (wsSecurity.getEncryptUsernameToken() && !isEmptyResult(USERNAME_TOKEN_EXPRESSION, result)) {
            if(isEmptyResult(ID_USERNAME_TOKEN_ENCRYPTION_EXPRESSION, result)) {
                failCheck("Username token found, but no encryption reference to the token exists.\n" +
                        "The token has no Id attribute.");
            }
            List usernameTokenWsuIds = (List)result.get(ID_USERNAME_TOKEN_ENCRYPTION_EXPRESSION);
            List encryptionWsuIdReferences = (List)result.get(ENCRYPTED_KEY_REFERENCES_EXPRESSION);
            if (!matches(usernameTokenWsuIds, encryptionWsuIdReferences)) {
                failCheck("At least one Username token is not encrypted.");
            }
        }
    }

    /**
     * True only if every Id in the first list is referenced by a local URI in the second. A null
     * list gives false even when there is nothing to reference; an empty Id list with non-null
     * references gives true. For example, Ids {"Body-1"} with references ["#Body-1","#Ts"] leaves
     * the set empty, so the result is true. Both lists must hold DOMSource-wrapped Attr nodes.
     */
    private boolean matches(List referencedElementsIds, List references) {
        if (referencedElementsIds == null || references == null) {
            return false;
        }
        final Set ids = new HashSet();
        for (int i = 0; i < referencedElementsIds.size(); i++) {
            final Attr attr = (Attr)((DOMSource)referencedElementsIds.get(i)).getNode();
            ids.add(attr.getValue());
        }
        // URIs without a leading '#' are ignored, so only local references can satisfy an Id.
        for (int i = 0; i < references.size(); i++) {
            final Attr attr = (Attr)((DOMSource)references.get(i)).getNode();
            final String referenceUri = attr.getValue();
            // strip the leading '#' of the local reference
            if (referenceUri.startsWith("#")) {
                ids.remove(referenceUri.substring(1));
            }
        }
        return ids.isEmpty();
    }

    /**
     * Never returns normally; callers rely on the throw to stop further checks.
     */
    private void failCheck(final String reason) {
        log.error(reason);
        // The client address comes from the current call's transport connection. A connection that
        // is absent or not a server connection leaves "unknown", because instanceof is false for
        // null.
        final Connection connection = (Connection) Current.getCallContext().getContextData().get(
                "wasp.transport.connection");
        String clientAddress = "unknown";
        if (connection instanceof ServerConnection) {
            clientAddress = ((ServerConnection) connection).getClientAddress();
        }
        // The event is fired before throwing, so monitoring sees every rejected request along with
        // its reason.
        EventManager.fireEvent(new WsSecurityAssertionFailedEvent(clientAddress, reason));
        throw new RuntimeWrappedException(reason);
    }

    /**
     * A null map, a missing key or an empty list all count as empty, so callers don't need
     * separate null checks.
     */
    private boolean isEmptyResult(XPathExpression expression, Map result) {
        if (result == null) {
            return true;
        }
        final List list = (List)result.get(expression);
        if (list == null) {
            return true;
        }
        return list.isEmpty();
    }

    /**
     * Acts only when addressing signing is enabled. It changes the outgoing message itself by
     * adding Ids, and changes the call's signing configuration by adding references.
     */
    private void processResponseMessage(MessageContext messageContext) {
        if (wsSecurity.getSignAddressing()) {
            final SOAPMessageContext soapMessageContext = (SOAPMessageContext)messageContext;
            final WaspSOAPMessage message = (WaspSOAPMessage)soapMessageContext.getMessage();
            final SOAPPart soapPart = message.getSOAPPart();
            try {
                final SOAPEnvelope soapEnvelope = soapPart.getEnvelope();
                final SOAPHeader soapHeader = soapEnvelope.getHeader();
                if (soapHeader != null) {
                    // Only direct header children are inspected, and each one is cast to
                    // SOAPHeaderElement.
                    final Iterator iterator = soapHeader.getChildElements();
                    final ArrayList signatureReferences = new ArrayList();
                    while (iterator.hasNext()) {
                        final SOAPHeaderElement soapHeaderElement = (SOAPHeaderElement)iterator.next();
                        final Name name = soapHeaderElement.getElementName();
                        // A header counts as addressing when its namespace URI is in the supported
                        // WSA list.
                        if (WSA_NAMESPACES.contains(name.getURI())) {
                            // Builds the wsu:Id attribute name, used both to read an existing Id
                            // and to add a new one.
                            final NameImpl attrName = new NameImpl();
                            attrName.localName = "Id";
                            attrName.uri = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
                            String refValue = soapHeaderElement.getAttributeValue(attrName);
                            // A header without wsu:Id gets a generated value "Id-" plus a UUID, so
                            // the signature can reference it; an existing Id is reused unchanged.
                            if (refValue == null) {
                                refValue = "Id-" + UUID.uuidgen();
                                soapHeaderElement.addAttribute(attrName, refValue);
                            }
                            signatureReferences.add(refValue);
                        }
                    }
                    // With no addressing headers in the response, the message configuration is
                    // left untouched.
                    if (signatureReferences.size() > 0) {
                        // The message configuration is looked up first in the call context, then
                        // in the endpoint context. The endpoint's is shared by all calls, so a copy
                        // of it, or a newly created one, is stored only in the call context, so it
                        // lasts for this call alone.
                        final CallContext ctx = Current.getCallContext();
                        MessageConf messageConf = (MessageConf)ctx.getContextData().get(
                                "securityMessageConfiguration");
                        if (messageConf == null) {
                            final Map endpointContextData = this.endpointContext;
                            messageConf = (MessageConf)endpointContextData.get(
                                    "securityMessageConfiguration");
                            // The endpoint configuration is run through the Configurator defaults
                            // into a new runtime configurable and narrowed to MessageConf; the
                            // class is resolved on first use and then cached.
                            messageConf = (MessageConf)Configurator.setDefaultsOnConfigurable(
                                    Configurator.newRuntimeConfigurable(), Configurator.getConfigurable(messageConf)).narrow(
                                        messageConfClass == null
                                        ? (messageConfClass = classForName("org.ixretia.wasp.security.ws.conf.MessageConf"))
                                        : messageConfClass);
                            ctx.getContextData().put("securityMessageConfiguration", messageConf);
                        }
                        SignatureConf[] signatureConfs = messageConf.getSignatures();
                        SignatureConf signatureConf = null;
                        // Only the first configured signature receives the addressing references;
                        // any further signatures stay unchanged.
                        if (signatureConfs != null && signatureConfs.length > 0) {
                            signatureConf = signatureConfs[0];
                        } else {
                            // Without a signature, a new one is created that references the
                            // "SigningSecurityToken" token in reference mode with order 80, and it
                            // becomes the configuration's only signature.
                            signatureConf = messageConf.newSignature();
                            final KeyInfoConf keyInfoConf = signatureConf.newKeyInfo();
                            signatureConf.setKeyInfo(keyInfoConf);
                            keyInfoConf.setSecurityTokenId(
                                    "SigningSecurityToken");
                            keyInfoConf.setSecurityTokenMode(
                                    "reference");
                            signatureConf.setOrder(new Integer(80));
                            messageConf.setSignatures(new SignatureConf[]{signatureConf});
                        }
                        ReferenceConf[] referenceConfs = signatureConf.getReferences();
                        List references = null;
                        // The references already configured are kept, and the addressing
                        // references are appended after them.
                        if (referenceConfs != null) {
                            references = new ArrayList(Arrays.asList(referenceConfs));
                        } else {
                            references = new ArrayList();
                        }
                        for (int i = 0; i < signatureReferences.size(); i++) {
                            String refValue = (String)signatureReferences.get(i);
                            final ReferenceConf referenceConf = signatureConf.newReference();
                            // Filling in each reference from the header's Id value is delegated to
                            // WsSecurityAssertion.
                            WsSecurityAssertion.setupReferenceTo(referenceConf, refValue);
                            references.add(referenceConf);
                        }
                        signatureConf.setReferences(
                                (ReferenceConf[])references.toArray(new ReferenceConf[0]));
                    }
                }
            } catch (SOAPException e) {
                final String msg = "Unable to process response message";
                log.error(msg, e);
                // SOAP errors while reading or changing the response are logged and rethrown
                // unchecked, which stops response handling.
                throw new RuntimeWrappedException(msg, e);
            }
        }
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an Error carrying the original message, so
     * callers need no checked-exception handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
