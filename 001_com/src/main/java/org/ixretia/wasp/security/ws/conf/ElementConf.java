package org.ixretia.wasp.security.ws.conf;

/** A configuration element that can carry a wsu:Id. */
public interface ElementConf {

	String getWsuId();

	void setWsuId(String wsuId);
}
