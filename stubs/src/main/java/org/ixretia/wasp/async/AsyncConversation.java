// Stand-in for the host server runtime: an asynchronous call in progress.
package org.ixretia.wasp.async;

public interface AsyncConversation {
    /** The callback told of the answer; told at once if the answer has come already. */
    void setCallback(AsyncCallback callback);

    /** Whether an answer has come. */
    boolean isDone();

    /** Ends the conversation; later answers are dropped. */
    void finish();
}
