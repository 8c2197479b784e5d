package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;

/**
 * Static helpers that each attach one table subtree, with its entry and
 * column nodes, under a given parent node.
 */
public class OIDTree {
	/**
	 * Builds the threads table: the table node, its single entry node, and seven columns numbered
	 * 1 to 7 under the entry. Each call adds a fresh set of children, and nothing here checks
	 * whether these OIDs already exist under parentNode.
	 */
	private static OIDTreeNode addWaspThreadsTable(OIDTreeNode parentNode) {
		// addChild is given the absolute OID, not a relative arc. For the tree to stay consistent,
		// parentNode must be the node whose OID is this one minus its last arc, here
		// .1.3.6.1.4.1.19449.3.1.2.3.
		OIDTreeNode node_waspThreadsTable_77 = (OIDTreeNode) parentNode
				.addChild(".1.3.6.1.4.1.19449.3.1.2.3.9");
		node_waspThreadsTable_77.setMibNodeName("WaspThreadsTable");
		// The object name repeats the MIB node name after "name=" and carries noPdu=true, as every
		// table in this class does. Keep it in step with the MIB node name when renaming.
		node_waspThreadsTable_77
				.setObjectName("Wasp:name=WaspThreadsTable,noPdu=true");
		// Only the table node gets this flag. The entry node below gets just a name, and each
		// column is flagged as a column node instead.
		node_waspThreadsTable_77.setTableNode(true);
		// The entry is the table OID plus ".1", and each column is the entry OID plus its column
		// number. For example, ...3.9 leads to ...3.9.1, then to ...3.9.1.4 for the priority
		// column. Every table in this class keeps that layout.
		OIDTreeNode node_waspThreadsEntry_78 = (OIDTreeNode) node_waspThreadsTable_77
				.addChild(".1.3.6.1.4.1.19449.3.1.2.3.9.1");
		node_waspThreadsEntry_78.setMibNodeName("WaspThreadsEntry");
		// Column 1 is the index in every table here. It is the only column given syntax type 3.
		OIDTreeNode node_waspThreadsIndex_79 = (OIDTreeNode) node_waspThreadsEntry_78
				.addChild(".1.3.6.1.4.1.19449.3.1.2.3.9.1.1");
		node_waspThreadsIndex_79.setMibNodeName("WaspThreadsIndex");
		// This flag is what separates a column from the entry node, which is also a child of a
		// table-shaped node but carries no syntax type or access.
		node_waspThreadsIndex_79.setTableColumnNode(true);
		node_waspThreadsIndex_79.setRealSyntaxType((byte) 3);
		// Every column built in this class uses access value 2; none is set to anything else.
		node_waspThreadsIndex_79.setAccess(2);
		OIDTreeNode node_waspThreadName_80 = (OIDTreeNode) node_waspThreadsEntry_78
				.addChild(".1.3.6.1.4.1.19449.3.1.2.3.9.1.2");
		node_waspThreadName_80.setMibNodeName("WaspThreadName");
		node_waspThreadName_80.setTableColumnNode(true);
		// Column 2 uses syntax type 1, while columns 3 to 7 of this table all use 2. Changing a
		// column's type here changes only that column.
		node_waspThreadName_80.setRealSyntaxType((byte) 1);
		node_waspThreadName_80.setAccess(2);
		OIDTreeNode node_waspThreadHashCode_81 = (OIDTreeNode) node_waspThreadsEntry_78
				.addChild(".1.3.6.1.4.1.19449.3.1.2.3.9.1.3");
		node_waspThreadHashCode_81.setMibNodeName("WaspThreadHashCode");
		node_waspThreadHashCode_81.setTableColumnNode(true);
		node_waspThreadHashCode_81.setRealSyntaxType((byte) 2);
		node_waspThreadHashCode_81.setAccess(2);
		OIDTreeNode node_waspThreadPriority_82 = (OIDTreeNode) node_waspThreadsEntry_78
				.addChild(".1.3.6.1.4.1.19449.3.1.2.3.9.1.4");
		node_waspThreadPriority_82.setMibNodeName("WaspThreadPriority");
		node_waspThreadPriority_82.setTableColumnNode(true);
		node_waspThreadPriority_82.setRealSyntaxType((byte) 2);
		node_waspThreadPriority_82.setAccess(2);
		OIDTreeNode node_waspThreadIsAlive_83 = (OIDTreeNode) node_waspThreadsEntry_78
				.addChild(".1.3.6.1.4.1.19449.3.1.2.3.9.1.5");
		node_waspThreadIsAlive_83.setMibNodeName("WaspThreadIsAlive");
		node_waspThreadIsAlive_83.setTableColumnNode(true);
		node_waspThreadIsAlive_83.setRealSyntaxType((byte) 2);
		node_waspThreadIsAlive_83.setAccess(2);
		OIDTreeNode node_waspThreadIsDaemon_84 = (OIDTreeNode) node_waspThreadsEntry_78
				.addChild(".1.3.6.1.4.1.19449.3.1.2.3.9.1.6");
		node_waspThreadIsDaemon_84.setMibNodeName("WaspThreadIsDaemon");
		node_waspThreadIsDaemon_84.setTableColumnNode(true);
		node_waspThreadIsDaemon_84.setRealSyntaxType((byte) 2);
		node_waspThreadIsDaemon_84.setAccess(2);
		OIDTreeNode node_waspThreadIsInterrupted_85 = (OIDTreeNode) node_waspThreadsEntry_78
				.addChild(".1.3.6.1.4.1.19449.3.1.2.3.9.1.7");
		node_waspThreadIsInterrupted_85
				.setMibNodeName("WaspThreadIsInterrupted");
		node_waspThreadIsInterrupted_85.setTableColumnNode(true);
		node_waspThreadIsInterrupted_85.setRealSyntaxType((byte) 2);
		node_waspThreadIsInterrupted_85.setAccess(2);

		// Returns the table node, not the entry or a column. Callers reach the columns through the
		// table's children.
		return node_waspThreadsTable_77;
	}

