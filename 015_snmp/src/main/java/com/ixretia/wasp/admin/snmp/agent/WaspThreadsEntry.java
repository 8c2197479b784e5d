/*
 * Holds one row of the threads table: an index, a name, a hash code, a priority and three status
 * columns. WaspThreadsTable creates rows with every column filled and reads the fields back
 * through its getters, while set writes a single column by its position.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpDataType;
import com.ireasoning.protocol.snmp.SnmpInt;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

public class WaspThreadsEntry extends SnmpTableEntry {

    /**
     * Each status column uses 1 for the first state and 2 for the second (alive or dead, daemon or
     * regular, interrupted or running); a row built with only the table keeps the field default 0
     * until set writes it.
     */
    static final int ALIVE = 1;
    static final int DEAD = 2;
    static final int DAEMON = 1;
    static final int REGULAR = 2;
    static final int INTERRUPTED = 1;
    static final int RUNNING = 2;

    public WaspThreadsEntry(SnmpTable table) { super(table); }
    
    protected SnmpUInt _waspThreadsIndex = new SnmpUInt();
    protected String _waspThreadName = "";
    protected int _waspThreadHashCode = 0;
    protected int _waspThreadPriority = 0;
    protected int _waspThreadIsAlive = 0;
    protected int _waspThreadIsDaemon = 0;
    protected int _waspThreadIsInterrupted = 0;
    
    public WaspThreadsEntry(SnmpTable table,
	    SnmpUInt waspThreadsIndex,
	    String waspThreadName,
	    int waspThreadHashCode,
	    int waspThreadPriority,
	    int waspThreadIsAlive,
	    int waspThreadIsDaemon,
	    int waspThreadIsInterrupted) {
	super(table);
	_waspThreadsIndex = waspThreadsIndex;
	_waspThreadName = waspThreadName;
	_waspThreadHashCode = waspThreadHashCode;
	_waspThreadPriority = waspThreadPriority;
	_waspThreadIsAlive = waspThreadIsAlive;
	_waspThreadIsDaemon = waspThreadIsDaemon;
	_waspThreadIsInterrupted = waspThreadIsInterrupted;
    }
    
    /**
     * The suffix is built from the index only while _suffix is empty, so later calls return the
     * value from the first call even if set has changed the index since.
     */
    public String getIndexSuffix() {
	if(_suffix.length() == 0) {
	    _suffix = "." + getIndexString(new StringBuffer().append("").append(_waspThreadsIndex).toString(), false);
	}
	return _suffix;
    }
    
    /**
     * Positions 0 to 6 follow the field order; position 0 needs an SnmpUInt and positions 2 to 6
     * an SnmpInt or the cast fails, position 1 takes the value's string form, and any other
     * position is ignored.
     */
    public void set(int index, SnmpDataType value) {
	switch(index) {
	    case 0: _waspThreadsIndex = (SnmpUInt)value; break;
	    case 1: _waspThreadName = value.toString(); break;
	    case 2: _waspThreadHashCode = ((SnmpInt)value).getValue(); break;
	    case 3: _waspThreadPriority = ((SnmpInt)value).getValue(); break;
	    case 4: _waspThreadIsAlive = ((SnmpInt)value).getValue(); break;
	    case 5: _waspThreadIsDaemon = ((SnmpInt)value).getValue(); break;
	    case 6: _waspThreadIsInterrupted = ((SnmpInt)value).getValue(); break;
	}
    }

}
