/*
 * Writes monitoring records to the database and deletes old or per-endpoint rows, all through
 * static methods that first fetch the persistence manager from MonitoringModule and, when it is
 * null, only log a warning. InvocationStat and MessageStatistics records go through the manager's
 * generic insert. Message chunks, sweeps and endpoint deletion instead run hand-built SQL on the
 * transaction manager's connection inside a read-write transaction. That transaction commits after
 * all of its statements and is rolled back whenever commit was not reached. SQL and persistence
 * failures are logged rather than passed to the caller.
 */
package com.ixretia.wsm.monitoring.persistence.apis;

import com.garnetor.debug.Category;
import com.ixretia.database.ConnectionMonitor;
import com.ixretia.database.TransactionManager;
import com.ixretia.persistence.PersistenceException;
import com.ixretia.persistence.PersistenceManager;
import com.ixretia.wsm.monitoring.persistence.MonitoringModule;
import com.ixretia.wsm.monitoring.persistence.structs.InvocationStat;
import com.ixretia.wsm.monitoring.persistence.structs.LogMessageData;
import com.ixretia.wsm.monitoring.persistence.structs.MessageStatistics;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A bundle of the db updating functions. The direct SQL updates are executed
 * in a database transaction that is rolled back on failure.
 */
public class DbUpdater {
    private static Category log = Category.getCategory(DbUpdater.class.getName());

    /**
     * Insert invocation statistics.
     */
    public static void insert(InvocationStat record) {
        // The manager does the table mapping; on a PersistenceException the record is logged with
        // its toString and dropped.
        PersistenceManager mgr = MonitoringModule.getPersistenceManager();
        if (mgr != null) {
            try {
                mgr.insert(record);
            }catch (PersistenceException e) {
                log.error("Unable to insert invocation statistics: "+record, e);
            }
        } else {
            log.warn("Monitoring module is not initialized. Unable to insert invocation statistics: "+record);
        }
    }

    /**
     * Insert chunk of message.
     */
    public static void insert(LogMessageData record) {
        PersistenceManager mgr = MonitoringModule.getPersistenceManager();
        if (mgr != null) {
            try {
                // The read-write transaction is begun before the connection is taken, so the
                // insert below runs inside it.
                TransactionManager tm = mgr.getDatabase().getTransactionManager();
                tm.beginReadWrite();
                // The ok flag becomes true only after commit, so the finally block rolls back on
                // an SQLException and also on any runtime error raised by the statement code.
                boolean ok = false;
                ConnectionMonitor cm;

                try {
                    cm = tm.getConnection();

                    StringBuffer SQL_INSERT_META = new StringBuffer();
                    // The column list and the placeholder list are extended together, so their
                    // counts match: 8 without a content type, and 9 with one, as in "...,
                    // dataLength, contentType) VALUES(?,?,?,?,?,?,?,?,?)".
                    SQL_INSERT_META.append("INSERT INTO LogMessageData(messageId, endpoint, chunkNumber, partNumber, chunkCreated, chunk, dataOffset, dataLength")
                            .append(record.contentType == null ? ")" : ", contentType)")
                            .append(" VALUES(?,?,?,?,?,?,?,?")
                            .append(record.contentType == null ? ")" : ",?)");

                    PreparedStatement pstmt = null;
                    // A null chunk is replaced in the caller's own record by an empty array, so
                    // the binary stream below carries zero bytes instead of failing.
                    try {
                        // insert message data row
                        if (record.chunk == null) record.chunk = new byte[0];
                        pstmt = cm.prepareStatement(SQL_INSERT_META.toString());
                        pstmt.setString(1, record.messageId);
                        pstmt.setString(2, record.endpoint);
                        pstmt.setInt(3, record.chunkNumber);
                        pstmt.setInt(4, record.partNumber);
                        pstmt.setLong(5, record.chunkCreated);
                        // The chunk is bound as a stream with its exact length, so a zero-length
                        // array stores an empty value.
                        pstmt.setBinaryStream(6, new ByteArrayInputStream(record.chunk), record.chunk.length);
                        pstmt.setLong(7, record.dataOffset);
                        pstmt.setLong(8, record.dataLength);
                        // Parameter 9 is bound only when the SQL above was built with the ninth
                        // placeholder.
                        if (record.contentType != null)
                            pstmt.setString(9, record.contentType);
                        pstmt.executeUpdate();
                    } finally {
                        // The statement is closed through the connection monitor even when
                        // executeUpdate throws, and this happens before commit or rollback.
                        if (pstmt != null) cm.close(pstmt);
                    }
                    tm.commit();
                    ok = true;
                } catch (SQLException e) {
                    log.error("Unable insert message data!", e);
                } finally {
                    if (!ok) tm.rollback();
                }
            } catch (Exception e) {
                // This outer catch covers failures outside the inner one, such as getting the
                // transaction manager, beginning the transaction or rolling it back.
                log.error("Unable to perform database sweeping.", e);
            }
        } else {
            log.warn("Monitoring module is not initialized. Unable to insert message statistics: "+record);
        }
    }

