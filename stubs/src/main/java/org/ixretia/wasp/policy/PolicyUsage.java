// Stand-in for the host server runtime's WS-Policy framework: how an assertion is used (its wsp:Usage attribute).
package org.ixretia.wasp.policy;

public final class PolicyUsage {
    public static final PolicyUsage REQUIRED = new PolicyUsage("Required");
    public static final PolicyUsage OPTIONAL = new PolicyUsage("Optional");
    public static final PolicyUsage REJECTED = new PolicyUsage("Rejected");
    public static final PolicyUsage OBSERVED = new PolicyUsage("Observed");
    public static final PolicyUsage IGNORED = new PolicyUsage("Ignored");
    private static final PolicyUsage[] ALL = {REQUIRED, OPTIONAL, REJECTED, OBSERVED, IGNORED};

    private final String name;

    private PolicyUsage(String name) {
        this.name = name;
    }

    /** The usage of that local name (any "wsp:" prefix dropped), or null. */
    public static PolicyUsage fromString(String value) {
        if (value == null)
            return null;
        String local = value.substring(value.indexOf(':') + 1);
        for (int i = 0; i < ALL.length; i++)
            if (ALL[i].name.equals(local))
                return ALL[i];
        return null;
    }

    public String toString() {
        return name;
    }
}
