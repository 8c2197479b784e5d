/*
 * Declares a signature reference's URI, digest algorithm and transform list, with newTransform
 * returning a TransformConf for that list.
 */
package org.ixretia.wasp.security.ws.conf;

/** One reference of a signature. */
public interface ReferenceConf {

	String getRefUri();

	void setRefUri(String refUri);

	String getDigestAlgorithm();

	void setDigestAlgorithm(String digestAlgorithm);

	TransformConf[] getTransforms();

	void setTransforms(TransformConf[] transforms);

	TransformConf newTransform();
}
