package com.ixretia.wasp.wsrm.feb2005.provider;

import com.ixretia.wasp.wsrm.feb2005.Handler;
import com.ixretia.wasp.wsrm.feb2005.Module;
import com.ixretia.wasp.wsrm.feb2005.msgstore.DestinationMessageStore;
import com.ixretia.wasp.wsrm.feb2005.msgstore.SourceMessageStore;
import com.ixretia.wasp.wsrm.feb2005.provider.fault.Fault;
import com.ixretia.wasp.wsrm.feb2005.provider.fault.SequenceTerminatedFault;
import com.ixretia.wasp.wsrm.feb2005.provider.fault.UnknownSequenceFault;
import com.ixretia.wasp.wsrm.feb2005.threadpool.LeaderFollowerThreadPool;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;

import org.garnetor.wasp.Context;
import org.ixretia.logging.Category;
import org.ixretia.wasp.handler.HandlerRepository;
import org.ixretia.wasp.handler.WaspHandlerInfo;
import org.ixretia.wasp.policy.DefaultDomainExpression;
import org.ixretia.wasp.policy.EffectivePolicy;
import org.ixretia.wasp.policy.PolicyException;
import org.ixretia.wasp.policy.PolicyManager;
import org.ixretia.wasp.rpc.handler.ContextHolder;
import org.ixretia.wasp.soap.WaspInternalSOAPMessage;
import org.ixretia.wasp.transaction.Checker;
import org.ixretia.wasp.transaction.CompletionException;
import org.ixretia.wasp.transaction.ResourceOperationException;
import org.ixretia.wasp.transaction.Template;
import org.ixretia.wasp.transaction.Worker;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequence;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOutputSequence;
import org.ixretia.wasp.wsrm.sequence.OneWaySequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;

/**
 * Default implementation of the provider.
 */
public class ProviderImpl implements Provider {

    /**
     * Handler instance.
     */
    private Handler handler = new Handler();

    /**
     * These are the WS-RM header elements of the 2005/02 namespace that the handler is registered
     * for.
     */
    private static final QName[] handlerHeaders =
            {new QName("http://schemas.xmlsoap.org/ws/2005/02/rm", "Sequence"),
             new QName("http://schemas.xmlsoap.org/ws/2005/02/rm", "SequenceAcknowledgement"),
             new QName("http://schemas.xmlsoap.org/ws/2005/02/rm", "AckRequested")};

    /**
     * The (only) alter ego of the Handler instance. It must be registered to the
     * handler chain.
     */
    private final WaspHandlerInfo handlerInfo = WaspHandlerInfo.create(handler, handlerHeaders);

    /**
     * Sender thread pool.
     */
    private LeaderFollowerThreadPool sourcePool;

    /**
     * Deliverer thread pool.
     */
    private LeaderFollowerThreadPool destinationPool;

    /**
     * Used to create WSRM messages.
     */
    public static final MessageFactory messageFactory = new MessageFactoryImpl();

    /**
     * Flag for stopping the Sender thread.
     */
    private boolean destroyed;

    private static Category log = Category.getCategory("com.ixretia.wasp.wsrm.feb2005.provider.ProviderImpl");


    /**
     * Registers the single handler into both default chains, then creates one pool per message
     * store. On the client chain the handler goes before the addressing or routing handler, and on
     * the server chain after it. A missing addressing or routing class surfaces here as
     * NoClassDefFoundError.
     */
    public void init(SourceMessageStore sourceMessageStore, DestinationMessageStore destinationMessageStore) {

        // Register the companion handler into the default client and server chains.
        HandlerRepository hr = ((HandlerRepository)Context.getInstance("wasp.core.jaxrpc_handler_repository"));
        HandlerRepository.HandlerChainRepresentation clientChain = hr.getHandlerChain("DefaultClientHandlers");
        HandlerRepository.HandlerChainRepresentation serverChain = hr.getHandlerChain("DefaultServerHandlers");

        // Register Handler
        registerBeforeAddressing(clientChain, handlerInfo);
        registerAfterAddressing(serverChain, handlerInfo);

        // Create thread pools
        synchronized (this) {
            // Both pools run a Sender, each bound to its own store. The pools are assigned under
            // the same lock that destroy uses.
            sourcePool = new LeaderFollowerThreadPool(new Sender(sourceMessageStore),
                                                 "SourceSender", 
                                                 3,
                                                 200);
            destinationPool = new LeaderFollowerThreadPool(new Sender(destinationMessageStore),
                                                 "DestinationDeliverer", 
                                                 10,
                                                 200);
        }

    }

