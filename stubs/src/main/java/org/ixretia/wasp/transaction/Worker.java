// Stand-in for the host transaction framework: the work done inside a transaction.
package org.ixretia.wasp.transaction;

public interface Worker {
    Object work() throws Exception;
}
