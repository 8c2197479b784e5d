/*
 * Serves per-service data throughput statistics together with a control column for them. Its rows
 * are blank entries that the services table's update() creates through addRows(), one for each
 * services row. Nothing is stored in the rows: each statistic getter finds the row's endpoint
 * through helpers of WaspServicesPerformanceTable and fetches a fresh throughput log from the
 * admin service. A missing log falls back to a shared default value. The control setter sends
 * commands to the admin service and records enabled or disabled state in a static map keyed by row
 * index, which the state getter reads back.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpCounter32;
import com.ireasoning.protocol.snmp.SnmpGauge32;
import com.ireasoning.protocol.snmp.SnmpOID;
import com.ireasoning.protocol.snmp.SnmpPdu;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpTimeTicks;

import java.util.Hashtable;
import java.util.Map;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.ServiceEndpointThroughputLog;
import org.ixretia.wasp.webservice.ServiceEndpoint;

public class WaspServicesThroughputTable extends SnmpTable implements
  WaspServicesThroughputTableMBean
{
  /**
   * Values of the state column; ENABLED and DISABLED below are the boxed forms stored in stateMap.
   */
  static final int ENABLED_1 = 1;
  static final int DISABLED_2 = 2;

  public WaspServicesThroughputTable(OIDTreeNode root, String oid,
    Object [] args)
  {
    super(root, oid);
  }

  /** Brings the services table up to date first when it is due; its update rebuilds these rows. */
  public void update(SnmpPdu pdu, SnmpOID currentOID)
  {
    super.update(pdu, currentOID);
    AgentMib.getWaspServicesTable().updateIfDue(pdu, currentOID);
  }

  void addRows()
  {
    // Sized from the services table so each services row has exactly one throughput row; the
    // entries get their index lazily in getIndexSuffix().
    int rows = AgentMib.getWaspServicesTable().getRowCount();
    for (int i = 0; i < rows; ++i)
    {
      newEntryInstance().addRow();
    }
  }

  /**
   * Returns null when there is no admin service, no endpoint for the row, no admin endpoint, or
   * when the admin call throws. Otherwise it passes code 32 to dataThroughputControl and returns
   * the log it gives back.
   */
  private static ServiceEndpointThroughputLog getLog(SnmpTableEntry entry)
  {
    if (WaspServicesPerformanceTable.adminService == null)
    {
      return null;
    }

    ServiceEndpoint endpoint = WaspServicesPerformanceTable.getEndpoint(entry);
    if (endpoint == null)
    {
      return null;
    }

    org.ixretia.wasp.admin.ServiceEndpoint e = WaspServicesPerformanceTable.
      getAdminEndpoint(endpoint);
    if (e == null)
    {
      return null;
    }

    try
    {
      return WaspServicesPerformanceTable.adminService.
        dataThroughputControl(e, 32);
    }
    catch (AdminServiceException e1)
    {
      return null;
    }
  }

  public SnmpTableEntry newEntryInstance()
  {
    return new WaspServicesThroughputEntry(this);
  }
  static final Integer ENABLED = new Integer(1);
  static final Integer DISABLED = new Integer(2);
  /**
   * Static, so every instance of this table shares it; keyed by the row index from
   * WaspServicesPerformanceTable.getIndex, and filled only by setWaspServiceThroughControl.
   */
  private static Map stateMap = new Hashtable();

  /**
   * Rows that were never switched report DISABLED_2; after ENABLE_1 is written for index 2, that
   * row reports 1.
   */
  public int getWaspServiceThroughState(SnmpTableEntry
    waspServicesThroughputEntry)
  {
    Integer state = (Integer)stateMap.get(
      new Integer(WaspServicesPerformanceTable.getIndex(
      waspServicesThroughputEntry)));
    if (state == null)
    {
      return DISABLED_2;
    }

    return state.intValue();
  }
  static final int ENABLE_1 = 1;
  static final int RESET_2 = 2;
  static final int DISABLE_3 = 3;

  /**
   * Reports ENABLE_1 whatever value was last written.
   */
  public int getWaspServiceThroughControl(SnmpTableEntry
    waspServicesThroughputEntry)
  {
    return ENABLE_1;
  }

  /**
   * Returns without doing anything if the admin service, the endpoint or the admin endpoint is
   * missing. ENABLE_1 sends 128 and records ENABLED; RESET_2 sends 8192 and leaves the recorded
   * state unchanged; DISABLE_3 sends 1024 and records DISABLED. Any other value does nothing. The
   * map is updated only after the admin call returns, so a failing call keeps the old state.
   */
  public void setWaspServiceThroughControl(SnmpTableEntry
    waspServicesThroughputEntry, int newValue)
  {
    if (WaspServicesPerformanceTable.adminService == null)
    {
      return;
    }

    ServiceEndpoint endpoint = WaspServicesPerformanceTable.getEndpoint(
      waspServicesThroughputEntry);
    if (endpoint == null)
    {
      return;
    }

    org.ixretia.wasp.admin.ServiceEndpoint e = WaspServicesPerformanceTable.
      getAdminEndpoint(endpoint);
    if (e == null)
    {
      return;
    }

    try
    {
      if (newValue == ENABLE_1)
      {
        WaspServicesPerformanceTable.adminService.
          dataThroughputControl(e, 128);
        stateMap.put(new Integer(WaspServicesPerformanceTable.getIndex(
          waspServicesThroughputEntry)), ENABLED);
      }
      else if (newValue == RESET_2)
      {
        WaspServicesPerformanceTable.adminService.
          dataThroughputControl(e, 8192);
      }
      else if (newValue == DISABLE_3)
      {
        WaspServicesPerformanceTable.adminService.
          dataThroughputControl(e, 1024);

        stateMap.put(new Integer(WaspServicesPerformanceTable.getIndex(
          waspServicesThroughputEntry)), DISABLED);
      }
    }
    catch (AdminServiceException e1)
    {
      // ignored
    }
  }

  /**
   * Hits are returned as the raw int from the log, and 0 when there is no log.
   */
  public int getWaspServiceThroughHits(SnmpTableEntry
    waspServicesThroughputEntry)
  {
    ServiceEndpointThroughputLog log = getLog(waspServicesThroughputEntry);
    if (log == null) {
      return 0;
    }

    return log.hits;
  }

  /**
   * Byte totals pass through WaspServicesPerformanceTable.normalize before they are wrapped;
   * without a log, the shared default counter object is returned.
   */
  public SnmpCounter32 getWaspServiceThroughTotalIn(SnmpTableEntry
    waspServicesThroughputEntry)
  {
    ServiceEndpointThroughputLog log = getLog(waspServicesThroughputEntry);
    if (log == null)
    {
      return WaspServicesPerformanceTable.DEFAULT_SnmpCounter32;
    }

    return new SnmpCounter32(
      WaspServicesPerformanceTable.normalize(log.totalInBytes));
  }

  public SnmpCounter32 getWaspServiceThroughTotalOut(SnmpTableEntry
    waspServicesThroughputEntry)
  {
    ServiceEndpointThroughputLog log = getLog(waspServicesThroughputEntry);
    if (log == null)
    {
      return WaspServicesPerformanceTable.DEFAULT_SnmpCounter32;
    }

    return new SnmpCounter32(
      WaspServicesPerformanceTable.normalize(log.totalOutBytes));
  }

  /**
   * Same pattern: the last request timestamp is normalized and returned as time ticks, with the
   * shared default when there is no log.
   */
  public SnmpTimeTicks getWaspServiceThroughTimestamp(SnmpTableEntry
    waspServicesThroughputEntry)
  {
    ServiceEndpointThroughputLog log = getLog(waspServicesThroughputEntry);
    if (log == null)
    {
      return WaspServicesPerformanceTable.DEFAULT_SnmpTimeTicks;
    }

    return new SnmpTimeTicks(
      WaspServicesPerformanceTable.normalize(log.lastRequestTimestamp));
  }

  /**
   * This getter and the ones after it wrap one normalized log field in a new gauge, returning the
   * shared default gauge when there is no log.
   */
  public SnmpGauge32 getWaspServiceThroughLastIn(SnmpTableEntry
    waspServicesThroughputEntry)
  {
    ServiceEndpointThroughputLog log = getLog(waspServicesThroughputEntry);
    if (log == null)
    {
      return WaspServicesPerformanceTable.DEFAULT_SnmpGauge32;
    }

    return new SnmpGauge32(
      WaspServicesPerformanceTable.normalize(log.lastRequestInBytes));
  }

  public SnmpGauge32 getWaspServiceThroughLastOut(SnmpTableEntry
    waspServicesThroughputEntry)
  {
    ServiceEndpointThroughputLog log = getLog(waspServicesThroughputEntry);
    if (log == null)
    {
      return WaspServicesPerformanceTable.DEFAULT_SnmpGauge32;
    }

    return new SnmpGauge32(WaspServicesPerformanceTable.normalize(
      log.lastRequestOutBytes));
  }

  /**
   * Shortest request sizes use the same fallback as the last-request gauges.
   */
  public SnmpGauge32 getWaspServiceThroughShortestIn(SnmpTableEntry
    waspServicesThroughputEntry)
  {
    ServiceEndpointThroughputLog log = getLog(waspServicesThroughputEntry);
    if (log == null)
    {
      return WaspServicesPerformanceTable.DEFAULT_SnmpGauge32;
    }

    return new SnmpGauge32(
      WaspServicesPerformanceTable.normalize(log.shortestInBytes));
  }

  public SnmpGauge32 getWaspServiceThroughShortestOut(SnmpTableEntry
    waspServicesThroughputEntry)
  {
    ServiceEndpointThroughputLog log = getLog(waspServicesThroughputEntry);
    if (log == null)
    {
      return WaspServicesPerformanceTable.DEFAULT_SnmpGauge32;
    }

    return new SnmpGauge32(WaspServicesPerformanceTable.normalize(
      log.shortestOutBytes));
  }

  /**
   * Longest request sizes, the last columns, follow the same pattern.
   */
  public SnmpGauge32 getWaspServiceThroughLongestIn(SnmpTableEntry
    waspServicesThroughputEntry)
  {
    ServiceEndpointThroughputLog log = getLog(waspServicesThroughputEntry);
    if (log == null)
    {
      return WaspServicesPerformanceTable.DEFAULT_SnmpGauge32;
    }

    return new SnmpGauge32(
      WaspServicesPerformanceTable.normalize(log.longestInBytes));
  }

  public SnmpGauge32 getWaspServiceThroughLongestOut(SnmpTableEntry
    waspServicesThroughputEntry)
  {
    ServiceEndpointThroughputLog log = getLog(waspServicesThroughputEntry);
    if (log == null)
    {
      return WaspServicesPerformanceTable.DEFAULT_SnmpGauge32;
    }

    return new SnmpGauge32(WaspServicesPerformanceTable.normalize(
      log.longestOutBytes));
  }
}
