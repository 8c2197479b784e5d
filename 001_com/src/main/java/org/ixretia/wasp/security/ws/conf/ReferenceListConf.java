/*
 * Declares an ordered reference-list element whose encryption references are given by URI.
 */
package org.ixretia.wasp.security.ws.conf;

/** Configuration of one xenc:ReferenceList. */
public interface ReferenceListConf extends OrderedElementConf {

	EncryptionReferenceConf[] getReferences();

	void setReferences(EncryptionReferenceConf[] references);

	EncryptionReferenceConf newReference();
}
