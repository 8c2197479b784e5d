/*
 * Gathers received CM message chunks and confirms all of them with the listener in one call.
 * Confirmation happens only after setMessageComplete has been called and while the listener is
 * still valid.
 */
package com.ixretia.transport.tibcorv;

import com.tibco.tibrv.TibrvCmListener;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.ixretia.transport.tibcorv.ExplicitCMConfirmation;

public class ExplicitCMConfirmationImpl implements ExplicitCMConfirmation {

	private TibrvCmListener tibrvCmListener;

	private Set messageChunks = new HashSet();

	private boolean messageComplete = false;

	public ExplicitCMConfirmationImpl(TibrvCmListener tibrvCmListener) {
		this.tibrvCmListener = tibrvCmListener;
	}

	public synchronized void addMessageChunk(TibrvMsg tibrvMsg) {
		messageChunks.add(tibrvMsg);
	}

	public synchronized void setMessageComplete() {
		this.messageComplete = true;
	}

	public synchronized boolean confirm() throws TibrvException {
		if (messageComplete && tibrvCmListener.isValid()) {
			for (Iterator i = messageChunks.iterator(); i.hasNext();) {
				TibrvMsg tibrvMsg = (TibrvMsg) i.next();
				tibrvCmListener.confirmMsg(tibrvMsg);
			}
			// Resetting the flag makes later confirm calls return false until setMessageComplete
			// is called again. The chunk set is kept, so the next confirm also covers the chunks
			// added earlier.
			messageComplete = false;
			return true;
		} else {
			return false;
		}
	}

}
