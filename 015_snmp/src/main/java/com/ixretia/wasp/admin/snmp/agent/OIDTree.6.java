package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;

/*
 * Static helpers that build the SNMP table nodes for the Wasp services, their
 * performance statistics and their throughput statistics, each attached to a
 * given parent node.
 */
public class OIDTree {

    /**
     * Adds the services table under parentNode. The table sits at ...7.2, its one entry at
     * ...7.2.1, and nine column nodes at ...7.2.1.1 through ...7.2.1.9. The method returns the
     * table node, not the entry, so a caller that needs a column must go from the table to the
     * entry and then to the column.
     */
    private static OIDTreeNode addWaspServicesTable(OIDTreeNode parentNode) {
        // Only the table node gets an object name; the entry and column nodes carry just a MIB
        // name. The cast assumes addChild returns an OIDTreeNode; any other type would throw
        // ClassCastException here.
        OIDTreeNode waspServicesTable = (OIDTreeNode) parentNode.addChild(".1.3.6.1.4.1.19449.3.1.2.7.2");
        waspServicesTable.setMibNodeName("WaspServicesTable");
        waspServicesTable.setObjectName("Wasp:name=WaspServicesTable,noPdu=true");
        waspServicesTable.setTableNode(true);

        // The entry hangs off the table, and its OID is the table OID plus ".1". The columns are
        // added to the entry, not to the table, so each column OID is the entry OID plus the
        // column number.
        OIDTreeNode waspServicesEntry = (OIDTreeNode) waspServicesTable.addChild(".1.3.6.1.4.1.19449.3.1.2.7.2.1");
        waspServicesEntry.setMibNodeName("WaspServicesEntry");

        // Column numbers run from 1 to 9 with no gaps, in the order the columns are added. A new
        // column should take the next free number.
        OIDTreeNode waspServicesIndex = (OIDTreeNode) waspServicesEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.2.1.1");
        waspServicesIndex.setMibNodeName("WaspServicesIndex");
        waspServicesIndex.setTableColumnNode(true);
        waspServicesIndex.setRealSyntaxType((byte) 3);
        waspServicesIndex.setAccess(2);

        OIDTreeNode waspServicePath = (OIDTreeNode) waspServicesEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.2.1.2");
        waspServicePath.setMibNodeName("WaspServicePath");
        waspServicePath.setTableColumnNode(true);
        waspServicePath.setRealSyntaxType((byte) 1);
        waspServicePath.setAccess(2);

        OIDTreeNode waspServiceUrl = (OIDTreeNode) waspServicesEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.2.1.3");
        waspServiceUrl.setMibNodeName("WaspServiceUrl");
        waspServiceUrl.setTableColumnNode(true);
        waspServiceUrl.setRealSyntaxType((byte) 1);
        waspServiceUrl.setAccess(2);

        OIDTreeNode waspServiceClass = (OIDTreeNode) waspServicesEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.2.1.4");
        waspServiceClass.setMibNodeName("WaspServiceClass");
        waspServiceClass.setTableColumnNode(true);
        waspServiceClass.setRealSyntaxType((byte) 1);
        waspServiceClass.setAccess(2);

        OIDTreeNode waspServiceState = (OIDTreeNode) waspServicesEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.2.1.5");
        waspServiceState.setMibNodeName("WaspServiceState");
        waspServiceState.setTableColumnNode(true);
        waspServiceState.setRealSyntaxType((byte) 2);
        waspServiceState.setAccess(2);

        OIDTreeNode waspServiceStateString = (OIDTreeNode) waspServicesEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.2.1.6");
        waspServiceStateString.setMibNodeName("WaspServiceStateString");
        waspServiceStateString.setTableColumnNode(true);
        waspServiceStateString.setRealSyntaxType((byte) 1);
        waspServiceStateString.setAccess(2);

        OIDTreeNode waspServiceAcceptingProviders = (OIDTreeNode) waspServicesEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.2.1.7");
        waspServiceAcceptingProviders.setMibNodeName("WaspServiceAcceptingProviders");
        waspServiceAcceptingProviders.setTableColumnNode(true);
        waspServiceAcceptingProviders.setRealSyntaxType((byte) 1);
        waspServiceAcceptingProviders.setAccess(2);

        OIDTreeNode waspServiceInitiatingProvider = (OIDTreeNode) waspServicesEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.2.1.8");
        waspServiceInitiatingProvider.setMibNodeName("WaspServiceInitiatingProvider");
        waspServiceInitiatingProvider.setTableColumnNode(true);
        waspServiceInitiatingProvider.setRealSyntaxType((byte) 1);
        waspServiceInitiatingProvider.setAccess(2);

        OIDTreeNode waspServiceAuthRequired = (OIDTreeNode) waspServicesEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.2.1.9");
        waspServiceAuthRequired.setMibNodeName("WaspServiceAuthRequired");
        waspServiceAuthRequired.setTableColumnNode(true);
        waspServiceAuthRequired.setRealSyntaxType((byte) 2);
        waspServiceAuthRequired.setAccess(2);

        return waspServicesTable;
    }

