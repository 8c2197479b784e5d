// Stand-in for the host server runtime: the names of a service instance's state flags.
package org.ixretia.wasp.webservice;

public final class ServiceState {
    public static final int DISABLED = 1;
    public static final int OFFLINE = 2;
    public static final int ENABLED = 4;
    public static final int ACTIVE = 8;
    public static final int DESTROYING = 32;
    public static final int INITIALIZING = 64;

    private ServiceState() {
    }

    /** The names of the flags set in state, joined by "|"; null when none is set. */
    public static String stringValue(int state) {
        String[] names = {"DISABLED", "OFFLINE", "ENABLED", "ACTIVE", null, "DESTROYING", "INITIALIZING"};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null && (state & (1 << i)) != 0)
                sb.append(sb.length() == 0 ? "" : "|").append(names[i]);
        }
        return sb.length() == 0 ? null : sb.toString();
    }
}
