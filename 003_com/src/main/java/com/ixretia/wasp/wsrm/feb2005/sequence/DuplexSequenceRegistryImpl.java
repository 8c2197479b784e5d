package com.ixretia.wasp.wsrm.feb2005.sequence;

import com.ixretia.wasp.wsrm.feb2005.Module;

import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.ixretia.logging.Category;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.webservice.Registry;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.ixretia.wasp.wsrm.feb2005.sequence.IDuplexSequenceRegistry;
import org.ixretia.wasp.wsrm.feb2005.sequence.IInputSequence;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOutputSequence;
import org.ixretia.wasp.wsrm.feb2005.sequence.IServerDuplexSequence;
import org.ixretia.wasp.wsrm.sequence.DuplexSequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;

/**
 * Implementation of IDuplexSequenceRegistry.
 *
 */
public class DuplexSequenceRegistryImpl implements IDuplexSequenceRegistry {

    /**
     * The Class is resolved by name on first use and cached in a static field; a missing class
     * surfaces as NoClassDefFoundError.
     */
    Category log = Category.getCategory((duplexSequenceRegistryImplClass == null ? (duplexSequenceRegistryImplClass = classForName("com.ixretia.wasp.wsrm.feb2005.sequence.DuplexSequenceRegistryImpl")) : duplexSequenceRegistryImplClass).getName());
    /**
     * map from sequence ID to a soft reference of the DuplexSequence
     */
    Map map = new WeakHashMap();

    /**
     * Utility function to get DuplexSequence from `this.map`
     */
    private DuplexSequence _getSequence(String sequenceID) {
        // Lookups use a fresh String copy; WeakHashMap matches keys with equals, so the copy finds
        // the stored entry. A null ID throws NullPointerException here.
        sequenceID = new String(sequenceID);
        SoftReference sr = (SoftReference) map.get(sequenceID);
        if (sr != null) {
            // The value is a SoftReference, so a hit can still yield null once the sequence was
            // collected; callers treat that like a miss.
            DuplexSequence duplexSequence = (DuplexSequence) sr.get();
            return duplexSequence;
        } else {
            return null;
        }
    }

    /**
     * Utility function to put DuplexSequence to `this.map`
     */
    private void _putSequence(DuplexSequence duplexSequence) {
        // The key is a new String that only the map references, so the weak entry can disappear at
        // any collection; getSequence then rebuilds the duplex from the one-way registries.
        String id = new String(duplexSequence.getID());
        map.put(id, new SoftReference(duplexSequence));
    }

    /**
     * Create DuplexSequence on client side.
     * DuplexSequenceImpl instance will be returned.
     */
    public synchronized DuplexSequence createSequence(IDuplexSequenceRegistry.DuplexSequenceInfo duplexSequenceInfo, boolean generateUUID)
            throws SequenceException {
        // The constructor may rewrite the info's ID, so the map key is read from the created
        // sequence, not from the info.
        DuplexSequence duplexSequence = new DuplexSequenceImpl(duplexSequenceInfo, generateUUID);
        _putSequence(duplexSequence);
        return duplexSequence;
    }

    public synchronized IServerDuplexSequence createServerSequence(IDuplexSequenceRegistry.ServerDuplexSequenceInfo info)
            throws SequenceException {
        // Server sequences are cached the same way, keyed by the ID the created sequence reports.
        IServerDuplexSequence duplexSequence = new ServerDuplexSequenceImpl(info);
        _putSequence(duplexSequence);
        return duplexSequence;
    }

    /**
     * Create DuplexSequence on client side.
     * UUID will be generated and DuplexSequenceImpl instance will be returned.
     */
    public synchronized DuplexSequence createSequence(ServiceClient serviceClient)
            throws SequenceException {
        // A UUID is always generated here; the info starts with an empty, non-null ID.
        DuplexSequenceInfo duplexSequenceInfo =
                new IDuplexSequenceRegistry.DuplexSequenceInfo("", null, null, serviceClient, null);
        return createSequence(duplexSequenceInfo, true);
    }

    /**
     * Create DuplexSequence on client side.
     * DuplexSequenceImpl instance will be returned.
     */
    public synchronized DuplexSequence createSequence(String id, ServiceClient serviceClient)
            throws SequenceException {
        DuplexSequenceInfo duplexSequenceInfo =
                new IDuplexSequenceRegistry.DuplexSequenceInfo(id, null, null, serviceClient, null);
        // false: the given ID is used unchanged, so reusing an ID replaces the earlier map entry.
        return createSequence(duplexSequenceInfo, false);
    }

    /**
     * Create DuplexSequence on client side.
     * DuplexSequenceImpl instance will be returned.
     */
    public synchronized DuplexSequence createSequence(String prefix, ServiceClient serviceClient, boolean genuuid)
            throws SequenceException {
        DuplexSequenceInfo duplexSequenceInfo =
                new IDuplexSequenceRegistry.DuplexSequenceInfo(prefix, null, null, serviceClient, null);
        // genuuid appends a UUID to prefix; a null prefix yields "urn:" plus the UUID.
        DuplexSequence duplexSequence = new DuplexSequenceImpl(duplexSequenceInfo, genuuid);
        _putSequence(duplexSequence);
        return duplexSequence;
    }