    /**
     * Insert summary statistics for monitored endpoint.
     */
    public static void insert(MessageStatistics record) {
        PersistenceManager mgr = MonitoringModule.getPersistenceManager();
        if (mgr != null) {
            try {
                mgr.insert(record);
            }catch (PersistenceException e) {
                log.error("Unable to insert message chunk: "+record, e);
            }
        } else {
            log.warn("Monitoring module is not initialized. Unable to insert message statistics: "+record);
        }
    }

    /**
     * Sweep data older then maxTime. If endpoint is null will affect all
     * endpoints otherwise affect only the given endpoint.
     */
    public static void sweepData(long maxTime, String endpoint) {
        PersistenceManager pm = MonitoringModule.getPersistenceManager();
        // Row 0 of SQL_SWEEP_COMMANDS filters by time only and row 1 filters by time and endpoint;
        // the parameter binding below uses the same null test, so the placeholder count always
        // matches.
        String[] commands = endpoint == null ? SQL_SWEEP_COMMANDS[0] : SQL_SWEEP_COMMANDS[1];
        if (null == pm) {
            log.warn("Monitoring module is not initialized! Unable to delete old data.");
            return;
        }
        try {
            TransactionManager tm = pm.getDatabase().getTransactionManager();
            tm.beginReadWrite();
            boolean ok = false;
            ConnectionMonitor cm;
            try {
                cm = tm.getConnection();
                // All three deletes share one transaction, so if one fails the earlier ones are
                // rolled back too. With maxTime 1000, chunks with chunkCreated below 1000 and
                // statistics with endTime below 1000 are removed.
                for (int i = 0; i < commands.length; i++) {
                    String command = commands[i];
                    PreparedStatement pstmt = cm.prepareStatement(command);
                    try {
                        pstmt.setLong(1, maxTime);
                        // Parameter 1 is always the cutoff time; the endpoint is bound second,
                        // matching the order in the row 1 commands.
                        if (endpoint != null) pstmt.setString(2, endpoint);
                        pstmt.executeUpdate();
                    } finally {
                        cm.close(pstmt);
                    }
                }
                tm.commit();
                ok = true;
            } catch (SQLException e) {
                log.error("Unable to sweep database data!", e);
            } finally {
                if (!ok) tm.rollback();
            }
        } catch (Exception e) {
            log.error("Unable to perform database sweeping.", e);
        }
    }

    /**
     * Removes every row of the given endpoint from the three monitoring tables, whatever its age,
     * in one transaction that is rolled back if any delete fails.
     */
    public static void deleteEndpointData(String endpoint) {
        PersistenceManager pm = MonitoringModule.getPersistenceManager();
        if (null == pm) {
            log.warn("Monitoring module is not initialized! Unable to delete old data.");
            return;
        }
        try {
            TransactionManager tm = pm.getDatabase().getTransactionManager();
            tm.beginReadWrite();
            boolean ok = false;
            ConnectionMonitor cm;
            try {
                cm = tm.getConnection();
                for (int i = 0; i < SQL_DELETE_ENDPOINT.length; i++) {
                    String command = SQL_DELETE_ENDPOINT[i];
                    PreparedStatement pstmt = cm.prepareStatement(command);
                    try {
                        pstmt.setString(1, endpoint);
                        pstmt.executeUpdate();
                    } finally {
                        cm.close(pstmt);
                    }
                }
                tm.commit();
                ok = true;
            } catch (SQLException e) {
                log.error("Unable to delete persistent data of endpoint at path "+endpoint, e);
            } finally {
                if (!ok) tm.rollback();
            }
        } catch (Exception e) {
            log.error("Unable to delete persistent data of endpoint at path "+endpoint, e);
        }
    }

    // Sql commands
    public static String[][] SQL_SWEEP_COMMANDS = new String[][] {{
        "DELETE FROM LogMessageData WHERE chunkCreated<?",
        "DELETE FROM InvocationStat WHERE endTime<?",
        "DELETE FROM MessageStatistics WHERE endTime<?"},{
        "DELETE FROM LogMessageData WHERE chunkCreated<? and endpoint=?",
        "DELETE FROM InvocationStat WHERE endTime<? and endpoint=?",
        "DELETE FROM MessageStatistics WHERE endTime<? and endpoint=?"}
    };

    /**
     * Each command here takes the endpoint as its only parameter; the three tables are the same
     * ones cleared by SQL_SWEEP_COMMANDS.
     */
    public static String[] SQL_DELETE_ENDPOINT = new String[] {
        "DELETE FROM LogMessageData WHERE endpoint=?",
        "DELETE FROM InvocationStat WHERE endpoint=?",
        "DELETE FROM MessageStatistics WHERE endpoint=?" };

}
