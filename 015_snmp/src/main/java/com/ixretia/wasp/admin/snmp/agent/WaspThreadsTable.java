/*
 * Publishes the threads of the calling thread's group as an SNMP table and keeps three totals: how
 * many listed threads are alive, daemon or interrupted. addRows resets the totals, lists the
 * group's threads, adds one WaspThreadsEntry per thread and counts it. The constructor runs it
 * once, and each update call reruns it after deleting all rows, so rows and totals come from the
 * same pass. The total getters return the fields from the latest pass; the column getters read row
 * fields.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpOID;
import com.ireasoning.protocol.snmp.SnmpPdu;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

public class WaspThreadsTable extends SnmpTable implements
	WaspThreadsTableMBean {

    /**
     * Totals from the latest addRows pass; they are reset to 0 at its start, so an early return
     * leaves all three at 0.
     */
    private long alive;
    private long daemon;
    private long interrupted;

    public WaspThreadsTable(OIDTreeNode node, String name, Object[] params) {
	super(node, name);
	addRows();
	setUpdateInterval(5000);
    }

    public void update(SnmpPdu pdu, SnmpOID tableOid) {
	super.update(pdu, tableOid);
	deleteAllRows();
	addRows();
    }

    public long getAliveNumber() {
	return alive;
    }

    public long getDaemonNumber() {
	return daemon;
    }

    public long getInterruptedNumber() {
	return interrupted;
    }

    private void addRows() {
	interrupted = 0;
	daemon = 0;
	alive = 0;

	Thread current = Thread.currentThread();
	if (null == current) {
	    return;
	}

	ThreadGroup group = current.getThreadGroup();
	if (null == group) {
	    return;
	}

	// With no active threads reported, the table stays empty and the totals stay 0.
	int count = group.activeCount();

	if (count < 1) {
	    return;
	}

	// activeCount is only an estimate, so the array is twice its size to leave room for threads
	// started before enumerate runs; an estimate of 3 gives 6 slots.
	Thread[] threads = new Thread[count * 2];
	// enumerate fills slots from the start and also walks subgroups, so the first null slot marks
	// the end of the list; with 3 threads found, slots 3 to 5 stay null and the loop stops at slot
	// 3.
	group.enumerate(threads);

	// Row indices start at 1 and count only threads actually listed.
	int index = 1;
	for (int i = 0; i < threads.length; i++) {
	    Thread thread = threads[i];

	    if (null == thread) {
		break;
	    }

	    String name = thread.getName();
	    if (null == name) {
		name = "";
	    }

	    WaspThreadsEntry entry = new WaspThreadsEntry(this, new SnmpUInt(
		    index++), name, thread.hashCode(), thread.getPriority(),
		    thread.isAlive() ? WaspThreadsEntry.ALIVE
			    : WaspThreadsEntry.DEAD,
		    thread.isDaemon() ? WaspThreadsEntry.DAEMON
			    : WaspThreadsEntry.REGULAR,
		    thread.isInterrupted() ? WaspThreadsEntry.INTERRUPTED
			    : WaspThreadsEntry.RUNNING

	    );
	    entry.addRow();

	    // Status is read again for the totals, so a thread that changes state in between can be
	    // counted differently from the column in its row.
	    if (thread.isAlive()) {
		alive++;
	    }

	    if (thread.isDaemon()) {
		daemon++;
	    }

	    if (thread.isInterrupted()) {
		interrupted++;
	    }

	}

	return;
    }

    public SnmpTableEntry newEntryInstance() {
	return new WaspThreadsEntry(this);
    }

    //
    // Attribute WaspThreadsIndex column access methods (get())
    
    public SnmpUInt getWaspThreadsIndex(SnmpTableEntry entry) {
	// Reads under the entry's monitor; only WaspThreadsEntry rows pass the cast.
	synchronized (entry) {
	    WaspThreadsEntry ent = (WaspThreadsEntry) entry;
	    return ent._waspThreadsIndex;
	}
    }

    //
    // Attribute WaspThreadName column access methods (get())
    
    public String getWaspThreadName(SnmpTableEntry entry) {
	synchronized (entry) {
	    WaspThreadsEntry ent = (WaspThreadsEntry) entry;
	    return ent._waspThreadName;
	}
    }

    //
    // Attribute WaspThreadHashCode column access methods (get())
    
    public int getWaspThreadHashCode(SnmpTableEntry entry) {
	synchronized (entry) {
	    WaspThreadsEntry ent = (WaspThreadsEntry) entry;
	    return ent._waspThreadHashCode;
	}
    }

    //
    // Attribute WaspThreadPriority column access methods (get())
    
    public int getWaspThreadPriority(SnmpTableEntry entry) {
	synchronized (entry) {
	    WaspThreadsEntry ent = (WaspThreadsEntry) entry;
	    return ent._waspThreadPriority;
	}
    }

    //
    // Attribute WaspThreadIsAlive column access methods (get())
    
    public int getWaspThreadIsAlive(SnmpTableEntry entry) {
	synchronized (entry) {
	    WaspThreadsEntry ent = (WaspThreadsEntry) entry;
	    return ent._waspThreadIsAlive;
	}
    }

    //
    // Attribute WaspThreadIsDaemon column access methods (get())
    
    public int getWaspThreadIsDaemon(SnmpTableEntry entry) {
	synchronized (entry) {
	    WaspThreadsEntry ent = (WaspThreadsEntry) entry;
	    return ent._waspThreadIsDaemon;
	}
    }

    //
    // Attribute WaspThreadIsInterrupted column access methods (get())
    
    public int getWaspThreadIsInterrupted(SnmpTableEntry entry) {
	synchronized (entry) {
	    WaspThreadsEntry ent = (WaspThreadsEntry) entry;
	    return ent._waspThreadIsInterrupted;
	}
    }

}
