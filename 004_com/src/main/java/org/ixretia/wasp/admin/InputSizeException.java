package org.ixretia.wasp.admin;

import java.io.IOException;

/** A request body went over the message-size limit of its endpoint. */
public class InputSizeException extends IOException {
    private final int limit;

    public InputSizeException(String message, int limit) {
        super(message);
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }
}
