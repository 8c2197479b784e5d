// Stand-in for the host persistence layer: deletes the rows a condition takes.
package com.ixretia.persistence.query;

import com.ixretia.persistence.PersistenceException;
import com.ixretia.persistence.PersistenceManager;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DeleteQuery {
    private final Expression where;

    public DeleteQuery(Expression where) {
        this.where = where;
    }

    /** Returns the number of rows deleted. */
    public int execute() throws PersistenceException {
        final String sql = "DELETE FROM " + where.getTable().getName() + " WHERE " + where.getSql();
        return ((Integer) PersistenceManager.getInstance().run(new PersistenceManager.Work() {
            public Object run(Connection c) throws SQLException {
                PreparedStatement ps = c.prepareStatement(sql);
                try {
                    for (int i = 0; i < where.getParameters().size(); i++)
                        ((Constant) where.getParameters().get(i)).setPrepStmtParam(ps, i + 1);
                    return Integer.valueOf(ps.executeUpdate());
                } finally {
                    ps.close();
                }
            }
        })).intValue();
    }
}
