/*
 * Builds UsernameToken security tokens for the WS-Security layer, either by parsing a received
 * element or from a token configuration. Parsed tokens must pass the nonce and created check,
 * unless the global configuration turns UsernameToken validation off. Configured tokens get their
 * name and password from the alias and password properties or, failing that, from the first
 * NamePasswordCredential among the current credentials. They also get a created time, a nonce and
 * an optional iteration count. Both paths validate against an expiration limit that is 300000
 * unless the configuration sets a token expiration.
 */
package com.ixretia.wasp.security.ws.impl;

import com.garnetor.debug.Category;
import com.garnetor.security.util.Base64;
import org.apache.xml.security.exceptions.XMLSecurityException;
import com.ixretia.wasp.security.ws.UserNameToken;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Date;

import org.garnetor.security.jaas.NamePasswordCredential;
import org.ixretia.wasp.security.ws.SecurityContext;
import org.ixretia.wasp.security.ws.SecurityTokenHandlerSPI;
import org.ixretia.wasp.security.ws.SecurityTokenSPI;
import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.conf.PropertyConf;
import org.ixretia.wasp.security.ws.conf.SecurityTokenConf;
import org.ixretia.wasp.security.ws.conf.WSSEConf;
import org.w3c.dom.Element;

/**
 * Security token handler for UsernameToken.
 */
public class UsernameTokenHandler extends SecurityTokenHandlerSPI {

    private static final Category log = Category.
            getCategory("com.ixretia.wasp.security.ws.impl.UsernameTokenHandler");

    /**
     * Limit passed to UserNameToken.validate when there is no security configuration or it sets no
     * token expiration.
     */
    private static final long DEFAULT_EXPIRATION_LIMIT = 300000;

    /**
     * Method getLocalValueType
     *
     * @return
     */
    public String getLocalValueType() {
        // Local names only, without a namespace: "Username" as the value type and "UsernameToken"
        // as the element name.
        return "Username";
    }

    /**
     * Method getLocalElementName
     *
     * @return
     */
    public String getLocalElementName() {
        return "UsernameToken";
    }

