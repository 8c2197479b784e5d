package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;

/*
 * Static helpers that build SNMP table subtrees under a given parent node.
 */
public class OIDTree {

  /**
   * Builds the user-store properties table in three levels: the table node at the given OID, one
   * entry node at the table OID plus ".1", and column nodes at the entry OID plus ".n". For
   * example, table .1.3.6.1.4.1.19449.3.1.2.5.3.4.2 gives entry ...4.2.1, index column ...4.2.1.1
   * and value column ...4.2.1.3. A null parentNode throws NullPointerException at the first
   * addChild.
   */
  private static OIDTreeNode addWaspUserStorePropertiesTable(OIDTreeNode parentNode) {
    // root 'WaspUserStorePropertiesTable' node
    OIDTreeNode node_waspUserStorePropertiesTable_170 = (OIDTreeNode)
            parentNode.addChild(
                    ".1.3.6.1.4.1.19449.3.1.2.5.3.4.2");
    node_waspUserStorePropertiesTable_170.setMibNodeName("WaspUserStorePropertiesTable");
    // The object name repeats the MIB node name after "name=". Rename both together so they stay
    // in step. Only table nodes get an object name; entry and column nodes carry just a MIB name.
    node_waspUserStorePropertiesTable_170.setObjectName("Wasp:name=WaspUserStorePropertiesTable,noPdu=true");
    // Only the table node is flagged as a table. The entry node gets neither the table flag nor
    // the column flag; only its children are columns.
    node_waspUserStorePropertiesTable_170.setTableNode(true);

    // addChild gets the full OID, not a suffix, so every child string repeats its parent's OID.
    // Keep that prefix exact when editing an OID here.
    OIDTreeNode node_waspUserStorePropertiesEntry_171 = (OIDTreeNode)
            node_waspUserStorePropertiesTable_170.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.4.2.1");
    node_waspUserStorePropertiesEntry_171.setMibNodeName("WaspUserStorePropertiesEntry");
    // OID index 1: WaspUserStorePropertiesIndex
    OIDTreeNode node_waspUserStorePropertiesIndex_172 = (OIDTreeNode)
            node_waspUserStorePropertiesEntry_171.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.4.2.1.1");
    node_waspUserStorePropertiesIndex_172.setMibNodeName("WaspUserStorePropertiesIndex");
    // The index is registered as a column like the data columns. It differs from them only in
    // syntax type: 3 here, 1 for every other column in this class. Access 2 is set on every
    // column, index included.
    node_waspUserStorePropertiesIndex_172.setTableColumnNode(true);
    node_waspUserStorePropertiesIndex_172.setRealSyntaxType((byte) 3);
    node_waspUserStorePropertiesIndex_172.setAccess(2);

    // Column: WaspUserStorePropertyName
    OIDTreeNode node_waspUserStorePropertyName_173 = (OIDTreeNode)
            node_waspUserStorePropertiesEntry_171.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.4.2.1.2");
    // Column sub-identifiers run consecutively from 1, with the index first. A new column takes
    // the next free number, because renumbering an existing column moves the OID that managers
    // query.
    node_waspUserStorePropertyName_173.setMibNodeName("WaspUserStorePropertyName");
    node_waspUserStorePropertyName_173.setTableColumnNode(true);
    node_waspUserStorePropertyName_173.setRealSyntaxType((byte) 1);
    node_waspUserStorePropertyName_173.setAccess(2);

    // Column: WaspUserStorePropertyValue
    OIDTreeNode node_waspUserStorePropertyValue_174 = (OIDTreeNode)
            node_waspUserStorePropertiesEntry_171.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.4.2.1.3");
    node_waspUserStorePropertyValue_174.setMibNodeName("WaspUserStorePropertyValue");
    node_waspUserStorePropertyValue_174.setTableColumnNode(true);
    node_waspUserStorePropertyValue_174.setRealSyntaxType((byte) 1);
    node_waspUserStorePropertyValue_174.setAccess(2);

    // Returns the table node, not the entry, so the caller holds the root of the whole subtree
    // just added to parentNode.
    return node_waspUserStorePropertiesTable_170;
  }

