/*
 * Holds one name/value pair as a serializable Property, and its setters let it be filled in after
 * the no-argument constructor.
 */
package com.ixretia.wasp.admin.preferences;

import com.garnetor.wasp.config.Property;
import java.io.Serializable;

/** A name/value property held by the preferences. */
public class PropertyPrefs implements Property, Serializable {
    private String name;
    private String value;

    public PropertyPrefs() {
    }

    public PropertyPrefs(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Two instances are equal when both name and value match, with null equal only to null. An
     * object of any other Property class is never equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof PropertyPrefs))
            return false;
        PropertyPrefs p = (PropertyPrefs) o;
        return (name == null ? p.name == null : name.equals(p.name)) && (value == null ? p.value == null : value.equals(p.value));
    }

    /**
     * Hashes on the name only, which stays consistent with equals because equal objects share a
     * name. Pairs that differ only in value get the same hash.
     */
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return name + "=" + value;
    }
}
