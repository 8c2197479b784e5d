package com.garnetor.transport.https.impl;

import com.garnetor.transport.https.SecurityUtils;
import java.util.Map;
import org.garnetor.security.Credentials;
import org.ixretia.wasp.webservice.CallContext;
import org.ixretia.wasp.webservice.Current;

/**
 * Key manager of an HTTPS client: the first credentials holding a key and certificates, taken
 * from the call's stub credentials or else from the client security Current.
 */
public class ClientX509KeyManagerBase extends X509KeyManagerBase {
    protected Credentials getCredentials() {
        Credentials[] creds = null;
        CallContext call = Current.getCallContext();
        Map data = call == null ? null : call.getContextData();
        if (data != null)
            creds = (Credentials[]) data.get("Stub.credentials");
        if (creds == null || creds.length == 0)
            creds = org.garnetor.security.client.Current.getInstance().getCredentials();
        if (creds == null)
            return null;
        for (int i = 0; i < creds.length; i++)
            if (creds[i] != null && SecurityUtils.getGSSCredentials(creds[i]) != null)
                return creds[i];
        return null;
    }
}
