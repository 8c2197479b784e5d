/*
 * Reads monitoring data back from the database: per-invocation rows from InvocationStat, stored
 * message content from LogMessageData, and aggregated rows from MessageStatistics. Each public
 * method gets the persistence manager from MonitoringModule and throws IllegalStateException when
 * it is null. It then opens a read-only transaction, prepares statements on that transaction's
 * connection, closes each statement in a finally block and ends the transaction in an outer
 * finally. Results either go to query objects through their addItem or begin/message/chunk/end
 * callbacks, or are streamed straight to a Writer or OutputMessage. Message content is stored as
 * rows keyed by messageId, chunkNumber and partNumber, and newLogMessageData turns one such row
 * into an in-memory LogMessageData.
 */
package com.ixretia.wsm.monitoring.persistence.apis;

import com.garnetor.debug.Category;
import com.ixretia.database.ConnectionMonitor;
import com.ixretia.database.TransactionManager;
import com.ixretia.persistence.PersistenceException;
import com.ixretia.persistence.PersistenceManager;
import com.ixretia.persistence.ResultSetIterator;
import com.ixretia.wsm.monitoring.persistence.MonitoringModule;
import com.ixretia.wsm.monitoring.persistence.structs.InvocationStat;
import com.ixretia.wsm.monitoring.persistence.structs.LogMessageData;
import com.ixretia.wsm.monitoring.persistence.structs.MessageStatistics;
import com.ixretia.wsm.monitoring.persistence.structs.UDDIStatistics;
import com.ixretia.wsm.monitoring.services.query.AbstractBaseQuery;
import com.ixretia.wsm.monitoring.services.query.Filter;
import com.ixretia.wsm.monitoring.services.query.MessageListFilter;
import com.ixretia.wsm.monitoring.services.query.MessageListQuery;
import com.ixretia.wsm.monitoring.services.query.MessagesQuery;
import com.ixretia.wsm.monitoring.services.query.SimpleStatisticsQuery;
import com.ixretia.wsm.monitoring.services.query.WlmConversation;
import com.ixretia.wsm.monitoring.services.query.WlmMessageList;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.garnetor.transport.OutputMessage;

/**
 * All members are static; CHUNK_SIZE (8192) sizes the copy buffers, and QUERY_SINGLE_MESSAGE_DATA
 * selects only the partNumber 0 rows of one message.
 */
public class DbReader {

    // logging category
    private static Category log = Category.getCategory(DbUpdater.class.getName());

    // chunk size
    private static final int CHUNK_SIZE = 8 * 1024;

    //  delimiters
    private static final String MESSAGE_SEPARATOR_RAW = "=======================================================================\r\n";

    // queries
    private static final String QUERY_SINGLE_MESSAGE_DATA =
            "SELECT " +
            "messageId, " +
            "endpoint, " +
            "chunkNumber, " +
            "partNumber, " +
            "dataOffset, " +
            "dataLength, " +
            "contentType , " +
            "chunk " +
            "FROM LogMessageData " +
            "WHERE messageId=? and partNumber=0";

