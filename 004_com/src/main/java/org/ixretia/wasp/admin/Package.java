/*
 * Identifies a deployed package by context, target namespace and name. Equality and hashing cover
 * all three fields, so instances work as map keys, and any field may be null.
 */
package org.ixretia.wasp.admin;

import java.io.Serializable;

/** A deployed package, named by its context, target namespace and name. */
public class Package implements Serializable {
    public String context;
    public String targetNamespace;
    public String name;

    public Package() {
    }

    public Package(String context, String targetNamespace, String name) {
        this.context = context;
        this.targetNamespace = targetNamespace;
        this.name = name;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Package))
            return false;
        Package p = (Package) o;
        return eq(context, p.context) && eq(targetNamespace, p.targetNamespace) && eq(name, p.name);
    }

    /**
     * Null equals only null; otherwise String.equals decides.
     */
    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode() {
        // Sums the three string hashes, with a null counting as 0, so packages that are equal
        // always get the same hash.
        return (context == null ? 0 : context.hashCode()) + (targetNamespace == null ? 0 : targetNamespace.hashCode())
                + (name == null ? 0 : name.hashCode());
    }

    public String toString() {
        return "[context: " + context + "; targetNamespace: " + targetNamespace + "; name: " + name + "]";
    }
}
