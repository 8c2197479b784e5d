package org.ixretia.wasp.security.ws.conf;

/** A name/value property of a token, transform or encryption method. */
public interface PropertyConf {

	String getPropertyName();

	void setPropertyName(String propertyName);

	String getPropertyValue();

	void setPropertyValue(String propertyValue);
}
