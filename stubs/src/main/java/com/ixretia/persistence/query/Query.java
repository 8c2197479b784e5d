// Stand-in for the host persistence layer: a SELECT over one table. The table is the one the
// condition reads (or the class given); the results are objects of the class given (or of the
// table's class) with the columns read that the filter (if any) takes and the class has.
// The rows are read when the query runs, so close only forgets them.
package com.ixretia.persistence.query;

import com.ixretia.persistence.PersistenceException;
import com.ixretia.persistence.PersistenceManager;
import com.ixretia.persistence.ResultSetIterator;
import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Query {
    private final Expression where;
    private final PersistentClass table;
    private final Class resultClass;
    private final OrderBy order;
    private final PersistentFieldFilter filter;
    private final int limit;

    public Query(Expression where) {
        this(where, null, null, null, 0);
    }

    public Query(Class type) {
        this(null, type, null, null, 0);
    }

    public Query(Expression where, PersistentFieldFilter filter) {
        this(where, null, null, filter, 0);
    }

    public Query(Expression where, Class resultClass, OrderBy order, int limit) {
        this(where, resultClass, order, null, limit);
    }

    /** A limit of 0 reads every row. */
    public Query(Expression where, Class resultClass, OrderBy order, PersistentFieldFilter filter, int limit) {
        this.where = where;
        this.table = where != null ? where.getTable() : PersistentClass.getInstance(resultClass);
        this.resultClass = resultClass != null ? resultClass : table.getType();
        this.order = order;
        this.filter = filter;
        this.limit = limit;
    }

    public ResultSetIterator execute() throws PersistenceException {
        return execute(null);
    }

    /** Runs the query; stored objects are loaded with the class loader given (if any). */
    public ResultSetIterator execute(final ClassLoader loader) throws PersistenceException {
        final PersistentClass result = PersistentClass.getInstance(resultClass);
        final List columns = new ArrayList();
        StringBuffer sql = new StringBuffer("SELECT ");
        for (int i = 0; i < table.getFields().size(); i++) {
            PersistentField f = (PersistentField) table.getFields().get(i);
            PersistentField target = result.findField(f.name());
            if (target == null || (filter != null && !filter.accepts(f.name())))
                continue;
            if (!columns.isEmpty())
                sql.append(", ");
            sql.append(f.name());
            columns.add(target);
        }
        if (columns.isEmpty())
            throw new PersistenceException("No column of " + table.getName() + " to read into " + resultClass.getName());
        sql.append(" FROM ").append(table.getName());
        appendWhere(sql);
        if (order != null && order.getSql().length() > 0)
            sql.append(" ORDER BY ").append(order.getSql());
        if (limit > 0)
            sql.append(" LIMIT ").append(limit);
        final String text = sql.toString();
        return new ResultSetIterator((List) PersistenceManager.getInstance().run(new PersistenceManager.Work() {
            public Object run(Connection c) throws SQLException, PersistenceException {
                PreparedStatement ps = c.prepareStatement(text);
                try {
                    bindWhere(ps);
                    ResultSet rs = ps.executeQuery();
                    List rows = new ArrayList();
                    while (rs.next()) {
                        Object row = newResult();
                        for (int i = 0; i < columns.size(); i++) {
                            PersistentField f = (PersistentField) columns.get(i);
                            Object value = PersistentClass.read(rs, i + 1, f.getField().getType(), loader);
                            if (!java.lang.reflect.Modifier.isFinal(f.getField().getModifiers())) {
                                try {
                                    f.getField().set(row, value);
                                } catch (IllegalAccessException e) {
                                    throw new PersistenceException("Cannot set " + f, e);
                                }
                            }
                        }
                        rows.add(row);
                    }
                    return rows;
                } finally {
                    ps.close();
                }
            }
        }));
    }

    /** The number of rows the condition takes. */
    public int countRows() throws PersistenceException {
        final StringBuffer sql = new StringBuffer("SELECT COUNT(*) FROM ").append(table.getName());
        appendWhere(sql);
        return ((Integer) PersistenceManager.getInstance().run(new PersistenceManager.Work() {
            public Object run(Connection c) throws SQLException {
                PreparedStatement ps = c.prepareStatement(sql.toString());
                try {
                    bindWhere(ps);
                    ResultSet rs = ps.executeQuery();
                    rs.next();
                    return Integer.valueOf(rs.getInt(1));
                } finally {
                    ps.close();
                }
            }
        })).intValue();
    }

    public void close() {
    }

    private Object newResult() throws PersistenceException {
        try {
            Constructor c = resultClass.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new PersistenceException("Cannot make a " + resultClass.getName(), e);
        }
    }

    void appendWhere(StringBuffer sql) {
        if (where != null)
            sql.append(" WHERE ").append(where.getSql());
    }

    void bindWhere(PreparedStatement ps) throws SQLException {
        if (where != null)
            for (int i = 0; i < where.getParameters().size(); i++)
                ((Constant) where.getParameters().get(i)).setPrepStmtParam(ps, i + 1);
    }

    public String toString() {
        return "Query on " + table.getName() + (where != null ? " where " + where : "");
    }
}
