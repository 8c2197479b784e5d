// Stand-in for the host server runtime: org.ixretia.wasp.addressing.Constants.
package org.ixretia.wasp.addressing;

public interface Constants {

    /** WS-Addressing namespaces the server understands. */
    String[] SUPPORTED_WSA = {
        "http://schemas.xmlsoap.org/ws/2003/03/addressing",
        "http://schemas.xmlsoap.org/ws/2004/03/addressing",
        "http://schemas.xmlsoap.org/ws/2004/08/addressing",
        "http://www.w3.org/2005/08/addressing",
    };
}
