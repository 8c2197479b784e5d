/*
 * Typed get and set pairs for the 4.0 HTTPS server transport preferences: the HTTP server fields
 * plus key alias, password and client-authentication flag. Boxed types let an unset value read as
 * null.
 */
package com.ixretia.wasp.admin.bc.preference;

/** Bean view of the 4.0 HTTPS server transport preferences in their current XML form. */
public interface WASP40HttpsServer_Iface {
    String getName();

    void setName(String value);
    String getClassName();

    void setClassName(String value);
    Integer getPort();

    void setPort(Integer value);
    Integer getMinThreads();

    void setMinThreads(Integer value);
    Integer getMaxThreads();

    void setMaxThreads(Integer value);
    Integer getMaxReadTime();

    void setMaxReadTime(Integer value);
    String getAlias();

    void setAlias(String value);
    String getPassword();

    void setPassword(String value);
    /**
     * Boolean, not boolean, so an absent flag reads as null.
     */
    Boolean getNeedsClientAuth();

    void setNeedsClientAuth(Boolean value);
}