  /**
   * Uses the same layout: table .1.3.6.1.4.1.19449.3.1.2.5.3.4.4, entry ...4.4.1, columns
   * ...4.4.1.1 to ...4.4.1.3. It shares the ...5.3.4 prefix with the user-store table
   * (...5.3.4.2), so only the last table sub-identifier keeps the two apart.
   */
  private static OIDTreeNode addWaspKeyStoreSerializersTable(OIDTreeNode parentNode) {
    // root 'WaspKeyStoreSerializersTable' node
    OIDTreeNode node_waspKeyStoreSerializersTable_176 = (OIDTreeNode)
            parentNode.addChild(
                    ".1.3.6.1.4.1.19449.3.1.2.5.3.4.4");
    node_waspKeyStoreSerializersTable_176.setMibNodeName("WaspKeyStoreSerializersTable");
    node_waspKeyStoreSerializersTable_176.setObjectName("Wasp:name=WaspKeyStoreSerializersTable,noPdu=true");
    node_waspKeyStoreSerializersTable_176.setTableNode(true);

    OIDTreeNode node_waspKeyStoreSerializersEntry_177 = (OIDTreeNode)
            node_waspKeyStoreSerializersTable_176.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.4.4.1");
    node_waspKeyStoreSerializersEntry_177.setMibNodeName("WaspKeyStoreSerializersEntry");
    // OID index 1: WaspKeyStoreSerializersIndex
    OIDTreeNode node_waspKeyStoreSerializersIndex_178 = (OIDTreeNode)
            node_waspKeyStoreSerializersEntry_177.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.4.4.1.1");
    node_waspKeyStoreSerializersIndex_178.setMibNodeName("WaspKeyStoreSerializersIndex");
    node_waspKeyStoreSerializersIndex_178.setTableColumnNode(true);
    node_waspKeyStoreSerializersIndex_178.setRealSyntaxType((byte) 3);
    node_waspKeyStoreSerializersIndex_178.setAccess(2);

    // Column: WaspKeyStoreSerializerName
    OIDTreeNode node_waspKeyStoreSerializerName_179 = (OIDTreeNode)
            node_waspKeyStoreSerializersEntry_177.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.4.4.1.2");
    node_waspKeyStoreSerializerName_179.setMibNodeName("WaspKeyStoreSerializerName");
    node_waspKeyStoreSerializerName_179.setTableColumnNode(true);
    node_waspKeyStoreSerializerName_179.setRealSyntaxType((byte) 1);
    node_waspKeyStoreSerializerName_179.setAccess(2);

    // Column: WaspKeyStoreSerializerClass
    OIDTreeNode node_waspKeyStoreSerializerClass_180 = (OIDTreeNode)
            node_waspKeyStoreSerializersEntry_177.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.4.4.1.3");
    node_waspKeyStoreSerializerClass_180.setMibNodeName("WaspKeyStoreSerializerClass");
    node_waspKeyStoreSerializerClass_180.setTableColumnNode(true);
    node_waspKeyStoreSerializerClass_180.setRealSyntaxType((byte) 1);
    node_waspKeyStoreSerializerClass_180.setAccess(2);

    return node_waspKeyStoreSerializersTable_176;
  }

