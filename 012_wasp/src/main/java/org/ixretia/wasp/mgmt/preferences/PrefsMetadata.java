package org.ixretia.wasp.mgmt.preferences;

import java.io.Serializable;

/**
 * Names one preference set of the server: its name, the configuration section it lives in
 * (type and typeSpecific, e.g. "module" / "Registry") and the view interface that reads it.
 */
public class PrefsMetadata implements Serializable {
    public String name;
    public String type;
    public String typeSpecific;
    public String configurationIface;

    public PrefsMetadata() {
    }

    public PrefsMetadata(String name, String type, String typeSpecific, String configurationIface) {
        this.name = name;
        this.type = type;
        this.typeSpecific = typeSpecific;
        this.configurationIface = configurationIface;
    }

    public boolean equals(Object o) {
        if (!(o instanceof PrefsMetadata))
            return false;
        PrefsMetadata m = (PrefsMetadata) o;
        return eq(name, m.name) && eq(type, m.type) && eq(typeSpecific, m.typeSpecific)
                && eq(configurationIface, m.configurationIface);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return "[" + name + ": " + type + ":" + typeSpecific + " " + configurationIface + "]";
    }
}
