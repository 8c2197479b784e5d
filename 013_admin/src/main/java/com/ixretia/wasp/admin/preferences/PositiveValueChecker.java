package com.ixretia.wasp.admin.preferences;

/** Accepts a missing value or one above zero. */
public class PositiveValueChecker {
    public boolean check(Integer value) {
        return value == null || value.intValue() > 0;
    }

    public boolean check(Long value) {
        return value == null || value.longValue() > 0;
    }
}
