package com.ixretia.wasp.security.ws.iface;

import org.w3c.dom.Document;

/**
 * Handler which can access the WS-Security DOM.
 */
public interface WsSecurityDOMHandler {

    /**
     * Receives the WS-Security DOM document; changes made here modify that document.
     */
    void handle(Document document);
}