  /**
   * Mirrors the user-store properties table under ...5.3.5.3: index, name and value columns, with
   * the same syntax types and access.
   */
  private static OIDTreeNode addWaspUpdPolicyPropertiesTable(OIDTreeNode parentNode) {
    // root 'WaspUpdPolicyPropertiesTable' node
    OIDTreeNode node_waspUpdPolicyPropertiesTable_184 = (OIDTreeNode)
            parentNode.addChild(
                    ".1.3.6.1.4.1.19449.3.1.2.5.3.5.3");
    node_waspUpdPolicyPropertiesTable_184.setMibNodeName("WaspUpdPolicyPropertiesTable");
    node_waspUpdPolicyPropertiesTable_184.setObjectName("Wasp:name=WaspUpdPolicyPropertiesTable,noPdu=true");
    node_waspUpdPolicyPropertiesTable_184.setTableNode(true);

    OIDTreeNode node_waspUpdPolicyPropertiesEntry_185 = (OIDTreeNode)
            node_waspUpdPolicyPropertiesTable_184.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.5.3.1");
    node_waspUpdPolicyPropertiesEntry_185.setMibNodeName("WaspUpdPolicyPropertiesEntry");
    // OID index 1: WaspUpdPolicyPropertiesIndex
    OIDTreeNode node_waspUpdPolicyPropertiesIndex_186 = (OIDTreeNode)
            node_waspUpdPolicyPropertiesEntry_185.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.5.3.1.1");
    node_waspUpdPolicyPropertiesIndex_186.setMibNodeName("WaspUpdPolicyPropertiesIndex");
    node_waspUpdPolicyPropertiesIndex_186.setTableColumnNode(true);
    node_waspUpdPolicyPropertiesIndex_186.setRealSyntaxType((byte) 3);
    node_waspUpdPolicyPropertiesIndex_186.setAccess(2);

    // Column: WaspUpdPolicyPropertyName
    OIDTreeNode node_waspUpdPolicyPropertyName_187 = (OIDTreeNode)
            node_waspUpdPolicyPropertiesEntry_185.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.5.3.1.2");
    node_waspUpdPolicyPropertyName_187.setMibNodeName("WaspUpdPolicyPropertyName");
    node_waspUpdPolicyPropertyName_187.setTableColumnNode(true);
    node_waspUpdPolicyPropertyName_187.setRealSyntaxType((byte) 1);
    node_waspUpdPolicyPropertyName_187.setAccess(2);

    // Column: WaspUpdPolicyPropertyValue
    OIDTreeNode node_waspUpdPolicyPropertyValue_188 = (OIDTreeNode)
            node_waspUpdPolicyPropertiesEntry_185.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.5.3.1.3");
    node_waspUpdPolicyPropertyValue_188.setMibNodeName("WaspUpdPolicyPropertyValue");
    node_waspUpdPolicyPropertyValue_188.setTableColumnNode(true);
    node_waspUpdPolicyPropertyValue_188.setRealSyntaxType((byte) 1);
    node_waspUpdPolicyPropertyValue_188.setAccess(2);

    return node_waspUpdPolicyPropertiesTable_184;
  }

