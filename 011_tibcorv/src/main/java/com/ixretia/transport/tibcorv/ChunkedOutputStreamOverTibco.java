package com.ixretia.transport.tibcorv;

import com.garnetor.debug.Category;
import com.garnetor.util.UUID;
import com.tibco.tibrv.TibrvCmMsg;
import com.tibco.tibrv.TibrvCmTransport;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Tries to deal with situation when the message is big enough to be sent in
 * small parts (chunks). These parts need have a numbered, the method sending
 * all of them must know the last chunk's number.
 */
public class ChunkedOutputStreamOverTibco extends OutputStream {
	private static final Category log = Category
			.getCategory(ChunkedOutputStreamOverTibco.class.getName());

	private static final Category outgoingTrafficLog;

	static {
		Category trafficCategory = Category.getCategory("com.ixretia.transport.traffic.tibcorv.output"); //$NON-NLS-1$
		outgoingTrafficLog = trafficCategory.isDebugEnabled() ? trafficCategory
				: null;
	}

	/**
	 * The headers to be sent file with all of chunks.
	 */
	private Map headers = new HashMap();

	/**
	 * MessageID to be sent with message.
	 */
	private String messageID;

	/**
	 * relates-to header from incoming message
	 */
	private String relatesTo;

	/**
	 * reply-to header from incoming message
	 */
	private String replySubject;

	/**
	 * one-way method
	 */
	private boolean oneWay = false;

	/**
	 * Advisory input message used for getting CM messages confirmted right.
	 */
	private TibcoAdvisoryInputMessage advisoryInputMessage;

	/**
	 * binding to the transport to send over.
	 */
	Tibco.Bus bus;

	/**
	 * The CM tibco transport through which the out messages pass. It takes care
	 * of reliability.
	 */
	private TibrvCmTransport cmTransport;

	/**
	 * Subject to send to.
	 */
	String subject;

	/**
	 * how long to wait for reply.
	 */
	int replyTimeout;

	/**
	 * Whether to chunk the stream while sending or not. It is at the moment
	 * given by a configuration option that sets the size of a chunk.
	 * <code>chunkSize</code> of zero or less implies no chunking.
	 */
	boolean chunked;

	/**
	 * The buffer for the current chunk.
	 */
	private byte[] buffer;

	/**
	 * The current position in the chunk.
	 */
	private int bufferPos = 0;

	/**
	 * A stream to use instead of fillowing up a buffer (when there is no
	 * chunking).
	 */
	private ByteArrayOutputStream byteArrayOutputStream;

	/**
	 * States whether the message was already sent or not.
	 */
	boolean closed = false;

	/**
	 * A counter that numbers the chunks. Used when chunking is on, otherwise
	 * it's irrelevant.
	 */
	long chunkCounter = 1;

	// headers are taken from the map for the first chunk and reused for the
	// following ones
	boolean firstChunk = true;

	/**
	 * Limits how many streams may be open at once across the whole JVM. The constructor blocks
	 * while the limit is reached.
	 */
	private static int maxInstances = 30;

	// number of streams currently sending
	private static int currentInstancesCounter = 0;

	private static Random rand = new Random();

	private HashMap eachChunkRegistry;

	private HashMap lastChunkRegistry;
	
	Map.Entry[] chunkHeaders;
	
	private static synchronized boolean tryAcquireInstance() {
		if (currentInstancesCounter < maxInstances) {
			currentInstancesCounter++;
			return true;
		}
		return false;
	}

	public static void setMaxInstances(int maxInstances) {
		ChunkedOutputStreamOverTibco.maxInstances = maxInstances;
	}

	public int getReplyTimeout() {
		return replyTimeout;
	}

	public void setReplyTimeout(int replyTimeout) {
		this.replyTimeout = replyTimeout;
	}