    /**
     * Get DuplexSequence from `map` or try to load the InputSequence from InputSequenceRegistry and
     * then OutputSequence from OutputSequence registry
     * and create a DuplexSequenceImpl instance from them.
     *
     * @param duplexSequenceId ID of duplex sequence to be loaded
     * @return DuplexSequence if it is in map or created DuplexSequenceImpl from input and output sequence or null if some of IO sequence doesn't exist
     */
    public synchronized DuplexSequence getSequence(final String duplexSequenceId) throws SequenceException {
        DuplexSequence duplexSequence = _getSequence(duplexSequenceId);
        if (duplexSequence != null)
            return duplexSequence;

        // Input is looked up first; if either half is missing, null is returned and nothing is
        // cached.
        IInputSequence inputSequence = Module.getInputRegistry().getSequence(duplexSequenceId);
        if (inputSequence == null) {
            return null;
        }

        IOutputSequence outputSequence = (IOutputSequence) Module.getOutputRegistry().getSequence(duplexSequenceId);
        if (outputSequence == null) {
            return null;
        }

        // The rebuilt duplex is cached so later lookups return this same instance while its
        // reference holds.
        duplexSequence = new DuplexSequenceImpl(inputSequence, outputSequence);
        _putSequence(duplexSequence);
        return duplexSequence;
    }

    /**
     * Replaces a ServiceClient by the service endpoint registered at its async endpoint path, if any.
     */
    static Processing getCorrectProcessing(Processing processing) {
        // Only a ServiceClient with an endpoint registered at its async path is replaced; any
        // other processing, or a missing endpoint, is returned as given.
        if (processing instanceof ServiceClient) {
            String callbackEndpointPath =
                    ((ServiceClient) processing).getAsyncEndpointPath();
            ServiceEndpoint endpoint = Registry.getServiceEndpoint(callbackEndpointPath);
            if (endpoint != null)
                return endpoint;
        }
        return processing;
    }

    /**
     * Load duplex sequence from registry &ndash; input sequence is loaded first, then the output sequence
     *
     * @param id of input sequence that should be loaded
     * @return null if id can't be found, DuplexSequence if it is in map or recreated from input and output sequence
     */
    public synchronized DuplexSequence loadSequence(final String id, ServiceClient processing) throws SequenceException {
        DuplexSequence duplexSequence = _getSequence(id);
        if (duplexSequence != null)
            return duplexSequence;

        // getCorrectProcessing needs to be called to restore callback endpoint
        // if processing is ServiceClient
        IInputSequence inputSequence = Module.getInputRegistry().loadSequence(id, getCorrectProcessing(processing));
        if (inputSequence == null) {
            return null;
        }

        // The output sequence gets the original ServiceClient, not the callback endpoint.
        IOutputSequence outputSequence = (IOutputSequence) Module.getOutputRegistry().loadSequence(id, processing);
        if (outputSequence == null) {
            return null;
        }

        duplexSequence = new DuplexSequenceImpl(inputSequence, outputSequence);
        _putSequence(duplexSequence);
        return duplexSequence;
    }

    /**
     * Returns DuplexSequences for the input sequences with ids that start with <code>idsPredicate</code>,
     * taken from map or created via getSequence(String).
     */
    public synchronized DuplexSequence[] getSequences(final String idsPredicate) throws SequenceException {
        // IDs whose output half is missing are skipped, so the result can be shorter than the
        // input list; with no match it is an empty array, never null.
        IInputSequence[] sequences = Module.getInputRegistry().getSequences(idsPredicate);
        List temp = new LinkedList();
        for (int i = 0; i < sequences.length; i++) {
            IInputSequence inputSequence = sequences[i];
            DuplexSequence dpSequence = getSequence(inputSequence.getID());
            if (dpSequence != null)
                temp.add(dpSequence);
        }
        return (DuplexSequence[]) temp.toArray(new DuplexSequence[temp.size()]);
    }

    /**
     * Load sequences from input sequence registry with ids that starts with <code>idsPredicate</code>
     */
    public synchronized DuplexSequence[] loadSequences(final String idsPredicate, ServiceClient processing) throws SequenceException {
        // Input sequences are loaded with processing unchanged; loadSequence then resolves each ID
        // again and pairs it with its output sequence.
        IInputSequence[] inputSequences = Module.getInputRegistry().loadSequences(idsPredicate, processing);
        List temp = new LinkedList();
        for (int i = 0; i < inputSequences.length; i++) {
            IInputSequence inputSequence = inputSequences[i];
            DuplexSequence dpSequence = loadSequence(inputSequence.getID(), processing);
            if (dpSequence != null)
                temp.add(dpSequence);
        }
        return (DuplexSequence[]) temp.toArray(new DuplexSequence[temp.size()]);
    }

    /**
     * Returns DuplexSequences for all input sequences of the input registry.
     */
    public synchronized DuplexSequence[] getSequences() throws SequenceException {
        IInputSequence[] sequences = Module.getInputRegistry().getSequences();
        List temp = new LinkedList();
        for (int i = 0; i < sequences.length; i++) {
            IInputSequence inputSequence = sequences[i];
            DuplexSequence dpSequence = getSequence(inputSequence.getID());
            if (dpSequence != null)
                temp.add(dpSequence);
        }
        return (DuplexSequence[]) temp.toArray(new DuplexSequence[temp.size()]);
    }

    /**
     * Loads DuplexSequences for all input sequences loaded from the input registry.
     */
    public synchronized DuplexSequence[] loadSequences(ServiceClient processing) throws SequenceException {
        IInputSequence[] inputSequences = Module.getInputRegistry().loadSequences(processing);
        List temp = new LinkedList();
        for (int i = 0; i < inputSequences.length; i++) {
            IInputSequence inputSequence = inputSequences[i];
            DuplexSequence dpSequence = loadSequence(inputSequence.getID(), processing);
            if (dpSequence != null)
                temp.add(dpSequence);
        }
        return (DuplexSequence[]) temp.toArray(new DuplexSequence[temp.size()]);
    }

    /**
     * Turns the checked ClassNotFoundException into an Error so it can be used in field
     * initialisers.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class duplexSequenceRegistryImplClass;


}
