package org.ixretia.wasp.security.ws.conf;

/** A reference (URI) to an encrypted element. */
public interface EncryptionReferenceConf {

	String getRefUri();

	void setRefUri(String refUri);
}