    /**
     * Can be called before init or more than once, because the null checks skip pools that are
     * absent or already stopped. Setting destroyed turns the later callbacks into no-ops.
     */
    public void destroy() {
        synchronized (this) {
            if (sourcePool != null) {
                sourcePool.stop();
                sourcePool = null;
            }

            if (destinationPool != null) {
                destinationPool.stop();
                destinationPool = null;
            }
            destroyed = true;
        }
    }


    /**
     * Called when a sequence is created.
     *
     * @param sequence which return method should be called.
     * @throws SequenceException if any problem occurs during creation of the sequence, which would require its rejection.
     */
    public void onCreate (IOneWaySequence sequence) throws SequenceException {
        // Only the destroyed check holds the lock; the policy setup and queue insert below run
        // without it.
        synchronized (this) {
            if (destroyed) {
                return;
            }
        }

        // Starts from the defaults, so only OBSERVED assertions change values. Only the inactivity
        // timeout is used: it is queued as the negated deadline. For example, with the 24 h
        // default at time T, the key is -(86400000 + T).
        Policy policy = new Policy();
        EffectivePolicy ep =
                PolicyManager.getEffectivePolicy(new DefaultDomainExpression());
        try {
            Policy.setupPolicy(policy, ep);
        } catch (PolicyException e) {
            // Wrapping the exception with the sequence lets the caller reject that sequence.
            throw new SequenceException(e, sequence);
        }

        // now add an entry to the timeout heap
        Module.getInactivityTimeoutQueue().insert(sequence, -policy.inactivityTimeout - System.currentTimeMillis() );
    }


    /**
     * Called to propagate sequence breaking information.
     *
     * @param sequenceId id of the broken sequence.
     * @param isOutput true if this is out sequence.
     */
    public void onBroken (String sequenceId, boolean isOutput) throws SequenceException {
        // Marks the sequence expired in the source store for an output sequence and in the
        // destination store otherwise. After destroy this does nothing.
        synchronized (this) {
            if (destroyed) {
                return;
            }
        }

        if (isOutput) {
            Module.getSourceMessageStore().expired(sequenceId);
        } else {
            Module.getDestinationMessageStore().expired(sequenceId);
        }
    }

    /**
     * Ask for the message state.
     *
     * @param sequence the message sequence.
     * @param messageNumber the number of the message, whose state is being queried.
     * @return actually the message state, null if the provider has been destroyed.
     */
    public OneWaySequence.MessageState getMessageState(IOneWaySequence sequence, long messageNumber) throws ResourceOperationException, SequenceException, CompletionException {
        // Returns null once destroyed, so callers must handle a null state.
        synchronized (this) {
            if (destroyed) {
                return null;
            }
        }
        if (sequence.isOutput()) {
            return Module.getSourceMessageStore().getMessageState(sequence, messageNumber);
        } else {
            return Module.getDestinationMessageStore().getMessageState(sequence, messageNumber);
        }
    }


    /**
     * Block/Unblock message processing of the sequence in its message store.
     *
     * @param sequence the message sequence, which can be blocked.
     * @param block whether to block or not.
     */
    public void blockSequence(IOneWaySequence sequence, boolean block) throws SequenceException {
        synchronized (this) {
            if (destroyed) {
                return;
            }
        }
        // A null sequence is ignored without error.
        if (sequence == null) {
            return;
        }

        if (sequence.isOutput()) {
            Module.getSourceMessageStore().setBlocked(sequence, block);
        } else {
            Module.getDestinationMessageStore().setBlocked(sequence, block);
        }

    }


    /**
     * Called after the confirmation of successfull send of the message has been received.
     * Propagates the information to the destination.
     *
     * @param sequence the sequence of the confirmed message.
     * @param messageNumber number of the message confirmed.
     */
    public void onMessageConfirmation (IOneWaySequence sequence, long messageNumber) throws ResourceOperationException, SequenceException {

        synchronized (this) {
            if (destroyed) {
                return;
            }
        }
        // Ignored after destroy; otherwise the confirmation goes to the destination side.
        Destination.delivered(sequence, messageNumber);

    }

