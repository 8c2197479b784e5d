package com.ixretia.wsm.proxy;

/**
 * Call for some method that requires proxy statistics is enabled when
 * it is in fact not.
 */
public class StatisticsNotEnabledException extends Exception {


    /**
     * Standard exception explaining something.
     */
    public StatisticsNotEnabledException(String exception) {
        // This is a checked exception, so callers must catch or declare it.
        super(exception);
    }
}
