/*
 * Carries the default service time to live between a plain int field and a TaggedStructure. One
 * constructor reads the value from a structure, and toTaggedStructure writes it back under the
 * same template.
 */
package com.ixretia.wasp.admin.preferences.general;

import java.io.Serializable;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.admin.preferences.TaggedValueTempl;

/** General server preferences: the default time to live of a service instance. */
public class GeneralPrefs implements Serializable {
    /**
     * One template is used both to read and to write, so both sides agree on the key and the type
     * of the tagged value.
     */
    public static final TaggedValueTempl tvDEFAULT_SERVICE_TTL =
            new TaggedValueTempl("defaultServiceTTL", 3, "Default Service Time To Live", true);

    private int defaultServiceTTL;

    public GeneralPrefs() {
    }

    public GeneralPrefs(int defaultServiceTTL) {
        this.defaultServiceTTL = defaultServiceTTL;
    }

    public GeneralPrefs(TaggedStructure prefs) {
        Integer ttl = (Integer) prefs.readValue(tvDEFAULT_SERVICE_TTL);
        // A missing value leaves the TTL at 0.
        if (ttl != null)
            defaultServiceTTL = ttl.intValue();
    }

    public int getDefaultServiceTTL() {
        return defaultServiceTTL;
    }

    public void setDefaultServiceTTL(int defaultServiceTTL) {
        this.defaultServiceTTL = defaultServiceTTL;
    }

    public TaggedStructure toTaggedStructure(TaggedStructure prefs) {
        // Writes into the structure it is given and returns it, so a caller can nest the result,
        // as with new TaggedStructure().
        prefs.writeValue(tvDEFAULT_SERVICE_TTL, Integer.valueOf(defaultServiceTTL));
        return prefs;
    }
}
