package org.ixretia.wasp.admin;

import java.io.Serializable;

/** What the repository knows of a deployed package. */
public class PackageInfo implements Serializable {
    public Package pckg;
    public String version;
    public long timestamp;
    public String description;
    public String displayName;
    public String docURL;
    public String classLoader;

    /** The package's work directory on this server (not sent to clients). */
    private transient java.io.File directory;

    void setDirectory(java.io.File directory) {
        this.directory = directory;
    }
}
