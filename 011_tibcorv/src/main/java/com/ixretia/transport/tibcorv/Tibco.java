/*
 * Connects the server's connection handling to a Rendezvous bus. A lazily built shared Bus carries
 * both the server listener on the prefix subjects and every client connection; it holds the RVD
 * transport, an optional CM transport, one dispatch queue and one dispatcher thread. Incoming
 * messages pass through Receiver to receive(), which either delivers a whole message at once or
 * assembles chunks into a stream keyed by message id. deliver() then hands the message to a worker
 * thread on the server side, or to the waiting client connection. Outgoing bodies are written
 * through ChunkedOutputStreamOverTibco, and CM delivery advisories update the per-subject chunk
 * registry and wake a waiting one-way sender. stop() tears down listeners before the transports
 * and the queue they were created on.
 */
package com.ixretia.transport.tibcorv;

import com.garnetor.debug.Category;
import com.garnetor.util.UUID;
import com.tibco.tibrv.TibrvCmListener;
import com.tibco.tibrv.TibrvCmTransport;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvMsgField;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.garnetor.config.Configurable;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.Transport;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.TransportRepository;
import org.garnetor.transport.TransportStartException;
import org.garnetor.transport.URI;
import org.garnetor.transport.client.ClientConnection;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.transport.server.ConnectionHandler;
import org.garnetor.transport.server.ServerConnection;
import org.garnetor.wasp.Context;
import org.garnetor.wasp.Module;
import org.garnetor.wasp.WaspInternalException;
import org.ixretia.transport.tibcorv.ExplicitCMConfirmation;
import org.ixretia.transport.tibcorv.config.FTConfig;

/**
 * The TIBCO Rendezvous transport (scheme "tibrv").
 * <p>
 * As a server it listens on the subjects "&lt;prefix&gt;.&gt;" and hands each message, once its
 * first chunk is in, to the connection handler as a POST to the path named by the rest of the
 * subject ("wasp.echo" is "/echo"); the body is read chunk by chunk in order. A reply goes to the
 * message's reply subject. When a fault-tolerance group is configured, only its active member
 * handles messages.
 * <p>
 * As a client it sends to the subject of the endpoint's path and reads the reply from an inbox;
 * a one-way message over certified messaging is answered by the confirmation of its last chunk.
 * <p>
 * Messages go over certified messaging (CM) when a CM name is configured, otherwise over plain
 * RVD, in chunks when a chunk size is configured. With explicit confirmation, the receiver's
 * chunks are confirmed only through the connection's {@link ExplicitCMConfirmation}.
 * <p>
 * Named as a module in the server configuration (its element being its configuration), it
 * starts with the server and is registered with the server's transports as "tibrv".
 */
public class Tibco implements Transport, Module {
    private static final Category log = Category.getCategory(Tibco.class.getName());

    /**
     * Subject prefix of CM delivery-confirmation advisories. The text after it is the subject the
     * confirmed chunk was sent to, which confirmed() strips off to find that subject's registry.
     */
    private static final String CONFIRM_ADVISORY = "_RV.INFO.RVCM.DELIVERY.CONFIRM.";

    /** Fields of a message that are not its headers. */
    private static final List NOT_HEADERS = java.util.Arrays.asList(new String[] {"message-id",
            "relates-to", "body", "chunk-number", "chunk-last"});

    /** The transports that streams send over, and what they share. */
    static class Bus {
        /**
         * The single RVD transport that every listener, client inbox and the CM transport of this
         * instance are built on.
         */
        TibrvTransport rvdTransport;
        /**
         * Read by confirmed() and unconfirmedChunks(), always under the lock of its
         * subjectsToHolders map first.
         */
        SentChunksRegistry chunksRegistry = new SentChunksRegistry();
        /**
         * Null unless a positive batch size is configured; when a fast-producer subject is also
         * set, it listens there as a message callback.
         */
        BatchController batchController;
    }

