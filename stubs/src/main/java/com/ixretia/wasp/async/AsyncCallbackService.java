// Stand-in for the host server runtime: the service through which a client's asynchronous calls
// are answered. Its frontend finds the waiting conversation by the request's message id.
package com.ixretia.wasp.async;

import java.util.HashMap;
import java.util.Map;

public class AsyncCallbackService {
    /** The answer to a one-way call: only that it arrived (the id of the request). */
    public static class OneWayResponseMessage {
        private final String correlationId;

        public OneWayResponseMessage(String correlationId) {
            this.correlationId = correlationId;
        }

        public String getCorrelationId() {
            return correlationId;
        }
    }

    /** The client's side: the conversations waiting for answers. */
    public static class Frontend {
        private final Map waiting = new HashMap();

        public synchronized void register(String messageId, AsyncConversationImpl conversation) {
            waiting.put(messageId, conversation);
        }

        /** The one-way request of that id was received by the other side. */
        public void oneWayAck(String correlationId) {
            AsyncConversationImpl c;
            synchronized (this) {
                c = (AsyncConversationImpl) waiting.remove(correlationId);
            }
            if (c != null)
                c.onMessage(new OneWayResponseMessage(correlationId));
        }
    }
}
