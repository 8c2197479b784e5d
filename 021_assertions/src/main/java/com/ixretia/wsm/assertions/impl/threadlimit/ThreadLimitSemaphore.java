package com.ixretia.wsm.assertions.impl.threadlimit;

/**
 * Limitates number of threads concurently running the code. Obviously implements general semaphore.
 */
public class ThreadLimitSemaphore {

  /** current number of threads for processing */
  private int inCount = 0;

  /** max number of threads to be let into the critical section */
  private final int limit;

  /**
   * @param limit maximum number of threds being let to run protected code
   */
  public ThreadLimitSemaphore(int limit) {
    this.limit = limit;
  }

  /**
   * Inits entering the critical section. If limit of allowed threds reached, it waits until
   * some other thread leaves the section.
   */
  public synchronized void enter() {
    try {
      // A loop, not an if, because notifyAll wakes every waiter and another thread may take the
      // freed slot first.
      while (inCount >= limit) {
        wait();
      }
      inCount++;
    } catch (InterruptedException exc) {
      // An interrupted waiter leaves without taking a slot, so it must not call leave.
      throw new RuntimeException("interrupted while waiting for available resources");
    }
  }

  /**
   * Invoked when exiting section managed by this mutex. If some threads are waiting outside the critical section
   * they are notified.
   */
  public synchronized void leave() {
    // Each leave must match exactly one completed enter; an extra call pushes the count below
    // zero.
    inCount--;
    notifyAll(); // notify that is a place for some starving threads
  }
}
