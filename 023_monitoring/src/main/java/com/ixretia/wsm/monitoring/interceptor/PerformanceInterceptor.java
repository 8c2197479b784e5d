/*
 * Times and sizes each monitored service call by swapping the connection's input and output
 * messages for counting wrappers. CallContextSetup builds the shared InvocationStat, and both
 * wrappers update it; the output side finishes the record once the call closes. Configuration and
 * shutdown hooks do nothing.
 */
package com.ixretia.wsm.monitoring.interceptor;

import com.ixretia.wsm.monitoring.RobustInputMessage;
import com.ixretia.wsm.monitoring.RobustOutputMessage;
import com.ixretia.wsm.monitoring.persistence.structs.InvocationStat;

import java.io.IOException;

import org.garnetor.config.Configurable;
import org.garnetor.transport.Connection;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;
import org.garnetor.wasp.WaspInternalException;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.StopProcessingException;
import org.garnetor.wasp.interceptor.TransportInterceptor;

/**
 * Interceptor collecting ServiceManager performance stats and updating it to
 * database.
 */
public class PerformanceInterceptor implements TransportInterceptor {

  /**
   * Sets performance collectors for monitored service requests. All other
   * requests are ignored.
   */
  public void intercept(Connection connection, InterceptorChain chain,
      int position) throws StopProcessingException, IOException {

    // Null when the call is not endpoint processing, the monitoring level is 0, or no listeners
    // are registered; otherwise the stat is already in the call context and listeners were told
    // the invocation started.
    InvocationStat stat = CallContextSetup.createInvocationStat(connection);
    if (stat == null) {
      return;
    }
    if (stat.monitoringLevel > 0) {
      InputMessage in = connection.getInputMessage();
      OutputMessage out = connection.getOutputMessage();
      PerformanceInputMessage pin = new PerformanceInputMessage(stat, in);
      InputMessage newIn = new RobustInputMessage(pin);
      connection.setInputMessage(newIn);
      // The output wrapper holds the same input wrapper so its closeInternal can flush unreported
      // read bytes into inSize before stamping the end time.
      OutputMessage newOut = new RobustOutputMessage(
          new PerformanceOutputMessage(stat, out, pin));
      connection.setOutputMessage(newOut);
    }
  }

  /**
   * Not used.
   */
  public void load(Configurable config) throws WaspInternalException {
    // no configuration properties
  }

  /**
   * Not used.
   */
  public void destroy() {
  }

}
