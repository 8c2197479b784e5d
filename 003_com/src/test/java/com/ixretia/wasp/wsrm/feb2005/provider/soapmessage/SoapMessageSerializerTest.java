/*
 * Stores a SOAP 1.1 message with SoapMessageSerializer into a byte array and loads it back,
 * checking that a custom MIME header, the Content-Type and the body text all survive the round
 * trip.
 */
package com.ixretia.wasp.wsrm.feb2005.provider.soapmessage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.ixretia.wasp.messaging.WaspMessageFactory;
import org.ixretia.wasp.soap.WaspSOAPMessage;
import org.junit.jupiter.api.Test;

/** A WS-RM message as the store keeps it: stored and loaded back by the serializer. */
class SoapMessageSerializerTest {
    @Test
    void aLoadedMessageKeepsItsMimeHeaders() throws Exception {
        WaspSOAPMessage message = (WaspSOAPMessage) new WaspMessageFactory("soap11").createMessage();
        message.getSOAPBody().addBodyElement(message.getSOAPPart().getEnvelope().createName("ask", "u", "urn:u")).addTextNode("hi");
        message.getMimeHeaders().addHeader("X-Trace", "t1");
        // saveChanges fills in the message's MIME headers, such as Content-Type, before it is
        // stored.
        message.saveChanges();

        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        new SoapMessageSerializer().store(message, stored);
        WaspSOAPMessage loaded = new SoapMessageSerializer().load(new ByteArrayInputStream(stored.toByteArray()));

        assertEquals("t1", loaded.getMimeHeaders().getHeader("X-Trace")[0]);
        // The exact Content-Type string expected of a loaded SOAP 1.1 message.
        assertEquals("text/xml; charset=utf-8", loaded.getMimeHeaders().getHeader("Content-Type")[0]);
        assertEquals("hi", loaded.getSOAPBody().getTextContent());
    }
}
