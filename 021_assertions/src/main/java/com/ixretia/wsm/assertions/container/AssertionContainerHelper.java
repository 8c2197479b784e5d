/*
 * Converts between an AssertionContainer and a WS-Policy Policy element through an
 * AssertionFactory installed by init. extractAssertions waits on factoryMutex until that factory
 * is set, then builds one assertion per child element. putAssertions turns each assertion back
 * into an XML bean and copies it into the policy.
 */
package com.ixretia.wsm.assertions.container;

import com.ixretia.schemas.ws.x2005.x04.policy.GovernanceAssertionBase;
import com.ixretia.wsm.assertions.Assertion;
import com.ixretia.wsm.assertions.AssertionFactory;
import com.ixretia.wsm.assertions.AssertionProvider;
import com.ixretia.wsm.assertions.ConfigDataFormatException;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.xmlsoap.schemas.ws.x2004.x09.policy.PolicyDocument;

public class AssertionContainerHelper {
  private static AssertionFactory assertionFactory;
  private static Object factoryMutex = new Object();

  /**
   * creates assertions from the child elements of the given policy, waiting until the assertion factory is initialized
   */
  public static AssertionContainer extractAssertions(PolicyDocument.Policy policy) throws ConfigDataFormatException {
    checkAssertionFactoryInited();
    AssertionContainer assertionContainer = new AssertionContainer();
    XmlCursor cursor = policy.newCursor();
    try {
    // A policy with no child elements yields an empty container.
    if (cursor.toFirstChild()) {
      do {
        XmlObject assertionBean = cursor.getObject();
        Assertion as;
        // Children already typed as GovernanceAssertionBase go straight to the factory; other
        // children are resolved by their element QName.
        if (assertionBean instanceof GovernanceAssertionBase) {
          as = assertionFactory.createAssertion((GovernanceAssertionBase) assertionBean);
        } else {
          QName assertionQName = cursor.getName();
          AssertionProvider assertionProvider = assertionFactory.getProviderForAssertionName(assertionQName);
          if (assertionProvider == null) {
            // One unknown element aborts the whole extraction, so no partial container is
            // returned.
            throw new ConfigDataFormatException("unregistered assertion name - " + assertionQName);
          } else {
            try {
              // Two steps: the provider first re-parses the generic XmlObject into its own bean
              // type, then builds the assertion from that bean.
              GovernanceAssertionBase xmlBeanAssertion = assertionProvider.createAssertion(assertionBean);
              as = assertionProvider.createAssertion(xmlBeanAssertion);
            } catch (XmlException e) {
              throw new ConfigDataFormatException("problem in assertion format (" + assertionQName + "), parse error", e);
            }
          }
        }
        assertionContainer.putAssertion(as);
      } while (cursor.toNextSibling());
    }
    } finally {
      // Runs on both success and exception, so the cursor is always released.
      cursor.dispose();
    }

    return assertionContainer;
  }

  public static void putAssertions(AssertionContainer assertionSource, PolicyDocument.Policy assertionDest) {
    XmlCursor cursor = assertionDest.newCursor();
    // Moves from the Policy start tag into its content, so the copied assertions become children
    // of the policy.
    cursor.toNextToken();
    Assertion[] assertions = assertionSource.getAssertions();
    for (int i = 0; i < assertions.length; i++) {
      Assertion assertion = assertions[i];
      GovernanceAssertionBase assertionAsXmlBean = assertionFactory.createXmlBean(assertion);
      XmlCursor newCursor = assertionAsXmlBean.newCursor();
      // Copies the bean's XML to the destination cursor and leaves the source bean unchanged.
      newCursor.copyXml(cursor);
      newCursor.dispose();
    }
    cursor.dispose();
  }

  public static void init(AssertionFactory factory) {
    synchronized (factoryMutex) {
      assertionFactory = factory;
      // Wakes every thread blocked in checkAssertionFactoryInited.
      factoryMutex.notifyAll();
    }
  }

  private static void checkAssertionFactoryInited() {
    synchronized (factoryMutex) {
      try {
        // The loop re-checks after each wake-up, so a spurious wake-up cannot return while the
        // factory is still null.
        while (assertionFactory == null) {
          factoryMutex.wait();
        }
      } catch (InterruptedException e) {
        // Turns the interrupt into an unchecked exception, so callers need not declare
        // InterruptedException.
        throw new RuntimeException("interrupted while waiting for initialized assertionFactory");
      }
    }
  }
}
