package org.ixretia.wasp.security.ws.conf;

/** Configuration of one xenc:EncryptedKey. */
public interface EncryptedKeyConf extends EncryptedDataConf {

	/** The key to transport; null lets the engine generate one. */
	byte[] getEncodedStoredKey();

	EncryptionReferenceConf[] getReferences();

	void setReferences(EncryptionReferenceConf[] references);

	EncryptionReferenceConf newReference();
}
