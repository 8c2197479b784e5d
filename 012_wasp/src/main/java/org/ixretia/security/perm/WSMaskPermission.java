package org.ixretia.security.perm;

import java.security.Permission;

/**
 * A permission on a named web-service object (an endpoint path or an encoded service instance
 * name) with a bit mask of actions. It implies another permission of the same class when its
 * name covers the other name ("*" covers all, "prefix*" covers names starting with the prefix,
 * otherwise the names must be equal) and its mask holds every action bit of the other.
 */
public abstract class WSMaskPermission extends Permission {
    private final int mask;

    protected WSMaskPermission(String name, int mask) {
        super(name == null ? "" : name);
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    public boolean implies(Permission p) {
        if (p == null || p.getClass() != getClass())
            return false;
        WSMaskPermission other = (WSMaskPermission) p;
        return (other.mask & mask) == other.mask && nameCovers(getName(), other.getName());
    }

    static boolean nameCovers(String mine, String other) {
        if (mine.equals("*") || mine.equals(other))
            return true;
        return mine.endsWith("*") && other.startsWith(mine.substring(0, mine.length() - 1));
    }

    public String getActions() {
        return Integer.toString(mask);
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((WSMaskPermission) o).mask == mask
                && ((WSMaskPermission) o).getName().equals(getName());
    }

    public int hashCode() {
        return getName().hashCode() ^ mask;
    }
}
