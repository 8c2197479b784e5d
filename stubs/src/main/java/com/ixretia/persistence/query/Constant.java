// Stand-in for the host persistence layer: a value bound to a statement parameter.
package com.ixretia.persistence.query;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public final class Constant {
    private final Object value;

    private Constant(Object value) {
        this.value = value;
    }

    public static Constant valueOf(int value) { return new Constant(Integer.valueOf(value)); }
    public static Constant valueOf(long value) { return new Constant(Long.valueOf(value)); }
    public static Constant valueOf(boolean value) { return new Constant(Boolean.valueOf(value)); }
    public static Constant valueOf(String value) { return new Constant(value); }

    public void setPrepStmtParam(PreparedStatement statement, int index) throws SQLException {
        if (value == null)
            statement.setNull(index, Types.VARCHAR);
        else
            statement.setObject(index, value);
    }

    public String toString() {
        return String.valueOf(value);
    }
}
