/*
 * Configuration for one message's security header: version, wsse and wsu namespaces, role and
 * mustUnderstand, timestamp options, fault and no-header flags, plus arrays of security tokens,
 * signatures, encrypted keys, encrypted data and reference lists. Each array property has a newX
 * factory returning a fresh element conf of that type. The interface does not say whether that
 * element joins the array, so callers may need to set the array themselves.
 */
package org.ixretia.wasp.security.ws.conf;

public interface MessageConf extends ElementConf {

	void setVersion(String version);

	String getVersion();

	void setWsseNamespace(String wsseNamespace);

	String getWsseNamespace();

	void setWsuNamespace(String wsuNamespace);

	String getWsuNamespace();

	void setRole(String role);

	String getRole();

	/**
	 * Boolean and array wrappers here allow null, so an unset setting stays distinct from false or
	 * empty.
	 */
	void setMustUnderstand(Boolean mustUnderstand);

	Boolean getMustUnderstand();

	void setSecurityTokens(SecurityTokenConf[] securityTokens);

	SecurityTokenConf[] getSecurityTokens();

	SecurityTokenConf newSecurityToken();

	void setCreateTimestampHeader(Boolean createTimestampHeader);

	Boolean getCreateTimestampHeader();

	String getTimestampId();

	void setTimestampId(String timestampId);

	void setSignatures(SignatureConf[] signatures);

	SignatureConf[] getSignatures();

	SignatureConf newSignature();

	void setEncryptedKeys(EncryptedKeyConf[] encryptedKeys);

	EncryptedKeyConf[] getEncryptedKeys();

	EncryptedKeyConf newEncryptedKey();

	void setEncryptedData(EncryptedDataConf[] encryptedData);

	EncryptedDataConf[] getEncryptedData();

	EncryptedDataConf newEncryptedData();

	void setReferenceLists(ReferenceListConf[] referenceLists);

	ReferenceListConf[] getReferenceLists();

	ReferenceListConf newReferenceList();

	void setSecureFault(Boolean secureFault);

	Boolean getSecureFault();

	void setMustUnderstandTimestampHeader(Boolean mustUnderstandTimestampHeader);

	Boolean getMustUnderstandTimestampHeader();

	Boolean getNoSecurityHeader();

	void setNoSecurityHeader(Boolean noSecurityHeader);
}
