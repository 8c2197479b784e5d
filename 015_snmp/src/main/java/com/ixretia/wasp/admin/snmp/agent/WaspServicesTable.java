/*
 * Publishes one SNMP table row per registered service endpoint, filled from the endpoint's path,
 * URL, implementation class, state and security settings. The constructor builds the rows once and
 * sets the refresh interval. Each update() drops every row and rebuilds them from the current
 * registry. It then has the performance and throughput tables add their rows, and those tables
 * pair their rows with this table's rows by position. The column getters cast the library's entry
 * to WaspServicesEntry and read one field while holding that entry's lock.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpOID;
import com.ireasoning.protocol.snmp.SnmpPdu;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

import java.security.NoSuchProviderException;

import org.garnetor.wasp.WaspSecurity;
import org.ixretia.wasp.webservice.Registry;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.ixretia.wasp.webservice.ServiceState;

public class WaspServicesTable extends SnmpTable implements WaspServicesTableMBean
{
  /**
   * Dependent tables fetched from AgentMib when this table is constructed; update() asks both to
   * add their rows after this table's rows are rebuilt.
   */
  private WaspServicesPerformanceTable perfTable =
    AgentMib.getWaspServicesPerformanceTable();
  private WaspServicesThroughputTable throughTable =
    AgentMib.getWaspServicesThroughputTable();

  /**
   * Numbers of the MIB state enumeration that getState returns; OTHER_7 covers any raw state that
   * has no case of its own.
   */
  static final int DISABLED_1 = 1;
  static final int OFFLINE_2 = 2;
  static final int ENABLED_3 = 3;
  static final int ACTIVE_4 = 4;
  static final int DESTROYING_5 = 5;
  static final int INITIALIZING_6 = 6;
  static final int OTHER_7 = 7;

  /**
   * Same 1/2 truth encoding that isAuthRequired returns for the auth column.
   */
  static final int ON_1 = 1;
  static final int OFF_2 = 2;

  public WaspServicesTable(OIDTreeNode root, String oid, Object [] args)
  {
    super(root, oid);
    // Rows exist from construction on, so the dependent tables can size themselves from
    // getRowCount() even before the first update.
    addRows();
    setUpdateInterval(10000);
  }

  public void update(SnmpPdu pdu, SnmpOID currentOID)
  {
    super.update(pdu, currentOID);
    // Deleting before re-adding keeps the indexes at 1..n in registry order, so stale rows for
    // removed endpoints vanish.
    deleteAllRows();
    addRows();
    // Runs after addRows() so the dependent tables see the new row count, e.g. 4 services rows
    // yield 4 throughput rows.
    perfTable.addRows();
    throughTable.addRows();
  }

  /**
   * Only exact single values match: raw 4 gives ENABLED_3 and raw 8 gives ACTIVE_4, while a
   * combination such as 12, or an unlisted value such as 16, gives OTHER_7.
   */
  private static int getState(int state)
  {
    int ret = OTHER_7;

    // the service state is a single bit flag; map it to the MIB enumeration
    switch(state)
    {
      case 1:
        ret = DISABLED_1;
        break;
      case 2:
        ret = OFFLINE_2;
        break;
      case 4:
        ret = ENABLED_3;
        break;
      case 8:
        ret = ACTIVE_4;
        break;
      case 32:
        ret = DESTROYING_5;
        break;
      case 64:
        ret = INITIALIZING_6;
        break;
    }

    return ret;
  }

  /** Used in addRows() below. */
  private static String getAcceptingProviders(ServiceEndpoint endpoint)
  {
    String[] providers = WaspSecurity.getAcceptingProviders(endpoint.getContext());
    // A null or empty provider array yields the empty string, so the column is never null.
    if (providers == null || providers.length < 1)
    {
      return "";
    }

    StringBuffer sb = new StringBuffer();
    boolean first = true;
    for (int i = 0; i < providers.length; i++)
    {
      String provider = providers[i];
      if (provider == null)
      {
        continue;
      }

      provider = provider.trim();
      if (provider.length() == 0)
      {
        continue;
      }

      // The flag is cleared only when a provider is actually appended, so skipped null or blank
      // entries leave no stray spaces: {" A", null, "", "B "} becomes "A B".
      if (first)
      {
        first = false;
      }
      else
      {
        sb.append(" ");
      }
      sb.append(provider);
    }

    return sb.toString();
  }

  /** Used in addRows() below. */
  private static int isAuthRequired(ServiceEndpoint endpoint)
  {
    // Returns 1 when authorization is required and 2 otherwise; a NoSuchProviderException is
    // reported as 2, the same as not required.
    try
    {
      boolean b = WaspSecurity.isAuthorizationRequired(endpoint.getContext());
      return b ? 1 : 2;
    }
    catch (NoSuchProviderException e)
    {
      return 2;
    }
  }

  private void addRows()
  {
    ServiceEndpoint[] endpoints = Registry.getServiceEndpoints();
    // With no registry result the table stays empty, because update() has already deleted every
    // row.
    if (endpoints == null)
    {
      return;
    }

    for (int i = 0; i < endpoints.length; ++i)
    {
      // Each null text value is replaced by "", so every string column holds a value.
      String path = endpoints[i].getPath();
      if (path == null)
      {
        path = "";
      }

      String url = endpoints[i].getServiceURL();
      if (url == null)
      {
        url = "";
      }

      String className = endpoints[i].getServiceInstance().
        getImplementationClassName();
      if (className == null)
      {
        className = "";
      }

      // The raw state is read twice, once for the numeric enumeration and once for its text, so
      // both come from the service instance's current state.
      int state = getState(endpoints[i].getServiceInstance().getState());

      String stateString = ServiceState.stringValue(endpoints[i].
        getServiceInstance().getState());
      if (stateString == null)
      {
        stateString = "";
      }

      String acceptingProviders = getAcceptingProviders(endpoints[i]);

      String initiatingProvider = WaspSecurity.
        getInitiatingProvider(endpoints[i].getContext());
      if (initiatingProvider == null)
      {
        initiatingProvider = "";
      }

      int authRequired = isAuthRequired(endpoints[i]);

      WaspServicesEntry entry = new WaspServicesEntry(this,
        new SnmpUInt(i + 1), path, url, className, state, stateString,
        acceptingProviders, initiatingProvider, authRequired);

      entry.addRow();
    }
  }

  /**
   * Blank entry for the library to populate; its fields keep their defaults until set.
   */
  public SnmpTableEntry newEntryInstance()
  {
    return new WaspServicesEntry(this);
  }

  /**
   * Every getter below follows this pattern: it locks the entry and casts it, so an entry of any
   * other class fails with ClassCastException.
   */
  public SnmpUInt getWaspServicesIndex(SnmpTableEntry waspServicesEntry)
  {
    synchronized (waspServicesEntry)
    {
      WaspServicesEntry entry = (WaspServicesEntry)waspServicesEntry;
      return entry._waspServicesIndex;
    }
  }

  public String getWaspServicePath(SnmpTableEntry waspServicesEntry)
  {
    synchronized (waspServicesEntry)
    {
      WaspServicesEntry entry = (WaspServicesEntry)waspServicesEntry;
      return entry._waspServicePath;
    }
  }

  public String getWaspServiceUrl(SnmpTableEntry waspServicesEntry)
  {
    synchronized (waspServicesEntry)
    {
      WaspServicesEntry entry = (WaspServicesEntry)waspServicesEntry;
      return entry._waspServiceUrl;
    }
  }

  public String getWaspServiceClass(SnmpTableEntry waspServicesEntry)
  {
    synchronized (waspServicesEntry)
    {
      WaspServicesEntry entry = (WaspServicesEntry)waspServicesEntry;
      return entry._waspServiceClass;
    }
  }

  public int getWaspServiceState(SnmpTableEntry waspServicesEntry)
  {
    synchronized (waspServicesEntry)
    {
      WaspServicesEntry entry = (WaspServicesEntry)waspServicesEntry;
      return entry._waspServiceState;
    }
  }

  public String getWaspServiceStateString(SnmpTableEntry waspServicesEntry)
  {
    synchronized (waspServicesEntry)
    {
      WaspServicesEntry entry = (WaspServicesEntry)waspServicesEntry;
      return entry._waspServiceStateString;
    }
  }

  public String getWaspServiceAcceptingProviders(SnmpTableEntry waspServicesEntry)
  {
    synchronized (waspServicesEntry)
    {
      WaspServicesEntry entry = (WaspServicesEntry)waspServicesEntry;
      return entry._waspServiceAcceptingProviders;
    }
  }

  public String getWaspServiceInitiatingProvider(SnmpTableEntry waspServicesEntry)
  {
    synchronized (waspServicesEntry)
    {
      WaspServicesEntry entry = (WaspServicesEntry)waspServicesEntry;
      return entry._waspServiceInitiatingProvider;
    }
  }

  public int getWaspServiceAuthRequired(SnmpTableEntry waspServicesEntry)
  {
    synchronized (waspServicesEntry)
    {
      WaspServicesEntry entry = (WaspServicesEntry)waspServicesEntry;
      return entry._waspServiceAuthRequired;
    }
  }
}
