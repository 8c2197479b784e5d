/*
 * Base support for the database-backed message stores: deletes scoped to one sequence, single-row
 * selects by sequence id and message number, and iterator adapters over query results. Each
 * database operation runs between DbTerminatorHelper.ensureTx and DbTerminator.suspendTx. Checked
 * PersistenceException is wrapped in PersistentStorePersistenceException, or in
 * RuntimeWrappedException inside iterators, whose methods cannot throw checked exceptions.
 * selectCommon builds on selectCommonNoNullCheck, turning a missing row into an exception. The
 * iterator wrappers close the backing query when hasNext reports the end or any call fails, with a
 * finalizer for iterations that are abandoned.
 */
package com.ixretia.wasp.wsrm.store;

import com.garnetor.debug.Category;
import com.ixretia.persistence.PersistenceException;
import com.ixretia.persistence.ResultSetIterator;
import com.ixretia.persistence.query.DeleteQuery;
import com.ixretia.persistence.query.Expression;
import com.ixretia.persistence.query.PersistentField;
import com.ixretia.persistence.query.PersistentFieldFilter;
import com.ixretia.persistence.query.Query;

import java.util.Iterator;

import org.garnetor.util.RuntimeWrappedException;
import org.ixretia.wasp.transaction.db.DbTerminator;
import org.ixretia.wasp.wsrm.store.PersistentStoreException;

abstract class MessageStoreImpl extends PersistentStoreImpl
{
    /**
     * The category name is a fixed string, not this class's name; finalize below logs to it.
     */
    private static Category log = Category.getCategory("com.ixretia.wasp.persistentstore.DbMsgPersistentStore");

    MessageStoreImpl(int waspInstance) {
        super(waspInstance);
    }

    /**
     * Deletes every row that matches the instance condition and has the given field equal to
     * sequenceId, for example all stored messages of one sequence. It is static so callers can use
     * it without a store instance.
     */
    final static void deleteAll(final Expression waspInstanceExpr,
                                final PersistentField persistentField, final String sequenceId)
            throws PersistentStoreException {
        DbTerminator terminator = DbTerminatorHelper.ensureTx();
        try {
            final Expression deleteCond = waspInstanceExpr.and(persistentField.equal(sequenceId));
            final DeleteQuery deleteQ = new DeleteQuery(deleteCond);
            deleteQ.execute();
        } catch (PersistenceException e) {
            throw new PersistentStorePersistenceException(e);
        } finally {
            DbTerminator.suspendTx(terminator);
        }
    }

    /**
     * Same lookup as selectCommonNoNullCheck, but a missing row raises an exception naming the
     * sequence id and message number.
     */
    final Object selectCommon(final Expression waspInstanceExpr,
                              final PersistentField sequenceIdField, final String sequenceId,
                              final PersistentField messageNumberField, final long messageNumber,
                              final PersistentFieldFilter resultFilter,
                              final ClassLoader classLoader)
            throws PersistentStoreException {
        Object result = selectCommonNoNullCheck(waspInstanceExpr, sequenceIdField, sequenceId, messageNumberField, messageNumber, resultFilter, classLoader);
        if (result == null) {
            throw new PersistentStoreException("Record for msg: seq=" + sequenceId
                    + ", num=" + messageNumber + " not found in DB");
        }
        return result;
    }

    final Object selectCommonNoNullCheck(final Expression waspInstanceExpr,
                                         final PersistentField sequenceIdField, final String sequenceId,
                                         final PersistentField messageNumberField, final long messageNumber,
                                         final PersistentFieldFilter resultFilter,
                                         final ClassLoader classLoader)
            throws PersistentStoreException {
        DbTerminator terminator = DbTerminatorHelper.ensureTx();
        try {
            final Expression seqCond = sequenceIdField.equal(sequenceId);
            final Expression msgNumCond = messageNumberField.equal(messageNumber);
            // Matches the instance condition AND sequence id AND message number; rows are loaded
            // with the given class loader, and only the first match is returned, or null.
            final Query getQ =
                    new Query(waspInstanceExpr.and(seqCond.and(msgNumCond)), resultFilter);
            try {
                final ResultSetIterator i = getQ.execute(classLoader);
                if (!i.hasNext()) return null;
                return i.next();
            } finally {
                getQ.close();
            }
        } catch (PersistenceException e) {
            throw new PersistentStorePersistenceException(e);
        } finally {
            DbTerminator.suspendTx(terminator);
        }
    }

    /**
     * Iterator wrapper that calls an abstract close method when the iterator pass the last value.
     */
    static abstract class ResultSetIteratorWrapper implements Iterator {

        private ResultSetIterator wrappedIterator;

        /**
         * Rejects null at construction so later calls can rely on a wrapped iterator being
         * present.
         */
        ResultSetIteratorWrapper(ResultSetIterator wrappedIterator) {
            if (wrappedIterator == null) {
                throw new NullPointerException("Param wrappedIterator is null");
            }
            this.wrappedIterator = wrappedIterator;
        }

        /**
         * close runs each time hasNext returns false, so repeated calls after the end call close
         * again; implementations must allow this.
         */
        public boolean hasNext() {
            try {
                boolean result = wrappedIterator.hasNext();
                if (!result) {
                    close();
                }
                return result;
            } catch (RuntimeException rte) {
                close();
                throw rte;
            } catch (PersistenceException e) {
                close();
                throw new RuntimeWrappedException(e);
            }
        }

        /**
         * Reaching the end through next alone does not close; closing at the end relies on the
         * caller calling hasNext.
         */
        public Object next() {
            try {
                return wrappedIterator.next();
            } catch (RuntimeException rte) {
                close();
                throw rte;
            } catch (PersistenceException e) {
                close();
                throw new RuntimeWrappedException(e);
            }
        }

        public void remove() {
            try {
                wrappedIterator.remove();
            } catch (RuntimeException rte) {
                close();
                throw rte;
            } catch (PersistenceException e) {
                close();
                throw new RuntimeWrappedException(e);
            }
        }

        /**
         * Called on exhaustion and on every failure, possibly more than once.
         */
        abstract void close();
    }

    /**
     * Iterator wrapper that calls query.close when the iterator pass the last value.
     */
    static class QueryResultSetIteratorWrapper extends ResultSetIteratorWrapper {

        /**
         * Set to null once closed; that null check is what makes repeated close calls do nothing.
         */
        private Query query;

        QueryResultSetIteratorWrapper(Query query, ClassLoader loader) throws PersistenceException {
            // The query runs at construction; if execute throws, no wrapper exists and this class
            // never closes the query.
            super(query.execute(loader));
            this.query = query;
        }

        /**
         * Closes the query inside an ensured transaction and clears the field only after close
         * returns. A failure to obtain the transaction is rethrown as RuntimeWrappedException.
         */
        void close() {
            if (query != null) {
                try {
                    DbTerminator terminator = DbTerminatorHelper.ensureTx();
                    try {
                        query.close();
                    } finally {
                        DbTerminator.suspendTx(terminator);
                    }
                    query = null;
                } catch (PersistentStorePersistenceException e) {
                    throw new RuntimeWrappedException(e);
                }
            }
        }

        /**
         * Fallback for iterators dropped before reaching the end or failing: logs the unclosed
         * query and closes it, without ensuring a transaction.
         */
        protected void finalize() throws Throwable {
            try {
                if (query != null) {
                    log.debug("There was as unclosed itaration for: " + query);
                    query.close();
                }
            } finally {
                super.finalize();
            }
        }
    }
}
