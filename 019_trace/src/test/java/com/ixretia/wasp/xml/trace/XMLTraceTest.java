package com.ixretia.wasp.xml.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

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
}
