/*
 * Turns the parsed Configuration's trap section into SnmpTraps objects, copying each trap and its
 * var binds in array order. A null configuration or trap section gives null, while a missing trap
 * or var bind array becomes an empty array.
 */
package com.ixretia.wasp.admin.snmp.config.events;

/**
 * Factory class
 */
public class Factory {
	protected Factory() {
	}

	public static SnmpTraps getSnmpTraps(Configuration cfg) {
		if (cfg == null)
			return null;
		
		SnmpTraps ret = null;
		Configuration.SnmpTraps snmpTraps = cfg.getSnmpTraps();
		
		if (snmpTraps == null)
			return null;
		
		SnmpTrap[] traps;

		Configuration.SnmpTraps.SnmpTrap[] snmpTrap = snmpTraps
				.getSnmpTrap();
		
		// No trap list still keeps both OID bases, with zero traps.
		if (snmpTrap == null)
			return new SnmpTraps(snmpTraps.getTrapOidBase(), snmpTraps
					.getTrapVarOidBase(), new SnmpTrap[0]);

		traps = new SnmpTrap[snmpTrap.length];

		for (int i = 0; i < snmpTrap.length; i++) {
			Configuration.SnmpTraps.SnmpTrap snmpT = snmpTrap[i];
			Configuration.SnmpTraps.SnmpTrap.VarBind[] varBind = snmpT.getVarBind();
			
			if (varBind == null) {
				traps[i] = new SnmpTrap(snmpT.getEventType(), snmpT.getOidSuffix(), new VarBind[0]);
				continue;
			}
				
			
			// Each var bind keeps its position, so ss[j] mirrors varBind[j].
			VarBind[] ss = new VarBind[varBind.length];
			
			for (int j = 0; j < varBind.length; j++) {
				Configuration.SnmpTraps.SnmpTrap.VarBind varB = varBind[j];
				ss[j] = new VarBind( varB.getOidSuffix(), varB.getData(), varB.getIndex(), varB.getKey());
			}

			traps[i] = new SnmpTrap( snmpT.getEventType(), snmpT.getOidSuffix(), ss);
		}

		ret = new SnmpTraps(snmpTraps.getTrapOidBase(), snmpTraps.getTrapVarOidBase(), traps);
		return ret;
	}
}
