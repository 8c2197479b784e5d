// Stand-in for the host runtime's ordered chain of transport interceptors that every request
// passes through. An interceptor may take itself out of the chain with remove(position).
package org.garnetor.wasp.interceptor;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.garnetor.transport.Connection;

public class InterceptorChain {
    private final List interceptors = new CopyOnWriteArrayList();

    public void add(TransportInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    public void remove(int position) {
        interceptors.remove(position);
    }

    public boolean remove(TransportInterceptor interceptor) {
        return interceptors.remove(interceptor);
    }

    public int size() {
        return interceptors.size();
    }

    public TransportInterceptor get(int position) {
        return (TransportInterceptor) interceptors.get(position);
    }

    /** Passes the connection to each interceptor in turn. */
    public void intercept(Connection connection) throws IOException, StopProcessingException {
        for (int i = 0; i < interceptors.size(); i++) {
            TransportInterceptor interceptor = get(i);
            interceptor.intercept(connection, this, i);
            if (i >= interceptors.size() || get(i) != interceptor)
                i--;
        }
    }
}
