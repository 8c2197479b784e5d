/*
 * Describes a preference entry before it has a value: its name, its type code (one of
 * TaggedValue's constants), a description, and writeable and sensitive flags. A TaggedValue copies
 * everything except the name from a template. TaggedValue.getValue checks a stored entry's type
 * code against a template's type code.
 */
package org.ixretia.wasp.admin.preferences;

/**
 * Tagged value template.
 *
 */
public class TaggedValueTempl {

    protected String name;
    protected String desc;
    protected int type;
    protected boolean writeable;
    protected boolean sensitive;

    public TaggedValueTempl(String name, int type, String desc) {
        this(name, type, desc, false, false);
    }

    public TaggedValueTempl(String name, int type, String desc, boolean writeable) {
        this(name, type, desc, writeable, false);
    }

    /**
     * Main constructor; the two shorter ones pass false for each flag they omit.
     */
    public TaggedValueTempl(String name, int type, String desc, boolean writeable, boolean sensitive) {
        this.name = name;
        this.type = type;
        this.desc = desc;
        this.writeable = writeable;
        this.sensitive = sensitive;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    /**
     * The label starts with "Val{" like TaggedValue's, so the name sits in the second slot, where
     * a value would appear there.
     */
    public String toString() {
        return "Val{ " + TaggedValue.getTypeAsString(type) + ", " + name + ", " + desc + ", " + writeable + ", " + sensitive + " }";
    }

    /**
     * Hash uses type, name and description, with nulls as 0; equals compares all three, so equal
     * templates always hash alike.
     */
    public int hashCode() {
        return type +
                (name == null ? 0 : name.hashCode()) +
                (desc == null ? 0 : desc.hashCode());
    }

    /**
     * Two templates are equal only when name, description, type and both flags all match; a null
     * name or description matches only null.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }

        if (!(o instanceof TaggedValueTempl)) {
            return false;
        }
        TaggedValueTempl taggedValueTempl = (TaggedValueTempl) o;

        if (sensitive != taggedValueTempl.sensitive) {
            return false;
        }
        if (type != taggedValueTempl.type) {
            return false;
        }
        if (writeable != taggedValueTempl.writeable) {
            return false;
        }
        if (desc != null ? !desc.equals(taggedValueTempl.desc) : taggedValueTempl.desc != null) { return false; }
        if (name != null ? !name.equals(taggedValueTempl.name) : taggedValueTempl.name != null) {
            return false;
        }
        return true;
    }
}
