// Stand-in for the host runtime's writer of CRLF-ended text lines to a byte stream.
package com.garnetor.transport.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class WriteLine {
    private final OutputStream out;

    public WriteLine(OutputStream out) {
        this.out = out;
    }

    public void writeLine(String line) throws IOException {
        out.write(line.getBytes(StandardCharsets.ISO_8859_1));
        out.write('\r');
        out.write('\n');
    }

    /** Writes the text, ended with CRLF when newLine is set. */
    public void write(String text, boolean newLine) throws IOException {
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        if (newLine) {
            out.write('\r');
            out.write('\n');
        }
    }
}
