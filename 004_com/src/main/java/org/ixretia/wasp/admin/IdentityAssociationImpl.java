package org.ixretia.wasp.admin;

import com.garnetor.wasp.server.config.ServiceBindingConfig;
import java.io.Serializable;

/** The identity an endpoint acts as towards a security provider. */
public class IdentityAssociationImpl implements Serializable {
    public String providerName;
    public String identityName;
    public byte[] password;

    public IdentityAssociationImpl() {
    }

    public IdentityAssociationImpl(String providerName, String identityName, byte[] password) {
        this.providerName = providerName;
        this.identityName = identityName;
        this.password = password;
    }

    /** Takes the association from the endpoint configuration; the password only when asked. */
    public IdentityAssociationImpl(ServiceBindingConfig.IdentityAssociation config, boolean withPassword) {
        providerName = config.getProviderName();
        identityName = config.getIdentityName();
        if (withPassword)
            password = config.getPassword();
    }

    /** Writes this association into the endpoint configuration; the password only when asked. */
    public void copy(ServiceBindingConfig.IdentityAssociation config, boolean withPassword) {
        config.setProviderName(providerName);
        config.setIdentityName(identityName);
        if (withPassword)
            config.setPassword(password);
    }

    public String getProviderName() {
        return providerName;
    }
}
