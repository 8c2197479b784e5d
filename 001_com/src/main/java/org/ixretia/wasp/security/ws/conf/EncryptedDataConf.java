/*
 * Declares the settings of one encrypted-data element: whether to encrypt the body or only an
 * element's content, the encryption algorithm with its properties, the target id and key info,
 * plus the order and wsu:Id inherited through OrderedElementConf. The flags are boxed Booleans, so
 * they can also be null.
 */
package org.ixretia.wasp.security.ws.conf;

/** Configuration of one xenc:EncryptedData. */
public interface EncryptedDataConf extends OrderedElementConf {

	Boolean getEncryptBody();

	void setEncryptBody(Boolean encryptBody);

	Boolean getEncryptElementContent();

	void setEncryptElementContent(Boolean encryptElementContent);

	String getEncryptionMethodAlgorithm();

	void setEncryptionMethodAlgorithm(String encryptionMethodAlgorithm);

	PropertyConf[] getEncryptionMethodProperties();

	void setEncryptionMethodProperties(PropertyConf[] encryptionMethodProperties);

	PropertyConf newEncryptionMethodProperty();

	String getEncryptionTargetId();

	void setEncryptionTargetId(String encryptionTargetId);

	KeyInfoConf getKeyInfo();

	void setKeyInfo(KeyInfoConf keyInfo);

	KeyInfoConf newKeyInfo();

	/** Initialization vector to use; null lets the engine pick a random one. */
	byte[] getIV();
}
