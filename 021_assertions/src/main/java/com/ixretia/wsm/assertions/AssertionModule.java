/*
 * On load, narrows the supplied configuration to AssertionModuleConfig and hands its provider list
 * first to the singleton AssertionFactory, then to AssertionContainerHelper. With no providers
 * configured, it only logs a warning. init and destroy do nothing.
 */
package com.ixretia.wsm.assertions;

import com.garnetor.debug.Category;
import com.ixretia.wsm.assertions.container.AssertionContainerHelper;

import org.garnetor.config.Configurable;
import org.garnetor.wasp.Module;
import org.garnetor.wasp.WaspInternalException;

public class AssertionModule implements Module {
  private static Category log = Category.getCategory(AssertionModule.class.getName());
  private AssertionModuleConfig persistentConfig;

  public interface AssertionModuleConfig {
    public AssertionFactory.AssertionFactoryConfig getAssertionProviders();

    public void setAssertionProviders(AssertionFactory.AssertionFactoryConfig assertionFactoryConfig);
  }

  public void load(Configurable config) throws WaspInternalException {
    persistentConfig = (AssertionModuleConfig) config.narrow(AssertionModuleConfig.class);
    initAssertionHelpers();
  }

  private void initAssertionHelpers() {
    AssertionFactory assertionFactory = AssertionFactory.getInstance();
    // Null config or zero providers means the helper never receives a factory, so calls to
    // AssertionContainerHelper.extractAssertions keep waiting.
    if (persistentConfig.getAssertionProviders() == null || persistentConfig.getAssertionProviders().getAssertionProvider().length == 0) {
      log.warn("no assertion providers given, this is very probably caused by supplying incorrect configuration, please fix the deployment descriptor of wsm_assertions");
    } else {
      // The factory is initialized before the helper gets it, so threads woken in the helper see a
      // configured factory.
      assertionFactory.init(persistentConfig.getAssertionProviders());
      AssertionContainerHelper.init(assertionFactory);
    }

  }

  public void init() throws WaspInternalException {
  }

  public void destroy() {
  }
}
