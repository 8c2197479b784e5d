/*
 * Declares one SNMPv3 user as string pairs.
 */
package com.ixretia.wasp.admin.snmp.config.agent;

/**
 * An SNMPv3 user (element &lt;user&gt;); passwords are stored encrypted.
 */
public interface User {

    String getName();

    void setName(String value);

    String getAuth();

    void setAuth(String value);

    String getAuthPassword();

    void setAuthPassword(String value);

    String getPriv();

    void setPriv(String value);

    String getPrivPassword();

    void setPrivPassword(String value);

    /**
     * The name of the Group whose read, write and notify views apply to this user.
     */
    String getGroup();

    void setGroup(String value);
}
