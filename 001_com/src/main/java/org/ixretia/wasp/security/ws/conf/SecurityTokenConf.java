package org.ixretia.wasp.security.ws.conf;

/** Configuration of one security token of the wsse:Security header. */
public interface SecurityTokenConf extends OrderedElementConf {

	String getType();

	void setType(String type);

	PropertyConf[] getProperties();

	void setProperties(PropertyConf[] properties);

	PropertyConf newProperty();
}