    /** CM chunks sent and not yet confirmed, per subject. */
    static class SentChunksRegistry {
        /**
         * Subject to MapsHolder. A holder looked up here is then locked through its
         * eachChunkRegistry, which guards both of its maps.
         */
        final Map subjectsToHolders = new HashMap();

        /**
         * Creates an empty holder; it is not added to subjectsToHolders here.
         */
        MapsHolder getNewMapsHolder() {
            return new MapsHolder();
        }

        /**
         * Both maps are keyed by the CM sequence number, as a Long, that confirmed() reads from
         * the advisory's seqno field.
         */
        static class MapsHolder {
            /** Sequence number of each chunk sent: its message id. */
            final HashMap eachChunkRegistry = new HashMap();
            /** Sequence number of each message's last chunk: the advisory waiting for it (or null). */
            final HashMap lastChunksRegistry = new HashMap();
        }
    }

    /**
     * Null until load(). Every accessor below falls back to a default when it is null.
     */
    private TibcoConfig config;
    /**
     * Read by serve() for each server-side message; when it is null, serve() logs an error for
     * that message.
     */
    private ConnectionHandler handler;
    /**
     * Built on first use by bus() and cleared by stop(). Both run under this object's lock.
     */
    private Bus bus;
    /**
     * Non-null only when a CM name is configured. It decides in start() whether the server listens
     * over CM or plain RVD.
     */
    private TibrvCmTransport cmTransport;
    /**
     * The one dispatch queue for all listeners and inboxes, drained by the dispatcher thread while
     * running is true.
     */
    private TibrvQueue queue;
    /**
     * Volatile because the dispatcher thread polls it outside any lock to know when to exit.
     */
    private volatile boolean running;
    private boolean started;
    /**
     * Host reported in the endpoints built by getAbsolutePath() and serve(); it is replaced by the
     * start URI's host when that URI has one.
     */
    private String host = "localhost";
    /**
     * Every listener created on the queue except client inboxes, so that stop() can destroy them
     * all.
     */
    private final List listeners = new ArrayList();
    /**
     * Created in start() only when a fault-tolerance group is configured. receive() consults it,
     * together with ftContext, for each server message.
     */
    private FTRegistry ftRegistry;
    private final Map ftContext = new HashMap();
    /**
     * Runs serve() off the dispatcher thread, so a handler reading a chunked body can block for
     * later chunks while the dispatcher keeps delivering them. Its daemon threads do not keep the
     * JVM alive.
     */
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "tibrv-worker");
        t.setDaemon(true);
        return t;
    });

    /** Messages being received, by id; ids whose reception failed; chunks come before chunk 1. */
    private final Map messagesInProgress = new HashMap();
    /**
     * Ids whose reception failed; receive() drops later chunks of these ids. The map is given to
     * each stream.
     */
    private final Map errorMessages = new HashMap();
    /**
     * Per id, the chunks numbered above 1 that arrived before chunk 1; they are held until chunk 1
     * creates the stream.
     */
    private final Map earlyChunks = new HashMap();
    /** Explicit confirmations of messages not yet complete, by id. */
    private final Map confirmations = new HashMap();

    /**
     * Must run before the bus is built for the settings to apply, because bus() reads the
     * configuration only once.
     */
    public void load(Configurable c) {
        config = (TibcoConfig) c.narrow(TibcoConfig.class);
    }

    /** Starts the server side and registers with the server's transports. */
    public void init() throws WaspInternalException {
        try {
            // A null endpoint leaves host at "localhost".
            start(null);
        } catch (TransportStartException e) {
            // The start failure is wrapped so that module startup fails and the transport is never
            // registered.
            throw new WaspInternalException("Cannot start the TIBCO Rendezvous transport", e);
        }
        ((TransportRepository) Context.getInstance(TransportRepository.class)).addTransport("tibrv", "tibrv", this);
    }

    /**
     * Unregisters only if the repository still maps "tibrv" to this instance, so another instance
     * registered under that name is left in place. It then releases everything through stop().
     */
    public void destroy() {
        TransportRepository transports = (TransportRepository) Context.getInstance(TransportRepository.class);
        if (transports != null && transports.getTransport("tibrv") == this)
            transports.removeTransport("tibrv");
        stop();
    }

    /**
     * For example, no configured prefix gives "wasp", so the server listens on "wasp.>".
     */
    private String prefix() {
        String p = config == null ? null : config.getSubjectPrefix();
        return p == null ? "wasp" : p;
    }

    /**
     * Returns 0 when the setting or the whole configuration is absent; per TibcoConfig, 0 sends
     * each message whole.
     */
    private int chunkSize() {
        return config == null || config.getChunkSize() == null ? 0 : config.getChunkSize().intValue();
    }

    /**
     * In seconds, 30 when unset. It is the wait limit for replies and confirmations, and it is
     * passed on to the chunked streams.
     */
    private int replyTimeout() {
        return config == null || config.getReplyTimeout() == null ? 30 : config.getReplyTimeout().intValue();
    }

    private boolean explicitConfirmation() {
        return config != null && config.isExplicitConfirmation();
    }

    /**
     * Builds the shared bus once. It is synchronized so that concurrent first callers, start() and
     * client constructors, share one transport, queue and dispatcher.
     */
    private synchronized Bus bus() throws TibrvException {
        if (bus != null)
            return bus;
        Bus b = new Bus();
        TibrvRvdTransport rvd = new TibrvRvdTransport();
        b.rvdTransport = rvd;
        // The queue and CM transport are instance fields set before bus is published, so both
        // exist whenever bus is non-null.
        queue = new TibrvQueue();
        String cmName = config == null ? null : config.getCmName();
        if (cmName != null) {
            // The CM transport sits on top of the RVD one. The advisory listener on
            // CONFIRM_ADVISORY + ">" receives confirmations for every subject and routes them to
            // confirmed().
            cmTransport = new TibrvCmTransport(rvd, cmName, false);
            listeners.add(new TibrvListener(queue, new TibrvMsgCallback() {
                public void onMsg(TibrvListener listener, TibrvMsg msg) {
                    confirmed(msg);
                }
            }, cmTransport, CONFIRM_ADVISORY + ">", null));
        }
        // Throttling is enabled only for a positive batch size; a missing pause counts as 0.
        if (config != null && config.getBatchSize() != null && config.getBatchSize().intValue() > 0) {
            b.batchController = new BatchController(config.getBatchSize().intValue(),
                    config.getBatchPause() == null ? 0 : config.getBatchPause().intValue());
            if (config.getFastProducerSubject() != null)
                listeners.add(new TibrvListener(queue, b.batchController, rvd, config.getFastProducerSubject(), null));
        }
        // Set before the thread starts so that its loop runs; stop() clears it to end the loop.
        running = true;
        final TibrvQueue q = queue;
        // Dispatches with a 0.2 second timeout, so the running flag is checked at least that
        // often; an interrupt also ends the thread.
        Thread dispatcher = new Thread("tibrv-dispatcher") {
            public void run() {
                try {
                    while (running)
                        q.timedDispatch(0.2);
                } catch (InterruptedException e) {
                    // stopped
                }
            }
        };
        dispatcher.setDaemon(true);
        dispatcher.start();
        // Published last, after every part is built, so later calls return the finished bus.
        bus = b;
        return b;
    }

    /**
     * Does nothing while already started. Otherwise it builds the bus if needed and subscribes one
     * receiver to every subject under the prefix, for example "wasp.echo" or "wasp.a.b".
     */
    public synchronized void start(URI endpoint) throws TransportStartException {
        if (started)
            return;
        try {
            if (endpoint != null && endpoint.getHost() != null)
                host = endpoint.getHost();
            Bus b = bus();
            String subject = prefix() + ".>";
            // A Receiver without a client marks server-side delivery in receive().
            TibrvMsgCallback receiver = new Receiver(null);
            if (cmTransport != null) {
                TibrvCmListener cmListener = new TibrvCmListener(queue, receiver, cmTransport, subject, null);
                // With explicit confirmation set, the CM library stops confirming each message
                // when the callback returns, so confirmation happens only through
                // ExplicitCMConfirmationImpl.
                if (explicitConfirmation())
                    cmListener.setExplicitConfirm();
                listeners.add(cmListener);
            } else {
                listeners.add(new TibrvListener(queue, receiver, b.rvdTransport, subject, null));
            }
            // Registration happens after the listener exists. receive() then asks the registry,
            // for each message, whether this member is active.
            FTConfig ft = config == null ? null : config.getFaultTolerance();
            if (ft != null) {
                ftRegistry = new FTRegistry(queue);
                ftRegistry.register(ft, b, ftContext, subject);
            }
            started = true;
        } catch (TibrvException e) {
            throw new TransportStartException(e);
        }
    }

    /**
     * Works even when the transport was never started: with bus null, only the collections and
     * flags are reset. Listeners and the FT registry are destroyed before the transports and queue
     * they were created on, and clearing running lets the dispatcher exit.
     */
    public synchronized void stop() {
        for (int i = 0; i < listeners.size(); i++)
            ((TibrvListener) listeners.get(i)).destroy();
        listeners.clear();
        if (ftRegistry != null)
            ftRegistry.destroy();
        ftRegistry = null;
        ftContext.clear();
        running = false;
        if (bus != null) {
            bus.rvdTransport.destroy();
            if (cmTransport != null)
                cmTransport.destroy();
            queue.destroy();
        }
        bus = null;
        queue = null;
        cmTransport = null;
        started = false;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /**
     * Returns the previous handler. Not synchronized; serve() reads the field anew for each
     * message.
     */
    public ConnectionHandler setHandler(ConnectionHandler handler) {
        ConnectionHandler old = this.handler;
        this.handler = handler;
        return old;
    }

    /**
     * Only POST, because every received message is handed to handlePost().
     */
    public Set getMethods() {
        return Collections.singleton(TransportMethod.POST);
    }

    public int getType() {
        return SERVER;
    }

    /**
     * Returns null for any scheme other than "tibrv".
     */
    public String getLocalPath(URI endpoint) {
        return "tibrv".equals(endpoint.getScheme()) ? endpoint.getPath() : null;
    }

    /**
     * Port 0 and an empty context path, with the path being the subject path, for example "/echo".
     */
    public Endpoint[] getAbsolutePath(String path) {
        return new Endpoint[] {new Endpoint("tibrv", null, host, 0, "", path)};
    }

    /**
     * A null properties map is replaced by an empty one, so the one-way check in the connection
     * sees no key. Rendezvous errors are rethrown as IOException carrying only their message text.
     */
    public ClientConnection newConnection(URI endpoint, TransportMethod method, Map properties) throws IOException {
        try {
            return new TibcoClientConnection(endpoint, properties == null ? new HashMap() : properties);
        } catch (TibrvException e) {
            throw new IOException("Cannot send over TIBCO Rendezvous: " + e.getMessage());
        }
    }

    /** The receiver's confirmation of a CM chunk: the chunk is done, and so is its message if it was the last. */
    private void confirmed(TibrvMsg advisory) {
        try {
            // For example, an advisory subject of CONFIRM_ADVISORY + "cm.orders" gives
            // "cm.orders".
            String subject = advisory.getSendSubject().substring(CONFIRM_ADVISORY.length());
            Long seqno = Long.valueOf(((Number) advisory.get("seqno")).longValue());
            SentChunksRegistry.MapsHolder holder;
            // The subject map's lock is released before the holder's lock is taken, so this method
            // never holds both at once.
            synchronized (bus.chunksRegistry.subjectsToHolders) {
                holder = (SentChunksRegistry.MapsHolder) bus.chunksRegistry.subjectsToHolders.get(subject);
            }
            // A subject with no holder has nothing registered, so its advisory is ignored.
            if (holder == null)
                return;
            TibcoAdvisoryInputMessage advisoryMessage;
            // Both removals happen under one lock, so a chunk leaves both maps together.
            synchronized (holder.eachChunkRegistry) {
                holder.eachChunkRegistry.remove(seqno);
                advisoryMessage = (TibcoAdvisoryInputMessage) holder.lastChunksRegistry.remove(seqno);
            }
            // Only a last chunk maps to an advisory message, which wakes the one-way sender
            // blocked in awaitConfirmation(). A null value, or a chunk that is not last, leaves
            // nothing to wake.
            if (advisoryMessage != null)
                advisoryMessage.confirmed();
        } catch (TibrvException e) {
            log.warn("Bad delivery confirmation: " + advisory);
        }
    }

    /** Unconfirmed CM chunks sent to the subject. */
    int unconfirmedChunks(String subject) {
        // Needs the bus to exist, either after start() or after a client connection. Locks the
        // subject map, then the holder; the count is 0 when nothing is registered for the subject.
        synchronized (bus.chunksRegistry.subjectsToHolders) {
            SentChunksRegistry.MapsHolder holder =
                    (SentChunksRegistry.MapsHolder) bus.chunksRegistry.subjectsToHolders.get(subject);
            if (holder == null)
                return 0;
            synchronized (holder.eachChunkRegistry) {
                return holder.eachChunkRegistry.size();
            }
        }
    }

    /**
     * One callback type serves both sides: the server listener with no client, and each client
     * inbox with its connection.
     */
    private class Receiver implements TibrvMsgCallback {
        /** Where a reply goes; null on the server side. */
        private final TibcoClientConnection client;

        Receiver(TibcoClientConnection client) {
            this.client = client;
        }

        public void onMsg(TibrvListener listener, TibrvMsg msg) {
            try {
                // Exceptions are logged and swallowed so that the dispatcher thread keeps running
                // for other messages.
                receive(listener, msg, client);
            } catch (Exception e) {
                log.error("Cannot receive a message: " + e.getMessage(), e);
            }
        }
    }

    private void receive(TibrvListener listener, TibrvMsg msg, TibcoClientConnection client)
            throws TibrvException, IOException {
        // Fault-tolerance filtering applies to server messages only; replies arriving at client
        // inboxes always pass.
        if (client == null && ftRegistry != null
                && !ftRegistry.isActive(config.getFaultTolerance(), bus, ftContext, msg.getSendSubject())) {
            log.debug("Not the active member of the fault-tolerance group; message left to the active one");
            return;
        }
        // Explicit confirmation applies only to server messages that came through the CM listener
        // while the setting is on.
        boolean explicit = client == null && listener instanceof TibrvCmListener && explicitConfirmation();
        String id = (String) msg.get("message-id");
        // A missing chunk-number field reads as 0, meaning the message was sent whole.
        int chunk = msg.getAsInt("chunk-number", 0);
        if (chunk == 0) {
            ExplicitCMConfirmationImpl confirmation = null;
            // A whole message is a single CM message, so its confirmation holds that one message
            // and is complete at once, ready for the handler to confirm.
            if (explicit) {
                confirmation = new ExplicitCMConfirmationImpl((TibrvCmListener) listener);
                confirmation.addMessageChunk(msg);
                confirmation.setMessageComplete();
            }
            deliver(msg, new ByteArrayInputStream((byte[]) msg.get("body")), confirmation, client);
            return;
        }
        ChunkedInputStreamOverTibco stream;
        // The messagesInProgress lock also covers errorMessages and earlyChunks for this path, so
        // chunk 1 and a stray later chunk cannot both create state for one id.
        synchronized (messagesInProgress) {
            if (errorMessages.containsKey(id))
                return;
            stream = (ChunkedInputStreamOverTibco) messagesInProgress.get(id);
            if (stream == null) {
                // For example, chunk 3 arriving before chunk 1 is parked in earlyChunks and
                // replayed into the stream once chunk 1 arrives.
                if (chunk != 1) {
                    List early = (List) earlyChunks.get(id);
                    if (early == null)
                        earlyChunks.put(id, early = new ArrayList());
                    early.add(msg);
                    return;
                }
                // Chunk 1 creates the stream from its own message. The reply timeout is given as
                // the limit for waiting on missing chunks.
                stream = new ChunkedInputStreamOverTibco(msg, replyTimeout(), messagesInProgress, errorMessages);
                messagesInProgress.put(id, stream);
                ExplicitCMConfirmationImpl confirmation = null;
                // The confirmation is registered before any tracking, so that track() collects
                // chunk 1 and every replayed early chunk.
                if (explicit) {
                    confirmation = new ExplicitCMConfirmationImpl((TibrvCmListener) listener);
                    synchronized (confirmations) {
                        confirmations.put(id, confirmation);
                    }
                }
                track(id, msg);
                List early = (List) earlyChunks.remove(id);
                // Early chunks are replayed in arrival order, each one both into the stream and
                // into the confirmation.
                for (int i = 0; early != null && i < early.size(); i++) {
                    stream.addChunk((TibrvMsg) early.get(i));
                    track(id, (TibrvMsg) early.get(i));
                }
                // Runs while messagesInProgress is still locked. On the server side deliver() only
                // queues work; on the client side it only stores the reply.
                deliver(msg, stream, confirmation, client);
                return;
            }
        }
        // Later chunks are added under the stream's own lock and wake readers blocked waiting for
        // them.
        synchronized (stream) {
            // A null chunkOrderMap marks a closed stream; the chunk is then dropped without being
            // tracked.
            if (stream.chunkOrderMap == null)
                return; // closed meanwhile
            stream.addChunk(msg);
            stream.notifyAll();
        }
        track(id, msg);
    }

    /** Collects a received chunk for its message's explicit confirmation. */
    private void track(String id, TibrvMsg msg) throws TibrvException {
        // Only ids with a registered explicit confirmation are tracked. The chunk flagged
        // chunk-last completes the confirmation and removes its entry, so confirmations holds only
        // incomplete messages.
        synchronized (confirmations) {
            ExplicitCMConfirmationImpl confirmation = (ExplicitCMConfirmationImpl) confirmations.get(id);
            if (confirmation == null)
                return;
            confirmation.addMessageChunk(msg);
            if (Boolean.TRUE.equals(msg.get("chunk-last"))) {
                confirmation.setMessageComplete();
                confirmations.remove(id);
            }
        }
    }

    private void deliver(final TibrvMsg first, InputStream body, final ExplicitCMConfirmationImpl confirmation,
            TibcoClientConnection client) throws TibrvException {
        // On the client side, the body becomes the reply the connection is waiting for.
        if (client != null) {
            client.reply(body, headers(first));
            return;
        }
        // Headers are read here, on the dispatcher thread, and the handler runs on a worker so
        // that it can block on the body.
        final TibcoInputMessage input = new TibcoInputMessage(body, headers(first), null);
        workers.execute(new Runnable() {
            public void run() {
                serve(first, input, confirmation);
            }
        });
    }

    /**
     * Copies every field except the reserved ones, as strings and in field order. For example, a
     * status-code field holding 200 becomes header "status-code" = "200".
     */
    private static Map headers(TibrvMsg msg) throws TibrvException {
        Map headers = new LinkedHashMap();
        for (int i = 0; i < msg.getNumFields(); i++) {
            TibrvMsgField f = msg.getFieldByIndex(i);
            if (!NOT_HEADERS.contains(f.name))
                headers.put(f.name, String.valueOf(f.data));
        }
        return headers;
    }

    private void serve(TibrvMsg first, TibcoInputMessage input, ExplicitCMConfirmationImpl confirmation) {
        TibcoOutputMessage output = null;
        try {
            // For example, prefix "wasp" and subject "wasp.a.b" give the path "/a/b".
            String path = "/" + first.getSendSubject().substring(prefix().length() + 1).replace('.', '/');
            String replySubject = first.getReplySubject();
            // A reply subject means the sender waits for an answer, so the reply goes there as a
            // one-way message carrying the request's message id.
            if (replySubject != null) {
                Map oneWay = new HashMap();
                oneWay.put("oneway.method", Boolean.TRUE);
                output = new TibcoOutputMessage(new ChunkedOutputStreamOverTibco(replySubject, bus, cmTransport,
                        replyTimeout(), chunkSize(), null, (String) first.get("message-id"), null, null, oneWay));
            } else {
                // Without a reply subject, whatever the handler writes is discarded.
                output = new TibcoOutputMessage(OutputStream.nullOutputStream());
            }
            TibcoServerConnection connection = new TibcoServerConnection(
                    new Endpoint("tibrv", null, host, 0, "", path), input, output, confirmation,
                    replySubject);
            // Thrown inside the try so that it is logged and the finally block still closes the
            // output and the input.
            if (handler == null)
                throw new IOException("No connection handler for " + path);
            handler.handlePost(connection);
        } catch (Exception e) {
            log.error("Cannot handle a message: " + e.getMessage(), e);
        } finally {
            // The output is closed before the input, and both are closed even when handling
            // failed.
            try {
                if (output != null)
                    output.close();
                input.close();
            } catch (IOException e) {
                log.error("Cannot finish a message: " + e.getMessage());
            }
        }
    }

    /**
     * A received message: its body and the header fields of its first chunk (status in
     * "status-code"). Closing it ends the listener it came through, if one is given.
     */
    static class TibcoInputMessage extends InputMessage {
        private final InputStream body;
        private final Map headers;
        /**
         * The client inbox listener to destroy on close. It is null on the server side and for
         * replies made up locally.
         */
        private final TibrvListener inbox;

        TibcoInputMessage(InputStream body, Map headers, TibrvListener inbox) {
            this.body = body;
            this.headers = headers;
            this.inbox = inbox;
        }

        public int getStatusCode() {
            String code = (String) headers.get("status-code");
            // The status is 200 when the sender set none; a non-numeric value makes parseInt throw
            // NumberFormatException.
            return code == null ? 200 : Integer.parseInt(code);
        }

        public Set getHeaderNames() {
            return headers.keySet();
        }

        public String getStringHeader(String name) {
            return (String) headers.get(name);
        }

        public String getContentType() {
            // Header keys are field names matched exactly, so only "Content-Type" with this exact
            // case is found.
            return getStringHeader("Content-Type");
        }

        public int read() throws IOException {
            return body.read();
        }

        public void close() throws IOException {
            // Destroying the inbox first stops further messages from reaching this connection's
            // Receiver.
            if (inbox != null)
                inbox.destroy();
            body.close();
        }
    }

    /** A message to send: the headers go with every chunk, the status as header "status-code". */
    static class TibcoOutputMessage extends OutputMessage {
        private final OutputStream out;
        /**
         * Handed by reference to a chunked stream, so headers set on this message later are still
         * visible to it.
         */
        private final Map headers = new LinkedHashMap();

        TibcoOutputMessage(OutputStream out) {
            this.out = out;
            // Any other stream, such as the null stream used when no reply is wanted, gets no
            // headers.
            if (out instanceof ChunkedOutputStreamOverTibco)
                ((ChunkedOutputStreamOverTibco) out).setHeadersMap(headers);
        }

        public void setStatusCode(int code) {
            headers.put("status-code", String.valueOf(code));
        }

        public void setStringHeader(String name, String value) {
            headers.put(name, value);
        }

        public void write(int b) throws IOException {
            out.write(b);
        }

        public void close() throws IOException {
            out.close();
        }
    }

    /** A message received by the server. */
    public static class TibcoServerConnection implements ServerConnection {
        private final URI uri;
        private InputMessage input;
        private OutputMessage output;
        /**
         * Null unless the message came through the CM listener with explicit confirmation on.
         */
        private final ExplicitCMConfirmation confirmation;
        /**
         * Also serves as the client address; null when the message had no reply subject.
         */
        private final String replySubject;

        TibcoServerConnection(URI uri, InputMessage input, OutputMessage output,
                ExplicitCMConfirmation confirmation, String replySubject) {
            this.uri = uri;
            this.input = input;
            this.output = output;
            this.confirmation = confirmation;
            this.replySubject = replySubject;
        }

        /** Confirms the message's chunks to the sender; null unless explicit confirmation is configured. */
        public ExplicitCMConfirmation getExplicitCMConfirmation() {
            return confirmation;
        }

        public URI getURI() {
            return uri;
        }

        public String getClientAddress() {
            return replySubject;
        }

        public TransportMethod getMethod() {
            return TransportMethod.POST;
        }

        public InputMessage getInputMessage() {
            return input;
        }

        public void setInputMessage(InputMessage message) {
            input = message;
        }

        public OutputMessage getOutputMessage() {
            return output;
        }

        public void setOutputMessage(OutputMessage message) {
            output = message;
        }
    }

    /** A message sent by a client; the reply comes to an inbox, unless the message is one-way. */
    class TibcoClientConnection implements ClientConnection {
        private final URI uri;
        /**
         * True when the call context has the key "oneway.method", whatever its value.
         */
        private final boolean oneWay;
        private TibrvListener inbox;
        /**
         * Set only for one-way sends over CM. It is handed to the output stream so that the last
         * chunk's confirmation can complete it.
         */
        private TibcoAdvisoryInputMessage advisory;
        private InputMessage input;
        private InputMessage reply;
        private OutputMessage output;

        TibcoClientConnection(URI uri, Map callContextData) throws TibrvException, IOException {
            // Builds the bus if needed, so a client connection works without start().
            Bus b = bus();
            this.uri = uri;
            oneWay = callContextData.containsKey("oneway.method");
            String inboxSubject = null;
            if (!oneWay) {
                // A fresh inbox subject per connection, listened on the shared queue, so its reply
                // arrives through Receiver and reply().
                inboxSubject = "_INBOX." + UUID.uuidgen();
                inbox = new TibrvListener(queue, new Receiver(this), b.rvdTransport, inboxSubject, null);
            } else if (cmTransport != null) {
                advisory = new TibcoAdvisoryInputMessage(replyTimeout());
            }
            // For example, prefix "cm", an empty context path and path "/orders" give the subject
            // "cm.orders".
            String subject = prefix() + (uri.getContextPath() + uri.getPath()).replace('/', '.');
            output = new TibcoOutputMessage(new ChunkedOutputStreamOverTibco(subject, b, cmTransport,
                    replyTimeout(), chunkSize(), null, null, inboxSubject, advisory, callContextData));
        }

        /**
         * Called from receive() on the dispatcher thread; it wakes getInputMessage().
         */
        synchronized void reply(InputStream body, Map headers) {
            reply = new TibcoInputMessage(body, headers, inbox);
            notifyAll();
        }

        public URI getURI() {
            return uri;
        }

        /**
         * The reply (waiting for it up to the reply timeout; status 504 when none came); closing it
         * ends the inbox.
         */
        public synchronized InputMessage getInputMessage() {
            // The result is cached, so the wait happens only on the first call.
            if (input != null)
                return input;
            // One-way messages return the advisory message over CM; otherwise an empty message is
            // returned at once.
            if (oneWay)
                return input = advisory != null ? advisory
                        : new TibcoInputMessage(new ByteArrayInputStream(new byte[0]), Collections.EMPTY_MAP, null);
            // For example, a 30-second timeout waits until 30000 ms after this call. Each wait
            // lasts at least 1 ms, because wait(0) would block without a limit.
            long deadline = System.currentTimeMillis() + replyTimeout() * 1000L;
            try {
                while (reply == null && System.currentTimeMillis() < deadline)
                    wait(Math.max(1, deadline - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                // answered below as no reply
            }
            if (reply == null) {
                inbox.destroy();
                log.error("No reply from " + uri.toExternalForm() + " in time");
                return input = new TibcoInputMessage(new ByteArrayInputStream(new byte[0]),
                        Collections.singletonMap("status-code", "504"), null);
            }
            return input = reply;
        }

        public void setInputMessage(InputMessage message) {
            input = message;
        }

        public OutputMessage getOutputMessage() {
            return output;
        }

        public void setOutputMessage(OutputMessage message) {
            output = message;
        }
    }
}
