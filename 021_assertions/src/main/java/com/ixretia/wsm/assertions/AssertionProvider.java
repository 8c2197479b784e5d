package com.ixretia.wsm.assertions;

import com.ixretia.schemas.ws.x2005.x04.policy.GovernanceAssertionBase;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * Assertion provider, each assertionProvider provides assertions, it can work with. While using this class we always
 * want to work with same assertion provider (ie. be returned assertion provider by some methods of assertions provider,
 * it is causing, that AssertionProvider instances have to be immutable in many instances (just the most natural and simple way,
 * how to do this).
 */
public interface AssertionProvider {

  /**
   * @param stateHolder - typically instance of <code>com.ixretia.schemas.ws.x2005.x04.policy.GovernanceAssertionBase</code>
   * @return assertion for given assertionBean (holding it's real functionality), null if assertion cannot be created
   */
  Assertion createAssertion(GovernanceAssertionBase stateHolder) throws ConfigDataFormatException;

  /**
   * Converts an assertion element that is not yet typed as GovernanceAssertionBase into this
   * provider's bean type. AssertionContainerHelper then passes the result to
   * createAssertion(GovernanceAssertionBase). Parse failures surface as XmlException.
   */
  GovernanceAssertionBase createAssertion(XmlObject stateHolderDerivate) throws XmlException;

  /**
   * returns proper assertion bean for sending (serializing) via wire
   */
  // todo A - shouldn't here be GovernanceAssertionBase.Factory.parse(), because we don't want to be chek casting while using
  // AssertionProvider? We can catch XmlException in creteAssertion
  GovernanceAssertionBase createXmlBean(Assertion assertion);

  /**
   * @todo A - is it necessary provide this, for case there'll be assertions with name not this name convention?
   * ie. <code>com.ixretia.wsm.generic.schema.x2005.x04.policy.GovernanceAssertionBase</code> would probably work
   */
  SchemaType getSchemaType();

  
  /**
   * class of assertion that createAssertion(GovernanceAssertionBase) method provides. Is here, because
   * the previous presume, that anyone implementing this interface will be able to deal with
   * com.ixretia.schemas.ws.x2005.x04.policy.GovernanceAssertionBase type
   */
  Class getAssertionClass();

  /**
   * Qualified name of the assertion element this provider handles. AssertionContainerHelper
   * resolves untyped policy children by this kind of name through getProviderForAssertionName.
   */
  QName getAssertionName();
}