	public ChunkedOutputStreamOverTibco(String subject,
			Tibco.Bus bus,
			TibrvCmTransport cmTransport,
			int replyTimeout,
			int chunkSize,
			String messageID,
			String relatesTo,
			String replySubject,
			TibcoAdvisoryInputMessage advisoryInputMessage,
			Map callContextData) throws IOException {
		this.messageID = messageID;
		this.relatesTo = relatesTo;
		this.replySubject = replySubject;
		this.advisoryInputMessage = advisoryInputMessage;
		
		// Only the presence of the key matters. One-way messages are sent without a reply subject.
		oneWay = callContextData.containsKey("oneway.method");

		// pocka, dokud neni nejake volne vlakno
		boolean free = false;
		long entryTime = System.currentTimeMillis(); //entry time for timeout
		// Polls with random sleeps of 0-199 ms until a slot frees, and gives up with IOException
		// after replyTimeout seconds. The slot taken here is released in destroy.
		while (!free) {
			if (tryAcquireInstance()) {
				free = true;
			} else {
				try {
					Thread.sleep(rand.nextInt(200));
					if (System.currentTimeMillis() > (entryTime
							+ (1000 * replyTimeout))) {
						String msg = "Timeout expired while waiting for a free sending thread.";
						log.error(msg);
						throw new IOException(msg);
					}
				} catch (InterruptedException e1) {
					String msg = "Interrupted while waiting for free sender!";
					log.error(msg);
					throw new IOException(msg);
				}
			}
		}
		this.bus = bus;
		this.cmTransport = cmTransport;
		this.subject = subject;
		this.replyTimeout = replyTimeout;
		// A chunkSize of 0 or less sends the whole stream as a single message from close.
		this.chunked = (chunkSize > 0);

		// One holder per subject, created on first use and then shared by all streams sending to
		// that subject.
		Tibco.SentChunksRegistry.MapsHolder holder;
		// get the maps that hold information about reliability and chunks p.s.
		// everything is synchronized on the subject's holders (never remove any
		// of those...)
		synchronized (bus.chunksRegistry.subjectsToHolders) {
			if (!bus.chunksRegistry.subjectsToHolders.containsKey(subject)) {
				holder = bus.chunksRegistry.getNewMapsHolder();
				bus.chunksRegistry.subjectsToHolders.put(subject, holder);
			} else {
				holder = (Tibco.SentChunksRegistry.MapsHolder) bus.chunksRegistry.subjectsToHolders
						.get(subject);
			}
			eachChunkRegistry = holder.eachChunkRegistry;
			lastChunkRegistry = holder.lastChunksRegistry;
		}

		if (chunked) {
			buffer = new byte[chunkSize];
		} else {
			byteArrayOutputStream = new ByteArrayOutputStream();
		}
	}

	public void setHeadersMap(Map map) {
		this.headers = map;
	}