    /**
     * Adds the performance table at ...7.3, next to the services table at .2 and the throughput
     * table at .4 under the same ...7 arc. It has one entry at ...7.3.1 and nine columns, and the
     * method returns the table node.
     */
    private static OIDTreeNode addWaspServicesPerformanceTable(OIDTreeNode parentNode) {
        OIDTreeNode waspServicesPerformanceTable = (OIDTreeNode) parentNode.addChild(".1.3.6.1.4.1.19449.3.1.2.7.3");
        waspServicesPerformanceTable.setMibNodeName("WaspServicesPerformanceTable");
        waspServicesPerformanceTable.setObjectName("Wasp:name=WaspServicesPerformanceTable,noPdu=true");
        waspServicesPerformanceTable.setTableNode(true);

        OIDTreeNode waspServicesPerformanceEntry = (OIDTreeNode) waspServicesPerformanceTable.addChild(".1.3.6.1.4.1.19449.3.1.2.7.3.1");
        waspServicesPerformanceEntry.setMibNodeName("WaspServicesPerformanceEntry");

        OIDTreeNode waspServicePerfState = (OIDTreeNode) waspServicesPerformanceEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.3.1.1");
        waspServicePerfState.setMibNodeName("WaspServicePerfState");
        waspServicePerfState.setTableColumnNode(true);
        waspServicePerfState.setRealSyntaxType((byte) 2);
        waspServicePerfState.setAccess(2);

        // The control column is the only column in this table with access 3; every other column
        // here and in the services table uses 2. Keep this difference when columns are added or
        // moved.
        OIDTreeNode waspServicePerfControl = (OIDTreeNode) waspServicesPerformanceEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.3.1.2");
        waspServicePerfControl.setMibNodeName("WaspServicePerfControl");
        waspServicePerfControl.setTableColumnNode(true);
        waspServicePerfControl.setRealSyntaxType((byte) 2);
        waspServicePerfControl.setAccess(3);

        OIDTreeNode waspServicePerfHits = (OIDTreeNode) waspServicesPerformanceEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.3.1.3");
        waspServicePerfHits.setMibNodeName("WaspServicePerfHits");
        waspServicePerfHits.setTableColumnNode(true);
        waspServicePerfHits.setRealSyntaxType((byte) 2);
        waspServicePerfHits.setAccess(2);

        OIDTreeNode waspServicePerfTotal = (OIDTreeNode) waspServicesPerformanceEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.3.1.4");
        waspServicePerfTotal.setMibNodeName("WaspServicePerfTotal");
        waspServicePerfTotal.setTableColumnNode(true);
        waspServicePerfTotal.setRealSyntaxType((byte) 5);
        waspServicePerfTotal.setAccess(2);

        OIDTreeNode waspServicePerfTimestamp = (OIDTreeNode) waspServicesPerformanceEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.3.1.5");
        waspServicePerfTimestamp.setMibNodeName("WaspServicePerfTimestamp");
        waspServicePerfTimestamp.setTableColumnNode(true);
        waspServicePerfTimestamp.setRealSyntaxType((byte) 7);
        waspServicePerfTimestamp.setAccess(2);

        OIDTreeNode waspServicePerfLast = (OIDTreeNode) waspServicesPerformanceEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.3.1.6");
        waspServicePerfLast.setMibNodeName("WaspServicePerfLast");
        waspServicePerfLast.setTableColumnNode(true);
        waspServicePerfLast.setRealSyntaxType((byte) 4);
        waspServicePerfLast.setAccess(2);

        OIDTreeNode waspServicePerfSlowest = (OIDTreeNode) waspServicesPerformanceEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.3.1.7");
        waspServicePerfSlowest.setMibNodeName("WaspServicePerfSlowest");
        waspServicePerfSlowest.setTableColumnNode(true);
        waspServicePerfSlowest.setRealSyntaxType((byte) 4);
        waspServicePerfSlowest.setAccess(2);

        OIDTreeNode waspServicePerfAverage = (OIDTreeNode) waspServicesPerformanceEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.3.1.8");
        waspServicePerfAverage.setMibNodeName("WaspServicePerfAverage");
        waspServicePerfAverage.setTableColumnNode(true);
        waspServicePerfAverage.setRealSyntaxType((byte) 4);
        waspServicePerfAverage.setAccess(2);

        OIDTreeNode waspServicePerfFastest = (OIDTreeNode) waspServicesPerformanceEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.3.1.9");
        waspServicePerfFastest.setMibNodeName("WaspServicePerfFastest");
        waspServicePerfFastest.setTableColumnNode(true);
        waspServicePerfFastest.setRealSyntaxType((byte) 4);
        waspServicePerfFastest.setAccess(2);

        return waspServicesPerformanceTable;
    }

