package org.ixretia.wasp.security.ws.conf;

/** The message configuration used for the named methods (none named: the default). */
public interface SecuredMessage {

	String[] getMethodNames();

	MessageConf getMessageConf();
}
