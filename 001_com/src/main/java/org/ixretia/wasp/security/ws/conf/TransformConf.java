/*
 * Declares one transform of a reference: its algorithm, an optional XPath expression and
 * name/value properties.
 */
package org.ixretia.wasp.security.ws.conf;

/** One transform of a signature reference. */
public interface TransformConf {

	String getAlgorithm();

	void setAlgorithm(String algorithm);

	String getXPath();

	void setXPath(String xPath);

	PropertyConf[] getProperties();

	void setProperties(PropertyConf[] properties);

	PropertyConf newProperty();
}
