// Stand-in for JSSE 1.0's security provider (gone from Java 17); the JDK's own JSSE provider
// serves its algorithms, so this one registers none.
package com.sun.net.ssl.internal.ssl;

public class Provider extends java.security.Provider {
    public Provider() {
        super("SunJSSE-1.0", "1.0", "Stand-in for the JSSE 1.0 provider");
    }
}
