package com.ixretia.wasp.wsrm.feb2005.sequence;

import com.garnetor.wasp.InitialReferencesRegistrar;

import org.garnetor.config.Configurable;
import org.garnetor.wasp.Module;
import org.garnetor.wasp.WaspInternalException;
import org.ixretia.wasp.wsrm.sequence.DuplexSequenceRegistry;
import org.ixretia.wasp.wsrm.sequence.InputSequenceRegistry;
import org.ixretia.wasp.wsrm.sequence.OutputSequenceRegistry;
import org.ixretia.wasp.wsrm.sequence.RegistryFactory;
import org.ixretia.wasp.wsrm.sequence.SequenceException;

/**
 * Implementation of registry factory.
 */
public class RegistryFactoryImpl extends RegistryFactory implements Module {

  /**
   * Singleton registry instances, created in init().
   */
  private static OutputSequenceRegistryImpl outputRegistry=null;
  /**
   * Static fields, so every factory instance shares the registries, and each init() replaces them
   * for all.
   */
  private static InputSequenceRegistryImpl inputRegistry=null;
  private static DuplexSequenceRegistryImpl duplexRegistry=null;


  //--------------------------------------------------------------------------
  // Module
  //--------------------------------------------------------------------------

  public void load(Configurable config) throws WaspInternalException {
    // Only publishes the factory. The registries stay null until init(), so getters called before
    // then return null.
    InitialReferencesRegistrar.addInitialReference(RegistryFactory.class.getName(), this);
  }

  public void init() throws WaspInternalException {
    try {
      // A store failure in either constructor aborts init as a WaspInternalException. The output
      // registry may already be assigned by then, and the duplex registry is not created.
      outputRegistry = new OutputSequenceRegistryImpl();
      inputRegistry = new InputSequenceRegistryImpl();
    } catch(SequenceException e) {
      throw new WaspInternalException(e);
    }
    duplexRegistry = new DuplexSequenceRegistryImpl();
  }

  public void destroy() {
  }

  //--------------------------------------------------------------------------
  // RegistryFactory
  //--------------------------------------------------------------------------

  /**
   * Returns singleton instance of input sequence registry.
   * Registry is created on module initialization.
   */
  public InputSequenceRegistry getInputSequenceRegistry() {
    return inputRegistry;
  }

  /**
   * Returns singleton instance of output sequence registry.
   * Registry is created on module initialization.
   */
  public OutputSequenceRegistry getOutputSequenceRegistry() {
    return outputRegistry;
  }

  /**
   * Returns singleton instance of duplex sequence registry.
   * Registry is created on module initialization.
   */
  public DuplexSequenceRegistry getDuplexSequenceRegistry() {
    return duplexRegistry;
  }

}
