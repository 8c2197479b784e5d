// Stand-in for the host transaction framework: one running transaction of a call, with its
// terminator (one participant ended with it) and its listeners.
package org.ixretia.wasp.transaction;

public class PropagationContext {
    public static final int STATUS_COMMITTED = 0;
    public static final int STATUS_ROLLEDBACK = 1;

    public interface TransactionListener {
        void beforeCompletion(PropagationContext transaction) throws CompletionException;
        void afterCompletion(PropagationContext transaction, int status);
    }

    private Terminator terminator;

    public Terminator getTerminator() {
        return terminator;
    }

    public void setTerminator(Terminator terminator) {
        this.terminator = terminator;
    }
}