  // Jms tables
  private static OIDTreeNode addWaspJmsDestinationsTable(OIDTreeNode parentNode) {
    // root 'WaspJmsDestinationsTable' node
    OIDTreeNode node_waspJmsDestinationsTable_287 = (OIDTreeNode)
            parentNode.addChild(
                    ".1.3.6.1.4.1.19449.3.1.2.5.4.8.19");
    // The widest table of the property-style ones: an index at ...8.19.1.1, then five data columns
    // ...8.19.1.2 to ...8.19.1.6. All five data columns use syntax type 1.
    node_waspJmsDestinationsTable_287.setMibNodeName("WaspJmsDestinationsTable");
    node_waspJmsDestinationsTable_287.setObjectName("Wasp:name=WaspJmsDestinationsTable,noPdu=true");
    node_waspJmsDestinationsTable_287.setTableNode(true);

    OIDTreeNode node_waspJmsDestinationsEntry_288 = (OIDTreeNode)
            node_waspJmsDestinationsTable_287.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.19.1");
    node_waspJmsDestinationsEntry_288.setMibNodeName("WaspJmsDestinationsEntry");
    // OID index 1: WaspJmsDestinationsIndex
    OIDTreeNode node_waspJmsDestinationsIndex_289 = (OIDTreeNode)
            node_waspJmsDestinationsEntry_288.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.19.1.1");
    node_waspJmsDestinationsIndex_289.setMibNodeName("WaspJmsDestinationsIndex");
    node_waspJmsDestinationsIndex_289.setTableColumnNode(true);
    node_waspJmsDestinationsIndex_289.setRealSyntaxType((byte) 3);
    node_waspJmsDestinationsIndex_289.setAccess(2);

    // Column: WaspJmsDestinationName
    OIDTreeNode node_waspJmsDestinationName_290 = (OIDTreeNode)
            node_waspJmsDestinationsEntry_288.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.19.1.2");
    node_waspJmsDestinationName_290.setMibNodeName("WaspJmsDestinationName");
    node_waspJmsDestinationName_290.setTableColumnNode(true);
    node_waspJmsDestinationName_290.setRealSyntaxType((byte) 1);
    node_waspJmsDestinationName_290.setAccess(2);

    // Column: WaspJmsDestinationFactory
    OIDTreeNode node_waspJmsDestinationFactory_291 = (OIDTreeNode)
            node_waspJmsDestinationsEntry_288.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.19.1.3");
    node_waspJmsDestinationFactory_291.setMibNodeName("WaspJmsDestinationFactory");
    node_waspJmsDestinationFactory_291.setTableColumnNode(true);
    node_waspJmsDestinationFactory_291.setRealSyntaxType((byte) 1);
    node_waspJmsDestinationFactory_291.setAccess(2);

    // Column: WaspJmsDestinationType
    OIDTreeNode node_waspJmsDestinationType_292 = (OIDTreeNode)
            node_waspJmsDestinationsEntry_288.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.19.1.4");
    node_waspJmsDestinationType_292.setMibNodeName("WaspJmsDestinationType");
    node_waspJmsDestinationType_292.setTableColumnNode(true);
    node_waspJmsDestinationType_292.setRealSyntaxType((byte) 1);
    node_waspJmsDestinationType_292.setAccess(2);

    // Column: WaspJmsDestinationUser
    OIDTreeNode node_waspJmsDestinationUser_293 = (OIDTreeNode)
            node_waspJmsDestinationsEntry_288.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.19.1.5");
    node_waspJmsDestinationUser_293.setMibNodeName("WaspJmsDestinationUser");
    node_waspJmsDestinationUser_293.setTableColumnNode(true);
    node_waspJmsDestinationUser_293.setRealSyntaxType((byte) 1);
    node_waspJmsDestinationUser_293.setAccess(2);

    // Column: WaspJmsDestinationDurableId
    OIDTreeNode node_waspJmsDestinationDurableId_294 = (OIDTreeNode)
            node_waspJmsDestinationsEntry_288.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.19.1.6");
    node_waspJmsDestinationDurableId_294.setMibNodeName("WaspJmsDestinationDurableId");
    node_waspJmsDestinationDurableId_294.setTableColumnNode(true);
    node_waspJmsDestinationDurableId_294.setRealSyntaxType((byte) 1);
    node_waspJmsDestinationDurableId_294.setAccess(2);

    return node_waspJmsDestinationsTable_287;
  }