	/**
	 * Same table layout, with three columns under ...2.4.5.1: the index, then key and value, which
	 * both use syntax type 1.
	 */
	private static OIDTreeNode addWaspSystemPropertiesTable(
			OIDTreeNode parentNode) {
		OIDTreeNode node_waspSystemPropertiesTable_91 = (OIDTreeNode) parentNode
				.addChild(".1.3.6.1.4.1.19449.3.1.2.4.5");
		node_waspSystemPropertiesTable_91
				.setMibNodeName("WaspSystemPropertiesTable");
		node_waspSystemPropertiesTable_91
				.setObjectName("Wasp:name=WaspSystemPropertiesTable,noPdu=true");
		node_waspSystemPropertiesTable_91.setTableNode(true);
		OIDTreeNode node_waspSystemPropertiesEntry_92 = (OIDTreeNode) node_waspSystemPropertiesTable_91
				.addChild(".1.3.6.1.4.1.19449.3.1.2.4.5.1");
		node_waspSystemPropertiesEntry_92
				.setMibNodeName("WaspSystemPropertiesEntry");
		OIDTreeNode node_waspSystemPropertiesIndex_93 = (OIDTreeNode) node_waspSystemPropertiesEntry_92
				.addChild(".1.3.6.1.4.1.19449.3.1.2.4.5.1.1");
		node_waspSystemPropertiesIndex_93
				.setMibNodeName("WaspSystemPropertiesIndex");
		node_waspSystemPropertiesIndex_93.setTableColumnNode(true);
		node_waspSystemPropertiesIndex_93.setRealSyntaxType((byte) 3);
		node_waspSystemPropertiesIndex_93.setAccess(2);
		OIDTreeNode node_waspSystemPropertiesKey_94 = (OIDTreeNode) node_waspSystemPropertiesEntry_92
				.addChild(".1.3.6.1.4.1.19449.3.1.2.4.5.1.2");
		node_waspSystemPropertiesKey_94.setMibNodeName("WaspSystemPropertiesKey");
		node_waspSystemPropertiesKey_94.setTableColumnNode(true);
		node_waspSystemPropertiesKey_94.setRealSyntaxType((byte) 1);
		node_waspSystemPropertiesKey_94.setAccess(2);
		OIDTreeNode node_waspSystemPropertiesValue_95 = (OIDTreeNode) node_waspSystemPropertiesEntry_92
				.addChild(".1.3.6.1.4.1.19449.3.1.2.4.5.1.3");
		node_waspSystemPropertiesValue_95.setMibNodeName("WaspSystemPropertiesValue");
		node_waspSystemPropertiesValue_95.setTableColumnNode(true);
		node_waspSystemPropertiesValue_95.setRealSyntaxType((byte) 1);
		node_waspSystemPropertiesValue_95.setAccess(2);

		return node_waspSystemPropertiesTable_91;
	}

