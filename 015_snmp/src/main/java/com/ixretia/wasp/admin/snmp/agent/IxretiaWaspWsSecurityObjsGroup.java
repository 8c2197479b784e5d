/*
 * Serves the WS-Security settings as scalar SNMP values by reading the preference bean named
 * "SecurityWS-Security" on every getter call, with nothing cached between calls. Each getter is
 * synchronized on the group instance and fetches the bean through getPreferenceBean. A missing
 * bean or a null property becomes a default: an empty string, 0, or a fixed enum code. Boolean
 * settings are mapped to integer codes through the constants declared at the top. The handler
 * count comes from the row count of a separate table rather than from the bean.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpBaseGroup;
import com.ireasoning.protocol.snmp.SnmpUInt;
import com.ixretia.wasp.mgmt.AdminServiceImpl;
import com.ixretia.wasp.mgmt.preferences.PreferencesHelper;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.security.ws.conf.WSSEGlobalConf;


public class IxretiaWaspWsSecurityObjsGroup extends SnmpBaseGroup implements IxretiaWaspWsSecurityObjsGroupMBean{
  
  
  /**
   * ENABLED and DISABLED are the codes returned by getWaspWsSecCertCheck and
   * getWaspWsSecNoUserTokenValidation. DISABLED is also their default when the bean or the value
   * is missing.
   */
  static final int ENABLED = 1;
  
  static final int DISABLED = 2;
  
  /**
   * IGNORE and FAULT are the codes returned by getWaspWsSecIgnoreTimestampHdrExp, where IGNORE is
   * also the default.
   */
  static final int IGNORE = 1;
  
  static final int FAULT = 2;
  
  static final int VALIDATE = 1;
  
  static final int IGNORE_2 = 2;
  

  public IxretiaWaspWsSecurityObjsGroup(OIDTreeNode root, String oid, Object[] args) {
    super(root,oid);
    
  }

  /**
   * Returns null when the lookup throws AdminServiceException, so every caller checks for null. A
   * bean of another type would make the cast throw ClassCastException, which is not caught here.
   */
  private WSSEGlobalConf getPreferenceBean() {
        try {
            Object o = PreferencesHelper.
                getPreferenceBeanByName(AdminServiceImpl.getApiInstance(), "SecurityWS-Security");
            return (WSSEGlobalConf) o;
        } catch (AdminServiceException e) {
          return null;
        }
  }
  
  public synchronized String getWaspWsSecValidatorClass() {
    WSSEGlobalConf p = getPreferenceBean();
    if (p == null) {
      return "";
    }

    String ret = p.getValidatorClassName();
    
    return ret == null ? "" : ret;
  }
  
  public synchronized int getWaspWsSecClockSkew() {
    WSSEGlobalConf p = getPreferenceBean();
    if (p == null) {
      return 0;
    }

    Integer i = p.getClockSkew();
    if (i == null) return 0;
    
    return i.intValue();
  }
  
  public synchronized int getWaspWsSecCertCheck() {
    WSSEGlobalConf p = getPreferenceBean();
    if (p == null) {
      return DISABLED;
    }

    // The bean stores a disable flag, so the code is inverted: true gives DISABLED (2) and false
    // gives ENABLED (1).
    Boolean b = p.getDisableCertCheck();
    if (b == null) return DISABLED;
    
    return b.booleanValue() ? DISABLED : ENABLED;
  }
  
  public synchronized int getWaspWsSecTokenExpiration() {
    WSSEGlobalConf p = getPreferenceBean();
    if (p == null) {
      return 0;
    }

    Integer i = p.getTokenExpiration();
    if (i == null) return 0;
    
    return i.intValue();
  }
  
  public synchronized int getWaspWsSecIgnoreTimestampHdrExp() {
    WSSEGlobalConf p = getPreferenceBean();
    if (p == null) {
      return IGNORE;
    }

    Boolean b = p.getIgnoreTimestampHeaderExpiration();
    if (b == null) return IGNORE;
    
    // There is no inversion here, unlike the two ENABLED/DISABLED getters: true gives IGNORE (1)
    // and false gives FAULT (2).
    return b.booleanValue() ? IGNORE : FAULT;
  }
  
  public synchronized int getWaspWsSecTimestampHdrExp() {
    WSSEGlobalConf p = getPreferenceBean();
    if (p == null) {
      return 0;
    }

    Integer i = p.getTimestampHeaderExpiration();
    if (i == null) return 0;
    
    return i.intValue();
  }
  
  public synchronized int getWaspWsSecNoUserTokenValidation() {
    WSSEGlobalConf p = getPreferenceBean();
    if (p == null) {
      return DISABLED;
    }

    Boolean b = p.getNoUsernameTokenValidation();
    if (b == null) return DISABLED;
    
    // This uses the same inversion as the cert check, so a true "no validation" flag is reported
    // as DISABLED.
    return b.booleanValue() ? DISABLED : ENABLED;
  }
  
  public synchronized String getWaspWsSecDsPrefix() {
    WSSEGlobalConf p = getPreferenceBean();
    if (p == null) {
      return "";
    }

    String ret = p.getDsPrefix();
    
    return ret == null ? "" : ret;
  }
  
  public synchronized String getWaspWsSecDsNamespace() {
    WSSEGlobalConf p = getPreferenceBean();
    if (p == null) {
      return "";
    }

    String ret = p.getDsNamespace();
    
    return ret == null ? "" : ret;
  }
  
  public synchronized String getWaspWsSecEncPrefix() {
    WSSEGlobalConf p = getPreferenceBean();
    if (p == null) {
      return "";
    }

    String ret = p.getEncPrefix();
    
    return ret == null ? "" : ret;
  }
  
  public synchronized String getWaspWsSecEncNamespace() {
    WSSEGlobalConf p = getPreferenceBean();
    if (p == null) {
      return "";
    }

    String ret = p.getEncNamespace();
    
    return ret == null ? "" : ret;
  }
  
  public synchronized String getWaspWsSecWssePrefix() {
    WSSEGlobalConf p = getPreferenceBean();
    if (p == null) {
      return "";
    }

    String ret = p.getWssePrefix();
    
    return ret == null ? "" : ret;
  }
  
  public synchronized String getWaspWsSecWsuPrefix() {
    WSSEGlobalConf p = getPreferenceBean();
    if (p == null) {
      return "";
    }

    String ret = p.getWsuPrefix();
    
    return ret == null ? "" : ret;
  }
  
  public synchronized SnmpUInt getWaspWsSecTokenHandlersNumber() {
    // Counts the rows currently held by the token handlers table, so the result depends on that
    // table's last refresh, not on the preference bean.
    return new SnmpUInt( AgentMib.getWaspWsSecTokenHandlersTable().getRowCount());
  }
}
