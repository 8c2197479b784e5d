package org.ixretia.wasp.security.ws.conf;

/** A header element whose position in the wsse:Security header is given by an order number. */
public interface OrderedElementConf extends ElementConf {

	Integer getOrder();

	void setOrder(Integer order);
}
