// Stand-in for the iReasoning SNMP agent library (com.ireasoning.protocol.snmp), not served by Maven Central:
// the base of an MBean that serves the scalars of one MIB group (attribute = MIB node name).
package com.ireasoning.protocol.snmp;

public abstract class SnmpBaseGroup {
    protected OIDTreeNode _root;
    protected String _oid;

    public SnmpBaseGroup(OIDTreeNode root, String oid) {
        _root = root;
        _oid = oid;
    }
}
