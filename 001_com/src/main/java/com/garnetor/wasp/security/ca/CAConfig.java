package com.garnetor.wasp.security.ca;

/**
 * Configuration view of the CA service: the protected store alias and password of the CA key,
 * and the work directory (relative to the service root) where issued certificates are kept.
 */
public interface CAConfig {
    String getCaAlias();

    String getCaPassword();

    String getCaWorkDir();
}
