/*
 * Checks that store calls made inside one call transaction share a single database transaction,
 * which commits or rolls back only when the call transaction ends. Each test first clears TxProbe
 * through sql(), which runs the statement in its own committed read-write transaction. It then
 * runs insertTwice's worker through Template.invoke, where each insert is bracketed by
 * DbTerminator.ensureTx and suspendTx. The row count comes from a separate pooled connection, so
 * it sees only what another connection can see.
 */
package org.ixretia.wasp.transaction.db;

import static org.junit.jupiter.api.Assertions.*;

import com.ixretia.database.ApiManager;
import com.ixretia.database.TransactionManager;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.ixretia.wasp.transaction.Template;
import org.ixretia.wasp.transaction.Worker;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** One database transaction per call transaction, ended with it. */
class DbTerminatorTest {

    static TransactionManager tm() throws Exception {
        return ApiManager.getApiManager().getDatabase().getTransactionManager();
    }

    static void sql(String sql) throws Exception {
        tm().beginReadWrite();
        Statement st = tm().getConnection().createStatement();
        st.executeUpdate(sql);
        tm().getConnection().close(st);
        tm().commit();
    }

    static int rows() throws Exception {
        Connection c = ApiManager.getApiManager().getDatabase().take();
        // The connection is taken straight from the pool rather than from the transaction manager,
        // so the count shows only what the worker's open transaction has made visible to others;
        // give in the finally block returns the connection even when the query throws.
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM TxProbe")) {
            rs.next();
            return rs.getInt(1);
        } finally {
            ApiManager.getApiManager().getDatabase().give(c);
        }
    }

    /** Inserts a row in the call's database transaction, in two separate store calls. */
    static Worker insertTwice(final boolean fail) {
        return new Worker() {
            public Object work() throws Exception {
                for (int i = 0; i < 2; i++) {
                    DbTerminator t = DbTerminator.ensureTx();
                    try {
                        Statement st = tm().getConnection().createStatement();
                        st.executeUpdate("INSERT INTO TxProbe VALUES (" + i + ")");
                        tm().getConnection().close(st);
                    } finally {
                        // Runs in finally so the transaction is suspended even if the insert
                        // throws. The next pass must get the same transaction back from ensureTx,
                        // or the two rows would not commit or roll back together as the tests
                        // expect.
                        DbTerminator.suspendTx(t);
                    }
                    assertEquals(0, rows(), "nothing is committed before the call's transaction ends");
                }
                if (fail)
                    throw new IllegalStateException("the call fails");
                return null;
            }
        };
    }

    @BeforeAll
    static void table() throws Exception {
        sql("CREATE TABLE IF NOT EXISTS TxProbe (n INT)");
    }

    @Test
    void committedWhenTheCallTransactionEnds() throws Exception {
        sql("DELETE FROM TxProbe");
        // The cast picks the invoke overload that takes a LockableResource array.
        Template.invoke((org.ixretia.wasp.transaction.LockableResource[]) null, null, insertTwice(false), null);
        assertEquals(2, rows());
    }

    @Test
    void rolledBackWhenTheCallTransactionFails() throws Exception {
        sql("DELETE FROM TxProbe");
        assertThrows(IllegalStateException.class,
                () -> Template.invoke((org.ixretia.wasp.transaction.LockableResource[]) null, null, insertTwice(true), null));
        assertEquals(0, rows());
        assertNull(DbTerminator.ensureTx(), "without a call transaction each store call stands alone");
    }
}
