// Stand-in for JSSE 1.0 (com.sun.net.ssl, gone from Java 17): a key manager.
package com.sun.net.ssl;

public interface KeyManager {
}
