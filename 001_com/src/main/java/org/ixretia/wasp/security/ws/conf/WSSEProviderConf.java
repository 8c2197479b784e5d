package org.ixretia.wasp.security.ws.conf;

/** Persistent configuration of the WS-Security provider: the settings of WSSEConf and the messages to secure. */
public interface WSSEProviderConf extends WSSEConf {

	SecuredMessage[] getSecuredMessages();
}
