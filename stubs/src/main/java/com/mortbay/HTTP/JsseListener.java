// Stand-in for the old Jetty (com.mortbay, Jetty <= 3): a socket listener for HTTPS whose
// server socket comes from the SSL factory that createFactory() gives.
package com.mortbay.HTTP;

import com.mortbay.Util.InetAddrPort;
import java.io.IOException;
import java.net.ServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

public abstract class JsseListener extends SocketListener {
    public JsseListener() throws IOException {
    }

    protected abstract SSLServerSocketFactory createFactory() throws Exception;

    protected ServerSocket newServerSocket(InetAddrPort address, int acceptQueueSize) throws IOException {
        try {
            return createFactory().createServerSocket(address.getPort(), acceptQueueSize, address.getInetAddress());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot create the SSL server socket: " + e, e);
        }
    }
}
