/*
 * Exposes the settings of the TransportFileClient preference bean as an SNMP MIB group. Each
 * getter looks the bean up afresh through getPreferenceBean. A missing bean or missing value
 * becomes an empty string or NO_2, so absent configuration never makes a request fail.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpBaseGroup;
import com.ixretia.wasp.mgmt.AdminServiceImpl;
import com.ixretia.wasp.mgmt.preferences.PreferencesHelper;

import org.garnetor.transport.config.TransportConfig;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.mgmt.ServerPreferences;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;

public class IxretiaWaspFileClientObjsGroup extends SnmpBaseGroup
	implements IxretiaWaspFileClientObjsGroupMBean {

	final static String NAME = "TransportFileClient";

	/**
	 * Truth values follow the SNMPv2 TruthValue convention: true is 1, false is 2.
	 */
	public static final int YES_1 = 1;
	public static final int NO_2 = 2;

	public IxretiaWaspFileClientObjsGroup(OIDTreeNode rootNode,
										   String oid,
										   Object[] args) {
		super(rootNode, oid);
	}

	/**
	 * Prints the name, type, type-specific data and configuration interface of each preference
	 * metadata entry to standard output; an admin-service failure prints a stack trace instead.
	 */
	public static void dumpTransports() {
		final ServerPreferences prefs = AdminServiceImpl.getApiInstance();

		try {
			PrefsMetadata[] md = prefs.getPrefsMetadata();

			for (int i=0; i<md.length; i++) {
				PrefsMetadata m = md[i];
				System.out.println("metadata "+i+" "+m.name+" "+m.type+" "+m.typeSpecific+" "+m.configurationIface);
			}
		} catch (AdminServiceException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null on admin-service failure; a bean that is not a TransportConfig makes the cast
	 * throw ClassCastException to the caller.
	 */
	public static TransportConfig getPreferenceBean(String name) {
		try {
			final Object o = PreferencesHelper.getPreferenceBeanByName(AdminServiceImpl.getApiInstance(), name);
			return (TransportConfig)o;
		} catch (AdminServiceException e) {
			return null;
		}
	}

	public synchronized String getWaspFileClientName() {
		final TransportConfig p = getPreferenceBean(NAME);
		if (p == null) return "";

		String ret = p.getName();
		return ret == null ? "" : ret;
	}

	public synchronized String getWaspFileClientClass() {
		final TransportConfig p = getPreferenceBean(NAME);
		if (p == null) return "";

		String ret = p.getClassName();
		return ret == null ? "" : ret;
	}

	public synchronized String getWaspFileClientClassSpace() {
		final TransportConfig p = getPreferenceBean(NAME);
		if (p == null) return "";

		String ret = p.getClassSpaceName();
		return ret == null ? "" : ret;
	}

	public synchronized String getWaspFileClientSchema() {
		final TransportConfig p = getPreferenceBean(NAME);
		if (p == null) return "";

		String ret = p.getScheme();
		return ret == null ? "" : ret;
	}

	public synchronized int getWaspFileClientIsPreloaded() {
		final TransportConfig p = getPreferenceBean(NAME);
		if (p == null) return NO_2;

		return p.getPreload() ? YES_1 : NO_2;
	}

	public synchronized int getWaspFileClientIsDefaultServer() {
		final TransportConfig p = getPreferenceBean(NAME);
		if (p == null) return NO_2;
		try {
			return p.getDefaultServer() ? YES_1 : NO_2;
		} catch (NullPointerException e) {
			return NO_2; // default server value may be undefined
		}
	}

}
