/*
 * Bridges the WS-Security DOM callback to the assertion handler: each incoming message Document is
 * wrapped in a DOMSource and passed to the handler's request check unless the handler's direction
 * is OUT. The constructor also builds a JAXP Transformer and turns any failure into an unchecked
 * RuntimeWrappedException.
 */
package com.ixretia.wsm.assertions.impl.security.wss;

import com.garnetor.debug.Category;
import com.ixretia.schemas.ws.x2005.x04.policy.DirectionParam;
import com.ixretia.wasp.security.ws.iface.WsSecurityDOMHandler;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;

import org.garnetor.util.RuntimeWrappedException;
import org.w3c.dom.Document;

public class WsSecurityAssertionDOMHandler implements WsSecurityDOMHandler {

    /**
     * the assertion handler
     */
    private WSSecurityAssertionHandler wsSecurityAssertionHandler;

    Transformer transformer = null;
    private static Category log = Category.getCategory("com.ixretia.wsm.assertions.impl.security.wss.WsSecurityAssertionDOMHandler");

    /**
     * constructor
     */
    public WsSecurityAssertionDOMHandler(WSSecurityAssertionHandler wsSecurityAssertionHandler) {

        try {
            // create a new transformer for this handler
            transformer = TransformerFactory.newInstance().newTransformer();
        } catch (Exception e) {
            String msg = "Unable to create a new transformer";
            log.error("Unable to create a new transformer", e);
            throw new RuntimeWrappedException("Unable to create a new transformer", e);
        }

        // store the assertion handler
        this.wsSecurityAssertionHandler = wsSecurityAssertionHandler;

    } // WsSecurityAssertionDOMHandler

    /**
     * The direction is compared by identity with the DirectionParam.OUT constant, so any other
     * value, including null, triggers the check.
     */
    public void handle(Document message) {
        // check the request unless the handler works in outbound-only mode
        if (wsSecurityAssertionHandler.direction != DirectionParam.OUT) {
            wsSecurityAssertionHandler.checkRequestMessage(new DOMSource(message));
        }
    }

} // class WsSecurityAssertionDOMHandler
