package com.ixretia.wsm.assertions;

import com.ixretia.schemas.ws.x2005.x04.policy.GovernanceAssertionBase;
import com.ixretia.wsm.assertions.impl.AssertionFactoryImpl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;

/**
 * central point of assertion creation
 */
public abstract class AssertionFactory {

  /**
   * Turns a parsed XML bean into a runtime assertion, the inverse of createXmlBean. Content that
   * cannot form an assertion is reported as ConfigDataFormatException.
   */
  public abstract Assertion createAssertion(GovernanceAssertionBase xmlBean) throws ConfigDataFormatException;

  /**
   * returns proper assertion bean for sending (serializing) via wire
   */
  public abstract GovernanceAssertionBase createXmlBean(Assertion assertion);

  /**
   * return assertion provider registered for schema type passed in. null if no provider is registered for assertion type
   */
  public abstract AssertionProvider getProviderForSchemaType(SchemaType xmlSchemaType);

  /**
   * returns assertion for given QName of assertion element
   */
  public abstract AssertionProvider getProviderForAssertionName(QName assertionQName);

  /**
   * access to persistence of singleton (ie. to ensure, that all subsequent creates will be implemented by same provider)
   */
  private static AssertionFactory implementation;

  /**
   * Lazily creates AssertionFactoryImpl on the first call and returns that same instance
   * afterwards. The instance is not configured yet; AssertionModule calls init on it.
   */
  public static AssertionFactory getInstance() {
    if (implementation == null) {
      implementation = new AssertionFactoryImpl();
    }
    return implementation;
  }

  /**
   * get rid of all assets allocated by factory
   */
  public void destroy() {}

  /**
   * Supplies provider class names. AssertionModule treats a null config or an empty
   * getAssertionProvider() array as missing and then skips init.
   */
  public interface AssertionFactoryConfig {
    public void addAssertionProvider(String assertionProviderClassName);

    public void setAssertionProvider(String[] assertionProviderClassNames);

    public String[] getAssertionProvider();
  }

  /**
   * initialize factory by providing actual AssertionFactoryConfig. AssertionFactoryConfig is config used by
   * a module. One possibility from how to get this interface is to invoke for some module that implements
   * AssertionFactoryConfig inside it's modules asooc
   */
  public abstract void init(AssertionFactoryConfig assertionFactoryConfig);
}
