package com.ixretia.wasp.ejb;

/**
 * Configuration view of the EJB module (section "EJBServiceConfig"/"ejb_webservice"): the JNDI
 * names that may be looked up (a trailing "*" makes a prefix), the JNDI environment and whether
 * generated WSDL uses the Java mapping extension.
 */
public interface EjbModuleConfiguration {
    String[] getIncludes();

    String[] getExcludes();

    PropertyConf[] getProperties();

    boolean getJavaMappingExtension();

    /** One property of the JNDI environment. */
    interface PropertyConf {
        String getPropertyName();

        String getPropertyValue();
    }
}
