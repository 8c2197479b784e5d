package com.ixretia.wsm.assertions;

import javax.xml.namespace.QName;

import org.garnetor.wasp.WaspInternalException;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceEndpoint;

/**
 * Assertion interface, each assertion applicable in WSM's AccessLayer
 */
public interface Assertion {
  /**
   * Apply given assertion to a new ServiceEndpoint and ServiceClient
   * @param endpoint
   * @param client
   * @return ApplyResult if all, necessary for successful assertion application, data
   * are ready to assertion work (ie. applied on endpoint and client passed as params)
   * @throws AssertionApplyException if anny operation on assertion failed
   */
  ApplyResult applyTo(ServiceEndpoint endpoint, ServiceClient client) throws AssertionApplyException;

  /**
   * @return priority of assertion, lower number higher priority
   */
  int getPriority();

  /**
   * possible values are defined as EMPLACEMENT_ constants in the interface. Returns the location where the assertion
   * is applied. Important is the order how assertions will be applied, assertions with same plancements will be aplied
   * in undefined order.
   */
  int getEmplacement();

  /**
   * QName nameSpace is defined by {@link #ASSERTION_NAMESPACE}, assertionName (ie. local-name) should be the name after "assertion-" prefix.
   * eg. defining <code>{http://schemas.ixretia.com/ws/2005/04/policy}assertion-AbcDef</code> the name will be <code>AbcDef</code>
   */
  QName getName();

  /**
   * real instance resides at PROXY
   */
  public static final int EMPLACEMENT_UNSPECIFIED = 0; // placement not specified

  /**
   * adds something on client side, real instance resides at CLIENT
   */
  public static final int EMPLACEMENT_CLIENT_PROXY = 1;


  /**
   * adds something on webservice implementation side - real web service instance
   */
  public static final int EMPLACEMENT_PROXY_UTLIMATEWS = 2;

  /**
   * template for complexer assertions, the middle value is basically could be same as EMPLACEMENT_UNSPECIFIED
   */
  public static final int EMPLACEMENT_CLIENT_PROXY_UTLIMATEWS = 3;

  /**
   * namespace of assertion system that should be used as stable namespace for system assertions
   */
  String ASSERTION_NAMESPACE = "http://schemas.ixretia.com/ws/2005/04/policy";

  /**
   * Undoes what applyTo added to the endpoint and client passed to removeAssertion. It may use
   * state kept by the assertion when it was applied.
   */
  interface Eliminator {
    /**
     * this method should remove all symptoms of assertion, it can use assertion's own state data
     */
    boolean removeAssertion(ServiceEndpoint endpoint, ServiceClient client) throws WaspInternalException;
  }

  /**
   * Result of applyTo. Per the contract here, getEliminator() stays usable even when failed() is
   * true, so a partly applied assertion can still be removed. The fail reason and message carry
   * meaning only when failed() is true.
   */
  interface ApplyResult {
    /**
     * works even if fail se WaspInternalException was thrown
     */
    Eliminator getEliminator();

    /**
     * if true user can see a failReason and/or failExceptions
     */
    boolean failed();

    /**
     * reason why eliminator failed during eliminating assertion
     */
    Exception getFailReason();

    /**
     * message why eliminator failed during eliminating assertion
     */
    String getFailMessage();
  }

  /**
   * Some of assertions are ment to be permanent and unique (MaintenanceLockAssertion, WritePermitionAssertion)
   * Some others can be applied more times (eg. delays, FailExceptionAssertion)
   */
  boolean isEquivalent(Assertion assertion);
}
