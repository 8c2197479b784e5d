/*
 * Exposes JVM environment values as an SNMP MIB group: the current time, the default locale, the
 * default file encoding and the number of system-property rows held by AgentMib.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpBaseGroup;
import com.ireasoning.protocol.snmp.SnmpUInt;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Locale;

public class IxretiaWaspEnvObjsGroup extends SnmpBaseGroup
	implements IxretiaWaspEnvObjsGroupMBean {

	public IxretiaWaspEnvObjsGroup(OIDTreeNode rootNode, String oid, Object[] args) {
		super(rootNode, oid);
	}

	/**
	 * Formatted by Date.toString in the JVM's default time zone.
	 */
	public synchronized String getWaspCurrentServerTime() {
		return new Date().toString();
	}

	public synchronized String getWaspDefaultLocale() {
		// The display name is rendered in the default locale itself.
		return Locale.getDefault().getDisplayName();
	}

	public synchronized String getWaspDefaultFileEncoding() {
		// a reader created without a charset uses the default encoding
		return new InputStreamReader(new ByteArrayInputStream(new byte[]{})).getEncoding();
	}

	public synchronized SnmpUInt getWaspSystemPropertiesNumber() {
		return new SnmpUInt(AgentMib.getWaspSystemPropertiesTable().getRowCount());
	}
}