    /**
     * Reads info about messages satisfying given filter and formats it using provided style.
     *
     * @param filter filter to be applied
     * @param style style (XSL)
     * @return result
     * @throws Exception error
     */
    public static AbstractBaseQuery getMessageListQuery(MessageListFilter filter, String style) throws Exception {
        // A filter.outputType of "wlm", in any letter case, selects WlmMessageList; anything else,
        // including null, selects MessageListQuery.
        AbstractBaseQuery result = null;
        if ("wlm".equalsIgnoreCase(filter.outputType)) {
            result = new WlmMessageList(filter, style);
        } else {
            result = new MessageListQuery(filter, style);
        }
        // The result object is already constructed when this check runs, so an uninitialized
        // module still builds it before throwing.
        PersistenceManager pm = MonitoringModule.getPersistenceManager();
        if (null == pm) {
            throw new IllegalStateException("Monitoring module is not initialized! Unable to list messages.");
        }
        TransactionManager tm = pm.getDatabase().getTransactionManager();
        // Every beginReadOnly is paired with the tm.end() in the finally below, so the transaction
        // ends on success and on any exception.
        tm.beginReadOnly();
        try {
            ConnectionMonitor cm = tm.getConnection();
            StringBuffer sql = new StringBuffer(128);
            sql.append("SELECT * FROM InvocationStat WHERE ");
            // The bindings below assume the placeholders come in this order: endpoint always,
            // after and before only when not -1, status only when non-null. For example, after
            // set, before -1 and status "x" bind endpoint to 1, after to 2 and status to 3.
            filter.toSQL(sql);
            sql.append(" ORDER BY endTime DESC");
            PreparedStatement pstmt = cm.prepareStatement(sql.toString());
            int param = 1;
            pstmt.setString(param++, filter.endpoint);
            if (-1L != filter.after) {
                pstmt.setLong(param++, filter.after);
            }
            if (-1L != filter.before) {
                pstmt.setLong(param++, filter.before);
            }
            if (null != filter.status) {
                pstmt.setString(param++, filter.status);
            }
            try {
                ResultSet rs = pstmt.executeQuery();
                // Rows arrive newest first because of ORDER BY endTime DESC, and reading stops as
                // soon as addItem returns false, so the query object decides how many items are
                // kept.
                ResultSetIterator iter = pm.iterate(rs, InvocationStat.class);
                while (iter.hasNext() && result.addItem(iter.next()));
            } catch (PersistenceException e) {
                // Rethrown unchanged; the catch only keeps the finally below in charge of closing
                // the statement.
                throw e;
            } finally {
                cm.close(pstmt);
            }
        } catch (SQLException e) {
            // Rethrown unchanged; the outer finally still ends the transaction.
            throw (e);
        } finally {
            tm.end();
        }
        return result;
    }

    /**
     * Selects messages satisfying given criteria and processes them using specified query.
     *
     * @param ids id or array of Ids
     * @param type type of the requested messages (soap|all)
     * @param style style to be applied
     * @param query query to be processed
     * @throws Exception error
     */
    public static void processMessagesQuery(String[] ids, String type, String style, MessagesQuery query) throws Exception {

        PersistenceManager pm = MonitoringModule.getPersistenceManager();
        if (null == pm) {
            throw new IllegalStateException("Monitoring module is not initialized! Unable to process messages.");
        }

        TransactionManager tm = pm.getDatabase().getTransactionManager();
        tm.beginReadOnly();
        try {
            ConnectionMonitor cm = tm.getConnection();

            // begin is called once before the loop and end once after it; a thrown exception skips
            // end but not tm.end().
            query.begin(style);
            for (int i = 0; i < ids.length; i++) {
                String id = ids[i];
                // The id is matched against both messageIdPk and correlationId, so the same id can
                // select an invocation by either key.
                String stmt = "SELECT * FROM InvocationStat WHERE messageIdPk = ? OR correlationId = ?";
                PreparedStatement pstmt = cm.prepareStatement(stmt);
                try {
                    pstmt.setString(1, id);
                    pstmt.setString(2, id);
                    ResultSet rs = pstmt.executeQuery();
                    ResultSetIterator iter = pm.iterate(rs, InvocationStat.class);
                    // An id with no InvocationStat row is skipped entirely: no beginMessage or
                    // endMessage is emitted for it, and the finally still closes the statement.
                    if (!iter.hasNext()) {
                        continue;
                    }

                    InvocationStat stat = (InvocationStat) iter.next();
                    // Only the first matching row is used, and the id passed on is the one
                    // requested, not necessarily stat.messageIdPk.
                    query.beginMessage(stat, id);
                } finally {
                    cm.close(pstmt);
                }

                StringBuffer sql = new StringBuffer(192);
                sql.append("SELECT ");
                sql.append("messageId, endpoint, chunkNumber, partNumber, dataOffset, dataLength, contentType , chunk ");
                sql.append("FROM LogMessageData ");
                // Chunks are looked up by the requested id itself, not by the matched row's
                // messageIdPk.
                sql.append("WHERE messageId = ? ");
                // Type "soap" restricts output to part 0; any other value, such as "all", returns
                // every part.
                if ("soap".equals(type)) {
                    sql.append("AND partNumber = 0 ");
                }
                // Ordering by chunkNumber hands chunks to the query in stored order.
                sql.append("ORDER BY chunkNumber");
                // The variable is reused; the first statement was already closed by the finally
                // above.
                pstmt = cm.prepareStatement(sql.toString());
                try {
                    pstmt.setString(1, id);
                    ResultSet rs = pstmt.executeQuery();
                    // Each row is fully loaded into memory by newLogMessageData before nextChunk
                    // sees it.
                    query.beginMessageData();
                    while (rs.next()) {
                        LogMessageData chunk = newLogMessageData(rs);
                        query.nextChunk(chunk);
                    }
                    query.endMessageData();
                } finally {
                    cm.close(pstmt);
                }
                // endMessage sits outside the inner finally, so an exception while reading chunks
                // skips it.
                query.endMessage();
            }
            query.end();
        } finally {
            tm.end();
        }
    }

