/*
 * Host Manager settings: a registry URL and the list of server URLs.
 */
package com.ixretia.wsm.host.structures;

/**
 * Global configuration of Host Manager.
 */
public class WsmHostConfig {
    public String registryUrl;

    public String[] serverUrls;

    /**
     * Compares only registryUrl, treating two nulls as equal; serverUrls is ignored.
     */
    public boolean equals(Object obj) {
        if (obj instanceof WsmHostConfig) {
            WsmHostConfig config = (WsmHostConfig) obj;
            if (registryUrl == null) {
                return (config.registryUrl == null);
            }
            return registryUrl.equals(config.registryUrl);
        }
        return false;
    }
}
