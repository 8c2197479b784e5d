package com.ixretia.wasp.wsrm.feb2005.sequence;

import java.util.List;

import org.garnetor.wasp.Context;
import org.ixretia.logging.Category;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequenceRegistry;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOutputSequenceRegistry;
import org.ixretia.wasp.wsrm.sequence.OutputSequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;
import org.ixretia.wasp.wsrm.store.OutputSequenceStore;
import org.ixretia.wasp.wsrm.store.SequenceStore;

public class OutputSequenceRegistryImpl extends SequenceRegistryImpl implements IOutputSequenceRegistry {
  private final static Category log = Category.getCategory(OutputSequenceRegistryImpl.class.getName());


  /**
   * Without a registered output store the registry cannot work, so building it fails and logs the
   * reason.
   */
  protected OutputSequenceRegistryImpl() throws SequenceException {
    sequenceStore = (OutputSequenceStore) Context.getInstance(OutputSequenceStore.class);
    if (sequenceStore == null) {
      String errorMessage="Output persistent sequence store not registered in context, WS-RM will not work";
      log.error(errorMessage);
      throw new SequenceException(errorMessage);
    }
  }

  /**
   * Creates new outgoing sequence for given service endpoint.
   */
  public OutputSequence createSequence(ServiceClient serviceClient) throws SequenceException {
    // No caller id is given; generateSuffix true makes the registry produce the id.
    IOneWaySequenceRegistry.OutputSequenceInfo info = new IOneWaySequenceRegistry.OutputSequenceInfo("", null, serviceClient);
    return (OutputSequence) _createAndRegisterSequence(info, true);
  }

  /**
   * Creates new outgoing sequence for given service endpoint with given ID.
   */
  public OutputSequence createSequence(String id, ServiceClient serviceClient) throws SequenceException {
    IOneWaySequenceRegistry.OutputSequenceInfo info = new IOneWaySequenceRegistry.OutputSequenceInfo(id, null, serviceClient);
    // The given id is used as is, without a generated suffix.
    return (OutputSequence) _createAndRegisterSequence(info, false);
  }

  /**
   * Creates new outgoing sequence for given service endpoint with given ID prefix.
   */
  public OutputSequence createSequence(String prefix, ServiceClient serviceClient, boolean generateSuffix) throws SequenceException {
    IOneWaySequenceRegistry.OutputSequenceInfo info = new IOneWaySequenceRegistry.OutputSequenceInfo(prefix, null, serviceClient);
    return (OutputSequence) _createAndRegisterSequence(info, generateSuffix);
  }

  /**
   * Returns output sequence with given ID.
   */
  public OutputSequence getSequence(String id) throws SequenceException {
    // Same lookup as loadSequence, but without a service client.
    return (OutputSequence) _getSequence(id, null);
  }

  /**
   * Loads output sequence with given ID for given service client.
   */
  public OutputSequence loadSequence(String id, ServiceClient serviceClient) throws SequenceException {
    return (OutputSequence) _getSequence(id, serviceClient);
  }

  /**
   * Returns output sequences, which ID starts with given prefix.
   */
  public OutputSequence[] getSequences(String prefix) throws SequenceException {
    return loadSequences(prefix, null);
  }

  /**
   * Load and return output sequences, which ID starts with given prefix.
   */
  public OutputSequence[] loadSequences(final String prefix, final ServiceClient serviceClient) throws SequenceException {
    // The list is resolved inside one invocationTemplate. The array's runtime type is
    // OutputSequenceImpl[], so storing any other OutputSequence throws ArrayStoreException.
    return (OutputSequence[]) invocationTemplate(null, new Worker() {
      public Object work() throws SequenceException {
        List list = _getSequences(prefix, serviceClient);
        OutputSequence[] sequences = new OutputSequenceImpl[list.size()];
        for (int i = 0; i < list.size(); i++) {
          SequenceStore.SequenceData data = (SequenceStore.SequenceData) list.get(i);
          sequences[i] = (OutputSequence) _getOrCreateSequence(data, serviceClient);
        }
        return sequences;
      }
    }, null);
  }

  /**
   * Returns all of output sequences.
   */
  public OutputSequence[] getSequences() throws SequenceException {
    // Per the prefix rule, an empty prefix selects every sequence.
    return loadSequences("", null);
  }

  /**
   * Load and return all of output sequences.
   */
  public OutputSequence[] loadSequences(ServiceClient serviceClient) throws SequenceException {
    return loadSequences("", serviceClient);
  }

  /**
   * Creates new outgoing sequence for given processing with given ID and wire ID.
   */
  public OutputSequence createSequence(String id, String wireId, Processing processing, boolean generateSuffix) throws SequenceException {
    IOneWaySequenceRegistry.OutputSequenceInfo info = new IOneWaySequenceRegistry.OutputSequenceInfo(id, wireId, processing);
    return (OutputSequence) _createAndRegisterSequence(info, generateSuffix);
  }

  /**
   * Returns output sequence with given wireID.
   */
  public OutputSequence getSequenceFromWireId(String wireId) throws SequenceException {
    return (OutputSequence) _getSequenceFromWireId(wireId, null);
  }

  /**
   * Loads output sequence with given wireID for given processing.
   */
  public OutputSequence loadSequenceFromWireId(String wireId, Processing processing) throws SequenceException {
    return (OutputSequence) _getSequenceFromWireId(wireId, processing);
  }

  /**
   * Hook used by the base registry to build sequences from stored records. The data must be
   * OutputSequenceData or the cast fails.
   */
  protected SequenceImpl _createSequence(SequenceStore.SequenceData sequenceData, Processing processing) throws SequenceException {
    return new OutputSequenceImpl((OutputSequenceStore.OutputSequenceData) sequenceData, processing);
  }


}
