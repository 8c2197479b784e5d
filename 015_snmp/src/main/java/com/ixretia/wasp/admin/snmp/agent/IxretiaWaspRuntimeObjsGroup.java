/*
 * Reports JVM runtime figures as SNMP values: processor count and heap sizes from
 * java.lang.Runtime, and thread counts from the threads table AgentMib holds. Processor count and
 * maximum memory are read through reflection. Any failure there returns a shared static default
 * object instead of throwing. Memory values are shifted right by 20 bits, so they are reported in
 * whole mebibytes, rounded down.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpBaseGroup;
import com.ireasoning.protocol.snmp.SnmpGauge32;
import com.ireasoning.protocol.snmp.SnmpUInt;

import java.lang.reflect.Method;

/**
 *
 * Description:        Group of objects
 *
 */
public class IxretiaWaspRuntimeObjsGroup
    extends SnmpBaseGroup
    implements IxretiaWaspRuntimeObjsGroupMBean
{


    /**
     * Constructs the object. 
     */
    public IxretiaWaspRuntimeObjsGroup(OIDTreeNode root, String oid, Object objs[]) {
        super (root, oid);
    }


    //---  Objects gettters  ---//
    //--------------------------//
    /** Fallback for wasp.runtime.availableProcessors */
    static final SnmpUInt DEFAULT_SnmpUInt = new SnmpUInt();
     
    public synchronized SnmpUInt getWaspAvailableProcessors() {
        Runtime runtime = Runtime.getRuntime();

        try {
            // The method is looked up by name on the runtime's class; passing null as the
            // parameter-type array selects the no-argument form.
            Method availableProcessorsMethod = 
                runtime.getClass().getMethod("availableProcessors", null);

            if (availableProcessorsMethod == null) return DEFAULT_SnmpUInt;
            
            // invoke returns the int result boxed as an Integer; any reflection failure goes to
            // the empty catch and falls through to DEFAULT_SnmpUInt.
            int availableProcessors = ((Integer)availableProcessorsMethod.invoke(runtime, null)).intValue();
            return new SnmpUInt(availableProcessors);
        } catch (Exception x) { }
        
        return DEFAULT_SnmpUInt;
    }


    /** wasp.runtime.totalMemory */
    public synchronized SnmpGauge32 getWaspTotalMemory() {
        // Shifting right by 20 divides by 1,048,576: for example, 268,435,456 bytes becomes 256,
        // and anything under one mebibyte becomes 0.
        return new SnmpGauge32(Runtime.getRuntime().totalMemory() >> 20);
    }


    /** wasp.runtime.freeMemory */
    public synchronized SnmpGauge32 getWaspFreeMemory() {
        return new SnmpGauge32(Runtime.getRuntime().freeMemory() >> 20);
    }


    /** Fallback for wasp.runtime.maxMemory */
    static final SnmpGauge32 DEFAULT_SnmpGauge32 = new SnmpGauge32();
     
    public synchronized SnmpGauge32 getWaspMaxMemory() {
        Runtime runtime = Runtime.getRuntime();

        try {
            Method maxMemoryMethod = 
                runtime.getClass().getMethod("maxMemory", null);

            if (maxMemoryMethod == null) return DEFAULT_SnmpGauge32;
            
            // invoke returns maxMemory as a boxed Long, which is converted to mebibytes by the
            // same shift as the other memory figures.
            long maxMemory = ((Long)maxMemoryMethod.invoke(runtime, null)).longValue();
            return new SnmpGauge32(maxMemory >> 20);
        } catch (Exception x) { }
        
        return DEFAULT_SnmpGauge32;
    }
    

    /** wasp.runtime.threadsNumber */
    public synchronized SnmpUInt getWaspThreadsNumber() {
        return new SnmpUInt(AgentMib.getWaspThreadsTable().getRowCount());
    }


    /** wasp.runtime.threadsAliveNumber */
    public synchronized SnmpUInt getWaspThreadsAliveNumber() {
        // The alive, daemon and interrupted counts all come from the same threads table object
        // that supplies the row count above.
        return new SnmpUInt(AgentMib.getWaspThreadsTable().getAliveNumber());
    }


    /** wasp.runtime.threadsDaemonNumber */
    public synchronized SnmpUInt getWaspThreadsDaemonNumber() {
        return new SnmpUInt(AgentMib.getWaspThreadsTable().getDaemonNumber());
    }


    /** wasp.runtime.threadsInterruptedNumber */
    public synchronized SnmpUInt getWaspThreadsInterruptedNumber() {
        return new SnmpUInt(AgentMib.getWaspThreadsTable().getInterruptedNumber());
    }


}