    /**
     * Method createFromXML
     *
     * @param element
     * @param securityContext
     * @return
     * @throws WSSecurityException
     */
    public SecurityTokenSPI createFromXML(Element element,
                                          SecurityContext securityContext) throws WSSecurityException {
        UserNameToken securityToken = null;
        try {
            // The UserNameToken constructor parses the element. An XMLSecurityException from it or
            // from the nonce and created getters becomes a wsse:InvalidSecurityToken fault.
            securityToken = new UserNameToken(element, securityContext);

            // validate nonce and created     
            byte[] nonce = securityToken.getNonce();
            Date created = securityToken.getCreated();

            // Validation is on by default and is skipped only when a configuration exists and its
            // getNoUsernameTokenValidation returns TRUE.
            boolean noUNTvalidation = false;
            WSSEConf globalConf = WSSecurityHelper.getSecurityConfiguration();
            if (globalConf != null) {
                Boolean ignore = globalConf.getNoUsernameTokenValidation();
                if (ignore != null) {
                    noUNTvalidation = ignore.booleanValue();
                }
            }

            // validate receives true here, for a received token, and false in createFromConf, for
            // a locally built one; the limit comes from getExpirationLimit.
            if (!noUNTvalidation && !UserNameToken.validate(nonce, created, true, getExpirationLimit())) {
                throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurityToken",
                    "I'm afraid of UsernameToken without created or nonce values", log);
            }
        } catch (XMLSecurityException e) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurityToken", e);
        }

        return securityToken;
    }

    /**
     * Method createFromConf
     *
     * @param tokenConf
     * @param securityContext
     * @param isExternal
     * @return
     */
    public SecurityTokenSPI createFromConf(SecurityTokenConf tokenConf,
                                           SecurityContext securityContext, boolean isExternal) {
        // isExternal goes to the token unchanged; TransformSTR strips the attributes of external
        // tokens before it canonicalizes them.
        UserNameToken usernameToken =
                new UserNameToken(securityContext, isExternal);


        String passwordType = WSSecurityHelper.
                getPropertyValue(tokenConf.getProperties(), "PasswordType");

        // -1 unknown, 1 digest, 0 plain text
        int pt = -1;

        // PasswordType values are matched case-sensitively. Any other value, or none, leaves pt at
        // -1, which is passed to setPassword as it is.
        if ("PasswordDigest".equals(passwordType)) {
            pt = 1;
        }
        if ("PasswordText".equals(passwordType)) {
            pt = 0;
        }

        // Fails with an InvalidSecurityToken fault when neither the configuration nor the current
        // credentials provide a credential.
        NamePasswordCredential namePasswordCredential =
                getNamePasswordCredential(tokenConf);

        usernameToken.setUsername(namePasswordCredential.getName());

        Date created = null;
        byte[] nonce = null;

        if (tokenConf.getWsuId() != null) {
            usernameToken.setWsuId(tokenConf.getWsuId());
        }

        // noNonceAndCreated set to "true" or "yes", in any case, leaves out both nonce and created
        // and also skips the final validate call.
        boolean noNonceCreated = false;
        String tmpStr = WSSecurityHelper.
                getPropertyValue(tokenConf.getProperties(), "noNonceAndCreated");
        if ("true".equalsIgnoreCase(tmpStr) ||
                "yes".equalsIgnoreCase(tmpStr)) {
            noNonceCreated = true;
        }

        usernameToken.setPassword(namePasswordCredential.getPassword(), pt);


        if (!noNonceCreated) {
            //get created
            String createdStr = WSSecurityHelper.
                    getPropertyValue(tokenConf.getProperties(), "created");
            // A "created" property is parsed with WSSecurityHelper.parseDate, and a parse error
            // becomes a fault; without the property the current UTC time is used.
            if (createdStr != null) {
                try {
                    created = WSSecurityHelper.parseDate(createdStr);
                } catch (ParseException e) {
                    throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurityToken",
                        e, log);
                }
            } else {
                created = WSSecurityImpl.getUtcCalendar().getCurrentTime();
            }

            //get nonce
            String nonceStr = WSSecurityHelper.
                    getPropertyValue(tokenConf.getProperties(), "nonceBase64");
            // nonceBase64 is decoded from its UTF-8 bytes; without it, 16 random bytes from
            // WSSecurityHelper.getRandomBytes are used.
            if (nonceStr != null) {
                try {
                    nonce = Base64.decode(nonceStr.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurityToken",
                        e, log);
                }
            } else {
                nonce = WSSecurityHelper.getRandomBytes(16);
            }

            //add nonce, and created
            usernameToken.setNonce(nonce);
            usernameToken.setCreated(created);
        }

        // An iteration value that is not a decimal int, e.g. "1e3", becomes an
        // InvalidSecurityToken fault; an empty or absent value leaves iteration unset.
        tmpStr = WSSecurityHelper.getPropertyValue(tokenConf.getProperties(), "iteration");
        if (tmpStr != null && tmpStr.length() > 0) {
            try {
                usernameToken.setIteration(Integer.parseInt(tmpStr));
            } catch (NumberFormatException e) {
                throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurityToken",
                    e, log);
            }
        }

        usernameToken.finalizeCreation();
        // Checked only after finalizeCreation and only when a nonce and created were set; a
        // failure discards the built token with a fault.
        if (!noNonceCreated && !UserNameToken.validate(nonce, created, false, getExpirationLimit())) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurityToken",
                    "Nonce already used or timestamp expiration", log);
        }

        return usernameToken;
    }

    /**
     * Method getExpirationLimit
     *
     * @return
     */
    private long getExpirationLimit() {
        WSSEConf wsseConf = WSSecurityHelper.getSecurityConfiguration();
        if (wsseConf == null) {
            return DEFAULT_EXPIRATION_LIMIT;
        }
        Integer tmpInteger = wsseConf.getTokenExpiration();
        if (tmpInteger == null) {
            return DEFAULT_EXPIRATION_LIMIT;
        }
        // The configured Integer is widened to long; the value is passed to validate as it is,
        // without any scaling.
        return tmpInteger.intValue();
    }

    /**
     * Method getNamePasswordCredential
     *
     * @param stConf
     * @return
     */
    protected static NamePasswordCredential getNamePasswordCredential(
            SecurityTokenConf stConf) {
        // A null configuration returns null rather than raising a fault.
        if (stConf == null) {
            return null;
        }
        String username = null;
        String password = null;
        if (stConf != null) {
            PropertyConf[] propertyConfs = stConf.getProperties();
            username = WSSecurityHelper.getPropertyValue(propertyConfs, "alias");
            password = WSSecurityHelper.getPropertyValue(propertyConfs, "password");
        }
        // An alias alone is enough to build the credential; the password passed with it may be
        // null.
        if (username != null) {    // XXX check password != null too ???
            return WSSecurityHelper.createNamePasswordCredential(username,
                    password);
        }

        // Otherwise the first NamePasswordCredential from the current credentials is used. Its
        // Class object is loaded once by name and then reused from namePasswordCredentialClass.
        NamePasswordCredential[] npCreds =
                (NamePasswordCredential[]) WSSecurityHelper.
                getCurrentCredentials(namePasswordCredentialClass == null ?
                (namePasswordCredentialClass =
                    classForName("org.garnetor.security.jaas.NamePasswordCredential")) :
                namePasswordCredentialClass);
        if (npCreds.length > 0) {
            return npCreds[0];
        }
        throw WSSecurityHelper.
                reportWsSecurityException("wsse:InvalidSecurityToken",
                "Cannot get UserNamePasswordCredentail for UserName token; wsuId="
                + stConf.getWsuId(), log);
    }


    static Class namePasswordCredentialClass;
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so callers do not have to handle a
     * checked exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
