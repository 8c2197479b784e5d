// Stand-in for the host runtime's unique id generator (com.garnetor.util.UUID).
package com.garnetor.util;

public final class UUID {
    private UUID() {
    }

    /** A new random UUID in its usual text form. */
    public static String uuidgen() {
        return java.util.UUID.randomUUID().toString();
    }
}