	/**
	 * Same layout, but the table sits deeper, at ...2.5.3.1.3. For the tree to stay consistent,
	 * parentNode must therefore be the node at ...2.5.3.1. The columns are ...5.3.1.3.1.1 to
	 * ...5.3.1.3.1.3.
	 */
	private static OIDTreeNode addWaspAccessCtrlPropertiesTable(
			OIDTreeNode parentNode) {
		OIDTreeNode node_waspAccessCtrlPropertiesTable_110 = (OIDTreeNode) parentNode
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.1.3");
		node_waspAccessCtrlPropertiesTable_110
				.setMibNodeName("WaspAccessCtrlPropertiesTable");
		node_waspAccessCtrlPropertiesTable_110
				.setObjectName("Wasp:name=WaspAccessCtrlPropertiesTable,noPdu=true");
		node_waspAccessCtrlPropertiesTable_110.setTableNode(true);
		OIDTreeNode node_waspAccessCtrlPropertiesEntry_111 = (OIDTreeNode) node_waspAccessCtrlPropertiesTable_110
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.1.3.1");
	node_waspAccessCtrlPropertiesEntry_111
			.setMibNodeName("WaspAccessCtrlPropertiesEntry");
	OIDTreeNode node_waspAccessCtrlPropertiesIndex_112 = (OIDTreeNode) node_waspAccessCtrlPropertiesEntry_111
			.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.1.3.1.1");
	node_waspAccessCtrlPropertiesIndex_112
			.setMibNodeName("WaspAccessCtrlPropertiesIndex");
	node_waspAccessCtrlPropertiesIndex_112.setTableColumnNode(true);
	node_waspAccessCtrlPropertiesIndex_112.setRealSyntaxType((byte) 3);
	node_waspAccessCtrlPropertiesIndex_112.setAccess(2);
		OIDTreeNode node_waspAccessCtrlPropertyName_113 = (OIDTreeNode) node_waspAccessCtrlPropertiesEntry_111
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.1.3.1.2");
		node_waspAccessCtrlPropertyName_113
				.setMibNodeName("WaspAccessCtrlPropertyName");
	node_waspAccessCtrlPropertyName_113.setTableColumnNode(true);
	node_waspAccessCtrlPropertyName_113.setRealSyntaxType((byte) 1);
	node_waspAccessCtrlPropertyName_113.setAccess(2);
		OIDTreeNode node_waspAccessCtrlPropertyValue_114 = (OIDTreeNode) node_waspAccessCtrlPropertiesEntry_111
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.1.3.1.3");
		node_waspAccessCtrlPropertyValue_114
				.setMibNodeName("WaspAccessCtrlPropertyValue");
	node_waspAccessCtrlPropertyValue_114.setTableColumnNode(true);
	node_waspAccessCtrlPropertyValue_114.setRealSyntaxType((byte) 1);
	node_waspAccessCtrlPropertyValue_114.setAccess(2);

		return node_waspAccessCtrlPropertiesTable_110;
	}