    /**
     * Adds the throughput table at ...7.4, with one entry at ...7.4.1 and twelve columns, and
     * returns the table node. Each In/Out pair takes adjacent numbers: Last is 7 and 8, Shortest
     * is 9 and 10, Longest is 11 and 12.
     */
    private static OIDTreeNode addWaspServicesThroughputTable(OIDTreeNode parentNode) {
        OIDTreeNode waspServicesThroughputTable = (OIDTreeNode) parentNode.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4");
        waspServicesThroughputTable.setMibNodeName("WaspServicesThroughputTable");
        waspServicesThroughputTable.setObjectName("Wasp:name=WaspServicesThroughputTable,noPdu=true");
        waspServicesThroughputTable.setTableNode(true);

        OIDTreeNode waspServicesThroughputEntry = (OIDTreeNode) waspServicesThroughputTable.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1");
        waspServicesThroughputEntry.setMibNodeName("WaspServicesThroughputEntry");

        // Columns 1 to 3 (State, Control, Hits) use the same syntax types and access values as the
        // first three columns of the performance table, so both statistics tables start with the
        // same layout.
        OIDTreeNode waspServiceThroughState = (OIDTreeNode) waspServicesThroughputEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1.1");
        waspServiceThroughState.setMibNodeName("WaspServiceThroughState");
        waspServiceThroughState.setTableColumnNode(true);
        waspServiceThroughState.setRealSyntaxType((byte) 2);
        waspServiceThroughState.setAccess(2);

        // As in the performance table, this control column alone has access 3.
        OIDTreeNode waspServiceThroughControl = (OIDTreeNode) waspServicesThroughputEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1.2");
        waspServiceThroughControl.setMibNodeName("WaspServiceThroughControl");
        waspServiceThroughControl.setTableColumnNode(true);
        waspServiceThroughControl.setRealSyntaxType((byte) 2);
        waspServiceThroughControl.setAccess(3);

        OIDTreeNode waspServiceThroughHits = (OIDTreeNode) waspServicesThroughputEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1.3");
        waspServiceThroughHits.setMibNodeName("WaspServiceThroughHits");
        waspServiceThroughHits.setTableColumnNode(true);
        waspServiceThroughHits.setRealSyntaxType((byte) 2);
        waspServiceThroughHits.setAccess(2);

        // TotalIn and TotalOut use syntax type 5, as the performance Total column does. The
        // timestamp uses 7 in both tables, and the Last, Shortest and Longest columns use 4,
        // matching Last, Slowest, Average and Fastest there.
        OIDTreeNode waspServiceThroughTotalIn = (OIDTreeNode) waspServicesThroughputEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1.4");
        waspServiceThroughTotalIn.setMibNodeName("WaspServiceThroughTotalIn");
        waspServiceThroughTotalIn.setTableColumnNode(true);
        waspServiceThroughTotalIn.setRealSyntaxType((byte) 5);
        waspServiceThroughTotalIn.setAccess(2);

        OIDTreeNode waspServiceThroughTotalOut = (OIDTreeNode) waspServicesThroughputEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1.5");
        waspServiceThroughTotalOut.setMibNodeName("WaspServiceThroughTotalOut");
        waspServiceThroughTotalOut.setTableColumnNode(true);
        waspServiceThroughTotalOut.setRealSyntaxType((byte) 5);
        waspServiceThroughTotalOut.setAccess(2);

        OIDTreeNode waspServiceThroughTimestamp = (OIDTreeNode) waspServicesThroughputEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1.6");
        waspServiceThroughTimestamp.setMibNodeName("WaspServiceThroughTimestamp");
        waspServiceThroughTimestamp.setTableColumnNode(true);
        waspServiceThroughTimestamp.setRealSyntaxType((byte) 7);
        waspServiceThroughTimestamp.setAccess(2);

        OIDTreeNode waspServiceThroughLastIn = (OIDTreeNode) waspServicesThroughputEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1.7");
        waspServiceThroughLastIn.setMibNodeName("WaspServiceThroughLastIn");
        waspServiceThroughLastIn.setTableColumnNode(true);
        waspServiceThroughLastIn.setRealSyntaxType((byte) 4);
        waspServiceThroughLastIn.setAccess(2);

        OIDTreeNode waspServiceThroughLastOut = (OIDTreeNode) waspServicesThroughputEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1.8");
        waspServiceThroughLastOut.setMibNodeName("WaspServiceThroughLastOut");
        waspServiceThroughLastOut.setTableColumnNode(true);
        waspServiceThroughLastOut.setRealSyntaxType((byte) 4);
        waspServiceThroughLastOut.setAccess(2);

        OIDTreeNode waspServiceThroughShortestIn = (OIDTreeNode) waspServicesThroughputEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1.9");
        waspServiceThroughShortestIn.setMibNodeName("WaspServiceThroughShortestIn");
        waspServiceThroughShortestIn.setTableColumnNode(true);
        waspServiceThroughShortestIn.setRealSyntaxType((byte) 4);
        waspServiceThroughShortestIn.setAccess(2);

        // The arc ".10" is the number ten. In OID order this node follows ...4.1.9, although as
        // plain text ".1.10" sorts before ".1.9".
        OIDTreeNode waspServiceThroughShortestOut = (OIDTreeNode) waspServicesThroughputEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1.10");
        waspServiceThroughShortestOut.setMibNodeName("WaspServiceThroughShortestOut");
        waspServiceThroughShortestOut.setTableColumnNode(true);
        waspServiceThroughShortestOut.setRealSyntaxType((byte) 4);
        waspServiceThroughShortestOut.setAccess(2);

        OIDTreeNode waspServiceThroughLongestIn = (OIDTreeNode) waspServicesThroughputEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1.11");
        waspServiceThroughLongestIn.setMibNodeName("WaspServiceThroughLongestIn");
        waspServiceThroughLongestIn.setTableColumnNode(true);
        waspServiceThroughLongestIn.setRealSyntaxType((byte) 4);
        waspServiceThroughLongestIn.setAccess(2);

        OIDTreeNode waspServiceThroughLongestOut = (OIDTreeNode) waspServicesThroughputEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1.12");
        waspServiceThroughLongestOut.setMibNodeName("WaspServiceThroughLongestOut");
        waspServiceThroughLongestOut.setTableColumnNode(true);
        waspServiceThroughLongestOut.setRealSyntaxType((byte) 4);
        waspServiceThroughLongestOut.setAccess(2);

        return waspServicesThroughputTable;
    }

}
