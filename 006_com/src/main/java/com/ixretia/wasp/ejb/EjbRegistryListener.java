package com.ixretia.wasp.ejb;

import java.lang.reflect.Method;
import javax.ejb.EJBHome;
import javax.naming.InitialContext;

/**
 * Listens to the service manager for services whose implementation is named "jndi:NAME[:HomeClass]":
 * it looks the EJB home up in the module's naming context and makes the bean that serves them.
 */
public class EjbRegistryListener implements com.ixretia.wasp.ServiceManagerImpl.ServiceObjectSupplier {
    private final InitialContext context;
    private final boolean javaMappingExtension;

    public EjbRegistryListener(InitialContext context, boolean javaMappingExtension) {
        this.context = context;
        this.javaMappingExtension = javaMappingExtension;
    }

    public boolean isJavaMappingExtension() {
        return javaMappingExtension;
    }

    /**
     * The bean serving the named implementation: the home's create() result; null when the name is
     * not a "jndi:" name.
     */
    public Object getServiceObject(String implementationName) throws Exception {
        EJBHome home = EjbModule.lookupEjb(implementationName, context);
        if (home == null)
            return null;
        Method create = home.getClass().getMethod("create");
        return create.invoke(home);
    }
}
