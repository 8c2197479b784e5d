package com.ixretia.wasp.admin.preferences;

/** Accepts a missing value or a port number from 0 to 65535. */
public class PortValueChecker {
    public boolean check(Integer value) {
        return value == null || (value.intValue() >= 0 && value.intValue() <= 65535);
    }
}
