/*
 * Binds one database read-write transaction to a propagation context and lets callers park it and
 * reattach it around their work. On first use, ensureTx creates the terminator, which begins a
 * transaction and suspends it at once, then resumes it on the current thread. suspendTx detaches
 * it again. The suspended context lives in txContext, so resume and suspend calls must alternate,
 * and commit or rollback resume that context before finishing it.
 */
package org.ixretia.wasp.transaction.db;

import com.garnetor.debug.Category;
import com.ixretia.database.ApiManager;
import com.ixretia.database.DatabaseCoreException;
import com.ixretia.database.TransactionManager;

import java.sql.SQLException;

import org.ixretia.wasp.transaction.CompletionException;
import org.ixretia.wasp.transaction.CurrentTransaction;
import org.ixretia.wasp.transaction.PropagationContext;
import org.ixretia.wasp.transaction.Terminator;

public class DbTerminator implements Terminator {
  private static Category log = Category.getCategory("org.ixretia.wasp.transaction.db.DbPersistentStoreTerminator");
  private TransactionManager txMgr;
  private TransactionManager.TransactionContext txContext;

  /**
   * Returns null when there is no propagation context. The cast assumes that any terminator
   * already set on the context is a DbTerminator.
   */
  public static DbTerminator ensureTx() throws DatabaseCoreException {
    PropagationContext context = CurrentTransaction.getPropagationContext();
    if (context != null) {
      DbTerminator terminator = (DbTerminator)context.getTerminator();
      if (terminator == null) {
        terminator = new DbTerminator(ApiManager.getApiManager().getDatabase().getTransactionManager());
        context.setTerminator(terminator);
      }
      terminator.resumeTransaction();
      return terminator;
    }
    return null;
  }

  public static void suspendTx(DbTerminator terminator) {
    if (terminator != null) {
      terminator.suspendTransaction();
      terminator = null;
    }
  }

  DbTerminator(TransactionManager txMgr) throws DatabaseCoreException {
    this.txMgr = txMgr;
    // start a read-write transaction and keep it suspended until it is resumed
    txMgr.beginReadWrite();
    txContext = txMgr.suspendTransaction();
  }

  void resumeTransaction() {
    txMgr.resumeTransaction(txContext);
    // Clearing txContext marks the transaction as attached, which suspendTransaction checks before
    // it suspends again.
    txContext = null;
  }

  void suspendTransaction() {
    // A non-null context means the transaction is already parked, so a second suspend would
    // overwrite and lose it.
    if (txContext != null) {
      throw new IllegalStateException("There is already suspended tx");
    }
    txContext = txMgr.suspendTransaction();
    if (txContext == null) {
      throw new IllegalStateException("There is no transaction running");
    }
  }

  public void commit() throws CompletionException {
    try {
      // The transaction is resumed from its stored context first, so the commit applies to this
      // terminator's own transaction.
      txMgr.resumeTransaction(txContext);
      txContext = null;
      txMgr.commit();
    } catch (SQLException e) {
      throw new CompletionException("SQLException", e);
    } catch (DatabaseCoreException e) {
      throw new CompletionException("DatabaseCoreException", e);
    }
  }

  public void rollback() throws CompletionException {
    try {
      txMgr.resumeTransaction(txContext);
      txContext = null;
      txMgr.rollback();
    } catch (DatabaseCoreException e) {
      throw new CompletionException("DatabaseCoreException", e);
    }
  }
}