    /**
     * Process request and response from WLM trace query.
     *
     * @param requestId messageIdPk id
     * @param conversation conversation for processing
     * @throws Exception a error
     */
    public static void processConversation(String requestId, WlmConversation conversation) throws Exception {
        PersistenceManager pm = MonitoringModule.getPersistenceManager();
        if (null == pm) {
            throw new IllegalStateException("Monitoring module is not initialized! Unable to process messages.");
        }
        // All three stay null when no row matches, and conversation.init then receives nulls.
        InvocationStat stat = null;
        LogMessageData request = null, response = null;
        TransactionManager tm = pm.getDatabase().getTransactionManager();
        tm.beginReadOnly();
        try {
            ConnectionMonitor cm = tm.getConnection();
            String stmt = "SELECT * FROM InvocationStat WHERE messageIdPk = ?";
            PreparedStatement pstmt = cm.prepareStatement(stmt);
            try {
                pstmt.setString(1, requestId);
                ResultSet rs = pstmt.executeQuery();
                ResultSetIterator iter = pm.iterate(rs, InvocationStat.class);
                if (iter.hasNext()) {
                    stat = (InvocationStat) iter.next();
                }
            } finally {
                cm.close(pstmt);
            }
            if (stat != null) {
                // The request data is read under messageIdPk and the response under correlationId;
                // a null correlationId gives a null response.
                request = getFirstPartMessageData(stat.messageIdPk, cm);
                response = getFirstPartMessageData(stat.correlationId, cm);
            }
        } finally {
            tm.end();
        }
        // init and writeResult run after tm.end(), using only objects already read into memory.
        conversation.init(stat, request, response);
        conversation.writeResult();
    }

    /**
     * Returns null for a null id or when no part 0 row exists; otherwise it returns only the first
     * row the query yields.
     */
    private static LogMessageData getFirstPartMessageData(String id, ConnectionMonitor cm) throws Exception {
        if (id == null) {
            return null;
        }
        PreparedStatement pstmt = cm.prepareStatement(QUERY_SINGLE_MESSAGE_DATA);
        try {
            pstmt.setString(1, id);
            ResultSet rs = pstmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            return newLogMessageData(rs);
        } finally {
            cm.close(pstmt);
        }
    }

    /**
     * Selects messages with given ids and writes them to given writer.
     *
     * @param ids message ids
     * @param out output writer
     * @throws Exception error
     */
    public static void processMessagesQuery(String[] ids, Writer out) throws Exception {
        PersistenceManager pm = MonitoringModule.getPersistenceManager();
        if (null == pm) {
            throw new IllegalStateException("Monitoring module is not initialized! Unable to process messages.");
        }
        TransactionManager tm = pm.getDatabase().getTransactionManager();
        tm.beginReadOnly();
        try {
            ConnectionMonitor cm = tm.getConnection();
            // Each id gets a separator and header line even when it has no rows, so an unknown id
            // produces a header followed by a blank line.
            for (int i = 0; i < ids.length; i++) {
                String id = ids[i];
                StringBuffer sql = new StringBuffer(96);
                sql.append("SELECT messageId, partNumber, chunk FROM LogMessageData WHERE messageId = ? ");
                sql.append("ORDER BY chunkNumber");
                PreparedStatement pstmt = cm.prepareStatement(sql.toString());
                try {
                    pstmt.setString(1, id);
                    ResultSet rs = pstmt.executeQuery();
                    out.write(MESSAGE_SEPARATOR_RAW);
                    out.write("========== Message id: ");
                    out.write(id);
                    out.write(" ===========\r\n");
                    // Starting at 0 means part 0 gets no heading, and a heading is written
                    // whenever partNumber changes from the previous row; for example, parts
                    // 0,0,1,2 print headings for 1 and 2.
                    int previousPart = 0;
                    while (rs.next()) {
                        int part = rs.getInt("partNumber");
                        if (part != previousPart) {
                            out.write("\r\n========== Attachment part ");
                            out.write(String.valueOf(part));
                            out.write(" ==========\r\n");
                            previousPart = part;
                        }
                        InputStream in = rs.getBinaryStream("chunk");
                        // Every chunk, attachments included, is decoded as UTF-8 text before being
                        // written.
                        Reader reader = new InputStreamReader(in, "UTF-8");
                        char[] buffer = new char[CHUNK_SIZE];
                        int read;
                        while (-1 != (read = reader.read(buffer))) {
                            out.write(buffer, 0, read);
                        }
                    }
                    out.write("\r\n");
                    // Flushing after each message pushes its text to the writer before the next id
                    // is queried.
                    out.flush();
                } finally {
                    cm.close(pstmt);
                }
            }
        } finally {
            tm.end();
        }
    }

