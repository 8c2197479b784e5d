// Stand-in for the old Jetty (com.mortbay, Jetty <= 3): what answers a request that a
// listener read; it writes the whole HTTP response to the output.
package com.mortbay.HTTP;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public interface HttpHandler {
    void handle(HttpRequest request, Socket socket, OutputStream response) throws IOException;
}
