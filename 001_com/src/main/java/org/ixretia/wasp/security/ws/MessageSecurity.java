/*
 * Collects security tokens, signatures, encrypted-data elements and option flags, then turns them
 * into a pair of configuration objects (a MessageConf and a WSSEConf) and stores them under fixed
 * keys in a client's or endpoint's context data map. The setContextSecurity methods write to the
 * context-wide map and can also publish a validator; the setCallSecurity methods write to the
 * per-call map. The add and flag methods append to the ordered sequence or set a flag, and each of
 * them clears the cached configurations. The getters rebuild both configurations in one doFinal
 * run whenever the cache is empty. After any setContextSecurity or setCallSecurity call the
 * instance is read-only, and those add and flag methods throw IllegalStateException.
 */
package org.ixretia.wasp.security.ws;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.ixretia.wasp.security.ws.conf.EncryptedDataConf;
import org.ixretia.wasp.security.ws.conf.EncryptedKeyConf;
import org.ixretia.wasp.security.ws.conf.ExternalSecurityTokensConf;
import org.ixretia.wasp.security.ws.conf.MessageConf;
import org.ixretia.wasp.security.ws.conf.ReferenceListConf;
import org.ixretia.wasp.security.ws.conf.SecurityTokenConf;
import org.ixretia.wasp.security.ws.conf.SignatureConf;
import org.ixretia.wasp.security.ws.conf.WSSEConf;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceEndpoint;

public class MessageSecurity {

    /**
     * Holds, in the order they were added, the entries from addToken and addSecurityElement.
     * doFinal assigns order numbers from this order; entries that are not a SecurityToken,
     * Signature or EncryptedData only advance the counter.
     */
    private List sequence = new ArrayList();
    /**
     * Stays null until the first addExternalToken call; while it is non-null, doFinalCall throws,
     * so external tokens can only be used with context-scope configuration.
     */
    private List extTokens = null;
    /**
     * Cached result of the last doFinal; null means it must be rebuilt before it is read.
     */
    private MessageConf messageConf = null;
    private WSSEConf securityConf = null;
    private IncomingValidator validator = null;
    private boolean secureFault = false;
    private boolean acceptUsernameTokenWithoutNonceAndCreated = false;
    private boolean createTimestampHeader = false;
    private boolean ignoreTimestampHeaderExpiration = false;
    private String wsseNamespace = null;
    private String wsuNamespace = null;
    /**
     * Set by setContextSecurity and setCallSecurity.
     */
    private boolean readonly = false;
    /**
     * Empty typed arrays passed to List.toArray so that the returned array has the matching
     * component type.
     */
    private static final SecurityTokenConf[] NULL_SECURITY_TOKEN_CONF_ARRAY = new SecurityTokenConf[0];
    private static final SignatureConf[] NULL_SIGNATURE_CONF_ARRAY = new SignatureConf[0];
    private static final EncryptedDataConf[] NULL_ENCRYPTED_DATA_CONF_ARRAY = new EncryptedDataConf[0];
    private static final EncryptedKeyConf[] NULL_ENCRYPTED_KEY_CONF_ARRAY = new EncryptedKeyConf[0];
    private static final ReferenceListConf[] NULL_REFERENCE_LIST_CONF_ARRAY = new ReferenceListConf[0];
    private static final String ILE_MESSAGE = "setContextSecurity or setCallSecurity has already been called";
    /**
     * Null means not set; doFinal copies the value into securityConf only when it is non-null.
     */
    private Integer timestampHeaderExpiration = null;
    private Integer timestampHeaderMaxAge = null;
    private String timestampId = null;
    private String version = null;

    public MessageSecurity() {
    }
    
    /**
     * Stores the version's string form, such as "OASIS_1_0"; with the no-argument constructor it
     * stays null and doFinal passes null to setVersion.
     */
    public MessageSecurity(final MessageSecurity.Version version) {
        this.version = version.toString();
    }

    public void addToken(final SecurityToken token) {
        if (readonly)
            throw new IllegalStateException(ILE_MESSAGE);
        sequence.add(token);
        invalidateConfs();
    }

    /**
     * External tokens go into the WSSEConf's external token list rather than into the message's
     * own tokens.
     */
    public void addExternalToken(final SecurityToken token) {
        if (readonly)
            throw new IllegalStateException(ILE_MESSAGE);
        if (extTokens == null)
            extTokens = new ArrayList();
        extTokens.add(token);
        invalidateConfs();
    }