    /**
     * Selects message part satisfying given criteria and writes it to given output message.
     *
     * @param id message id
     * @param part part number
     * @param out output stream
     * @throws Exception error
     */
    public static void processPart(String id, int part, OutputMessage out) throws Exception {
        PersistenceManager pm = MonitoringModule.getPersistenceManager();
        if (null == pm) {
            throw new IllegalStateException("Monitoring module is not initialized! Unable to process a part.");
        }
        TransactionManager tm = pm.getDatabase().getTransactionManager();
        tm.beginReadOnly();
        try {
            ConnectionMonitor cm = tm.getConnection();
            StringBuffer sql = new StringBuffer(160);
            // There is no ORDER BY, so chunks are written in whatever order the database returns
            // them.
            sql.append("SELECT messageId, partNumber, contentType, dataOffset, chunk FROM LogMessageData ");
            sql.append(" WHERE messageId = ? AND partNumber = ?");
            PreparedStatement pstmt = cm.prepareStatement(sql.toString());
            try {
                pstmt.setString(1, id);
                pstmt.setInt(2, part);
                ResultSet rs = pstmt.executeQuery();
                while (rs.next()) {
                    // Content type is set from each row, so the value from the last row read is
                    // the one left on the output.
                    out.setContentType(rs.getString("contentType"));
                    InputStream in = rs.getBinaryStream("chunk");
                    int offset = rs.getInt("dataOffset");
                    // The first dataOffset bytes of the chunk are skipped; for example, an offset
                    // of 200 writes the chunk from byte 200 onward.
                    if (offset > 0) {
                        in.skip(offset);
                    }
                    // Bytes are copied unchanged, unlike the Writer variant, which decodes them as
                    // text.
                    byte[] buffer = new byte[CHUNK_SIZE];
                    int read;
                    while (-1 != (read = in.read(buffer))) {
                        out.write(buffer, 0, read);
                    }
                }
            } finally {
                cm.close(pstmt);
            }
        } finally {
            tm.end();
        }
    }

    /**
     * Reads message data from given row of ResultSet.
     *
     * @param rs ResultSet
     * @return log message data read
     * @throws SQLException database error
     * @throws IOException error reading the chunk
     */
    private static LogMessageData newLogMessageData(ResultSet rs) throws SQLException, IOException {
        // Reads the current row only; the caller has already positioned the ResultSet with next().
        LogMessageData result = new LogMessageData();
        result.messageId = rs.getString("messageId");
        result.endpoint = rs.getString("endpoint");
        result.chunkNumber = rs.getInt("chunkNumber");
        result.partNumber = rs.getInt("partNumber");
        result.dataOffset = rs.getInt("dataOffset");
        result.dataLength = rs.getInt("dataLength");
        result.contentType = rs.getString("contentType");
        InputStream in = rs.getBinaryStream("chunk");
        // A null stream leaves chunk null rather than an empty array.
        if (null != in) {
            // Sized to offset plus length, or CHUNK_SIZE when that is zero. For example, offset 100
            // and length 900 give a 1000-byte buffer.
            byte[] buffer = new byte[result.dataOffset + result.dataLength > 0
                    ? result.dataOffset + result.dataLength : CHUNK_SIZE];
            int read;
            while (-1 != (read = in.read(buffer))) {
                // The first read allocates exactly read bytes; each later read grows the array by
                // read and copies the old content in front.
                if (null == result.chunk) {
                    result.chunk = new byte[read];
                } else {
                    byte[] temp = result.chunk;
                    result.chunk = new byte[temp.length + read];
                    System.arraycopy(temp, 0, result.chunk, 0, temp.length);
                }
                // New bytes go to the tail; for example, reads of 1000 and then 500 bytes give a
                // 1500-byte chunk with the second block at 1000..1499.
                System.arraycopy(buffer, 0, result.chunk, result.chunk.length - read, read);
            }
        }
        return result;
    }

