// Stand-in for the host server runtime: the state of a service instance in the 4.x admin API
// (an enumeration 0 disabled, 1 offline, 2 enabled, 3 active), converted from and to the
// runtime's state bits (1 disabled, 2 offline, 4 enabled, 8 active).
package org.garnetor.wasp.server;

public final class ServiceState {
    public static final int _DISABLED = 0;
    public static final int _OFFLINE = 1;
    public static final int _ENABLED = 2;
    public static final int _ACTIVE = 3;
    public static final ServiceState DISABLED = new ServiceState(_DISABLED);
    public static final ServiceState OFFLINE = new ServiceState(_OFFLINE);
    public static final ServiceState ENABLED = new ServiceState(_ENABLED);
    public static final ServiceState ACTIVE = new ServiceState(_ACTIVE);
    private static final ServiceState[] VALUES = {DISABLED, OFFLINE, ENABLED, ACTIVE};
    private static final int[] BITS = {1, 2, 4, 8};

    private final int value;

    private ServiceState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ServiceState from_int(int value) {
        if (value < 0 || value >= VALUES.length)
            throw new IllegalArgumentException("No service state " + value);
        return VALUES[value];
    }

    /** The state of the runtime state bits; an unknown value counts as offline. */
    public static ServiceState convert(int runtimeState) {
        for (int i = 0; i < BITS.length; i++)
            if (BITS[i] == runtimeState)
                return VALUES[i];
        return OFFLINE;
    }

    /** The runtime state bits of the state. */
    public static int convert(ServiceState state) {
        return BITS[state.value];
    }

    public String toString() {
        return new String[] {"DISABLED", "OFFLINE", "ENABLED", "ACTIVE"}[value];
    }
}