    /**
     * Handle the message being sent out. 
     *
     * @param message The outgoing WSRM message.
     * @return the message to return to the original caller.
     * @exception RemoteException if RM related problem occurs. Should never happen
     */
    public final Message handleOutput(SourceMessage message, IOutputSequence outputSequence) throws RemoteException {
        return Source.send(message, outputSequence);
    }

    /**
     * Handle internal handler invocation
     * 
     * @param message The incoming WSRM message.
     * @return the message to be delivered to the caller.
     */
    public final Message handleInput(DestinationMessage message)  {
        return Destination.deliver(message);
    }


    /**
     * Handle internal handler invocation - fault version.
     *
     * @param message The incoming/outgoing fault message.
     * @return the response read after delivering the fault, null if the sequence is unknown or cannot be aborted.
     */
    public final Message handleFault(FaultMessage faultMessage, final Invocation invocation) {
            // The sequence is looked up by wire id in the output registry whatever the fault's
            // direction. An unknown sequence, or any exception, is logged and yields null instead
            // of throwing.
            String sequenceId = faultMessage.getSequenceId();
            String wireId = faultMessage.getWireId();
            final Fault fault = faultMessage.getFault();
            boolean isOutput = fault.isOutput();
            final ContextHolder contextHolder = faultMessage.getContextHolder();
            try {
                final IOneWaySequence sequence = (IOneWaySequence) Module.getOutputRegistry().getSequenceFromWireId(wireId);
                if (sequence != null) {
                    // A received SequenceTerminated or UnknownSequence fault is not answered with
                    // a new SequenceTerminated fault. Any other fault is first answered to the
                    // peer with one.
                    if (!((fault instanceof SequenceTerminatedFault) || (fault instanceof UnknownSequenceFault))) {
                        invocation.sendFault(messageFactory.createFaultMessage(new SequenceTerminatedFault(wireId, isOutput,
                                    "A fault (" + fault.getMessage() + ")\nhas been received, the sequence is being terminated! Sequence: " + sequenceId),
                                contextHolder, invocation.getMessageFactory()));
                    }
                    // The worker runs under the check that the sequence has not expired. The fault
                    // is delivered locally before the sequence is aborted with the fault's
                    // message.
                    Template.invoke(sequence, new Checker() {
                        public boolean check() throws Exception {
                            return !sequence.isExpired();
                        }
                    }, new Worker() {
                        public Object work() throws Exception {
                            invocation.deliverFault(messageFactory.createFaultMessage(fault, contextHolder, invocation.getMessageFactory()));
                            sequence.abort(fault.getMessage());
                            return null;
                        }
                    }, null);

                    // This is reached only if the invocation above did not throw; otherwise the
                    // catch below logs and returns null.
                    return invocation.readResponse(contextHolder);
                }
                log.warn("The " + (isOutput ? "out" : "in") +"put sequence " + wireId + " is unknown, cannot be aborted!!");
            } catch (Exception e) {
                log.warn("The " + (isOutput ? "out" : "in") +"put sequence " + wireId + " cannot be aborted!!", e);
            }
            return null;

    }

    /**
     * Discover what type of message is this and deserialize static fault message.
     *
     * @param message SOAP message from input stream.
     *
     * @returns the number representing the type of the message (WSRM, Fault).
     */
    public final static MessageType getMessageType(WaspInternalSOAPMessage message) throws SOAPException {
        // The order of checks matters. A fault carrying WS-RM headers is WSRM_APP_FAULT and is
        // never deserialized as an RM fault. Any other fault is tried as an RM fault and falls
        // back to FAULT on SOAPException. WSRM_PROTOCOL_MESSAGE is never returned here.
        if (message.hasFault(null)) {
            if (DestinationMessage.isWsrm(message)) {
                return new MessageType(null, WSRM_APP_FAULT);
            } else {
                try {
                    Fault fault = Fault.deserialize(message);
                    return new MessageType(fault, WSRM_FAULT);
                } catch (SOAPException e) {
                    return new MessageType(null, FAULT);
                }
            }
        } else {
            if (DestinationMessage.isWsrm(message)) {
                return new MessageType(null, WSRM);
            } else {
                return new MessageType(null, NO_WSRM);
            }
        }
    }
    
    /**
     * fault is non-null only for the WSRM_FAULT type; type holds one of the constants below.
     */
    public static final class MessageType {

        public Fault fault;

        private int type;

        public MessageType(Fault fault, int type) {
            this.fault = fault;
            this.type = type;
        }
        
