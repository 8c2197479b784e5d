package com.ixretia.wasp.xml.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.ixretia.wasp.management.console.web.task.ServedConsole;

import com.garnetor.xml.ReaderTokenizer;

class XMLTraceTest {
    @Test
    void tracesElementStartsAndEnds() throws Exception {
        String doc = "<a xmlns='urn:x'><b>text</b><c xmlns=''/></a>";
        StringWriter out = new StringWriter();
        XMLTraceImpl tracer = new XMLTraceImpl(out);
        TracingTokenizerWrapper tk = new TracingTokenizerWrapper(
                new ReaderTokenizer(new ByteArrayInputStream(doc.getBytes(StandardCharsets.UTF_8))), tracer);

        tk.next(); // <a>
        tk.next(); // <b>
        assertEquals("current element depth: 2, element stack dump:\n  0: {urn:x}a\n  1: {urn:x}b\n",
                tk.getXMLStackDump());
        while (tk.next() != 1) {
        }

        assertEquals("<{urn:x}a>\n  <{urn:x}b>\n  </{urn:x}b>\n  <c>\n  </c>\n</{urn:x}a>\n",
                out.toString().replace(System.lineSeparator(), "\n"));
        assertEquals("current element depth: 0, element stack dump:\n", tk.getXMLStackDump());
    }

    @Test
    void withTracingOnARequestToTheServerShowsItsElementsInTheLog() throws Exception {
        java.util.List<String> lines = new java.util.concurrent.CopyOnWriteArrayList<>();
        java.util.logging.Logger log = java.util.logging.Logger.getLogger("com.ixretia.wasp.xml.trace");
        java.util.logging.Handler handler = new java.util.logging.Handler() {
            public void publish(java.util.logging.LogRecord r) { lines.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        log.addHandler(handler);
        System.setProperty("wasp.xml.trace", "true");
        try (ServedConsole app = new ServedConsole("trace-server.xml")) {
            String soap = "http://schemas.xmlsoap.org/soap/envelope/";
            ServedConsole.send(app.base + "/ping", "text/xml", ("<s:Envelope xmlns:s='" + soap + "'><s:Body><isAlive xmlns='urn:t'/>"
                    + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8), null, 10000);
            assertEquals(java.util.List.of("<{" + soap + "}Envelope>", "  <{" + soap + "}Body>", "    <{urn:t}isAlive>",
                    "    </{urn:t}isAlive>", "  </{" + soap + "}Body>", "</{" + soap + "}Envelope>"), lines);
        } finally {
            System.clearProperty("wasp.xml.trace");
            log.removeHandler(handler);
        }
    }
}
