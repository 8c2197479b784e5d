package com.ixretia.wasp.bc;

import java.security.NoSuchProviderException;
import org.garnetor.security.Credentials;
import org.ixretia.wasp.webservice.ServiceClient;

/** A service wrapped by a Convertor: its convertor, the client of the old service and its security. */
public interface Converted {
    Convertor getConvertor();

    ServiceClient getServiceClient();

    void setCredentials(Credentials[] credentials);

    void setInitiatingProvider(String providerName) throws NoSuchProviderException;
}
