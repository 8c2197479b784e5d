package com.ixretia.wasp.admin.bc.preference;

/** Bean view of the 4.0 HTTPS client transport preferences in their current XML form. */
public interface WASP40HttpsClient_Iface {
    String getName();

    void setName(String value);
    String getClassName();

    void setClassName(String value);
    Integer getDefaultTimeout();

    void setDefaultTimeout(Integer value);
    String getProxyHost();

    void setProxyHost(String value);
    Integer getProxyPort();

    void setProxyPort(Integer value);
    String getNonProxyHosts();

    void setNonProxyHosts(String value);
}
