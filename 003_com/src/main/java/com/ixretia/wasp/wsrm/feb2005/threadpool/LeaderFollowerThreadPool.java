/*
 * Keeps a set of daemon threads in which one leader at a time runs the shared Job, idle followers
 * wait on their own monitors, and threads that have handed on leadership count as workers. A
 * leader passes leadership by calling nextThread, which turns it into a worker, wakes a follower
 * as the new leader and may start a new thread up to the maximum. When its job ends the thread
 * rejoins the followers. The three groups and the counters are guarded by the pool's monitor, and
 * stop winds the threads down.
 */
package com.ixretia.wasp.wsrm.feb2005.threadpool;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.ixretia.logging.Category;

public class LeaderFollowerThreadPool {
	private final Job job;
	private final int minThreadCount;
    private final int maxThreadCount;
	/**
	 * Thread allowed to run the job, or null when none could be chosen; set in toLeader and
	 * cleared in toWorker.
	 */
	private LeaderFollowerThreadPool.ThreadEx leader;
	private final String name;
	/**
	 * Set once by stop; checked by nextThread and by each thread's loop.
	 */
	private boolean stopping;
    /**
     * Live thread count, capped by maxThreadCount; threads instead only grows and supplies the
     * next id, so ids are never reused.
     */
    private int threadCount;
    private int threads = 0;
    /**
     * workerCount and jobCount sample load over each window of SHRINK_JOB_COUNT calls to
     * nextThread.
     */
    private int workerCount;
    private int jobCount;
	/**
	 * Idle threads in FOLLOWER state, blocked in wait until picked as leader.
	 */
	private final Set followers = new HashSet();
	/**
	 * Threads that gave up leadership and are still running their job.
	 */
	private final Set workers = new HashSet();
    /**
     * Number of wait rounds in stop, each DESTROY_WAIT_TIME * 100 = 1000 ms, so about ten seconds
     * at most.
     */
    private static final int DESTROY_WAIT_TIME = 10;
    private static final int SHRINK_JOB_COUNT = 30;
    private static final Category log = Category.getCategory("com.ixretia.wasp.wsrm.feb2005.threadpool.LeaderFollowerThreadPool");

	public LeaderFollowerThreadPool(Job job, String name, int minThreadCount, int maxThreadCount) {
		this.job = job;
        this.minThreadCount = minThreadCount;
        this.maxThreadCount = maxThreadCount;
		this.name = name;
		// Starts minThreadCount followers, then promotes one to leader; with minThreadCount of 0,
		// nextThread allocates the first thread if maxThreadCount allows.
		this.init();
		this.nextThread();
	}

	private final synchronized void init() {
		for(int i = 0; i < minThreadCount; ++i)
                this.allocateNewThread(this.threads++);
	}

	private final synchronized void allocateNewThread(int i) {
		// The thread is named name[i] and enters followers before it starts, so it is already
		// selectable when it begins to wait.
		LeaderFollowerThreadPool.ThreadEx worker = new ThreadEx(this, (new StringBuffer()).append(this.name).append("[").append(i).append("]").toString(), i);
        followers.add(worker);
        ++threadCount;
		worker.start();
	}

	private final synchronized void shrink(int size) {
        // Counts the leader as one thread, but only followers are removed, and fewer than
        // removeCount if not enough are idle. Example: 2 workers, 4 followers and size 3 give
        // 2+4+1-3 = 4 removals.
        int removeCount = workers.size() + followers.size() + 1 - size;
        if (removeCount > 0) {
            ThreadEx[] remove = new ThreadEx[removeCount];
            int count = 0;
            // Threads are copied out first because terminate removes them from followers, which
            // would break this iterator.
            for (Iterator iterator = followers.iterator(); iterator.hasNext() && count<removeCount; count++) {
                remove[count] = (ThreadEx) iterator.next();
            }
            for(int j = 0; j < count; ++j) {
                remove[j].terminate();
            }
            threadCount -= count;
        }
	}

    public synchronized boolean nextThread() {
        // The caller, as leader, becomes a worker and leader is cleared.
        if(leader != null)
            leader.toWorker();

        if(!stopping) {
            // A new thread is made only when no follower is idle and the live count is under the
            // maximum.
            if(followers.isEmpty() && threadCount < maxThreadCount) {
                allocateNewThread(threads++);
            }

            if(!followers.isEmpty()) {
                leader = (ThreadEx)followers.iterator().next();
                leader.toLeader();
                // toLeader set the state to LEADER before this notify under the thread's monitor,
                // so the loop in run sees it even if the thread had not yet reached wait.
                synchronized (leader) {
                    leader.notify();
                }
            }
            else {
                log.debug((new StringBuffer()).append(name).append(".(no threads)").toString());
                // No thread leads now; a thread finishing its job later sees the null leader in
                // run and calls nextThread again.
                leader = null;
            }
        }

        // Each call adds the busy threads, workers plus the new leader. Example: 30 calls
        // averaging 2 workers give workerCount 90, so shringTo is 3, floored at minThreadCount.
        workerCount += workers.size() + 1;
        ++jobCount;
        if(jobCount == SHRINK_JOB_COUNT) {
            int shringTo = workerCount/SHRINK_JOB_COUNT;
            shrink((shringTo > minThreadCount ? shringTo : minThreadCount));
            jobCount = 0;
            workerCount = 0;
        }
        
        return stopping;
	 }

