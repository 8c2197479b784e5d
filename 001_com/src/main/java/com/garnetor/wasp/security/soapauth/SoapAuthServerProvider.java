package com.garnetor.wasp.security.soapauth;

import com.garnetor.wasp.security.providerbase.ServerProviderBase;
import java.util.Map;

/**
 * The "SoapBasic" and "SoapDigest" security providers (SOAP-header authentication). They put no
 * interceptor into a chain: the server's SOAP header processor (ServerHeaderProcessor) demands
 * the header of the endpoint's accepting provider, and the client's (ClientHeaderProcessor) sends
 * the caller's credentials of either provider.
 */
public class SoapAuthServerProvider extends ServerProviderBase {
    public SoapAuthServerProvider() {
        names = new String[] {AuthenticationHelper.BASIC_PROVIDER, AuthenticationHelper.DIGEST_PROVIDER};
    }

    public void setCurrentAccepting(Map params) {
    }

    public void unsetCurrentAccepting(Map params) {
    }

    public void resetContexts(Map params) {
    }

    public Class getPropertiesIface() {
        return null;
    }
}
