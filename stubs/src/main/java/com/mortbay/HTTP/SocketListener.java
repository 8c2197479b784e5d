// Stand-in for the old Jetty (com.mortbay, Jetty <= 3): accepts sockets on an address and
// answers one request per connection through the handler, each in its own thread.
package com.mortbay.HTTP;

import com.mortbay.Util.Code;
import com.mortbay.Util.InetAddrPort;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketListener {
    protected ServerSocket _listen;
    protected int _soTimeOut = 0;
    protected int _maxReadTimeMs = 30000;
    private InetAddrPort address;
    private HttpHandler handler;
    private volatile boolean running;

    public SocketListener() throws IOException {
    }

    public void setAddress(InetAddrPort address) {
        this.address = address;
    }

    public void setHandler(HttpHandler handler) {
        this.handler = handler;
    }

    /** The port listened on (after start). */
    public int getPort() {
        return _listen == null ? -1 : _listen.getLocalPort();
    }

    protected ServerSocket newServerSocket(InetAddrPort address, int acceptQueueSize) throws IOException {
        ServerSocket s = new ServerSocket();
        s.bind(new InetSocketAddress(address.getInetAddress(), address.getPort()), acceptQueueSize);
        return s;
    }

    protected Socket acceptSocket(ServerSocket serverSocket, int timeout) {
        try {
            serverSocket.setSoTimeout(timeout);
            Socket s = serverSocket.accept();
            if (_maxReadTimeMs > 0)
                s.setSoTimeout(_maxReadTimeMs);
            return s;
        } catch (IOException e) {
            if (running)
                Code.ignore(e);
            return null;
        }
    }

    /** A hook to add what the socket knows (e.g. the SSL peer) to the request. */
    protected void customizeRequest(Socket socket, HttpRequest request) {
    }

    public synchronized void start() throws Exception {
        _listen = newServerSocket(address, 50);
        running = true;
        Thread t = new Thread(this::acceptLoop, "SocketListener-" + getPort());
        t.setDaemon(true);
        t.start();
    }

    public synchronized void stop() {
        running = false;
        try {
            if (_listen != null)
                _listen.close();
        } catch (IOException e) {
            Code.ignore(e);
        }
    }

    private void acceptLoop() {
        while (running && !_listen.isClosed()) {
            final Socket s = acceptSocket(_listen, _soTimeOut);
            if (s == null)
                continue;
            // Each connection gets its own new daemon thread in this stub, with no upper bound.
            // Jetty's listener takes its threads from a pool with a set maximum.
            Thread t = new Thread(() -> serve(s), "SocketListener-request");
            t.setDaemon(true);
            t.start();
        }
    }

    private void serve(Socket s) {
        try {
            HttpRequest request = HttpRequest.read(new BufferedInputStream(s.getInputStream()));
            if (request != null) {
                customizeRequest(s, request);
                OutputStream out = new BufferedOutputStream(s.getOutputStream());
                handler.handle(request, s, out);
                out.flush();
            }
        } catch (Exception e) {
            Code.warning(e);
        } finally {
            // The socket is closed after a single request in this stub, so keep-alive is never
            // kept. Jetty keeps persistent HTTP/1.1 connections open for further requests.
            try {
                s.close();
            } catch (IOException e) {
                Code.ignore(e);
            }
        }
    }
}
