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
import org.ixretia.wasp.webservice.Current;

/**
 * Interceptor storing raw request and response data of monitored service
 * endpoints to database. Each message is stored as LogMessageData records.
 */
public class RawDebugInterceptor implements TransportInterceptor {

  /**
   * Wraps input and output messages with raw data collectors.
   */
  public void intercept(Connection connection, InterceptorChain chain,
      int position) throws StopProcessingException, IOException {
    if (Current.getProcessingType() == 2) {
      InvocationStat stat = CallContextSetup.getInvocationStat();

      if (stat == null || stat.monitoringLevel <= 2) {
        return;
      }
      InputMessage in = connection.getInputMessage();
      OutputMessage out = connection.getOutputMessage();
      InputMessage newIn = new RobustInputMessage(new RawDebugInputMessage(
          connection, stat, in, stat.monitoringLevel == 3));
      connection.setInputMessage(newIn);
      OutputMessage newOut = new RobustOutputMessage(new RawDebugOutputMessage(
          stat, out, stat.monitoringLevel == 3));
      connection.setOutputMessage(newOut);
    }
  }

  /**
   * Not used - there are no configuration properties.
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
