package com.garnetor.wasp.server;

import org.ixretia.wasp.admin.BasicServerInfo;

/** The ping service: is the server alive, its version and basic facts. */
public interface PingInterface {
    String getVersion();

    boolean isAlive();

    BasicServerInfo getServerInfo();
}
