/*
 * Issues random session ids with a sliding expiry and keeps them in a map whose own monitor guards
 * every access. As a TimerTask, each scheduled run removes the entries whose expiry has passed.
 */
package com.ixretia.wsm.monitoring.security;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

import org.garnetor.util.Base64;

public class SessionManager extends TimerTask {

	private long ttl;
	private SecureRandom random;

	/**
	 * Maps each session id string to its SessionItem.
	 */
	private Map sessions = new HashMap(101);

	public SessionManager(long ttl) throws NoSuchAlgorithmException {
		this.ttl = ttl;
	    random = SecureRandom.getInstance("SHA1PRNG");
	}

	public String newSession() {
		// Twenty random bytes encode to a 28-character Base64 id.
		byte[] randomVal = new byte[20];
		random.nextBytes(randomVal);
		String retVal = Base64.encodeToString(randomVal,false);

		synchronized (sessions) {
			sessions.put(retVal, new SessionItem(System.currentTimeMillis() + ttl));
		}

		return retVal;
	}

	public boolean updateSession(String sessionId) {
		synchronized(sessions) {
			SessionItem item = (SessionItem) sessions.get(sessionId);
			if (item == null) {
				return false;
			} else {
				// The expiry slides. Each successful lookup pushes it ttl milliseconds past the
				// current time.
				item.expires = System.currentTimeMillis() + ttl;
				return true;
			}
		}
	}

	public void sweep() {
		synchronized(sessions) {
			long curTime = System.currentTimeMillis();
			SessionItem item;

			Iterator iterator = sessions.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry)iterator.next();
				// The comparison is strict, so an entry expiring exactly at curTime survives until
				// the next sweep.
				if ((item = (SessionItem) entry.getValue()).expires < curTime) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Taking the map lock makes cancel wait for a sweep in progress to finish.
	 */
	public boolean cancel() {
        synchronized(sessions) {
            return super.cancel();
        }
	}

	public void run() {
		sweep();
	}

	private static final class SessionItem {
		public long expires;

		public SessionItem(long expires) {
			this.expires = expires;
		}
	}

}