  private static OIDTreeNode addWaspPackagesContextsTable(OIDTreeNode parentNode) {
    // root 'WaspPackagesContextsTable' node
    OIDTreeNode node_waspPackagesContextsTable_326 = (OIDTreeNode)
            parentNode.addChild(
                    ".1.3.6.1.4.1.19449.3.1.2.6.3");
    // The smallest table here: the index column at ...6.3.1.1 and a single data column at
    // ...6.3.1.2.
    node_waspPackagesContextsTable_326.setMibNodeName("WaspPackagesContextsTable");
    node_waspPackagesContextsTable_326.setObjectName("Wasp:name=WaspPackagesContextsTable,noPdu=true");
    node_waspPackagesContextsTable_326.setTableNode(true);

    OIDTreeNode node_waspPackagesContextsEntry_327 = (OIDTreeNode)
            node_waspPackagesContextsTable_326.addChild(".1.3.6.1.4.1.19449.3.1.2.6.3.1");
    node_waspPackagesContextsEntry_327.setMibNodeName("WaspPackagesContextsEntry");
    // OID index 1: WaspPackagesContextsIndex
    OIDTreeNode node_waspPackagesContextsIndex_328 = (OIDTreeNode)
            node_waspPackagesContextsEntry_327.addChild(".1.3.6.1.4.1.19449.3.1.2.6.3.1.1");
    node_waspPackagesContextsIndex_328.setMibNodeName("WaspPackagesContextsIndex");
    node_waspPackagesContextsIndex_328.setTableColumnNode(true);
    node_waspPackagesContextsIndex_328.setRealSyntaxType((byte) 3);
    node_waspPackagesContextsIndex_328.setAccess(2);

    // Column: WaspPackagesContext
    OIDTreeNode node_waspPackagesContext_329 = (OIDTreeNode)
            node_waspPackagesContextsEntry_327.addChild(".1.3.6.1.4.1.19449.3.1.2.6.3.1.2");
    node_waspPackagesContext_329.setMibNodeName("WaspPackagesContext");
    node_waspPackagesContext_329.setTableColumnNode(true);
    node_waspPackagesContext_329.setRealSyntaxType((byte) 1);
    node_waspPackagesContext_329.setAccess(2);

    return node_waspPackagesContextsTable_326;
  }

