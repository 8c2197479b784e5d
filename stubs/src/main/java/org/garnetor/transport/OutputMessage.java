// Stand-in for the host runtime's outgoing message: a byte stream with a status and headers,
// possibly in several MIME parts.
package org.garnetor.transport;

import java.io.IOException;
import java.io.OutputStream;

public abstract class OutputMessage extends OutputStream {
    public abstract void setStatusCode(int code);

    public abstract void setStringHeader(String name, String value);

    public void setContentType(String type) {
        setStringHeader("Content-Type", type);
    }

    public void setIntHeader(String name, int value) {
        setStringHeader(name, String.valueOf(value));
    }

    public void setDateHeader(String name, long millis) {
        setStringHeader(name, java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(
                java.time.Instant.ofEpochMilli(millis).atZone(java.time.ZoneOffset.UTC)));
    }

    /** Starts a multipart message of that type; a message of one part ignores it. */
    public void setMultipartType(String type) throws IOException {
    }

    /** Starts the next MIME part; a message of one part ignores it. */
    public void nextPart() throws IOException {
    }
}
