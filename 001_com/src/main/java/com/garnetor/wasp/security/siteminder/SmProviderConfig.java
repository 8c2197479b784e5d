package com.garnetor.wasp.security.siteminder;

public interface SmProviderConfig {
    /**
     * @wsdl.property desc="Siteminder Agent protected login name header"
     */
    String getLoginNameHeader();
    void setLoginNameHeader(String loginNameHeader);

    /**
     * @wsdl.property desc="Cookie prefixes"
     */
    String[] getCookiePrefixes();
    void setCookiePrefixes(String[] cookiePrefixes);

    /**
     * @wsdl.property desc="Header prefixes"
     */
    String[] getHttpHeaderPrefixes();
    void setHttpHeaderPrefixes(String[] httpHeaderPrefixes);
}
