/*
 * Wires the WS-RM runtime into the WASP module lifecycle and shares the resulting objects through
 * static fields and getters. load() takes the sequence stores and queue from Context, builds the
 * source and destination message stores from the module configuration, and can install a
 * domain-wide RM policy. init() then creates the registries and provider, starts two sequence
 * queues and hooks confirmation and message numbering into XMLInvocationHelperImpl. Endpoint
 * publish events that finish between load() and init() are buffered by an inner listener and
 * replayed once the registries exist. destroy() undoes the listener, provider, queue and policy
 * setup.
 */
package com.ixretia.wasp.wsrm.feb2005;

import com.garnetor.wasp.InitialReferencesRegistrar;
import com.ixretia.wasp.async.AsyncConversationImpl;
import com.ixretia.wasp.client.XMLInvocationHelperImpl;
import com.ixretia.wasp.wsrm.feb2005.msgstore.DestinationMessageStore;
import com.ixretia.wasp.wsrm.feb2005.msgstore.SourceMessageStore;
import com.ixretia.wasp.wsrm.feb2005.msgstore.persistent.DestinationMessageStoreImpl;
import com.ixretia.wasp.wsrm.feb2005.msgstore.persistent.SourceMessageStoreImpl;
import com.ixretia.wasp.wsrm.feb2005.msgstore.persistent.conf.MessageStoreConfiguration;
import com.ixretia.wasp.wsrm.feb2005.provider.ProviderImpl;
import com.ixretia.wasp.wsrm.feb2005.sequence.DuplexSequenceRegistryImpl;
import com.ixretia.wasp.wsrm.feb2005.sequence.InputSequenceRegistryImpl;
import com.ixretia.wasp.wsrm.feb2005.sequence.OutputSequenceRegistryImpl;
import com.ixretia.wasp.wsrm.feb2005.sequence.SequenceQueueImpl;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.garnetor.config.Configurable;
import org.garnetor.wasp.Context;
import org.garnetor.wasp.WaspInternalException;
import org.ixretia.logging.Category;
import org.ixretia.wasp.async.AsyncConversation;
import org.ixretia.wasp.webservice.IServiceEndpointListener;
import org.ixretia.wasp.webservice.PublishException;
import org.ixretia.wasp.webservice.Registry;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.ixretia.wasp.wsrm.feb2005.sequence.IDuplexSequenceRegistry;
import org.ixretia.wasp.wsrm.feb2005.sequence.IInputSequence;
import org.ixretia.wasp.wsrm.feb2005.sequence.IInputSequenceRegistry;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOutputSequenceRegistry;
import org.ixretia.wasp.wsrm.feb2005.sequence.Provider;
import org.ixretia.wasp.wsrm.feb2005.sequence.SequenceQueue;
import org.ixretia.wasp.wsrm.sequence.InputSequence;
import org.ixretia.wasp.wsrm.sequence.RegistryFactory;
import org.ixretia.wasp.wsrm.sequence.SequenceException;
import org.ixretia.wasp.wsrm.sequence.SequenceRegistry;
import org.ixretia.wasp.wsrm.store.InputSequenceStore;
import org.ixretia.wasp.wsrm.store.OutputSequenceStore;
import org.ixretia.wasp.wsrm.store.PersistentSequenceQueue;

/**
 * WS-RM module: sets up the sequence stores, registries, message stores
 * and sequence queues in the WASP runtime.
 * 
 */

public class Module implements org.garnetor.wasp.Module, IServiceEndpointListener {
    //
    // Private members
    //

    private static InputSequenceRegistryImpl inputRegistry;
    /**
     * All of these statics stay null until load() or init() assigns them, so the static getters
     * return null when called earlier.
     */
    private static OutputSequenceRegistryImpl outputRegistry;
    private static DuplexSequenceRegistryImpl duplexRegistry;
    private static ProviderImpl provider;
    private static PersistentSequenceQueue sequenceQueue;
    private static InputSequenceStore inputSequenceStore;
    private static OutputSequenceStore outputSequenceStore;
    private static SourceMessageStoreImpl sourceMessageStore;
    private static DestinationMessageStoreImpl destinationMessageStore;