    public void addSecurityElement(final SecurityElement securityElement) {
        if (readonly)
            throw new IllegalStateException(ILE_MESSAGE);
        sequence.add(securityElement);
        invalidateConfs();
    }

    public void setSecureFault() {
        if (readonly)
            throw new IllegalStateException(ILE_MESSAGE);
        this.secureFault = true;
        invalidateConfs();
    }

    public void setAcceptUsernameTokenWithoutNonceAndCreated() {
        if (readonly)
            throw new IllegalStateException(ILE_MESSAGE);
        this.acceptUsernameTokenWithoutNonceAndCreated = true;
        invalidateConfs();
    }

    public void setCreateTimestampHeader() {
        if (readonly)
            throw new IllegalStateException(ILE_MESSAGE);
        this.createTimestampHeader = true;
        invalidateConfs();
    }

    public void setTimestampId(final String id) {
        if (readonly)
            throw new IllegalStateException(ILE_MESSAGE);
        this.timestampId = id;
        invalidateConfs();
    }

    /**
     * Sets the timestamp header expiration in milliseconds.
     *
     * @param millis expiration in milliseconds
     */
    public void setTimestampHeaderExpiration(int millis) {
        // This setter neither checks readonly nor calls invalidateConfs, so the value only reaches
        // securityConf on the next doFinal run; a configuration that is already cached keeps its
        // old value.
        this.timestampHeaderExpiration = new Integer(millis);
    }

    /**
     * Sets the maximum age of the timestamp header in milliseconds.
     *
     * @param millis maximum age in milliseconds
     */
    public void setTimestampHeaderMaxAge(int millis) {
        this.timestampHeaderMaxAge = new Integer(millis);
    }


    /**
     * Makes the validation of incoming messages ignore the expiration of the timestamp header.
     */
    public void setIgnoreTimestampHeaderExpiration() {
        if (readonly)
            throw new IllegalStateException(ILE_MESSAGE);
        this.ignoreTimestampHeaderExpiration = true;
        invalidateConfs();
    }

    /**
     * Same as setContextSecurity, which applies the configuration at context scope.
     */
    public void setSecurity(final ServiceClient serviceClient) {
        setContextSecurity(serviceClient);
    }

    public void setSecurity(final ServiceEndpoint serviceEndpoint) {
        setContextSecurity(serviceEndpoint);
    }

    public void setContextSecurity(final ServiceClient serviceClient) {
        final Map contextData = serviceClient.getContext().getContextData();
        // getContextSecurityConfiguration runs doFinalContext when the cache is empty, and that
        // run fills both caches, so the message configuration on the next line is normally taken
        // from the cache.
        contextData.put("securityConfiguration", getContextSecurityConfiguration());
        contextData.put("securityMessageConfiguration", getContextMessageConfiguration());
        // The validator is published only at context scope; the call-scope methods never store it.
        setValidator(contextData);
        // Set only after both configurations are built, so the rebuilds triggered above are not
        // blocked.
        readonly = true;
    }

    public void setCallSecurity(final ServiceClient serviceClient) {
        final Map contextData = serviceClient.getCallContext().getContextData();
        // The client's context-level map is passed in so that adjustTokenOrder can find tokens
        // already listed as external in an earlier setContextSecurity configuration. This throws
        // IllegalStateException if addExternalToken was ever called.
        contextData.put("securityConfiguration", getSecurityConfiguration(serviceClient.getContext().getContextData()));
        contextData.put("securityMessageConfiguration", getMessageConfiguration());
        readonly = true;
    }


    public void setContextSecurity(final ServiceEndpoint serviceEndpoint) {
        final Map contextData = serviceEndpoint.getContext().getContextData();
        contextData.put("securityConfiguration", getContextSecurityConfiguration());
        contextData.put("securityMessageConfiguration", getContextMessageConfiguration());
        setValidator(contextData);
        readonly = true;
    }

    public void setCallSecurity(final ServiceEndpoint serviceEndpoint) {
        // The call context comes from Current rather than from the endpoint, while the endpoint's
        // context-level map is still used for the external token lookup.
        final Map contextData = Current.getCallContext().getContextData();
        contextData.put("securityConfiguration", getSecurityConfiguration(serviceEndpoint.getContext().getContextData()));
        contextData.put("securityMessageConfiguration", getMessageConfiguration());
        readonly = true;
    }


