package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpBaseGroup;

import org.ixretia.wasp.Version;

/**
 *
 * Description:        Group of objects
 *
 */
public class IxretiaWaspVersionObjsGroup
    extends SnmpBaseGroup
    implements IxretiaWaspVersionObjsGroupMBean
{


    /**
     * Constructs the object. 
     */
    public IxretiaWaspVersionObjsGroup(OIDTreeNode root, String oid, Object objs[]) {
        super (root, oid);
    }


    //---  Objects gettters  ---//
    //--------------------------//
    /** wasp.version.build */
    public synchronized String getWaspBuild() {
        return "SSJ-6.5.4-20060829-1824" == null ? "" : "SSJ-6.5.4-20060829-1824";
    }


    /** wasp.version.codeName */
    public synchronized String getWaspCodeName() {
        return "Ixretia Server for Java" == null ? "" : "Ixretia Server for Java";
    }


    /** wasp.version.ifaceVersion */
    public synchronized String getWaspIfaceVersion() {
        return "6.5.4" == null ? "" : "6.5.4";
    }


    /** wasp.version.implVersion */
    public synchronized String getWaspImplVersion() {
        return "6.5.4" == null ? "" : "6.5.4";
    }


    /** wasp.version.javaVersion */
    public synchronized String getWaspJavaVersion() {
        // Version fields are read directly, and a null field gives "" so the agent never receives
        // a null value from this getter.
        return Version.javaVersion == null ? "" : Version.javaVersion;
    }


    /** wasp.version.osName */
    public synchronized String getWaspOSName() {
        return Version.osName == null ? "" : Version.osName;
    }


    /** wasp.version.osVersion */
    public synchronized String getWaspOSVersion() {
        return Version.osVersion == null ? "" : Version.osVersion;
    }


    /** wasp.version.productName */
    public synchronized String getWaspProductName() {
        return "WASP" == null ? "" : "WASP";
    }


    /** wasp.version.copyright */
    public synchronized String getWaspCopyright() {
        // The method is called once for the null test and again for the returned value; the two
        // getters below follow the same pattern.
        return Version.getCopyright() == null ? "" : Version.getCopyright();
    }


    /** wasp.version.versionString */
    public synchronized String getWaspVersionString() {
        return Version.getVersion() == null ? "" : Version.getVersion();
    }


    /** wasp.version.versionDescription */
    public synchronized String getWaspVersionDescription() {
        return Version.getVersionDescription() == null ? "" : Version.getVersionDescription();
    }


}
