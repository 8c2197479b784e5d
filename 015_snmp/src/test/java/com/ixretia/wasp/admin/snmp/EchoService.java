package com.ixretia.wasp.admin.snmp;

/** A service the test server publishes, so that the services table has a row. */
public class EchoService {
    public String echo(String s) {
        return s;
    }
}
