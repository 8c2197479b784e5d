package com.ixretia.wsm.monitoring.interceptor;

import com.garnetor.debug.Category;
import com.garnetor.util.UUID;
import com.ixretia.wsm.monitoring.MonitoringSetup;
import com.ixretia.wsm.monitoring.persistence.apis.DbUpdater;
import com.ixretia.wsm.monitoring.persistence.structs.InvocationStat;
import com.ixretia.wsm.monitoring.runtime.MonitoringListeners;

import java.util.Map;

import org.garnetor.transport.Connection;
import org.garnetor.transport.server.ServerConnection;
import org.ixretia.wasp.webservice.CallContext;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.ixretia.wasp.webservice.ServiceEndpointContext;

/**
 * Helper class used to store/retrieve various data from CallContext to make
 * them available for interceptors.
 */

public class CallContextSetup {

  private static Category log = Category.getCategory(CallContextSetup.class
      .getName());

  private static String CALLCONTEXT_INVOSTAT_KEY = "ixretia:wsm:monitoring:invocationStat";

  private static String CALLCONTEXT_RESPONSE_KEY = "ixretia:wsm:monitoring:responseId";

  /**
   * Key to obtain runtime stat object from service endpoint context data.
   * Object must be in interface {@link MonitoringListeners} format.
   */
  public static String ENDPOINTCONTEXT_RUNTIME_STAT = "ixretia:wsm:monitoring:endpoint:runtimeStat";

  /**
   * Return monitoring level for the currently processed endpoint.
   * 
   * @return the monitoring level
   */
  public static int getMonitoringLevel() {
    int level = 0;
    if (Current.getProcessingType() == 2) {
      ServiceEndpoint serviceEndpoint = Current.getServiceEndpointContext()
          .getServiceEndpoint();
      level = MonitoringSetup.getLevel(serviceEndpoint);
    }
    return level;
  }

  /**
   * Return invocation statistics object for the service call. Creates the
   * object at the time of first request call.
   * 
   * @param connection
   *          the transport Connection
   * @return the invocation statistics object
   */
  public static InvocationStat createInvocationStat(Connection connection) {
    InvocationStat retVal = null;
    if (Current.getProcessingType() == 2) {
      ServiceEndpoint serviceEndpoint = Current.getServiceEndpointContext()
          .getServiceEndpoint();
      int level = MonitoringSetup.getLevel(serviceEndpoint);
      if (level > 0) {
        Object val = serviceEndpoint.getContext().getContextData().get(
            ENDPOINTCONTEXT_RUNTIME_STAT);
        if (!(val instanceof MonitoringListeners)) {
          log.warn("Unable to obtain monitoring listeners");
          return null;
        }
        retVal = new InvocationStat();
        retVal.monitoringLevel = level;
        retVal.listeners = (MonitoringListeners) val;
        retVal.endpoint = serviceEndpoint.getPath();
        try {
          ServerConnection sc = (ServerConnection) connection;
          retVal.clientInfo = sc.getClientAddress();
        } catch (Exception e) {
          log.warn("Unable to obtain IP address", e);
        }
        retVal.messageIdPk = UUID.uuidgen();
        retVal.startTime = System.currentTimeMillis();
        retVal.listeners.invocationStarted();

        CallContext callContext = Current.getCallContext();
        Map contextData = callContext.getContextData();
        contextData.put(CALLCONTEXT_INVOSTAT_KEY, retVal);

      }
    }

    return retVal;
  }

  /**
   * Return invocation statistics object for the service call.
   * 
   * @return the invocation statistics object
   */
  public static InvocationStat getInvocationStat() {
    CallContext callContext = Current.getCallContext();
    if (callContext != null) {
      Map contextData = callContext.getContextData();
      Object stat = contextData.get(CALLCONTEXT_INVOSTAT_KEY);
      if (stat instanceof InvocationStat) {
        return (InvocationStat) stat;
      }
    }
    return null;
  }

  /**
   * Return identifier of the response message.
   * 
   * @return the identifier
   */
  public static String getResponseId() {
    String retVal = null;
    CallContext callContext = Current.getCallContext();
    if (callContext != null) {
      Map contextData = callContext.getContextData();
      Object val = contextData.get(CALLCONTEXT_RESPONSE_KEY);
      if (val instanceof String) {
        retVal = (String) val;
      } else {
        retVal = UUID.uuidgen();
        contextData.put(CALLCONTEXT_RESPONSE_KEY, retVal);
      }
    }
    if (retVal == null) {
      log.warn("Unable to get response identifier");
    }

    return retVal;
  }

  /**
   * Return MonitoringListeners object from service endpoint context. Listeners
   * are available if there is some runtime monitoring.
   * 
   * @return the MonitoringListeners object.
   */
  public static MonitoringListeners getMonitoringListeners() {
    if (Current.getProcessingType() == 2) {
      ServiceEndpointContext serviceEndpointContext = Current
          .getServiceEndpointContext();
      if (serviceEndpointContext != null) {
        ServiceEndpoint serviceEndpoint = serviceEndpointContext.getServiceEndpoint();
        ServiceEndpointContext context = serviceEndpoint.getContext();
        if (context != null) {
          Map contextData = context.getContextData();
          Object val = contextData.get(ENDPOINTCONTEXT_RUNTIME_STAT);
          if (val instanceof MonitoringListeners) {
            return (MonitoringListeners) val;
          }
        }
      }
    }
    return null;
  }

  /**
   * Called by a component when policy assertion is about to be broken.
   * 
   * @param assertionType
   *          the assertion type e.g. WSSecurity
   * @param clientInfo
   *          the Client addres e.g. IP address
   * @param detail
   *          additional process details
   */
  public static void setPolicyViolation(String assertionType,
      String clientInfo, String detail) {
    InvocationStat invocationStat = getInvocationStat();
    if (invocationStat != null) {
      // generic policy violation, overrides any previously set status
      invocationStat.status = "VIOLATION_" + assertionType;
      invocationStat.detail = detail;
    } else {
      // Detect message validation failure but on very early stop. This
      // stop may occur for example for pre-validation assertion.
      // Some invocation stat object must be thus created and persisted.

      if (Current.getProcessingType() == 2) {
        ServiceEndpoint serviceEndpoint = Current.getServiceEndpointContext()
            .getServiceEndpoint();
        int level = MonitoringSetup.getLevel(serviceEndpoint);
        if (level > 1) {
          InvocationStat stat = new InvocationStat();
          stat.endpoint = serviceEndpoint.getPath();
          stat.clientInfo = clientInfo;

          stat.messageIdPk = UUID.uuidgen();
          stat.startTime = System.currentTimeMillis();
          stat.endTime = System.currentTimeMillis();
          stat.status = "VIOLATION_" + assertionType;
          stat.detail = detail;

          Object val = serviceEndpoint.getContext().getContextData().get(
              ENDPOINTCONTEXT_RUNTIME_STAT);
          if (!(val instanceof MonitoringListeners)) {
            log.warn("Unable to obtain monitoring listeners");
          } else {
            ((MonitoringListeners) val).invocationFinished(10L, 2);
          }

          DbUpdater.insert(stat);
        }
      }
    }
  }

}
