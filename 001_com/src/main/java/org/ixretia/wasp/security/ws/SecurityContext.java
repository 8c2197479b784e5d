package org.ixretia.wasp.security.ws;

import org.garnetor.security.pstore.PStore;
import org.ixretia.wasp.security.ws.conf.MessageConf;
import org.w3c.dom.Document;

/**
 * What a security token implementation may read from the engine processing a message: the
 * message, its namespaces and configuration, and the credential store.
 */
public interface SecurityContext {

    Document getMessageDocument() throws WSSecurityException;

    String getWsseNamespace();

    String getWsuNamespace();

    MessageConf getMessageConf();

    PStore getPStore() throws WSSecurityException;
}
