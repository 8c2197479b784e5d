// Stand-in for the iReasoning SNMP agent library (com.ireasoning.protocol.snmp), not served by Maven Central:
// one node of the agent's MIB tree. Every node holds its complete OID (with a leading dot).
package com.ireasoning.protocol.snmp;

import java.util.ArrayList;
import java.util.List;

public class OIDTreeNode {
    private final String oid;
    private OIDTreeNode parent;
    private final List<OIDTreeNode> children = new ArrayList<>();
    private String mibNodeName;
    private String objectName;
    private int access;
    private boolean scalarNode, groupNode, tableNode, tableColumnNode;
    private byte realSyntaxType;

    public OIDTreeNode(String oid) {
        this.oid = oid;
    }

    /** Adds and returns a child node with the given complete OID. */
    public Object addChild(String childOid) {
        OIDTreeNode child = new OIDTreeNode(childOid);
        child.parent = this;
        children.add(child);
        return child;
    }

    public String getOID() { return oid; }
    public OIDTreeNode getParent() { return parent; }
    public List<OIDTreeNode> getChildren() { return children; }
    public String getMibNodeName() { return mibNodeName; }
    public void setMibNodeName(String name) { mibNodeName = name; }
    public String getObjectName() { return objectName; }
    public void setObjectName(String name) { objectName = name; }
    /** 1 accessible-for-notify, 2 read-only, 3 read-write. */
    public int getAccess() { return access; }
    public void setAccess(int access) { this.access = access; }
    public boolean isScalarNode() { return scalarNode; }
    public void setScalarNode(boolean b) { scalarNode = b; }
    public boolean isGroupNode() { return groupNode; }
    public void setGroupNode(boolean b) { groupNode = b; }
    public boolean isTableNode() { return tableNode; }
    public void setTableNode(boolean b) { tableNode = b; }
    public boolean isTableColumnNode() { return tableColumnNode; }
    public void setTableColumnNode(boolean b) { tableColumnNode = b; }
    public byte getRealSyntaxType() { return realSyntaxType; }
    public void setRealSyntaxType(byte type) { realSyntaxType = type; }
}