    /**
     * Stored only; setContextSecurity puts it into the context data map.
     */
    public void setValidator(final IncomingValidator validator) {
        this.validator = validator;
    }


    public void setWsseNamespace(String wsseNamespace) {
        this.wsseNamespace = wsseNamespace;
    }

    public void setWsuNamespace(String wsuNamespace) {
        this.wsuNamespace = wsuNamespace;
    }

    /**
     * Context-scope build: no context map is passed, so context-level external tokens are not
     * consulted.
     */
    private void doFinalContext() {
        doFinal(null);
    }

    private void doFinalCall(final Map contextData) {
        if (extTokens != null)
            throw new IllegalStateException("external tokens may only be used in context-scope configuration");
        doFinal(contextData);
    }

    /**
     * Builds fresh MessageConf and WSSEConf objects and fills them from the collected state. It
     * walks the sequence with a counter idx that starts at 0 and grows by 10 for each entry. For
     * sequence [token A, signature by A]: A gets order 0; idx becomes 10 and the signature gets
     * 10; adjustTokenOrder raises idx to 15 and moves A to 15; idx then ends at 25.
     */
    private void doFinal(final Map contextData) {
        Configurable wsConfigurable = Configurator.newRuntimeConfigurable();
        // The class object is loaded by name on first use and cached in a static field; loadClass
        // turns a missing class into NoClassDefFoundError.
        MessageConf messageConf = (MessageConf) wsConfigurable.narrow(messageConfClass == null ? (messageConfClass = loadClass("org.ixretia.wasp.security.ws.conf.MessageConf")) : messageConfClass);
        messageConf.setVersion(version);
        
        Configurable configurable = Configurator.newRuntimeConfigurable();
        WSSEConf securityConf = (WSSEConf) configurable.narrow(wsseConfClass == null ? (wsseConfClass = loadClass("org.ixretia.wasp.security.ws.conf.WSSEConf")) : wsseConfClass);

        // tokens maps each sequenced token to its conf; externalTokens maps each conf to itself,
        // so it works as a set of confs.
        Map tokens = new HashMap();
        Map externalTokens = new HashMap();
        List encData = new ArrayList();
        List encKeys = new ArrayList();
        List refLists = new ArrayList();
        List signatures = new ArrayList();
        if (extTokens != null) {
            for (Iterator it = extTokens.iterator(); it.hasNext(); ) {
                SecurityToken token = (SecurityToken) it.next();
                SecurityTokenConf tokenConf = token.getSecurityTokenConf(messageConf);
                externalTokens.put(tokenConf, tokenConf);
            }
        }

        int idx = 0;
        for (Iterator it = sequence.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (o instanceof SecurityToken) {
                SecurityToken token = (SecurityToken) o;
                SecurityTokenConf tokenConf = token.getSecurityTokenConf(messageConf);
                tokenConf.setOrder(new Integer(idx));
                tokens.put(token, tokenConf);
            } else if (o instanceof Signature) {
                Signature signature = (Signature) o;
                SignatureConf sigConf = signature.getSignatureConf(messageConf);
                sigConf.setOrder(new Integer(idx));
                signatures.add(sigConf);

                // May raise idx by 5 when the signing token is part of the sequence, placing that
                // token's order after the signature's.
                idx = adjustTokenOrder(tokens, signature.getToken(), idx, messageConf, externalTokens, contextData);
            } else if (o instanceof EncryptedData) {
                EncryptedData encryptedData = (EncryptedData) o;
                EncryptedDataConf[] encDataConf = encryptedData.getEncryptedDataConf(messageConf);
                EncryptedKeyConf encKeyConf = encryptedData.getEncryptedKeyConf(messageConf);
                ReferenceListConf refListConf = encryptedData.getReferenceListConf(messageConf);
                // Each encrypted-data conf takes the next consecutive order. For example, with idx
                // 20 and two confs they get 20 and 21 and idx ends at 22; the encrypted key and
                // the reference list then both get 23.
                int n = encDataConf.length;
                for (int i = 0; i < n; i++) {
                    encDataConf[i].setOrder(new Integer(idx++));
                    encData.add(encDataConf[i]);
                }
                if (encKeyConf != null) {
                    encKeyConf.setOrder(new Integer(idx + 1));
                    encKeys.add(encKeyConf);
                }
                if (refListConf != null) {
                    refListConf.setOrder(new Integer(idx + 1));
                    refLists.add(refListConf);
                }

                idx = adjustTokenOrder(tokens, encryptedData.getToken(), idx, messageConf, externalTokens, contextData);
            }
            // The gap of 10 per entry leaves room for the +1 and +5 adjustments, so orders from
            // different entries do not collide.
            idx += 10;
        }

        final SignatureConf[] sigConfs = (SignatureConf[]) signatures.toArray(NULL_SIGNATURE_CONF_ARRAY);
        final EncryptedDataConf[] encDataConfs = (EncryptedDataConf[]) encData.toArray(NULL_ENCRYPTED_DATA_CONF_ARRAY);
        final EncryptedKeyConf[] encKeyConfs = (EncryptedKeyConf[]) encKeys.toArray(NULL_ENCRYPTED_KEY_CONF_ARRAY);
        final ReferenceListConf[] refListConfs = (ReferenceListConf[]) refLists.toArray(NULL_REFERENCE_LIST_CONF_ARRAY);
        // A HashMap's values come out in no defined order; the order numbers set above carry the
        // intended ordering.
        final SecurityTokenConf[] tokenConfs = (SecurityTokenConf[]) tokens.values().toArray(NULL_SECURITY_TOKEN_CONF_ARRAY);

        messageConf.setSecurityTokens(tokenConfs);
        messageConf.setSignatures(sigConfs);
        messageConf.setEncryptedData(encDataConfs);
        messageConf.setEncryptedKeys(encKeyConfs);
        messageConf.setReferenceLists(refListConfs);

        // Encrypted keys and reference lists come only from EncryptedData entries, so these three
        // counts decide it. createTimestampHeader does not affect this flag.
        if (tokenConfs.length == 0 && sigConfs.length == 0 && encDataConfs.length == 0)
            messageConf.setNoSecurityHeader(Boolean.TRUE);
        else
            messageConf.setNoSecurityHeader(Boolean.FALSE);

        // Flags are only ever set to TRUE; when a flag is false, the conf keeps its own default.
        if (secureFault)
            messageConf.setSecureFault(Boolean.TRUE);

        if (createTimestampHeader)
            messageConf.setCreateTimestampHeader(Boolean.TRUE);

        if (wsseNamespace != null)
            messageConf.setWsseNamespace(wsseNamespace);

        if (wsuNamespace != null)
            messageConf.setWsuNamespace(wsuNamespace);

        // Both caches are assigned near the end, so an exception thrown earlier in the build
        // leaves them null.
        this.messageConf = messageConf;

        // Combines the tokens from addExternalToken with the signing or encrypting tokens that
        // adjustTokenOrder could not find anywhere else.
        final SecurityTokenConf[] externalTokenConfs = (SecurityTokenConf[]) externalTokens.values().toArray(NULL_SECURITY_TOKEN_CONF_ARRAY);
        ExternalSecurityTokensConf extSecToken = securityConf.newExternalSecurityTokens();
        extSecToken.setSecurityTokens(externalTokenConfs);
        securityConf.setExternalSecurityTokens(extSecToken);

        if (timestampHeaderExpiration != null)
            securityConf.setTimestampHeaderExpiration(timestampHeaderExpiration);
        if (timestampHeaderMaxAge != null)
            securityConf.setTimestampHeaderMaxAge(timestampHeaderMaxAge);
        // The timestamp id goes into messageConf, while the expiration and maximum age go into
        // securityConf.
        if (timestampId != null)
            messageConf.setTimestampId(timestampId);
        if (acceptUsernameTokenWithoutNonceAndCreated)
            securityConf.setNoUsernameTokenValidation(Boolean.TRUE);
        if (ignoreTimestampHeaderExpiration)
            securityConf.setIgnoreTimestampHeaderExpiration(Boolean.TRUE);

        this.securityConf = securityConf;
    }

