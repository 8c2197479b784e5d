/*
 * A serializable record naming the running server's product, build and version and the Java and
 * operating system it runs on. Its fields are public and all strings.
 */
package org.ixretia.wasp.admin;

import java.io.Serializable;

/** Version of the running server and of its platform. */
public class Version implements Serializable {
    public String productName;
    public String productDescription;
    public String build;
    public String version;
    public String specificationVersion;
    public String javaVersion;
    public String osName;
    public String osVersion;

    public Version() {
    }

    /**
     * The arguments fill the fields in declaration order, so callers must pass product name,
     * description, build, version, specification version, Java version, OS name and OS version in
     * exactly that order.
     */
    public Version(String productName, String productDescription, String build, String version,
                   String specificationVersion, String javaVersion, String osName, String osVersion) {
        this.productName = productName;
        this.productDescription = productDescription;
        this.build = build;
        this.version = version;
        this.specificationVersion = specificationVersion;
        this.javaVersion = javaVersion;
        this.osName = osName;
        this.osVersion = osVersion;
    }
}
