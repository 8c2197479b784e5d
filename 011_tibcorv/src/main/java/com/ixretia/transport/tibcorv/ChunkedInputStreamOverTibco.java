package com.ixretia.transport.tibcorv;

import com.garnetor.debug.Category;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * An inputStream over a tibco message - reads chunks of the message from a
 * map in order by number and pastes them to a buffer from which they
 * are read by client.<STRONG>Invariant:</STRONG> there is always either a
 * message to come or the last message already read.
 */
public class ChunkedInputStreamOverTibco extends InputStream {
	private static final Category log = Category
			.getCategory(ChunkedInputStreamOverTibco.class.getName());

	/**
	 * The buffer for the chunk.
	 */
	byte[] buffer;

	/**
	 * The current position in the chunk.
	 */
	int bufferPos = 0;

	/**
	 * Is this the last chunk?
	 */
	boolean lastChunk = false;

	/**
	 * The lengt of the chunk in the buffer. (The messages can, but don't have
	 * to, be of same length.)
	 */
	long currentChunkLength = 0;

	/**
	 * It is used as a timeout for getting chunks - in case one chunk gets
	 * missing the stream will be closed after this timeout.
	 */
	int replyTimeout;

	/**
	 * A map containing chunks. Messages are not coming in the right order, so
	 * this is for ordering them.
	 */
	Map chunkOrderMap = new HashMap();

	/**
	 * Chunk numbers start at 1, and chunks are handed to the reader strictly in that order.
	 */
	int nextChunkToGet = 1;

	private String messageID;

	private Map messagesInProgress;

	private boolean closed = false;

	private Map errorMessages;

	/**
	 * Repeated calls do nothing. closed is set before destroy, so an ordinary close is not
	 * recorded in errorMessages.
	 */
	public synchronized void close() throws IOException {
		if (!closed) {
			closed = true;
			destroy();
			super.close();
		}
	}

	/**
	 * Shared by close and every failure path. While closed is still false, the message id is
	 * recorded as failed with the current time. The maps are nulled, so a later read reports a
	 * closed stream.
	 */
	private void destroy() {
		if (messagesInProgress == null) {
			return;
		}
		synchronized (messagesInProgress) {
			messagesInProgress.remove(messageID);

			if (!closed) {
				errorMessages.put(messageID, new Long(System
						.currentTimeMillis()));
			}

			// pro jistotu, clear ten map
			chunkOrderMap.clear();
			chunkOrderMap = null;
			messagesInProgress = null;
			errorMessages = null;
		}
	}

	/**
	 * A constructor - sets variables and inits the stream with message passed.
	 * 
	 * @param tibrvMsg
	 *            The first message to init the stream with.
	 * @throws IOException
	 *             If there is a problem with getting values from tibrv
	 *             message...
	 */
	ChunkedInputStreamOverTibco(TibrvMsg tibrvMsg, int replyTimeout,
			Map messagesInProgress, Map errorMessages) throws IOException {
		this.replyTimeout = replyTimeout;
		this.messagesInProgress = messagesInProgress;
		this.errorMessages = errorMessages;
		try {
			messageID = (String) tibrvMsg.get("message-id");
		} catch (TibrvException e) {
			String msg = "Exception caught during processing incomming message: "
					+ e.getMessage();
			log.error(msg);
			destroy();
			throw new RuntimeException(msg);
		}
		// init the stream with the first message, reads the next chunk instead
		// of that...
		initStream(tibrvMsg);
	}

	/**
	 * Copies part of buffer, that is byte from buffer[bufferPos].
	 */
	public int read() throws IOException {
		// The mask maps a signed byte to 0..255, so -1 is returned only at the end of the last
		// chunk.
		if (bufferPos < currentChunkLength) {
			return buffer[bufferPos++] & 0xff;
		} else if (!lastChunk) {
			// here it get the next chunk
			getNextChunk();
			return buffer[bufferPos++] & 0xff;
		} else {
			return -1;
		}
	}

	/**
	 * The first message received need not be chunk 1. getNextChunk waits until chunk 1 is in the
	 * map.
	 */
	private void initStream(TibrvMsg tibrvMsg) throws IOException {
		addChunk(tibrvMsg);
		// and fill the buffer
		getNextChunk();
	}

	/**
	 * Takes the next chunk from the map of all chunks, takes the significant
	 * bits and puts them together with the information in buffer.
	 * Synchronized because when switching from one chunk to the other some of
	 * them might be getting to the map.
	 * 
	 * @throws IOException
	 *             When there is a problem with reading the chunk from Tibco
	 *             message.
	 */
	private void getNextChunk() throws IOException {
		boolean error = true;
		String errorMessage = "Timeout expired for incomming message!";
		synchronized (this) {
			long entryTime = System.currentTimeMillis();
			// The deadline is replyTimeout seconds from entry, not per wakeup. For example, 30
			// gives 30000 ms in total. waitTime is whatever is left of it.
			while (System.currentTimeMillis() < (entryTime + (replyTimeout * 1000))) {
				if (chunkOrderMap == null) {
					errorMessage = "read() called after stream was closed!";
					break;
				}
				if (chunkOrderMap.containsKey(new Integer(nextChunkToGet))) {
					error = false;
					break;
				}
				try {
					long waitTime = ((replyTimeout * 1000) - (System
							.currentTimeMillis() - entryTime));
					// wait(0) would block without limit, so less than 1 ms remaining counts as a
					// timeout.
					if (waitTime >= 1) { // jinak je tam dead lock...
						log.debug("No next chunk, waiting for: " + waitTime);
						this.wait(waitTime);
					} else {
						errorMessage = "Timeout expired for incomming message!";
						break;
					}
				} catch (InterruptedException e1) {
					// An interrupt does not leave the loop. Waiting continues until the chunk
					// arrives or the deadline passes.
					errorMessage = "Interrupted while waiting for next chunk of a message: "
							+ e1.getMessage();
				}
			}
		}
		if (error) {
			log.error(errorMessage);
			destroy();
			throw new IOException(errorMessage);
		} else {
			// The post-increment removes the current chunk and moves on to the next number.
			TibrvMsg tibrvMsg = (TibrvMsg) chunkOrderMap
					.remove(new Integer(nextChunkToGet++));
			byte[] data = null;
			try {
				lastChunk = ((Boolean) tibrvMsg.get("chunk-last"))
						.booleanValue();
				data = (byte[]) tibrvMsg.get("body");
			} catch (TibrvException e) {
				String msg = "Exception caught during processing incomming message: "
						+ e.getMessage();
				log.error(msg);
				destroy();
				throw new IOException(msg);
			}
			currentChunkLength = data.length;
			buffer = data;
			bufferPos = 0;
		}
	}

	public void addChunk(TibrvMsg tibrvMsg) throws IOException {
		try {
			// A message without chunk-number is stored under 0, which is never requested because
			// numbering starts at 1.
			chunkOrderMap.put(new Integer(tibrvMsg.getAsInt("chunk-number", 0)),
					tibrvMsg);
		} catch (TibrvException e) {
			log.error("Error while getting chunk number!");
			destroy();
			throw new IOException("Error while getting chunk number: "
					+ e.getMessage());
		}
	}

}