	/**
	 * Same layout under ...2.5.3.2.2, with three columns: the index, then property name and
	 * property value, both with syntax type 1.
	 */
	private static OIDTreeNode addWaspSecPropertiesTable(OIDTreeNode parentNode) {
		OIDTreeNode node_waspSecPropertiesTable_117 = (OIDTreeNode) parentNode
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.2.2");
		node_waspSecPropertiesTable_117
				.setMibNodeName("WaspSecPropertiesTable");
		node_waspSecPropertiesTable_117
				.setObjectName("Wasp:name=WaspSecPropertiesTable,noPdu=true");
		node_waspSecPropertiesTable_117.setTableNode(true);
		OIDTreeNode node_waspSecPropertiesEntry_118 = (OIDTreeNode) node_waspSecPropertiesTable_117
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.2.2.1");
		node_waspSecPropertiesEntry_118.setMibNodeName("WaspSecPropertiesEntry");
		OIDTreeNode node_waspSecPropertiesIndex_119 = (OIDTreeNode) node_waspSecPropertiesEntry_118
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.2.2.1.1");
		node_waspSecPropertiesIndex_119.setMibNodeName("WaspSecPropertiesIndex");
		node_waspSecPropertiesIndex_119.setTableColumnNode(true);
		node_waspSecPropertiesIndex_119.setRealSyntaxType((byte) 3);
		node_waspSecPropertiesIndex_119.setAccess(2);
		OIDTreeNode node_waspSecPropertyName_120 = (OIDTreeNode) node_waspSecPropertiesEntry_118
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.2.2.1.2");
		node_waspSecPropertyName_120.setMibNodeName("WaspSecPropertyName");
		node_waspSecPropertyName_120.setTableColumnNode(true);
		node_waspSecPropertyName_120.setRealSyntaxType((byte) 1);
		node_waspSecPropertyName_120.setAccess(2);
		OIDTreeNode node_waspSecPropertyValue_121 = (OIDTreeNode) node_waspSecPropertiesEntry_118
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.2.2.1.3");
		node_waspSecPropertyValue_121.setMibNodeName("WaspSecPropertyValue");
		node_waspSecPropertyValue_121.setTableColumnNode(true);
		node_waspSecPropertyValue_121.setRealSyntaxType((byte) 1);
		node_waspSecPropertyValue_121.setAccess(2);

		return node_waspSecPropertiesTable_117;
	}

	/**
	 * Same layout under ...2.5.3.3.2, with three columns: the index, then provider name and
	 * provider class, both with syntax type 1.
	 */
	private static OIDTreeNode addWaspSecProvidersTable(OIDTreeNode parentNode) {
		OIDTreeNode node_waspSecProvidersTable_124 = (OIDTreeNode) parentNode
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.2");
		node_waspSecProvidersTable_124
				.setMibNodeName("WaspSecProvidersTable");
		node_waspSecProvidersTable_124
				.setObjectName("Wasp:name=WaspSecProvidersTable,noPdu=true");
		node_waspSecProvidersTable_124.setTableNode(true);
		OIDTreeNode node_waspSecProvidersEntry_125 = (OIDTreeNode) node_waspSecProvidersTable_124
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.2.1");
		node_waspSecProvidersEntry_125.setMibNodeName("WaspSecProvidersEntry");
		OIDTreeNode node_waspSecProvidersIndex_126 = (OIDTreeNode) node_waspSecProvidersEntry_125
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.2.1.1");
		node_waspSecProvidersIndex_126.setMibNodeName("WaspSecProvidersIndex");
		node_waspSecProvidersIndex_126.setTableColumnNode(true);
		node_waspSecProvidersIndex_126.setRealSyntaxType((byte) 3);
		node_waspSecProvidersIndex_126.setAccess(2);
		OIDTreeNode node_waspSecProviderName_127 = (OIDTreeNode) node_waspSecProvidersEntry_125
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.2.1.2");
		node_waspSecProviderName_127.setMibNodeName("WaspSecProviderName");
		node_waspSecProviderName_127.setTableColumnNode(true);
		node_waspSecProviderName_127.setRealSyntaxType((byte) 1);
		node_waspSecProviderName_127.setAccess(2);
		OIDTreeNode node_waspSecProviderClass_128 = (OIDTreeNode) node_waspSecProvidersEntry_125
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.2.1.3");
		node_waspSecProviderClass_128.setMibNodeName("WaspSecProviderClass");
		node_waspSecProviderClass_128.setTableColumnNode(true);
		node_waspSecProviderClass_128.setRealSyntaxType((byte) 1);
		node_waspSecProviderClass_128.setAccess(2);

		return node_waspSecProvidersTable_124;
	}