    /**
     * Both queues are created as SequenceQueueImpl in init(); destroy() relies on that when it
     * casts them to interrupt them.
     */
    private static SequenceQueue inactivityTimeoutQueue;
    private static SequenceQueue sequenceExpirationQueue;

    private static Category log = Category.getCategory(com.ixretia.wasp.wsrm.feb2005.Module.class.getName());

    // endpoints published before init(), replayed by _unblockSequences()
    private List publishedServices = new LinkedList();
    /**
     * Buffering listener active from load() until _unblockSequences(); it ignores publish and
     * unpublish events and keeps only publish-done ones. Its own instance is the lock shared with
     * _registerListener() and _unblockSequences().
     */
    private IServiceEndpointListener endpointListener = new IServiceEndpointListener() {
        public void onPublish(ServiceEndpoint serviceEndpoint) {
        }

        public void onUnpublish(ServiceEndpoint serviceEndpoint) {
        }

        public void onPublishDone(ServiceEndpoint serviceEndpoint) {
            synchronized (this) {
                // A non-null list means init() has not replayed yet, so the endpoint is queued;
                // once the list is null the event goes straight to the module.
                if (publishedServices != null) {
                    publishedServices.add(serviceEndpoint);
                    return;
                }
            }
            // Reached only after buffering has ended, and runs outside the lock.
            Module.this.onPublishDone(serviceEndpoint);
        }
    };



    //
    // Public accessors
    //

    public static IInputSequenceRegistry getInputRegistry() {
        return inputRegistry;
    }

    public static IOutputSequenceRegistry getOutputRegistry() {
        return outputRegistry;
    }

    public static IDuplexSequenceRegistry getDuplexRegistry() {
        return duplexRegistry;
    }

    public static Provider getProvider() {
        return provider;
    }

    public static InputSequenceStore getInputSequenceStore() {
        return inputSequenceStore;
    }

    public static OutputSequenceStore getOutputSequenceStore() {
        return outputSequenceStore;
    }

    public static PersistentSequenceQueue getSequenceQueue() {
        return sequenceQueue;
    }

    public static SourceMessageStore getSourceMessageStore() {
        return sourceMessageStore;
    }

    public static DestinationMessageStore getDestinationMessageStore() {
        return destinationMessageStore;
    }

    public static SequenceQueue getInactivityTimeoutQueue() {
        return inactivityTimeoutQueue;
    }

    public static SequenceQueue getSequenceExpirationQueue() {
        return sequenceExpirationQueue;
    }



    //
    // Implements Module interface
    //

