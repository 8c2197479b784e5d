package com.ixretia.wsm.assertions.impl.threadlimit;

import com.garnetor.debug.Category;
import com.ixretia.wsm.monitoring.RobustMessageFinalizer;
import com.ixretia.wsm.monitoring.RobustOutputMessage;
import com.ixretia.schemas.ws.x2005.x04.policy.ThreadLimit;
import com.ixretia.wsm.assertions.ConfigDataFormatException;

import java.io.IOException;
import java.math.BigInteger;

import org.garnetor.config.Configurable;
import org.garnetor.transport.Connection;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.server.ServerConnection;
import org.garnetor.wasp.WaspInternalException;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.StopProcessingException;
import org.garnetor.wasp.interceptor.TransportInterceptor;

/**
 * Transport interceptor used by {@link ThreadLimitAssertion}. For given max number of threads it limits
 * the number of requests processed concurrently; further requests wait until a running one has
 * written its response.
 */
public class ThreadLimitInterceptor implements TransportInterceptor {

    /**
     * Component reference to be used for logging.
     */
    private static Category log = Category.getCategory("com.ixretia.wsm.policies.threadlimit.ThreadLimitInterceptor");

    /**
     * System 'semaphore' for request processing with limited threads
     */
    private ThreadLimitSemaphore mutex = null;

    /**
     * Accepts the configuration; the max threads value must be given and positive.
     */
    public ThreadLimitInterceptor(ThreadLimit interceptorParams) throws ConfigDataFormatException {
        // Positive values above the int range are capped at Integer.MAX_VALUE; non-positive values
        // are rejected.
        BigInteger maxThreadsValue = interceptorParams.getMaxThreads();
        int maxThreads;
        // The assignment to maxThreads runs only when the value is non-null, so maxThreads is set
        // whenever the check passes.
        if (maxThreadsValue == null || maxThreadsValue.signum() <= 0
                || (maxThreads = maxThreadsValue.min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue()) <= 0)
            throw new ConfigDataFormatException(
                    "max threads value must be given and must be positive, it is=" +
                            (maxThreadsValue == null ? null : maxThreadsValue));

        // accept configuration
        mutex = new ThreadLimitSemaphore(maxThreads);
    }

    /**
     * Nothing to load, the configuration is given to the constructor.
     */
    public void load(Configurable cfg) throws WaspInternalException {
    }

    /**
     * Takes a slot before the request goes on. The slot is returned only when the wrapped response
     * is closed.
     */
    public void intercept(final Connection connection,
                          InterceptorChain next, final int purpose)
            throws StopProcessingException, IOException {

        // only server connections are supported
        if (connection instanceof ServerConnection) {
            // Blocks while the limit is reached. A connection that is not a ServerConnection is
            // rejected before any slot is taken.
            mutex.enter();
        } else
            throw new IOException("The ThreadLimitInterceptor cannot intercept other connection than ServerConnection");

        // wrap the response message to leave the critical section once the response has been closed
        OutputMessage om = new RobustOutputMessage(connection.getOutputMessage(),
                new RobustMessageFinalizer() {
                    // This is the only place the slot is released, so each response must be closed
                    // exactly once for the count to stay balanced.
                    public void closeInternal() {
                        mutex.leave(); // in the finalization of the stream release the ticket
                    }
                });

        // pass replaced response object
        connection.setOutputMessage(om);
    }

    /**
     * There is nothing to release here; slots are returned per response, not on destroy.
     */
    public void destroy() {
    }
}