        public Fault getFault() {
            return fault;
        }

        public int getType() {
            return type;
        }
    }


    /** Ordinary SOAP message - no DestinationMessage instance available. */
    public static final int NO_WSRM = 0;

    /** Fault message that is not a WS-RM fault. */
    public static final int FAULT = 1;

    /** WS-RM fault message. */
    public static final int WSRM_FAULT = 2;

    /** Ordinary SOAP message that has WS-RM headers. */
    public static final int WSRM = 3;

    /** SOAPFault that has WS-RM headers and needs to be processed by the handler. */
    public static final int WSRM_APP_FAULT = 4;

    /** WS-RM protocol message. */
    public static final int WSRM_PROTOCOL_MESSAGE = 5;

    /** The class of the handler that must be 'jumped over' to enable WS-RM header parsing. */
    static Class wsAddressingHandlerClass;

    /** The class of the handler that must be 'jumped over' to enable WS-RM header parsing. */
    static Class wsRoutingHandlerClass;

    /**
     * Register' handler to the chain, but move it just after
     * the last addressing or routing handler, i.e.
     * after the WS Addressing code that transfers logical
     * messageId/destination uri and maps it onto the SOAP message.
     *
     * @param chain where to register
     * @param handler one of the handlerInfos
     */
    private static void registerAfterAddressing(HandlerRepository.HandlerChainRepresentation chain, WaspHandlerInfo handler) {
        // Scans from the end and considers only handlers that share at least one direction bit. It
        // inserts just after the last addressing or routing handler, or appends if none matches.
        // The handler classes are loaded on first use and cached; the routing class loads only
        // when the addressing comparison fails.
        int direction = handler.getDirection();

        // make sure that this handler is really at the end, ...
        for (int i = chain.getHandlersCount()-1; i >= 0; i--) {
            if ((chain.getHandler(i).getDirection() & direction) != 0) {
                if (chain.getHandler(i).getHandlerClass().equals(wsAddressingHandlerClass == null ? (wsAddressingHandlerClass = loadClass("com.ixretia.wsaddressing.WSAddressingHandler")) : wsAddressingHandlerClass) ||
                    chain.getHandler(i).getHandlerClass().equals(wsRoutingHandlerClass == null ? (wsRoutingHandlerClass = loadClass("com.garnetor.wasp.routing.WSRoutingHandler")) : wsRoutingHandlerClass)
                ) {
                    // ...but if we find addressing or routing handler, let it be the end
                    chain.registerHandler(handler, i+1);
                    return;
                }
            }
        }
        // of course, if we won't find it, then just add it at the end
        chain.registerHandler(handler);
    }

    /**
     * Register' handler to the chain, but move it just before
     * the first addressing or routing handler, i.e.
     * before the WS Addressing code.
     *
     * @param chain where to register
     * @param handler one of the handlerInfos
     */
    private static void registerBeforeAddressing(HandlerRepository.HandlerChainRepresentation chain, WaspHandlerInfo handler) {

        // Scans from the start, considering only handlers that share a direction bit. It inserts
        // at the index of the first addressing or routing handler, which shifts that handler one
        // place later, or at index 0 if none matches.
        int direction = handler.getDirection();

        // make sure that this handler is really at the beginning, ...
        for (int i = 0; i < chain.getHandlersCount(); i++) {
            if ((chain.getHandler(i).getDirection() & direction) != 0) {
                if (chain.getHandler(i).getHandlerClass().equals(wsAddressingHandlerClass == null ? (wsAddressingHandlerClass = loadClass("com.ixretia.wsaddressing.WSAddressingHandler")) : wsAddressingHandlerClass) ||
                    chain.getHandler(i).getHandlerClass().equals(wsRoutingHandlerClass == null ? (wsRoutingHandlerClass = loadClass("com.garnetor.wasp.routing.WSRoutingHandler")) : wsRoutingHandlerClass)
                ) {
                    // ...but if we find addressing or routing handler, put it just before it
                    chain.registerHandler(handler, i);
                    return;
                }
            }
        }
        // of course, if we can't find it, then just add it at the beginning
        chain.registerHandler(handler, 0);
    }



    /**
     * Make sure only NoClassDefFoundError can occure
     */
    static Class loadClass(String className) {
        // Turning the checked exception into an Error lets the registration methods use this
        // inline inside conditions without declaring exceptions.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
