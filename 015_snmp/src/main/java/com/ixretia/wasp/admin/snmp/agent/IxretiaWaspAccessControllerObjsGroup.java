/*
 * Exposes the server's access-controller settings as an SNMP MIB group: the provider class name
 * read from the SecurityAccessControllers preference bean, and the number of access-controller
 * property rows.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.garnetor.wasp.config.SecurityModuleConfig;
import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpBaseGroup;
import com.ireasoning.protocol.snmp.SnmpUInt;
import com.ixretia.wasp.mgmt.AdminServiceImpl;
import com.ixretia.wasp.mgmt.preferences.PreferencesHelper;
import com.ixretia.wasp.mgmt.preferences.security.AccessControllers;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.mgmt.AdminService;

public class IxretiaWaspAccessControllerObjsGroup extends SnmpBaseGroup
	implements IxretiaWaspAccessControllerObjsGroupMBean {

	public IxretiaWaspAccessControllerObjsGroup(OIDTreeNode rootNode, String oid, Object[] args) {
		super(rootNode, oid);
	}

	/**
	 * Returns an empty string when the bean, its access controller or the provider class is
	 * absent, or when the admin service fails, so the reply always carries a string.
	 */
	public synchronized String getWaspAccessCtrlProvider() {
		final AdminService prefs = AdminServiceImpl.getApiInstance();

		try {
			final Object o = PreferencesHelper.getPreferenceBeanByName(prefs, "SecurityAccessControllers");
			if (o == null) {
				return "";
			}
			final SecurityModuleConfig.AccessController ac = ((AccessControllers)o).getAccessController();
			if (ac == null) {
				return "";
			}
			final String provider = ac.getProviderClass();
			if (provider == null) {
				return "";
			}
			return provider;
		} catch (AdminServiceException e) {
			return "";
		}
	}

	/**
	 * Counts the rows of the properties table kept by AgentMib.
	 */
	public synchronized SnmpUInt getWaspAccessCtrlPropertiesNumber() {
		return new SnmpUInt(AgentMib.getWaspAccessCtrlPropertiesTable().getRowCount());
	}
}