    /**
     * Returns idx + 5 when the token is in the sequence, after moving that token's order to the
     * new value. Otherwise it returns idx unchanged, having searched the explicit external tokens,
     * the external confs gathered so far, and the context-level configuration by id. A token found
     * in none of these is added as a new external conf. A token used by several elements is moved
     * again each time.
     */
    private int adjustTokenOrder(final Map tokens,
                                 final SecurityToken token,
                                 int idx,
                                 final MessageConf messageConf,
                                 final Map externalTokens,
                                 final Map contextData) {
        if (tokens.containsKey(token)) {
            idx += 5;
            SecurityTokenConf tokenConf = (SecurityTokenConf) tokens.get(token);
            tokenConf.setOrder(new Integer(idx));
        } else {
            // token is in explicit set of external tokens
            if (extTokens != null) {
                for (Iterator it = extTokens.iterator(); it.hasNext(); ) {
                    SecurityToken secToken = (SecurityToken) it.next();
                    // Matches by id, not by object identity.
                    if (token.getId().equals(secToken.getId()))
                        return idx;
                }
            }

            // token is in computed set of external tokens
            for (Iterator it = externalTokens.keySet().iterator(); it.hasNext(); ) {
                SecurityTokenConf tokenConf = (SecurityTokenConf) it.next();
                if (token.getId().equals(tokenConf.getWsuId()))
                    return idx;
            }

            // external token from context
            if (contextData != null) {
                // In call scope this is the context-level map, where setContextSecurity may have
                // stored a WSSEConf; it is null if the context was never configured.
                WSSEConf securityConf = (WSSEConf) contextData.get("securityConfiguration");
                if (securityConf != null) {
                    ExternalSecurityTokensConf extSecTokensConf = securityConf.getExternalSecurityTokens();
                    if (extSecTokensConf != null) {
                        SecurityTokenConf[] extTokenConf = extSecTokensConf.getSecurityTokens();
                        if (extTokenConf != null) {
                            int n = extTokenConf.length;
                            for (int i = 0; i < n; i++) {
                                if (token.getId().equals(extTokenConf[i].getWsuId()))
                                    return idx;
                            }
                        }
                    }
                }
            }

            // not found anywhere -- add to generated config of external tokens
            SecurityTokenConf tokenConf = token.getSecurityTokenConf(messageConf);
            externalTokens.put(tokenConf, tokenConf);
        }
        return idx;
    }

