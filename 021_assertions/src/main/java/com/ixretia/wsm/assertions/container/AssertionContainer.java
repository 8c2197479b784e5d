package com.ixretia.wsm.assertions.container;

import com.ixretia.wsm.assertions.Assertion;
import com.ixretia.wsm.assertions.ConfigDataFormatException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.xmlsoap.schemas.ws.x2004.x09.policy.PolicyDocument;

/**
 * Class responsible for holding various assertions, can be saved to be transfered by assertionAdmin
 * and can be loaded from assertionAdmin AssertionAdmiHelp could also help for loading/storing POJOs (if no other can)
 */
public class AssertionContainer {
  /**
   * Shared by every storeTo call, so changing these options changes the format of all stored
   * policy files.
   */
  public static final XmlOptions PRETTY_XML_PRINT_FORMAT =
          new XmlOptions().setSaveAggresiveNamespaces().setSaveOuter().setSavePrettyPrint();

  /**
   * Assertions are kept in insertion order. Duplicates are allowed, because putAssertion and merge
   * never check isEquivalent.
   */
  private Vector vector = new Vector();

  public void putAssertion(Assertion assertion) {
    vector.add(assertion);
  }

  public int size() {
    return vector.size();
  }

  public boolean isEmpty() {
    return vector.isEmpty();
  }

  public Assertion[] getAssertions() {
    return (Assertion[]) vector.toArray(new Assertion[vector.size()]);
  }

  /**
   * returns sorted array of assertions by their priority
   */
  public Assertion[] sortAssertions() {
    Collections.sort(vector, new Comparator() {
      public int compare(Object o1, Object o2) {
        Assertion op1 = (Assertion) o1;
        Assertion op2 = (Assertion) o2;
        // Ascending priority, so lower numbers (higher priority) come first. Collections.sort is
        // stable, so equal priorities keep insertion order. The sort reorders this container
        // itself, not only the returned array.
        return op1.getPriority() - op2.getPriority();
      }
    });
    return getAssertions();
  }

  /**
   * clears all assertions
   */
  public void clear() {
    vector.clear();
  }

  /**
   * copies newContainer assertions to this container
   */
  public void merge(AssertionContainer newContainer) {
    // Appends without removing duplicates. Both containers then reference the same assertion
    // objects.
    vector.addAll(newContainer.vector);
  }

  public void storeTo(File file) throws IOException {
    FileOutputStream fos = new FileOutputStream(file);
    try {
      storeTo(fos);
    } finally {
      fos.close();
    }
  }

  public void storeTo(OutputStream out) throws IOException {
    PolicyDocument policyDocument = PolicyDocument.Factory.newInstance();
    PolicyDocument.Policy policy = policyDocument.addNewPolicy(); // there's only one policy in PolicyDocument, as we only want one (I guess) 
    // Every assertion becomes a child element of the single Policy.
    AssertionContainerHelper.putAssertions(this, policy);
    policyDocument.save(out, PRETTY_XML_PRINT_FORMAT);
  }


  public boolean equals(Object other) {
    if (other instanceof AssertionContainer) {
      // Mutual containment ignores order and duplicate counts, so [a, a, b] equals [b, a].
      // Membership relies on each assertion's equals.
      return vector.containsAll(((AssertionContainer) other).vector) && ((AssertionContainer) other).vector.containsAll(vector);
    }
    return false;
  }

  /**
   * XML syntax errors and unusable assertion content both become FileFormatException, keeping
   * their cause. Blocks until the assertion factory is initialized.
   */
  public static AssertionContainer loadFrom(File file) throws FileFormatException, IOException {
    try {
      PolicyDocument policyDocument = PolicyDocument.Factory.parse(file);
      return AssertionContainerHelper.extractAssertions(policyDocument.getPolicy());
    } catch (XmlException e) {
      throw new FileFormatException("incorrect policy file format", e);
    } catch (ConfigDataFormatException e) {
      throw new FileFormatException("semantically incomplete policy file format", e);
    }
  }


}
