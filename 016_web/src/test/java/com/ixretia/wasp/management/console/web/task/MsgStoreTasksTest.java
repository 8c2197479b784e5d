/*
 * Checks the console's message-store pages on a web application served by ServedConsole with the
 * "wsrm-console-server.xml" configuration. The test finds the console address in the ping
 * service's getServerInfo answer. It opens a reliable-messaging sequence at "/rm" and sends only
 * message 2, which the server stores while waiting for message 1. It then reads the sequence list,
 * follows the details link and checks the wire ID, endpoint path and stored message. A second test
 * asks for an unknown sequence and expects the error paragraph; both tests share the one server
 * held in app.
 */
package com.ixretia.wasp.management.console.web.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.messaging.ReqRespListener;
import javax.xml.soap.SOAPMessage;
import org.ixretia.wasp.messaging.WaspMessageFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The message-store console tasks, served at the address the ping service's server info names. */
class MsgStoreTasksTest {
    static final String RM = "http://schemas.xmlsoap.org/ws/2005/02/rm";
    static final String WSA = "http://schemas.xmlsoap.org/ws/2004/08/addressing";

    /** A SOAP message service. */
    public static class Service implements ReqRespListener {
        /**
         * Answers any message with an "ok" element in namespace "urn:u", built with a SOAP 1.1
         * factory; a failure to build the reply is rethrown unchecked, because onMessage declares
         * no checked exception.
         */
        public SOAPMessage onMessage(SOAPMessage m) {
            try {
                SOAPMessage out = new WaspMessageFactory("soap11").createMessage();
                out.getSOAPBody().addChildElement("ok", "u", "urn:u");
                return out;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    static ServedConsole app;

    @BeforeAll
    static void start() throws Exception {
        app = new ServedConsole("wsrm-console-server.xml");
    }

    @AfterAll
    static void stop() throws Exception {
        app.close();
    }

    /**
     * Wraps body in a SOAP envelope with WS-Addressing headers: Action, a MessageID made unique by
     * System.nanoTime, To with the full endpoint address, and an anonymous ReplyTo so the answer
     * comes back on the same connection; extra headers go after ReplyTo.
     */
    static String post(String path, String action, String headers, String body) throws Exception {
        String m = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:wsa=\"" + WSA + "\" xmlns:wsrm=\"" + RM
                + "\"><s:Header><wsa:Action>" + action + "</wsa:Action><wsa:MessageID>urn:uuid:" + System.nanoTime()
                + "</wsa:MessageID><wsa:To>" + app.base + path + "</wsa:To><wsa:ReplyTo><wsa:Address>" + WSA
                + "/role/anonymous</wsa:Address></wsa:ReplyTo>" + headers + "</s:Header><s:Body>" + body + "</s:Body></s:Envelope>";
        // The 3000 ms read timeout makes a held request end in SocketTimeoutException instead of
        // blocking; index 1 of the answer is the body, decoded as UTF-8 whatever the status.
        Object[] answer = ServedConsole.send(app.base + path, "text/xml; charset=utf-8", m.getBytes(StandardCharsets.UTF_8), action, 3000);
        return new String((byte[]) answer[1], StandardCharsets.UTF_8);
    }

    /**
     * Returns the text after the first from up to the next to; e.g. between("<a>x</a>", "<a>",
     * "</a>") gives "x". A missing from fails the test with the whole text as the message.
     */
    static String between(String s, String from, String to) {
        int i = s.indexOf(from);
        assertTrue(i >= 0, s);
        return s.substring(i + from.length(), s.indexOf(to, i + from.length()));
    }

    @Test
    void consoleOfTheServerInfoListsTheSequencesOfAnRmRunAndShowsOneWithItsMessages() throws Exception {
        String console = between(post("/ping", "urn:ping", "", "<getServerInfo/>"), "<adminConsoleURI>", "</adminConsoleURI>");
        assertEquals(app.base.replace("127.0.0.1", "localhost") + "/admin/console", console);

        // "Identifier>" matches the end of the opening tag whatever its prefix, and "<" ends the
        // value, so wireId is the new sequence's identifier.
        String wireId = between(post("/rm", RM + "/CreateSequence", "", "<wsrm:CreateSequence><wsrm:AcksTo><wsa:Address>" + WSA
                + "/role/anonymous</wsa:Address></wsrm:AcksTo></wsrm:CreateSequence>"), "Identifier>", "<");
        // The answer to message 2 is held until message 1 arrives, which never happens here, so
        // the post is expected to time out; the test goes on either way.
        try {
            // message 2 before message 1: stored, and held until 1 comes
            post("/rm", "urn:u:m", "<wsrm:Sequence><wsrm:Identifier>" + wireId + "</wsrm:Identifier><wsrm:MessageNumber>2"
                    + "</wsrm:MessageNumber></wsrm:Sequence>", "<u:m xmlns:u=\"urn:u\">two</u:m>");
        } catch (SocketTimeoutException held) {
            // the answer waits for message 1
        }

        String list = ServedConsole.get(console + "/msgstore.MsgStoreMainTask");
        // The list page links each sequence to its details task; the first link is taken and its
        // escaped ampersands are restored before it is requested.
        Matcher link = Pattern.compile("<a href=\"(/wasp/admin/console/msgstore.SequenceDetailsTask\\?[^\"]*)\">").matcher(list);
        assertTrue(link.find() && list.contains("<td>input</td>"), list);
        String details = ServedConsole.get(console.replace("/wasp/admin/console", "") + link.group(1).replace("&amp;", "&"));
        assertTrue(details.contains("<p>Wire ID: " + wireId + "</p>") && details.contains("<p>Endpoint path: /rm</p>"), details);
        assertTrue(details.contains("<legend>Message 2</legend>"), details);
    }

    @Test
    void aSequenceNotStoredShowsAnError() throws Exception {
        // The page joins id and direction into the key the error names, "isi:none:false".
        String page = ServedConsole.get(app.base + "/admin/console/msgstore.SequenceDetailsTask?id=isi:none&direction=false");
        assertTrue(page.contains("<p class=\"error\">java.lang.Exception: Sequence isi:none:false not found."), page);
    }
}