	/**
	 * Same layout under ...2.5.3.3.5, but with only two columns: the index and one provider column
	 * at ...5.3.3.5.1.2.
	 */
	private static OIDTreeNode addWaspSecAcceptingProvidersTable(
			OIDTreeNode parentNode) {
		OIDTreeNode node_waspSecAcceptingProvidersTable_131 = (OIDTreeNode) parentNode
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.5");
		node_waspSecAcceptingProvidersTable_131
				.setMibNodeName("WaspSecAcceptingProvidersTable");
		node_waspSecAcceptingProvidersTable_131
				.setObjectName("Wasp:name=WaspSecAcceptingProvidersTable,noPdu=true");
		node_waspSecAcceptingProvidersTable_131.setTableNode(true);
		OIDTreeNode node_waspSecAcceptingProvidersEntry_132 = (OIDTreeNode) node_waspSecAcceptingProvidersTable_131
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.5.1");
		node_waspSecAcceptingProvidersEntry_132
				.setMibNodeName("WaspSecAcceptingProvidersEntry");
		OIDTreeNode node_waspSecAcceptingProvidersIndex_133 = (OIDTreeNode) node_waspSecAcceptingProvidersEntry_132
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.5.1.1");
		node_waspSecAcceptingProvidersIndex_133
				.setMibNodeName("WaspSecAcceptingProvidersIndex");
		node_waspSecAcceptingProvidersIndex_133.setTableColumnNode(true);
		node_waspSecAcceptingProvidersIndex_133.setRealSyntaxType((byte) 3);
		node_waspSecAcceptingProvidersIndex_133.setAccess(2);
		OIDTreeNode node_waspSecAcceptingProvider_134 = (OIDTreeNode) node_waspSecAcceptingProvidersEntry_132
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.5.1.2");
		node_waspSecAcceptingProvider_134
				.setMibNodeName("WaspSecAcceptingProvider");
		node_waspSecAcceptingProvider_134.setTableColumnNode(true);
		node_waspSecAcceptingProvider_134.setRealSyntaxType((byte) 1);
		node_waspSecAcceptingProvider_134.setAccess(2);

		return node_waspSecAcceptingProvidersTable_131;
	}

