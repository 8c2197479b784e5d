// Stand-in for the host runtime's incoming message: a byte stream with a status and headers,
// possibly in several MIME parts.
package org.garnetor.transport;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

public abstract class InputMessage extends InputStream {
    public abstract int getStatusCode() throws IOException;

    public abstract Set getHeaderNames() throws IOException;

    public abstract String getStringHeader(String name) throws IOException;

    /** The Content-Type header. */
    public String getContentType() throws IOException {
        return getStringHeader("Content-Type");
    }

    /** The header as a number, or -1 when the message has no such header. */
    public int getIntHeader(String name) throws IOException {
        String value = getStringHeader(name);
        if (value == null)
            return -1;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new IOException("Header " + name + " is not a number: " + value);
        }
    }

    /** The header as milliseconds since 1970, or -1 when the message has no such header. */
    public long getDateHeader(String name) throws IOException {
        String value = getStringHeader(name);
        if (value == null)
            return -1;
        try {
            return java.time.ZonedDateTime.parse(value.trim(),
                    java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
        } catch (java.time.format.DateTimeParseException e) {
            throw new IOException("Header " + name + " is not a date: " + value);
        }
    }

    /** The multipart type, or null for a message of one part. */
    public String getMultipartType() throws IOException {
        return null;
    }

    /** Moves to the next MIME part; false when there is none. */
    public boolean nextPart() throws IOException {
        return false;
    }
}
