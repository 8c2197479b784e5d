// Stand-in for the host persistence layer: one column of a table (a public field of the
// stored class); it makes the conditions of queries.
package com.ixretia.persistence.query;

import java.lang.reflect.Field;

public final class PersistentField {
    private final PersistentClass owner;
    private final Field field;

    PersistentField(PersistentClass owner, Field field) {
        this.owner = owner;
        this.field = field;
    }

    /** The column name. */
    public String name() {
        return field.getName();
    }

    public PersistentClass getPersistentClass() {
        return owner;
    }

    Field getField() {
        return field;
    }

    boolean isKey() {
        return field.getName().endsWith("PK");
    }

    public Expression equal(String value) {
        return value == null ? new Expression(owner, name() + " IS NULL")
                : new Expression(owner, name() + "=?", Constant.valueOf(value));
    }

    public Expression equal(int value) {
        return new Expression(owner, name() + "=?", Constant.valueOf(value));
    }

    public Expression equal(long value) {
        return new Expression(owner, name() + "=?", Constant.valueOf(value));
    }

    public Expression equal(boolean value) {
        return new Expression(owner, name() + "=?", Constant.valueOf(value));
    }

    /** Matches a LIKE pattern, in which a backslash escapes the next character. */
    public Expression like(String pattern) {
        return new Expression(owner, name() + " LIKE ? ESCAPE '\\'", Constant.valueOf(pattern));
    }

    public Expression between(long from, long to) {
        return new Expression(owner, name() + " BETWEEN ? AND ?", new Constant[] {Constant.valueOf(from), Constant.valueOf(to)});
    }

    /** Makes the LIKE wildcards (and the escape character) in text match themselves. */
    public static String escapeLikePattern(String text) {
        StringBuffer out = new StringBuffer(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '%' || c == '_' || c == '\\')
                out.append('\\');
            out.append(c);
        }
        return out.toString();
    }

    public String toString() {
        return owner.getName() + "." + name();
    }
}
