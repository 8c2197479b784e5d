// Stand-in for the host protected store: one serialized user property.
package org.garnetor.security.pstore;

public class PropertyEntry {
    public String key;
    public byte[] value;

    public PropertyEntry(String key, byte[] value) {
        this.key = key;
        this.value = value;
    }
}
