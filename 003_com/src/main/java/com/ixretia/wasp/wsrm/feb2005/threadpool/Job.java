/*
 * Callback a pool thread runs while leading, given the pool and its id.
 */
package com.ixretia.wasp.wsrm.feb2005.threadpool;

public interface Job {
    void handle(LeaderFollowerThreadPool pool, int it);
}
