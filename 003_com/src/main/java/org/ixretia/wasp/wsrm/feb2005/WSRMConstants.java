package org.ixretia.wasp.wsrm.feb2005;

/**
 * Constant definitions for WS-RM namespace and related prefix.
 */

public class WSRMConstants {
  /**
   * Every fault code QName in WSRMSequenceException uses this namespace.
   */
  public static final String NSURI_RM = "http://schemas.xmlsoap.org/ws/2005/02/rm";
  public static final String NSPREFIX_RM = "wsrm";
}
