// Stand-in for the host runtime's reader of CRLF- or LF-ended text lines from a byte stream.
package com.garnetor.transport.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ReadLine {
    private final InputStream in;

    public ReadLine(InputStream in) {
        this.in = in;
    }

    /** The next line without its end, or null at the end of the stream. */
    public String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n')
            line.write(b);
        if (b == -1 && line.size() == 0)
            return null;
        String s = line.toString(StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }
}