    /**
     * Forces the next getter to run doFinal again.
     */
    private void invalidateConfs() {
        messageConf = null;
        securityConf = null;
    }

    /**
     * A single doFinal run fills both caches, so checking only securityConf here is enough.
     */
    private WSSEConf getSecurityConfiguration(final Map contextData) {
        if (securityConf == null) {
            doFinalCall(contextData);
        }
        return securityConf;
    }

    private WSSEConf getContextSecurityConfiguration() {
        if (securityConf == null) {
            doFinalContext();
        }
        return securityConf;
    }

    /**
     * Passes a null context map, so when the build happens here, context-level external tokens are
     * not checked. In setCallSecurity the security getter runs first, so the build normally uses
     * the context map.
     */
    private MessageConf getMessageConfiguration() {
        if (messageConf == null) {
            doFinalCall(null);
        }
        return messageConf;
    }

    private MessageConf getContextMessageConfiguration() {
        if (messageConf == null) {
            doFinalContext();
        }
        return messageConf;
    }

    /**
     * The key under which the validator is stored in the context data map.
     */
    private void setValidator(final Map contextData) {
        if (validator != null)
            contextData.put("wssecurity_validator_instance_name", validator);
    }
    
    /**
     * Fixed set of two versions; valueOf returns null for any other string, including null.
     */
    public static class Version {

        public static Version valueOf(String wssVersion) {
            if ("OASIS_1_0".equals(wssVersion)) 
                return Version.OASIS_1_0;
            else if ("OASIS_1_0_ERRATA".equals(wssVersion))
                return Version.OASIS_1_0_ERRATA;
            else
                return null;
         }  
        
        private String disc = null;
        private Version(String dics) {
            this.disc = dics;
        }
        public String toString() {
            return this.disc;
        }
        public static final Version OASIS_1_0 = new Version("OASIS_1_0");
        public static final Version OASIS_1_0_ERRATA = new Version("OASIS_1_0_ERRATA");
        
    }

    /**
     * Filled lazily by doFinal through loadClass.
     */
    static Class messageConfClass;
    static Class wsseConfClass;

    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ce) {
            // Turns the checked exception into an Error, so callers do not have to declare it.
            throw new NoClassDefFoundError(ce.getMessage());
        }
    }

}