	private void send(byte[] data) throws IOException {

		TibrvMsg tibrvMsg = new TibrvMsg();
		try {
			tibrvMsg.setSendSubject(subject);
			TibrvCmMsg.setTimeLimit(tibrvMsg, replyTimeout);

			if (firstChunk) {
				// Headers are copied at the first chunk and reused. A map passed to setHeadersMap
				// later has no effect on this message.
				chunkHeaders = new Map.Entry[headers.size()];
				int count = 0;
				Iterator i = headers.entrySet().iterator();
				while (i.hasNext()) {
					chunkHeaders[count] = (Map.Entry) i.next();
					tibrvMsg.update((String) chunkHeaders[count].getKey(),
							chunkHeaders[count].getValue());
					count++;
				}
				firstChunk = false;
			} else {
				for (int i = 0; i < chunkHeaders.length; i++) {
					tibrvMsg.update((String) chunkHeaders[i].getKey(), chunkHeaders[i].getValue());
				}
			}
			
			// chunk-last equals closed, so only the chunk flushed from close is marked last.
			if (chunked) {
				tibrvMsg.update("chunk-number", chunkCounter++,
						TibrvMsg.U32);
				tibrvMsg.update("chunk-last", closed);
			}
			
			// Generated once and reused for every chunk, so all chunks of one message carry the
			// same id.
			if (messageID == null) {
				messageID = "uuid:" + UUID.uuidgen();
			}

			tibrvMsg.update("message-id", messageID);
			if (relatesTo != null) {
				tibrvMsg.update("relates-to", relatesTo);
			}
			if (!oneWay) {
				tibrvMsg.setReplySubject(replySubject);
			}

			// bufferPos is the count of valid bytes. A partial final chunk is trimmed: with
			// chunkSize 4096 and 100 bytes left, the body is 100 bytes. In unchunked mode
			// bufferPos counts every write, so it equals the array length.
			if (bufferPos == data.length) {
				tibrvMsg
						.update("body", data, TibrvMsg.OPAQUE);
			} else {
				byte[] tmp = new byte[bufferPos];
				System.arraycopy(data, 0, tmp, 0, bufferPos);
				tibrvMsg.update("body", tmp,
						TibrvMsg.OPAQUE);

			}

			// zneuctovani a cekani...
			if (bus.batchController != null) {
				// Waiting and sending both happen under the controller's monitor, so senders on
				// this bus send one at a time. wait releases the monitor until the pause timer
				// calls notifyAll.
				synchronized (bus.batchController) {
					while (!bus.batchController.sendPossible()) {
						try {
							bus.batchController.wait();
						} catch (InterruptedException e3) {
							destroy();
							throw new IOException(
									"Interrupted while waiting for sending: "
											+ e3.getMessage());
						}
					}
					sendChunk(tibrvMsg, data);
					bus.batchController.messageSent();
				}
			} else {
				sendChunk(tibrvMsg, data);
			}

		} catch (TibrvException e) {
			log.error("Error during sending message: " + e.getMessage());
			destroy();
			throw new IOException("Error during sending message: "
					+ e.getMessage());
		}

	}

	/**
	 * The CM sequence number exists only after send. Recording it under the registry lock keeps
	 * send and registration together. The last chunk's number is also mapped to the advisory
	 * message.
	 */
	private void sendChunk(TibrvMsg tibrvMsg, byte[] data)
			throws TibrvException {
		if (cmTransport != null) {
			Long lastSeqno;
			synchronized (eachChunkRegistry) {
				if (outgoingTrafficLog != null)
					outgoingTrafficLog.debug("CM:" + tibrvMsg + " body=["
							+ new String(data, 0, bufferPos) + ']');
				cmTransport.send(tibrvMsg);
				lastSeqno = TibrvCmMsg.getSequence(tibrvMsg);
				eachChunkRegistry.put(new Long(lastSeqno), messageID);
				if (closed) {

					lastChunkRegistry.put(lastSeqno, advisoryInputMessage);
				}
			}
		} else {
			if (outgoingTrafficLog != null)
				outgoingTrafficLog.debug(tibrvMsg + " body=["
						+ new String(data, 0, bufferPos) + ']');
			bus.rvdTransport.send(tibrvMsg);
		}
	}

	public void write(int b) throws IOException {
		if (chunked) {
			// A full buffer is flushed only when another byte arrives. Because of this, the chunk
			// sent from close always holds data, and a stream with no bytes written sends nothing.
			if (bufferPos >= buffer.length) {
				flushToTibcoMessage();
			}
			buffer[bufferPos] = (byte) b;
		} else {
			byteArrayOutputStream.write(b);
		}

		// Counted in both modes. In unchunked mode it becomes the body length checked in send.
		bufferPos++;
	}

	private void flushToTibcoMessage() throws IOException {
		if (bufferPos > 0) {
			send(buffer);
			bufferPos = 0;
		}
	}

	private void destroy() {
		synchronized (ChunkedOutputStreamOverTibco.class) {
			currentInstancesCounter--;
		}
		lastChunkRegistry = null;
		eachChunkRegistry = null;
		headers = null;
	}

	public void close() throws IOException {
		if (!closed) {
			// closed is set before the final flush so that chunk is sent with chunk-last true and
			// registered as the last chunk.
			closed = true;
			if (eachChunkRegistry == null) {
				return;
			}

			// if the message wasn't chunked, add the whole stream as a byte
			// array to the tibco message
			if (!chunked) {
				buffer = byteArrayOutputStream.toByteArray();
			}

			flushToTibcoMessage();
			destroy();
		}
	}

}
