// Stand-in for the old Jetty (com.mortbay, Jetty <= 3): the server state of a transport.
package com.mortbay.HTTP;

public class HttpServer {
    private volatile boolean started;

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }
}