	/**
	 * Marks the pool stopping, then waits in up to DESTROY_WAIT_TIME rounds for workers to finish,
	 * interrupting the current leader after each round. It finally ends what remains, so it can
	 * block the caller for about ten seconds.
	 */
	public void stop() {
        int time = 0;
        boolean running;
        int runningWorker;

        synchronized (this) {
            stopping = true;
            runningWorker = this.workers.size();
            running = leader != null;
        }
        try {
            for ( ; time < DESTROY_WAIT_TIME && (runningWorker > 0 || running); time++) {
                // Each round waits up to 1000 ms on the monitor of a class object looked up by
                // name and cached in contextClass.
                if (contextClass==null) {
                    synchronized (contextClass = classForName("org.garnetor.wasp.Context")) {
                        (contextClass = classForName("org.garnetor.wasp.Context")).wait(DESTROY_WAIT_TIME * 100);
                    }
                } else {
                    synchronized (contextClass) {
                        contextClass.wait(DESTROY_WAIT_TIME * 100);
                    }
                }

                ThreadEx current;
                synchronized (this) {
                    runningWorker = this.workers.size();
                    current = leader;
                    running = current != null;
                }

                if (running) {
                    // Interrupting the leader may end a blocking call in its job; the rounds
                    // repeat until no workers remain and no leader is set.
                    synchronized (current) {
                        current.interrupt();
                    }
                }
            }

        } catch (InterruptedException e) {
            log.warn(new StringBuffer("Shutdown was interrupted").append(e).toString());
        }

        // Remaining threads are ended directly: workers and the leader are stopped, and followers
        // are interrupted out of their wait.
        synchronized (this) {
            for (Iterator iterator = workers.iterator(); iterator.hasNext();) {
                ThreadEx thread = (ThreadEx) iterator.next();
                thread.stop();
            }
            for (Iterator iterator = followers.iterator(); iterator.hasNext();) {
                ThreadEx thread = (ThreadEx) iterator.next();
                thread.interrupt();
            }
            if (leader != null) {
                leader.stop();
            }
        }
    }
    static Class contextClass;


    /**
     * Turns ClassNotFoundException into NoClassDefFoundError so callers need no checked handler.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    /**
     * Pool thread whose state moves from FOLLOWER to LEADER in toLeader, from LEADER to WORKER in
     * toWorker, and from WORKER back to FOLLOWER in toFollower. Each change locks the pool, then
     * the thread, in that order.
     */
    private static final class ThreadEx extends Thread {
		private static final int LEADER = 1;
		private static final int FOLLOWER = 2;
		private static final int WORKER = 3;
        public final int id;
		private int state;
		private final LeaderFollowerThreadPool pool;

		public ThreadEx(LeaderFollowerThreadPool pool, String name, int id) {
			super(name);
			this.pool = pool;
			this.state = FOLLOWER;
            this.id = id;
            // Daemon threads do not keep the JVM alive.
            setDaemon(true);
		}

        /**
         * Called by shrink under the pool lock; the interrupt makes the follower's wait throw and
         * its run loop end.
         */
        public void terminate() {
            if(state != FOLLOWER)
                throw new RuntimeException("Thread must be in FOLLOWER state to terminate it");
            pool.followers.remove(this);
            interrupt();
        }

		public void run() {
            try {
                while(!pool.stopping) {
                    synchronized(this) {
                        // Loops so that a wake-up without a state change waits again.
                        while( (state != LEADER) ) {
                            wait();
                        }
                    }
                    try {
                        // The job is expected to call pool.nextThread so this thread becomes a
                        // WORKER; toFollower below throws otherwise.
                        pool.job.handle(pool, id);
                    } catch (RuntimeException e) {
                        log.warn("Thread "+getName()+" job failed: "+e);
                        synchronized(pool) {
                            // If the job failed before handing off leadership, it is handed off
                            // here so another thread can lead.
                            if(pool.leader == this) {
                                pool.nextThread();
                            }
                        }
                    }
                    toFollower();
                    synchronized(pool) {
                        // When no follower was free at hand-off, this thread, now a follower,
                        // starts a new election and may become leader itself.
                        if(pool.leader == null) {
                            pool.nextThread();
                        }
                    }
                }
            }
            catch(InterruptedException e) {
                // An interrupt from terminate or stop ends the thread.
                log.debug("Thread "+getName()+" loop interrrupted", e);
            }
		}

		void toLeader() {
			synchronized(pool) {
                synchronized(this) {
                    if(state != FOLLOWER)
                        throw new RuntimeException("Thread must be in FOLLOWER state to be possible change it to LEADER state");
                    state = LEADER;
                    pool.followers.remove(this);
                    pool.leader = this;
                }
			}

		}

		void toFollower() {
            synchronized(pool) {
                synchronized(this) {
                    if(state != WORKER)
                        throw new RuntimeException("Thread must be in WORKER state to be possible change it to FOLLOWER state");
                    state = FOLLOWER;
                    pool.workers.remove(this);
                    pool.followers.add(this);
                }
            }
		}

		void toWorker() {
            synchronized(pool) {
                synchronized(this) {
                    if(state != LEADER)
                        throw new RuntimeException("Thread must be in LEADER state to be possible change it to WORKER state");
                    state = WORKER;
                    pool.leader = null;
                    pool.workers.add(this);
                }
            }
		}

		public String toString() {
            synchronized(this) {
                StringBuffer string = new StringBuffer();
                string.append((new StringBuffer()).append("name=\"").append(getName()).append("\"").append(", state=").append(state==LEADER ? "LEADER" : (state == WORKER ? "WORKER" : "FOLLOWER"))
                             .toString());
                return string.toString();
            }
		}
	}
}
