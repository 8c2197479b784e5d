// Stand-in for the host server runtime: the version of the server and of the platform it runs
// on. The server's version and copyright come from system properties "wasp.version" and
// "wasp.copyright" (the build sets them); the platform's from the JVM.
package org.ixretia.wasp;

public class Version {
    public static final String javaVersion = System.getProperty("java.version");
    public static final String osName = System.getProperty("os.name");
    public static final String osVersion = System.getProperty("os.version");

    public static String getVersionDescription() {
        return System.getProperty("wasp.version", "6.5.4");
    }

    /** The server's version number. */
    public static String getVersion() {
        return System.getProperty("wasp.version", "6.5.4");
    }

    public static String getCopyright() {
        return System.getProperty("wasp.copyright");
    }
}
