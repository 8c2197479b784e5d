// Stand-in for the host runtime's tokenizer factory (org.garnetor.xml.TokenizerFactory), found
// through Context under its class name: makes a tokenizer over an XML stream. With the XML trace
// on (system property or server property wasp.xml.trace=true), the tokenizer is wrapped in the
// trace (019_trace), which writes each element start and end to the log
// ("com.ixretia.wasp.xml.trace", level INFO).
package org.garnetor.xml;

import java.io.InputStream;
import java.io.Writer;

public class TokenizerFactory {

    public Tokenizer getTokenizer(InputStream in) throws TokenizerException {
        Tokenizer tokenizer = new com.garnetor.xml.ReaderTokenizer(in);
        return isTraceOn() ? new com.ixretia.wasp.xml.trace.TracingTokenizerWrapper(tokenizer,
                new com.ixretia.wasp.xml.trace.XMLTraceImpl(new LogWriter())) : tokenizer;
    }

    /** Whether XML read by the host is traced. */
    public static boolean isTraceOn() {
        return Boolean.getBoolean("wasp.xml.trace") || "true".equals(org.ixretia.wasp.Wasp.getProperty("wasp.xml.trace"));
    }

    /** Writes each line written to it to the trace's log. */
    private static final class LogWriter extends Writer {
        private static final com.garnetor.debug.Category log = com.garnetor.debug.Category.getCategory("com.ixretia.wasp.xml.trace");
        private final StringBuilder line = new StringBuilder();

        public void write(char[] chars, int offset, int length) {
            for (int i = offset; i < offset + length; i++) {
                if (chars[i] == '\n') {
                    log.info(line.toString());
                    line.setLength(0);
                } else if (chars[i] != '\r') {
                    line.append(chars[i]);
                }
            }
        }

        public void flush() {
        }

        public void close() {
        }
    }
}
