/*
 * Declares the settings of one ordered signature element: canonicalization and signature methods,
 * whether the body is signed, the key info, and the list of references, with new* methods
 * returning entries for each.
 */
package org.ixretia.wasp.security.ws.conf;

/** Configuration of one ds:Signature. */
public interface SignatureConf extends OrderedElementConf {

	String getCanonicalizationMethod();

	void setCanonicalizationMethod(String canonicalizationMethod);

	String getSignatureMethod();

	void setSignatureMethod(String signatureMethod);

	Boolean getSignBody();

	void setSignBody(Boolean signBody);

	KeyInfoConf getKeyInfo();

	void setKeyInfo(KeyInfoConf keyInfo);

	KeyInfoConf newKeyInfo();

	ReferenceConf[] getReferences();

	void setReferences(ReferenceConf[] references);

	ReferenceConf newReference();
}