    /**
     * Reads message statistics satisfying given filter.
     *
     * @param filter filter to be applied
     * @param style style (XSL)
     * @return result
     * @throws Exception error
     */
    public static SimpleStatisticsQuery getSimpleStatisticsQuery(Filter filter, String style) throws Exception {
        // Works like getMessageListQuery but on MessageStatistics, with no status parameter.
        SimpleStatisticsQuery result = new SimpleStatisticsQuery(filter, style);
        PersistenceManager pm = MonitoringModule.getPersistenceManager();
        if (null == pm) {
            throw new IllegalStateException("Monitoring module is not initialized! Unable to read message statistics.");
        }
        TransactionManager tm = pm.getDatabase().getTransactionManager();
        tm.beginReadOnly();
        try {
            ConnectionMonitor cm = tm.getConnection();

            StringBuffer sql = new StringBuffer(128);
            sql.append("SELECT * FROM MessageStatistics WHERE ");
            filter.toSQL(sql);
            sql.append(" ORDER BY endTime DESC");
            PreparedStatement pstmt = cm.prepareStatement(sql.toString());
            // Bindings follow the same order as the list query: endpoint, then after and before
            // only when they are not -1.
            int param = 1;
            pstmt.setString(param++, filter.endpoint);
            if (-1L != filter.after) {
                pstmt.setLong(param++, filter.after);
            }
            if (-1L != filter.before) {
                pstmt.setLong(param++, filter.before);
            }
            try {
                ResultSet rs = pstmt.executeQuery();
                // Rows are read newest first, and reading stops when addItem returns false.
                ResultSetIterator iter = pm.iterate(rs, MessageStatistics.class);
                while (iter.hasNext() && result.addItem(iter.next()));
            } catch (PersistenceException e) {
                throw e;
            } finally {
                cm.close(pstmt);
            }
        } catch (SQLException e) {
            throw (e);
        } finally {
            tm.end();
        }
        return result;
    }

    /**
     * Returns message summaries for UDDI subsystem for given endpoint.
     *
     * @return UDDI statistics
     */
    public static MessageStatistics getUddiStatistics(String endpointPath) throws Exception {

        PersistenceManager pm = MonitoringModule.getPersistenceManager();
        if (null == pm) {
            throw new IllegalStateException("Monitoring module is not initialized! Unable to read message statistics.");
        }

        // current time in minutes to the previous minute
        long maxTime = ((System.currentTimeMillis() / 60000L) - 1) * 60000L;
        // For example, at 10:37:20 maxTime is 10:36:00 and minTime is 09:31:00.
        long minTime = maxTime - 65 * 60 * 1000; // 65 minutes before

        TransactionManager tm = pm.getDatabase().getTransactionManager();
        tm.beginReadOnly();
        try {
            ConnectionMonitor cm = tm.getConnection();
            // Only rows lying wholly inside the window are selected: start at or after minTime and
            // end strictly before maxTime.
            String query = "SELECT * FROM MessageStatistics WHERE endpoint=? AND startTime>=? AND endTime<? ORDER BY endTime DESC";
            PreparedStatement pstmt = cm.prepareStatement(query);
            pstmt.setString(1, endpointPath);
            pstmt.setLong(2, minTime);
            pstmt.setLong(3, maxTime);
            // Built with the endpoint, a 60-minute span (3,600,000 ms) and the window start; rows
            // are fed to it newest first until update returns false.
            UDDIStatistics sum = new UDDIStatistics(endpointPath, 60 * 60000L, minTime);
            ResultSet rs = null;
            try {
                rs = pstmt.executeQuery();
                ResultSetIterator iter = pm.iterate(rs, MessageStatistics.class);
                while (iter.hasNext()) {
                    MessageStatistics curVal = (MessageStatistics) iter.next();
                    if (!sum.update(curVal)) break;
                }
            } finally {
                // Close failures are swallowed so they cannot replace an exception thrown by the
                // query.
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (Exception e) {
                    }
                }
                try {
                    cm.close(pstmt);
                } catch (Exception e) {
                }
            }
            // Returning inside the try still runs the finally, so the transaction ends after the
            // summary is built.
            return sum.getSummary();
        } finally {
            tm.end();
        }
    }
}