	/**
	 * Same layout under ...2.5.3.3.7.4, with three columns: the index, then identity URI and
	 * identity, both with syntax type 1.
	 */
	private static OIDTreeNode addWaspKerberosIdentitiesTable(
			OIDTreeNode parentNode) {
		OIDTreeNode node_waspKerberosIdentitiesTable_144 = (OIDTreeNode) parentNode
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.7.4");
		node_waspKerberosIdentitiesTable_144
				.setMibNodeName("WaspKerberosIdentitiesTable");
		node_waspKerberosIdentitiesTable_144
				.setObjectName("Wasp:name=WaspKerberosIdentitiesTable,noPdu=true");
		node_waspKerberosIdentitiesTable_144.setTableNode(true);
		OIDTreeNode node_waspKerberosIdentitiesEntry_145 = (OIDTreeNode) node_waspKerberosIdentitiesTable_144
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.7.4.1");
		node_waspKerberosIdentitiesEntry_145
				.setMibNodeName("WaspKerberosIdentitiesEntry");
		OIDTreeNode node_waspKerberosIdentitiesIndex_146 = (OIDTreeNode) node_waspKerberosIdentitiesEntry_145
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.7.4.1.1");
		node_waspKerberosIdentitiesIndex_146
				.setMibNodeName("WaspKerberosIdentitiesIndex");
		node_waspKerberosIdentitiesIndex_146.setTableColumnNode(true);
		node_waspKerberosIdentitiesIndex_146.setRealSyntaxType((byte) 3);
		node_waspKerberosIdentitiesIndex_146.setAccess(2);
		OIDTreeNode node_waspKerberosIdentityUri_147 = (OIDTreeNode) node_waspKerberosIdentitiesEntry_145
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.7.4.1.2");
		node_waspKerberosIdentityUri_147
				.setMibNodeName("WaspKerberosIdentityUri");
		node_waspKerberosIdentityUri_147.setTableColumnNode(true);
		node_waspKerberosIdentityUri_147.setRealSyntaxType((byte) 1);
		node_waspKerberosIdentityUri_147.setAccess(2);
		OIDTreeNode node_waspKerberosIdentity_148 = (OIDTreeNode) node_waspKerberosIdentitiesEntry_145
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.7.4.1.3");
		node_waspKerberosIdentity_148
				.setMibNodeName("WaspKerberosIdentity");
		node_waspKerberosIdentity_148.setTableColumnNode(true);
		node_waspKerberosIdentity_148.setRealSyntaxType((byte) 1);
		node_waspKerberosIdentity_148.setAccess(2);

		return node_waspKerberosIdentitiesTable_144;
	}

	/**
	 * Same layout under ...2.5.3.3.8.15, with two columns: the index and the handler at
	 * ...8.15.1.2. The table's last arc is 15, so its entry and columns all start with ...8.15.1.
	 */
	private static OIDTreeNode addWaspWsSecTokenHandlersTable(OIDTreeNode parentNode) {
		OIDTreeNode node_waspWsSecTokenHandlersTable_164 = (OIDTreeNode) parentNode
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.15");
		node_waspWsSecTokenHandlersTable_164
				.setMibNodeName("WaspWsSecTokenHandlersTable");
		node_waspWsSecTokenHandlersTable_164
				.setObjectName("Wasp:name=WaspWsSecTokenHandlersTable,noPdu=true");
		node_waspWsSecTokenHandlersTable_164.setTableNode(true);
		OIDTreeNode node_waspWsSecTokenHandlersEntry_165 = (OIDTreeNode) node_waspWsSecTokenHandlersTable_164
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.15.1");
		node_waspWsSecTokenHandlersEntry_165
				.setMibNodeName("WaspWsSecTokenHandlersEntry");
		OIDTreeNode node_waspWsSecTokenHandlersIndex_166 = (OIDTreeNode) node_waspWsSecTokenHandlersEntry_165
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.15.1.1");
		node_waspWsSecTokenHandlersIndex_166
				.setMibNodeName("WaspWsSecTokenHandlersIndex");
		node_waspWsSecTokenHandlersIndex_166.setTableColumnNode(true);
		node_waspWsSecTokenHandlersIndex_166.setRealSyntaxType((byte) 3);
		node_waspWsSecTokenHandlersIndex_166.setAccess(2);
		OIDTreeNode node_waspWsSecTokenHandler_167 = (OIDTreeNode) node_waspWsSecTokenHandlersEntry_165
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.15.1.2");
		node_waspWsSecTokenHandler_167
				.setMibNodeName("WaspWsSecTokenHandler");
		node_waspWsSecTokenHandler_167.setTableColumnNode(true);
		node_waspWsSecTokenHandler_167.setRealSyntaxType((byte) 1);
		node_waspWsSecTokenHandler_167.setAccess(2);

		return node_waspWsSecTokenHandlersTable_164;
	}

}
