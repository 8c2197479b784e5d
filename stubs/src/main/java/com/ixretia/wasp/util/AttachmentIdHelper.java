// Stand-in for the host runtime's attachment id source (com.ixretia.wasp.util.AttachmentIdHelper):
// a new MIME Content-ID for each attachment part, unique within the server run.
package com.ixretia.wasp.util;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class AttachmentIdHelper {
    private static final String BASE = UUID.randomUUID().toString();
    private static final AtomicLong counter = new AtomicLong();

    public static String getNextContentId() {
        return counter.incrementAndGet() + "." + BASE + "@wasp";
    }
}
