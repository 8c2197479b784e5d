/*
 * Publishes performance statistics for each service endpoint as an SNMP table whose rows mirror
 * the services table row for row. Refreshing is left to the services table through updateIfDue,
 * and addRows adds one entry per services row. To answer a get, an entry's suffix becomes a
 * zero-based position that selects an endpoint from Registry.getServiceEndpoints, its path is
 * matched against the admin service's endpoints, and performanceControl with code 32 returns the
 * log the getters read. Enabled or disabled state sits in a static map keyed by position, written
 * only by setWaspServicePerfControl.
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
import com.ixretia.wasp.mgmt.AdminServiceImpl;

import java.util.Hashtable;
import java.util.Map;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.ServiceEndpointInfo;
import org.ixretia.wasp.admin.ServiceEndpointPerformanceLog;
import org.ixretia.wasp.admin.ServiceInstanceInfo;
import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.webservice.Registry;
import org.ixretia.wasp.webservice.ServiceEndpoint;

public class WaspServicesPerformanceTable extends SnmpTable implements WaspServicesPerformanceTableMBean {

    public WaspServicesPerformanceTable(OIDTreeNode root, String oidStr, Object[] args) {
        super(root, oidStr);
    }


    /** Brings the services table up to date first when it is due; its update rebuilds these rows. */
    public void update(SnmpPdu pdu, SnmpOID currentOID) {
        super.update(pdu, currentOID);
        AgentMib.getWaspServicesTable().updateIfDue(pdu, currentOID);
    }

    void addRows() {
        // Entries are added one at a time because each new entry picks its base row from the
        // current row count; with 3 services rows this adds entries bound to base rows 0, 1 and 2.
        int rows = AgentMib.getWaspServicesTable().getRowCount();

        for (int i = 0; i < rows; i++) {
            WaspServicesPerformanceEntry entry;
            entry = (WaspServicesPerformanceEntry) newEntryInstance();
            entry.addRow();
        }
    }


    static int getIndex(SnmpTableEntry e) {
        // A suffix like ".3" drops the dot, parses as 3 and yields position 2; a suffix that is
        // not a single integer, such as one with several parts, yields -1.
        String index = e.getIndexSuffix();
        // remove dot at the beginning
        try {
            int i = Integer.parseInt(index.substring(1)) - 1;
            return i;
        } catch (NumberFormatException nfe) {
        }
        return -1;
    }

    static ServiceEndpoint getEndpoint(SnmpTableEntry e) {
        // The position is used directly as an index into the registry's endpoint array, so row n
        // reads the endpoint at position n; -1 or an index past the end yields null.
        ServiceEndpoint[] seps = Registry.getServiceEndpoints();
        if (seps == null) {
            return null;
        }
        int i = getIndex(e);
        if (i < 0 || i >= seps.length) {
            return null;
        }

        ServiceEndpoint sep = seps[i];
        return sep;
    }


    /**
     * Fetched once when the class loads; getLog and setWaspServicePerfControl check it for null
     * before use.
     */
    final static AdminService adminService = AdminServiceImpl.getApiInstance();
    final static int ENABLED_1 = 1;
    final static int DISABLED_2 = 2;


    private static ServiceEndpointPerformanceLog getLog(SnmpTableEntry e) {
        // Each lookup step returns null when it finds nothing, and the getters then fall back to
        // zero or default values. One call makes one getServiceInstances request, one
        // getServiceInstanceEndpoints per instance and one performanceControl request, repeated
        // for every column read.
        if (adminService == null) {
            return null;
        }

        ServiceEndpoint sep = getEndpoint(e);
        if (sep == null) {
            return null;
        }

        org.ixretia.wasp.admin.ServiceEndpoint admSep = getAdminEndpoint(sep);
        if (admSep == null) {
            return null;
        }

        ServiceEndpointPerformanceLog l;
        try {
            // 32: read the current values
            l = adminService.performanceControl(admSep, 32);
        } catch (AdminServiceException ree) {
            return null;
        }
        return l;
    }

    static org.ixretia.wasp.admin.ServiceEndpoint getAdminEndpoint(ServiceEndpoint sep) {
        // Matching is by exact path equality across all instances and their endpoints, and the
        // first match wins; null entries are skipped and any AdminServiceException results in
        // null.
        String sepPath = sep.getPath();
        if (sepPath == null) {
            return null;
        }

        try {
            ServiceInstanceInfo[] sis = adminService.getServiceInstances();

            if (sis == null) {
                return null;
            }

            for (int i = 0; i < sis.length; i++) {
                ServiceInstanceInfo si = sis[i];
                if (si == null) {
                    continue;
                }
                ServiceEndpointInfo[] seis = adminService.getServiceInstanceEndpoints(si.serviceInstance);
                if (seis == null) {
                    continue;
                }
                for (int j = 0; j < seis.length; ++j) {
                    ServiceEndpointInfo sei = seis[j];
                    if (sei == null) {
                        continue;
                    }
                    org.ixretia.wasp.admin.ServiceEndpoint aSep = sei.serviceEndpoint;
                    if (aSep == null) {
                        continue;
                    }

                    if (sepPath.equals(aSep.path)) {
                        return aSep;
                    }
                }
            }
        } catch (AdminServiceException ree) {
        }

        return null;
    }


    public SnmpTableEntry newEntryInstance() {
        return new WaspServicesPerformanceEntry(this);
    }


    /**
     * ENABLED and DISABLED are the boxed values stored in stateMap; their ints equal ENABLED_1 and
     * DISABLED_2.
     */
    final static Integer ENABLED = new Integer(1);
    final static Integer DISABLED = new Integer(2);
    /**
     * Shared by all instances and keyed by row position, so the recorded state follows the
     * position, not the endpoint, if rows move.
     */
    private static Map stateMap = new Hashtable();

    /**
     * Values accepted by setWaspServicePerfControl: 1 enables, 2 resets and 3 disables.
     */
    final static int ENABLE_1 = 1;
    final static int RESET_2 = 2;
    final static int DISABLE_3 = 3;

    // Implement get/setters

    public int getWaspServicePerfState(SnmpTableEntry e) {
        // A position the setter never switched, such as a new row at position 4, reads as
        // DISABLED_2.
        Integer state = (Integer) stateMap.get(new Integer(getIndex(e)));
        if (state == null) {
            return DISABLED_2;
        }
        return state.intValue();
    }


    public int getWaspServicePerfControl(SnmpTableEntry e) {
        // The control column always reads back as 1, whatever was last written.
        return ENABLED_1;
    }


    public void setWaspServicePerfControl(SnmpTableEntry e, int value) {
        if (adminService == null) {
            return;
        }

        ServiceEndpoint sep = getEndpoint(e);
        if (sep == null) {
            return;
        }

        org.ixretia.wasp.admin.ServiceEndpoint admSep = getAdminEndpoint(sep);
        if (admSep == null) {
            return;
        }

        // The map is written only after performanceControl returns without exception, so a failed
        // enable or disable leaves the recorded state as it was; reset does not touch it, and
        // values other than 1, 2 and 3 do nothing.
        try {
            if (value == ENABLE_1) {
                // 128: enable
                adminService.performanceControl(admSep, 128);
                stateMap.put(new Integer(getIndex(e)), ENABLED);
            } else if (value == RESET_2) {
                // 8192: reset
                adminService.performanceControl(admSep, 8192);
            } else if (value == DISABLE_3) {
                // 1024: disable
                adminService.performanceControl(admSep, 1024);
                stateMap.put(new Integer(getIndex(e)), DISABLED);
            }
        } catch (AdminServiceException ree) {
            return;
        }
        return;
    }


    public int getWaspServicePerfHits(SnmpTableEntry e) {
        ServiceEndpointPerformanceLog l = getLog(e);
        // When no log can be found the hit count reads as 0.
        if (l == null) {
            return 0;
        }

        return l.hits;
    }


    /**
     * One shared default instance is returned for every row whose log is unavailable.
     */
    final static SnmpCounter32 DEFAULT_SnmpCounter32 = new SnmpCounter32();

    public SnmpCounter32 getWaspServicePerfTotal(SnmpTableEntry e) {
        ServiceEndpointPerformanceLog l = getLog(e);

        if (l == null) {
            return DEFAULT_SnmpCounter32;
        }

        // The total and each timing value go through normalize so they fit the unsigned 32-bit
        // range.
        return new SnmpCounter32(normalize(l.total));
    }


    final static SnmpTimeTicks DEFAULT_SnmpTimeTicks = new SnmpTimeTicks();

    public SnmpTimeTicks getWaspServicePerfTimestamp(SnmpTableEntry e) {
        ServiceEndpointPerformanceLog l = getLog(e);

        if (l == null) {
            return DEFAULT_SnmpTimeTicks;
        }
        return new SnmpTimeTicks(normalize(l.lastRequestTimestamp));
    }


    final static SnmpGauge32 DEFAULT_SnmpGauge32 = new SnmpGauge32();

    public SnmpGauge32 getWaspServicePerfLast(SnmpTableEntry e) {
        ServiceEndpointPerformanceLog l = getLog(e);
        if (l == null) {
            return DEFAULT_SnmpGauge32;
        }
        return new SnmpGauge32(normalize(l.last));
    }


    public SnmpGauge32 getWaspServicePerfSlowest(SnmpTableEntry e) {
        ServiceEndpointPerformanceLog l = getLog(e);
        if (l == null) {
            return DEFAULT_SnmpGauge32;
        }
        return new SnmpGauge32(normalize(l.slowest));
    }


    public SnmpGauge32 getWaspServicePerfAverage(SnmpTableEntry e) {
        ServiceEndpointPerformanceLog l = getLog(e);
        if (l == null) {
            return DEFAULT_SnmpGauge32;
        }
        return new SnmpGauge32(normalize(l.average));
    }


    public SnmpGauge32 getWaspServicePerfFastest(SnmpTableEntry e) {
        ServiceEndpointPerformanceLog l = getLog(e);
        if (l == null) {
            return DEFAULT_SnmpGauge32;
        }
        return new SnmpGauge32(normalize(l.fastest));
    }


    // Clamps a value into the unsigned 32-bit range; negatives and Long.MAX_VALUE map to 0
    static long normalize(long value) {
        // For example -5 gives 0, 5000000000 gives 4294967295 and 1200 stays 1200.
        if (value < 0) {
            return 0;
        } else if (value == Long.MAX_VALUE) {
            return 0;
        } else if (value > 4294967295L) {
            return 4294967295L;
        }
        return value;
    }

}
