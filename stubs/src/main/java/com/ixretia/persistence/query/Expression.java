// Stand-in for the host persistence layer: a condition on the rows of a table.
package com.ixretia.persistence.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Expression {
    private final PersistentClass table;
    private final String sql;
    private final List parameters;

    Expression(PersistentClass table, String sql, Constant parameter) {
        this(table, sql, new Constant[] {parameter});
    }

    Expression(PersistentClass table, String sql, Constant[] parameters) {
        this.table = table;
        this.sql = sql;
        this.parameters = new ArrayList(Arrays.asList(parameters));
    }

    Expression(PersistentClass table, String sql) {
        this(table, sql, new Constant[0]);
    }

    private Expression join(String op, Expression other) {
        Expression e = new Expression(table, "(" + sql + ") " + op + " (" + other.sql + ")");
        e.parameters.addAll(parameters);
        e.parameters.addAll(other.parameters);
        return e;
    }

    public Expression and(Expression other) {
        return join("AND", other);
    }

    public Expression or(Expression other) {
        return join("OR", other);
    }

    /** The table whose columns the condition reads. */
    PersistentClass getTable() {
        return table;
    }

    String getSql() {
        return sql;
    }

    List getParameters() {
        return parameters;
    }

    public String toString() {
        return sql + " " + parameters;
    }
}
