/*
 * Throttles outgoing messages in batches. messageSent counts messages and, once a batch is full,
 * clears sendPossible and starts a daemon timer that resets the count after pauseMs. The timer
 * then wakes waiting senders with notifyAll on this object's monitor. onMsg reads a remote
 * "waiting" count and lengthens the pause when that count grows. messageSent shortens the pause by
 * one per message, but never below the starting value, once no count has arrived for 100 ms.
 */
package com.ixretia.transport.tibcorv;

import com.garnetor.debug.Category;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Hlida pocet odeslanych zprav, prijima zpravy o tom kolik zprav je ve fronte v
 * FP.
 */
class BatchController implements TibrvMsgCallback {
	private static final Category log = Category
			.getCategory(BatchController.class.getName());

	private Timer timer = new Timer(true);

	private int batchSize;

	private int pauseMs;

	private int pauseMsStart;

	// pocet zprav od posledni pauzy
	int counter = 0;

	// je mozne odeslat?
	boolean sendPossible = true;

	// pocet zprav, ktere visi ve fronte FP v celem systemu
	private int lastFastproducerCount = 0;

	private long timeOfLastFastproducer;

	public BatchController(int batchSize, int pauseMs) {
		this.batchSize = batchSize;
		this.pauseMs = pauseMs;
		this.pauseMsStart = pauseMs;
	}

	public boolean sendPossible() {
		return sendPossible;
	}

	public synchronized void messageSent() {
		counter++;
		// With batchSize 10, the tenth call starts a pause of pauseMs milliseconds before sending
		// resumes.
		if (counter >= batchSize) {
			sendPossible = false;
			timer.schedule(new TimerTask() {
				public void run() {
					synchronized (BatchController.this) {
						counter = 0;
						sendPossible = true;
						BatchController.this.notifyAll();
					}
				}
			}, pauseMs);
		}
		if (System.currentTimeMillis() > timeOfLastFastproducer + 100
				&& pauseMs > pauseMsStart) {
			pauseMs--;
		}
	}

	public synchronized void onMsg(TibrvListener listener, TibrvMsg msg) {
		int currentCount = 0;
		try {
			// A missing "waiting" field yields 0, which never lengthens the pause.
			currentCount = msg.getAsInt("waiting", 0);
			timeOfLastFastproducer = System.currentTimeMillis();
		}
		catch (TibrvException e) {
			log.warn(msg);
			log.warn("Cant't get number of waiting messager from fastproducer: "
					+ e.getMessage());
		}

		// Only a new high count lengthens the pause, because lastFastproducerCount is never
		// lowered. For example, pauseMs 50 gives 1 + 5.0 = 6, so the pause becomes 56.
		if (currentCount > lastFastproducerCount) {
			double additionalPause = 1 + pauseMs * 0.1;
			pauseMs += (int) additionalPause;
			lastFastproducerCount = currentCount;
		}
	}

}