    public void load(Configurable config) throws WaspInternalException {
        // When this system property is true, load() returns at once and sets nothing up.
        if (Boolean.getBoolean("ssj.wsrm.tools.hack.bug")) {
            return;
        }

        // Registers this instance as an initial reference keyed by the module class name.
        InitialReferencesRegistrar.addInitialReference(com.ixretia.wasp.wsrm.feb2005.Module.class.getName(),  this);

        // The buffering listener is registered before the store checks, so endpoints finishing
        // from here on are kept for init() even if load() later fails.
        _registerListener();

        // initialize stores
        inputSequenceStore = (InputSequenceStore) Context.getInstance(InputSequenceStore.class);
        // A store missing from Context makes load() log the error and abort with
        // WaspInternalException.
        if (inputSequenceStore == null) {
            String errorMsg = "Input persistent sequence store not registered " +
                              "in context, WS-RM will not work";
            log.error(errorMsg);
            throw new WaspInternalException(errorMsg);
        }
        outputSequenceStore = (OutputSequenceStore) Context.getInstance(OutputSequenceStore.class);
        if (outputSequenceStore == null) {
            String errorMsg = "Output persistent sequence store not " +
                              "registered in context, WS-RM will not work";
            log.error(errorMsg);
            throw new WaspInternalException(errorMsg);
        }
        sequenceQueue = (PersistentSequenceQueue) Context.getInstance(PersistentSequenceQueue.class);
        if (sequenceQueue == null) {
            String errorMsg = "Persistent sequence queue not registered in context, WS-RM will not work";
            log.error(errorMsg);
            throw new WaspInternalException(errorMsg);
        }

        // load configuration of source and destination message stores 
        MessageStoreConfiguration mssc = (MessageStoreConfiguration) config.narrow(
            com.ixretia.wasp.wsrm.feb2005.msgstore.persistent.conf.MessageStoreConfiguration.class);
	    // The source and destination stores each get their own section of the narrowed
	    // MessageStoreConfiguration.
	    sourceMessageStore = new SourceMessageStoreImpl(mssc.getSource());
	    destinationMessageStore = new DestinationMessageStoreImpl(mssc.getDestination());

        // a wsp:Policy in the module's section is the RM policy of the server's endpoints
        if (config instanceof com.garnetor.config.xml.XMLConfigurable) {
            // Only direct children of the module's config element are scanned; text or comment
            // nodes have no local name, so the equals test is false for them.
            for (org.w3c.dom.Node n = ((com.garnetor.config.xml.XMLConfigurable) config).getConfigElement().getFirstChild(); n != null; n = n.getNextSibling()) {
                if ("Policy".equals(n.getLocalName())) {
                    try {
                        org.ixretia.wasp.policy.PolicyManager.setPolicy(new org.ixretia.wasp.policy.DefaultDomainExpression(),
                                org.ixretia.wasp.policy.EffectivePolicy.read((org.w3c.dom.Element) n, POLICY_ASSERTIONS));
                        // Recorded so that destroy() clears the policy it installed.
                        policySet = true;
                    } catch (org.ixretia.wasp.policy.PolicyException e) {
                        // A malformed policy aborts load(), wrapping the PolicyException as the
                        // cause.
                        throw new WaspInternalException("Cannot read the WS-RM policy: " + e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * Set only by load() when a Policy element was read successfully.
     */
    private boolean policySet;

    /**
     * Assertion types passed to EffectivePolicy.read when parsing the module's Policy element.
     */
    private static final Class[] POLICY_ASSERTIONS = {
        org.ixretia.wasp.wsrm.feb2005.policy.InactivityTimeoutAssertion.class,
        org.ixretia.wasp.wsrm.feb2005.policy.RetransmissionIntervalAssertion.class,
        org.ixretia.wasp.wsrm.feb2005.policy.AcknowledgementIntervalAssertion.class,
        org.ixretia.wasp.wsrm.feb2005.policy.ExponentialBackoffAssertion.class,
        org.ixretia.wasp.wsrm.feb2005.policy.DeliveryAssuranceAssertion.class};

    public void init() throws WaspInternalException {
        // Same property check as load(), so with it set neither method initializes anything.
        if (Boolean.getBoolean("ssj.wsrm.tools.hack.bug")) {
            return;
        }

        // obtain the WS-RM sequence registries
        final RegistryFactory factory = RegistryFactory.getInstance();

        // The casts require the factory to return these implementation classes; any other type
        // throws ClassCastException here.
        inputRegistry = (InputSequenceRegistryImpl) factory.getInputSequenceRegistry();
        outputRegistry = (OutputSequenceRegistryImpl) factory.getOutputSequenceRegistry();
        duplexRegistry = (DuplexSequenceRegistryImpl) factory.getDuplexSequenceRegistry();

        provider = new ProviderImpl();

        // Must come after the registry assignments above, because replaying buffered endpoints
        // calls onPublishDone, which dereferences outputRegistry and inputRegistry.
        _unblockSequences();

        // initialize the provider with the message stores
        provider.init(sourceMessageStore, destinationMessageStore);

        // sequence timeout queues
        inactivityTimeoutQueue = new SequenceQueueImpl("SequenceInactivityTimeoutQueue");
        // Each queue is started here and interrupted in destroy().
        inactivityTimeoutQueue.start();

        sequenceExpirationQueue = new SequenceQueueImpl("SequenceExpirationQueue");
        sequenceExpirationQueue.start();

        // hook message confirmation and message numbering into XMLInvocationHelperImpl
        XMLInvocationHelperImpl.setConfirmer(new XMLInvocationHelperImpl.LooselyBoundConfirmer() {
            // Confirms the current message of the thread's active input sequence unless that
            // sequence confirms explicitly; with no active sequence it does nothing.
            public void perform() {
                InputSequence seq = null;
                try {
                    seq = (InputSequence) SequenceRegistry.getActiveInputSequence();
                    if (seq != null && !seq.isExplicitConfirmation()) {
                        seq.confirmCurrentMessage();
                    }
                }
                catch (SequenceException e) {
                    // seq is still null when getActiveInputSequence itself threw, so no sequence
                    // ID can be logged; failures are only logged and never rethrown.
                    if (seq == null) {
                        log.error("Cannot confirm the message!!");
                    }
                    else {
                        log.error("Cannot confirm the message " + seq.getID() + " - " + seq.getCurrentMessageNumber());
                    }
                }
            }
        });
        // Copies the message number stored in the call context into the active input sequence;
        // this requires asyncResult to be an AsyncConversationImpl.
        XMLInvocationHelperImpl.setMessageNumberSetter(new XMLInvocationHelperImpl.LooselyBoundMessageSetter() {
            public void perform(AsyncConversation asyncResult)
                throws RemoteException {
                IInputSequence seq = (IInputSequence) SequenceRegistry.getActiveInputSequence();
                if (seq != null ) {
                    Long msgNum = (Long) ((AsyncConversationImpl)asyncResult).getCallContext().getContextData().get("serverbookmark.message.number");
                    // A missing entry leaves the sequence's current number unchanged.
                    if (msgNum != null) {
                        try {
                            seq.setCurrentMessageNumber(msgNum);
                        }
                        catch (SequenceException e) {
                            log.error("Cannot set current message number" , e);
                            // SequenceException is rethrown as RemoteException carrying only its
                            // message.
                            throw new RemoteException(e.getMessage());
                        }
                    }
                }
            }
        });


    }

    private void _registerListener() {
        // Holds the same lock as the buffering listener, so registration cannot interleave with
        // its buffering check.
        synchronized (endpointListener) {
            Registry.addListener(endpointListener);
        }
    }

    /**
     * Registers the module as a direct listener, replays buffered endpoints in publish order, then
     * sets the list to null so late callbacks on the inner listener delegate instead of queuing.
     * For example, two endpoints finished during startup give two onPublishDone calls here before
     * the inner listener is removed.
     */
    private void _unblockSequences() {
        synchronized (endpointListener) {
            Registry.addListener(this);
            for (Iterator it = publishedServices.iterator(); it.hasNext();) {
                ServiceEndpoint endpoint = (ServiceEndpoint) it.next();
                    onPublishDone(endpoint);
            }
            publishedServices.clear();
            publishedServices = null;
            Registry.removeListener(endpointListener);
            // A null endpointListener tells destroy() that the module itself is registered with
            // Registry.
            endpointListener = null;
        }
    }

    /**
     * Notifies the output registry first, then the input registry.
     */
    public void onPublishDone(ServiceEndpoint serviceEndpoint) {
        outputRegistry.onPublishDone(serviceEndpoint);
        inputRegistry.onPublishDone(serviceEndpoint);
    }

    public void onPublish(ServiceEndpoint serviceEndpoint) throws PublishException {
        // A PublishException from the output registry propagates, and the input registry is then
        // not notified.
        outputRegistry.onPublish(serviceEndpoint);
        inputRegistry.onPublish(serviceEndpoint);
    }

    public void onUnpublish(ServiceEndpoint serviceEndpoint) throws PublishException {
        outputRegistry.onUnpublish(serviceEndpoint);
        inputRegistry.onUnpublish(serviceEndpoint);
    }

    public void destroy() {
        // Only after init() replayed the buffer is this module registered, so it is removed only
        // in that case.
        if (endpointListener == null) {
            Registry.removeListener(this);
        }
        // stop the sender pools and the sequence timeout queues started by init
        if (provider != null) {
            provider.destroy();
        }
        // Null checks let destroy() run after a load() or init() that failed or was skipped.
        if (inactivityTimeoutQueue != null) {
            ((SequenceQueueImpl) inactivityTimeoutQueue).interrupt();
        }
        if (sequenceExpirationQueue != null) {
            ((SequenceQueueImpl) sequenceExpirationQueue).interrupt();
        }
        // Resets the default-domain policy to null only if load() set it.
        if (policySet) {
            org.ixretia.wasp.policy.PolicyManager.setPolicy(new org.ixretia.wasp.policy.DefaultDomainExpression(), null);
        }
    }
}
