/*
 * Collects the string constants that the WS-Security provider shares. They cover namespace
 * prefixes and URIs for the security, utility, signature and encryption vocabularies, algorithm
 * and transform identifiers, fault codes, token value types, token reference modes and
 * configuration property keys. The interface has only static final fields, so it holds no state
 * and other classes read the values directly. For example, EncryptedData checks its key transport
 * against ALGO_ID_KEYTRANSPORT_RSAOAEP and then names the OAEP digest with EMP_OAEPDigest and
 * ALGO_ID_DIGEST_SHA1.
 */
package org.ixretia.wasp.security.ws;

/**
 * WS-Security provider constants definitions.
 */
public interface Constants {
	public static final String PROVIDER_NAME = "WS-Security";
	/**
	 * Each default prefix is paired with the namespace URI on the next line. The wsse prefix is
	 * also built into the fault codes further down, so changing it changes every one of those
	 * codes.
	 */
	public static final String DEFAULT_WSSE_PREFIX = "wsse";
	public static final String DEFAULT_WSSE_NAMESPACE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	public static final String DEFAULT_WSU_PREFIX = "wsu";
	public static final String DEFAULT_WSU_NAMESPACE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	public static final String DEFAULT_DS_PREFIX = "ds";
	public static final String DEFAULT_DS_NAMESPACE = "http://www.w3.org/2000/09/xmldsig#";
	public static final String DEFAULT_ENC_PREFIX = "xenc";
	public static final String DEFAULT_ENC_NAMESPACE = "http://www.w3.org/2001/04/xmlenc#";

	/**
	 * Version selectors for the WS-Security specification; DEFAULT_WSS_VERSION points at the first
	 * one.
	 */
	public static final String OASIS_1_0 = "OASIS_1_0";
	public static final String OASIS_1_0_ERRATA = "OASIS_1_0_ERRATA";
	public static final String DEFAULT_WSS_VERSION = OASIS_1_0;

	/**
	 * Canonicalization algorithm identifiers. The TRANSFORM_C14N_* constants below repeat the same
	 * strings, so a canonicalization method and a transform naming the same algorithm compare
	 * equal.
	 */
	public static final String ALGO_ID_C14N_EXCL_OMIT_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#";
	public static final String ALGO_ID_C14N_OMIT_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

	public static final String ALGO_ID_C14N_WITH_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";
	public static final String ALGO_ID_C14N_EXCL_WITH_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#WithComments";

	public static final String ALGO_ID_SIGNATURE_RSA = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
	public static final String ALGO_ID_SIGNATURE_MAC_HMAC_SHA1 = "http://www.w3.org/2000/09/xmldsig#hmac-sha1";
	public static final String ALGO_ID_SIGNATURE_DSA = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";

	public static final String ALGO_ID_DIGEST_SHA1 = "http://www.w3.org/2000/09/xmldsig#sha1";

	/**
	 * Property names for the settings of an encryption method; EncryptedData adds an OAEPDigest
	 * property when RSA-OAEP key transport is chosen.
	 */
	public static final String EMP_OAEPParams = "OAEPParams";
	public static final String EMP_OAEPDigest = "OAEPDigest";

	public static final String TRANSFORM_BASE64_DECODE = "http://www.w3.org/2000/09/xmldsig#base64";
	public static final String TRANSFORM_XPATH = "http://www.w3.org/TR/1999/REC-xpath-19991116";
	public static final String TRANSFORM_C14N_OMIT_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
	public static final String TRANSFORM_C14N_WITH_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";
	public static final String TRANSFORM_C14N_EXCL_OMIT_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#";
	public static final String TRANSFORM_C14N_EXCL_WITH_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#WithComments";

	public static final String TRANSFORM_STR = "http://schemas.xmlsoap.org/2003/06/STR-Transform";

	/**
	 * Fault codes are qualified names made from the wsse prefix, a colon and a local name, giving
	 * for example "wsse:InvalidSecurity".
	 */
	public static final String ERROR_UNSUPPORTED_SECURITY_TOKEN = DEFAULT_WSSE_PREFIX + ":UnsupportedSecurityToken";
	public static final String ERROR_UNSUPPORTED_ALGORITHM = DEFAULT_WSSE_PREFIX + ":UnsupportedAlgorithm";
	public static final String ERROR_INVALID_SECURITY = DEFAULT_WSSE_PREFIX + ":InvalidSecurity";
	public static final String ERROR_INVALID_SECURITY_TOKEN = DEFAULT_WSSE_PREFIX + ":InvalidSecurityToken";
	public static final String ERROR_FAILED_AUTHENTICATION = DEFAULT_WSSE_PREFIX + ":FailedAuthentication";
	public static final String ERROR_FAILED_CHECK = DEFAULT_WSSE_PREFIX + ":FailedCheck";
	public static final String ERROR_SECURITY_TOKEN_UNAVAILABLE = DEFAULT_WSSE_PREFIX + ":SecurityTokenUnavailable";
        
