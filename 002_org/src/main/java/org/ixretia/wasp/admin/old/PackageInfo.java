/*
 * Public-field, serializable record of a deployed package: its descriptive strings, dependency
 * names, flags and ServiceInfo entries, with no behavior of its own.
 */
package org.ixretia.wasp.admin.old;

import java.io.Serializable;

/** A deployed package as the 3.0 admin service describes it. */
public class PackageInfo implements Serializable {
    public String name;
    public String version;
    public String timeStamp;
    public String description;
    public String overviewURL;
    public String[] dependencies;
    public String author;
    public boolean library;
    public boolean hasClientPackage;
    public ServiceInfo[] services;
    public String serverURL;
}
