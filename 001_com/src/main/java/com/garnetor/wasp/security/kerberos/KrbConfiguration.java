package com.garnetor.wasp.security.kerberos;

import java.util.Map;
import org.garnetor.config.Configurable;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.wasp.security.kerberos.KerberosConfig;
import org.ixretia.wasp.webservice.CallContext;

/**
 * Kerberos message protection settings of one call: confidentiality, integrity, mutual
 * authentication and whether bodies are sealed (private state). A client reads the stub's
 * Kerberos provider settings (KerberosConfig under "LOCAL_PROVIDER_CONFIG").
 */
public class KrbConfiguration {
    public boolean reqConf = true;
    public boolean reqMic = true;
    public boolean reqMutualAuth = true;
    public boolean privateState = false;
    public int qop = 0;
    private String serviceRealm;

    public KrbConfiguration() {
    }

    public KrbConfiguration(CallContext context) {
        Map data = context == null ? null : context.getContextData();
        Map local = data == null ? null : (Map) data.get("LOCAL_PROVIDER_CONFIG");
        Configurable c = local == null ? null : (Configurable) local.get("Kerberos");
        if (c != null) {
            KerberosConfig config = (KerberosConfig) c.narrow(KerberosConfig.class);
            privateState = config.isPrivateState();
            serviceRealm = config.getServiceRealm();
        }
    }

    /** The Kerberos name of the HTTP service at the endpoint's host. */
    public String getServiceName(Endpoint endpoint) {
        String name = "HTTP/" + endpoint.getHost();
        return serviceRealm != null && serviceRealm.length() > 0 ? name + "@" + serviceRealm : name;
    }
}
