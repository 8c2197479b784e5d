/*
 * Holds one preference entry: an arbitrary value object plus an integer type code, a description,
 * and writeable and sensitive flags. The type code is one of the constants declared below. A
 * TaggedValueTempl can supply the metadata. getValue with a template rejects an entry whose stored
 * type code differs from the template's, so a caller reading by template gets an exception instead
 * of a mistyped object. Equality covers every field, while the hash uses only type, value and
 * description.
 */
package org.ixretia.wasp.admin.preferences;

import java.util.Arrays;

/**
 * Tagged value.
 *
 */
public class TaggedValue {

    // structure
    public final static int STRUCTURE = 0;
    // list
    public final static int LIST = 1;
    // boolean
    public final static int BOOLEAN = 2;
    // integer
    public final static int INT = 3;
    // long
    public final static int LONG = 4;
    // double
    public final static int DOUBLE = 5;
    // string
    public final static int STRING = 6;
    // byte array
    public final static int BYTE_ARRAY = 7;

    /**
     * Stored as given; no constructor or setter checks its class against type.
     */
    protected Object value;
    protected String desc;
    /**
     * Expected to be one of the codes 0 to 7 above; any other int is accepted and prints as the
     * unknown marker.
     */
    protected int type;
    protected boolean writeable;
    protected boolean sensitive;

    protected byte[] byteArray;

    /**
     * Leaves type at 0 (STRUCTURE), value and description null, and both flags false.
     */
    public TaggedValue() {
    }

    /**
     * Copies the description, type code and both flags from the template; the template's name is
     * not kept because this class has no name field.
     */
    public TaggedValue(TaggedValueTempl templ, Object value) {
        this.value = value;
        this.desc = templ.getDescription();
        this.type = templ.getType();
        this.writeable = templ.getWriteable();
        this.sensitive = templ.getSensitivity();
    }

    /**
     * The shorter constructors delegate to the full one, with writeable and sensitive defaulting
     * to false.
     */
    public TaggedValue(int type, Object value, String desc) {
        this(type, value, desc, false, false);
    }

    public TaggedValue(int type, Object value, String desc, boolean writeable) {
        this(type, value, desc, writeable, false);
    }

    public TaggedValue(int type, Object value, String desc, boolean writeable, boolean sensitive) {
        this.type = type;
        this.value = value;
        this.desc = desc;
        this.writeable = writeable;
        this.sensitive = sensitive;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Only the type code is compared. A template of INT (3) against a stored STRING (6) throws
     * "Type mismatch: found:6 required:3"; a match returns the value unchanged.
     */
    public Object getValue(TaggedValueTempl templ) {
        if (templ.getType() != type) {
            throw new RuntimeException("Type mismatch: found:" + type + " required:" + templ.getType());
        }
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getDescription() {
        return desc;
    }

    public void setDescription(String desc) {
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getWriteable() {
        return writeable;
    }

    public void setWriteable(boolean writeable) {
        this.writeable = writeable;
    }

    public boolean getSensitivity() {
        return sensitive;
    }

    public void setSensitivity(boolean sensitivity) {
        this.sensitive = sensitivity;
    }

    public String toString() {
        return "Val{ " + getTypeAsString(type) + ", " + value + ", " + desc + ", " +
                writeable + ", " + sensitive + " }";
    }

    /**
     * Sums type and the hashes of value and description, treating null as 0; every field left out
     * is also compared in equals, so equal objects still get equal hashes.
     */
    public int hashCode() {
        return type +
                (value == null ? 0 : value.hashCode()) +
                (desc == null ? 0 : desc.hashCode());
    }

    /**
     * Checks the flags and type first as cheap tests, then byteArray element by element (two nulls
     * count as equal), then description and value with null-safe equals.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }

        if (!(o instanceof TaggedValue)) {
            return false;
        }
        TaggedValue taggedValue = (TaggedValue) o;

        if (sensitive != taggedValue.sensitive) {
            return false;
        }
        if (type != taggedValue.type) {
            return false;
        }
        if (writeable != taggedValue.writeable) {
            return false;
        }
        if (!Arrays.equals(byteArray, taggedValue.byteArray)) return false;
        if (desc != null ? !desc.equals(taggedValue.desc) : taggedValue.desc != null) {
            return false;
        }
        if (value != null ? !value.equals(taggedValue.value) : taggedValue.value != null) {
            return false;
        }
        return true;

    }

    /**
     * Gives the short label used by toString in both this class and TaggedValueTempl; a code
     * without a case returns "!+UNKNOWN+!".
     */
    public static String getTypeAsString(int type) {
        switch (type) {
            case STRUCTURE:
                return "STRUC";
            case LIST:
                return "LIST";
            case INT:
                return "INT";
            case LONG:
                return "LONG";
            case DOUBLE:
                return "DOUBLE";
            case STRING:
                return "STR";
        }
        return "!+UNKNOWN+!";
    }
}
