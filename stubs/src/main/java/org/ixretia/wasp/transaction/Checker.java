// Stand-in for the host transaction framework: the check run before a transaction's work.
package org.ixretia.wasp.transaction;

public interface Checker {
    boolean check() throws Exception;
}