	/**
	 * Short value-type names for the kinds of security token the provider handles.
	 */
	public static final String ST_VALUE_TYPE_X509V3 = "X509v3";
	public static final String ST_VALUE_TYPE_X509 = "X509";
	public static final String ST_VALUE_TYPE_USERNAME = "Username";
	public static final String ST_VALUE_TYPE_SYMMETRICKEY = "SymmetricKey";

	/**
	 * Lowercase names for the ways a key info can refer to a security token.
	 */
	public static final String STM_REFERENCE = "reference";
	public static final String STM_KEYIDENTIFIER = "keyidentifier";
	public static final String STM_KEYNAME = "keyname";
	public static final String STM_X509ISSUERSERIAL = "x509issuerserial";

	/**
	 * Key transport identifiers. EncryptedData starts its key encryption method at RSA15 and adds
	 * the SHA-1 digest property only for RSAOAEP.
	 */
	public static final String ALGO_ID_KEYTRANSPORT_RSA15 = "http://www.w3.org/2001/04/xmlenc#rsa-1_5";
	public static final String ALGO_ID_KEYTRANSPORT_RSAOAEP = "http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p";

	/**
	 * Block cipher identifiers for encrypting the data content itself.
	 */
	public static final String ALGO_ID_BLOCKCIPHER_TRIPLEDES = "http://www.w3.org/2001/04/xmlenc#tripledes-cbc";
	public static final String ALGO_ID_BLOCKCIPHER_AES128 = "http://www.w3.org/2001/04/xmlenc#aes128-cbc";
	public static final String ALGO_ID_BLOCKCIPHER_AES192 = "http://www.w3.org/2001/04/xmlenc#aes192-cbc";
	public static final String ALGO_ID_BLOCKCIPHER_AES256 = "http://www.w3.org/2001/04/xmlenc#aes256-cbc";

	/**
	 * Property keys used to configure security tokens. PasswordType takes one of the PT_* values
	 * further down.
	 */
	public static final String ST_PROPERTY_NAME_PASSWORD_TYPE = "PasswordType";
	public static final String ST_PROPERTY_NAME_ALIAS = "alias";
	public static final String ST_PROPERTY_NAME_PASSWORD = "password";
	public static final String ST_PROPERTY_NAME_BASE64_CERT = "base64Certificate";
	public static final String ST_PROPERTY_NAME_ENCODED_KEY = "encodedkey";
	public static final String ST_PROPERTY_NAME_KEY_ALGORITHM = "keyalgorithm";
	public static final String ST_PROPERTY_NAME_NO_NONCE_CREATED = "noNonceAndCreated";
	public static final String ST_PROPERTY_NAME_CREATED = "created";
	public static final String ST_PROPERTY_NAME_NONCE_BASE_64 = "nonceBase64";
	public static final String ST_PROPERTY_NAME_ITERATION = "iteration";

	/**
	 * Property keys for transform settings: an XPath namespace map and the canonicalization
	 * algorithm used by the STR transform.
	 */
	public static final String TR_PROPERTY_NAME_XPATH_NS_MAP = "xpathNsMap";
	public static final String TR_PROPERTY_NAME_STR_CANONICALIZATION_ALG = "strCanonicalizationAlg";
	
	/**
	 * Values for the PasswordType property: a digested password or plain text.
	 */
	public static final String PT_DIGEST_VALUE = "PasswordDigest";
	public static final String PT_TEXT_VALUE = "PasswordText";

	/** Security configuration data */
	public static final String CD_SECURITY_CONFIGURATION = "securityConfiguration";
	/**
	 * Keys under which the security configuration, the per-message configuration and the validator
	 * instance are stored as configuration data.
	 */
	public static final String CD_MESSAGE_CONF = "securityMessageConfiguration";
	public static final String CD_VALIDATOR_INSTANCE = "wssecurity_validator_instance_name";

	/**
	 * Key algorithm names in the form the Java cryptography API uses for Triple DES, AES and
	 * HMAC-SHA1 keys.
	 */
	public static final String SK_KEY_ALGORITHM_TRIPLEDES = "DESede";
	public static final String SK_KEY_ALGORITHM_AES = "AES";
	public static final String SK_KEY_ALGORITHM_HMAC_SHA1 = "HmacSHA1";
}