  private static OIDTreeNode addWaspPackagesTable(OIDTreeNode parentNode) {
    // root 'WaspPackagesTable' node
    OIDTreeNode node_waspPackagesTable_331 = (OIDTreeNode)
            parentNode.addChild(
                    ".1.3.6.1.4.1.19449.3.1.2.6.5");
    // Nine columns, ...6.5.1.1 to ...6.5.1.9, with the index first. Version, timestamp and doc URL
    // use syntax type 1 like the name columns, so no column gets a separate type for time or
    // version values.
    node_waspPackagesTable_331.setMibNodeName("WaspPackagesTable");
    node_waspPackagesTable_331.setObjectName("Wasp:name=WaspPackagesTable,noPdu=true");
    node_waspPackagesTable_331.setTableNode(true);

    OIDTreeNode node_waspPackagesEntry_332 = (OIDTreeNode)
            node_waspPackagesTable_331.addChild(".1.3.6.1.4.1.19449.3.1.2.6.5.1");
    node_waspPackagesEntry_332.setMibNodeName("WaspPackagesEntry");
    // OID index 1: WaspPackagesIndex
    OIDTreeNode node_waspPackagesIndex_333 = (OIDTreeNode)
            node_waspPackagesEntry_332.addChild(".1.3.6.1.4.1.19449.3.1.2.6.5.1.1");
    node_waspPackagesIndex_333.setMibNodeName("WaspPackagesIndex");
    node_waspPackagesIndex_333.setTableColumnNode(true);
    node_waspPackagesIndex_333.setRealSyntaxType((byte) 3);
    node_waspPackagesIndex_333.setAccess(2);

    // Column: WaspPackageName
    OIDTreeNode node_waspPackageName_334 = (OIDTreeNode)
            node_waspPackagesEntry_332.addChild(".1.3.6.1.4.1.19449.3.1.2.6.5.1.2");
    node_waspPackageName_334.setMibNodeName("WaspPackageName");
    node_waspPackageName_334.setTableColumnNode(true);
    node_waspPackageName_334.setRealSyntaxType((byte) 1);
    node_waspPackageName_334.setAccess(2);

    // Column: WaspPackageTargetNamespace
    OIDTreeNode node_waspPackageTargetNamespace_335 = (OIDTreeNode)
            node_waspPackagesEntry_332.addChild(".1.3.6.1.4.1.19449.3.1.2.6.5.1.3");
    node_waspPackageTargetNamespace_335.setMibNodeName("WaspPackageTargetNamespace");
    node_waspPackageTargetNamespace_335.setTableColumnNode(true);
    node_waspPackageTargetNamespace_335.setRealSyntaxType((byte) 1);
    node_waspPackageTargetNamespace_335.setAccess(2);

    // Column: WaspPackageContext
    OIDTreeNode node_waspPackageContext_336 = (OIDTreeNode)
            node_waspPackagesEntry_332.addChild(".1.3.6.1.4.1.19449.3.1.2.6.5.1.4");
    node_waspPackageContext_336.setMibNodeName("WaspPackageContext");
    node_waspPackageContext_336.setTableColumnNode(true);
    node_waspPackageContext_336.setRealSyntaxType((byte) 1);
    node_waspPackageContext_336.setAccess(2);

    // Column: WaspPackageVersion
    OIDTreeNode node_waspPackageVersion_337 = (OIDTreeNode)
            node_waspPackagesEntry_332.addChild(".1.3.6.1.4.1.19449.3.1.2.6.5.1.5");
    node_waspPackageVersion_337.setMibNodeName("WaspPackageVersion");
    node_waspPackageVersion_337.setTableColumnNode(true);
    node_waspPackageVersion_337.setRealSyntaxType((byte) 1);
    node_waspPackageVersion_337.setAccess(2);

    // Column: WaspPackageTimestamp
    OIDTreeNode node_waspPackageTimestamp_338 = (OIDTreeNode)
            node_waspPackagesEntry_332.addChild(".1.3.6.1.4.1.19449.3.1.2.6.5.1.6");
    node_waspPackageTimestamp_338.setMibNodeName("WaspPackageTimestamp");
    node_waspPackageTimestamp_338.setTableColumnNode(true);
    node_waspPackageTimestamp_338.setRealSyntaxType((byte) 1);
    node_waspPackageTimestamp_338.setAccess(2);

    // Column: WaspPackageDocUrl
    OIDTreeNode node_waspPackageDocUrl_339 = (OIDTreeNode)
            node_waspPackagesEntry_332.addChild(".1.3.6.1.4.1.19449.3.1.2.6.5.1.7");
    node_waspPackageDocUrl_339.setMibNodeName("WaspPackageDocUrl");
    node_waspPackageDocUrl_339.setTableColumnNode(true);
    node_waspPackageDocUrl_339.setRealSyntaxType((byte) 1);
    node_waspPackageDocUrl_339.setAccess(2);

    // Column: WaspPackageDisplayName
    OIDTreeNode node_waspPackageDisplayName_340 = (OIDTreeNode)
            node_waspPackagesEntry_332.addChild(".1.3.6.1.4.1.19449.3.1.2.6.5.1.8");
    node_waspPackageDisplayName_340.setMibNodeName("WaspPackageDisplayName");
    node_waspPackageDisplayName_340.setTableColumnNode(true);
    node_waspPackageDisplayName_340.setRealSyntaxType((byte) 1);
    node_waspPackageDisplayName_340.setAccess(2);

    // Column: WaspPackageDescription
    OIDTreeNode node_waspPackageDescription_341 = (OIDTreeNode)
            node_waspPackagesEntry_332.addChild(".1.3.6.1.4.1.19449.3.1.2.6.5.1.9");
    node_waspPackageDescription_341.setMibNodeName("WaspPackageDescription");
    node_waspPackageDescription_341.setTableColumnNode(true);
    node_waspPackageDescription_341.setRealSyntaxType((byte) 1);
    node_waspPackageDescription_341.setAccess(2);

    return node_waspPackagesTable_331;
  }
}
