/*
 * Keeps an XML source and variables for evaluation, and lazily derives the Saxon tree and Saxon
 * XPathEvaluator that expressions compile against. The source and the cached evaluator live in the
 * general key/value map under two reserved keys. setSource discards the cached evaluator whenever
 * a different source object is set. getSaxonXPathEvaluator rebuilds the tree and evaluator when
 * needed and pushes the cached variables into the evaluator's static context. Source changes are
 * detected by object identity, not by content.
 */
package com.ixretia.wsm.assertions.impl.xpath.evaluator;

import com.ixretia.wsm.assertions.impl.DOMHelper;
import com.ixretia.wsm.assertions.impl.SourceHelper;
import com.ixretia.wsm.assertions.xpath.XPathEvaluationContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.dom.DocumentWrapper;
import net.sf.saxon.event.Builder;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.xpath.StandaloneContext;
import net.sf.saxon.xpath.XPathEvaluator;
import net.sf.saxon.xpath.XPathException;

import org.garnetor.util.RuntimeWrappedException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XPathEvaluationContextImpl
implements XPathEvaluationContext {

  /**
   * Also backs the public put and get; XML_SOURCE and SAXON_XPATH_EVALUATOR are Integer objects,
   * so a caller putting an equal Integer key overwrites the source or evaluator.
   */
  private Map map = new HashMap();
  private Map variables = new HashMap();

  /**
   * Only ever set to true. Once any variable is declared, every later getSaxonXPathEvaluator call
   * declares all cached variables again.
   */
  private boolean varchanged = false;
  
  /**
   * The Saxon tree built from saxonSourceOrigin; the two are always set together.
   */
  private NodeInfo saxonSource = null;
  private Source saxonSourceOrigin = null;

  public static final Object XML_SOURCE = new Integer(1);
  public static final Object SAXON_XPATH_EVALUATOR = new Integer(2);


  public Object put(Object key, Object value) {
    return map.put(key, value);
  }

  public Object get(Object key) {
    return map.get(key);
  }

  public void setSource(Source source) {
    Source oldSource = getSource();
    // Identity comparison: setting the same object again keeps the cached evaluator, while an
    // equal but distinct source drops it.
    if (oldSource==null || oldSource != source) {
      put(XML_SOURCE, source);
      // Forces the next getSaxonXPathEvaluator call to build a new evaluator over the new source.
      map.remove(SAXON_XPATH_EVALUATOR); // throw out of context
    }
  }

  public Source getSource() {
    return (Source)get(XML_SOURCE);
  }

/**
 * Builds internal corresponding <code>Source</code> XML data for
 * <code>Saxon</code> evaluator. This must be called
 * everytime prior <code>net.sf.saxon.xpath.XPathEvaluator.createExpression()</code>
 * or <code>net.sf.saxon.xpath.XPathEvaluator.evaluate()</code>.
 * @throws XPathException if translation failed.
 */
  protected void prepareSaxonSource() throws XPathException {
    Source sourceInContext = getSource();
    if (sourceInContext != null) {
    // refresh internal Saxon source evaluation context if needed
      if (isSourceChanged()) {
        rebuildSaxonSource();
      }
    } else {
      // With no source both derived fields are cleared, which makes getSaxonXPathEvaluator return
      // null.
      saxonSourceOrigin = null;
      saxonSource = null;
    }
  }
  private boolean isSourceChanged() {
    Source sourceInContext = getSource();
    return sourceInContext != saxonSourceOrigin;
  }
  private void rebuildSaxonSource() throws XPathException {
    Source sourceInContext = getSource();
    // Every rebuild gets a new Configuration with its own NamePool, so names in a rebuilt tree are
    // not shared with other trees.
    Configuration configuration = new Configuration();
    configuration.setTargetNamePool(new NamePool());
    if (sourceInContext instanceof DOMSource) {
      DOMSource domSaxonSource = (DOMSource) sourceInContext;
      Node node = domSaxonSource.getNode();
      // work around Saxon problem, when Saxon enabled trix is working in
      // different namepool then saxon itself
      if (node instanceof NodeInfo) {
        // Only a node from the default name pool is rewrapped. Otherwise the node itself is used
        // as the Saxon source.
        if (((NodeInfo) node).getNamePool() == NamePool.getDefaultNamePool()) {
          // Wraps the node's whole document, not just the node, in the configuration's new pool.
          DocumentWrapper wrapper = new DocumentWrapper(DOMHelper.getDocument(domSaxonSource),
                  domSaxonSource.getSystemId());
          wrapper.setNamePool(configuration.getTargetNamePool());
          saxonSource = wrapper;
        } else {
          saxonSource = (NodeInfo) node;
        }
        // Recording the origin before returning makes isSourceChanged false until a different
        // source is set.
        saxonSourceOrigin = sourceInContext;
        return;
      }
    }
    // Non-DOM sources, and DOM sources whose node is not a Saxon NodeInfo, are parsed into a fresh
    // tree.
    saxonSource = Builder.build(sourceInContext, null, configuration);
    saxonSourceOrigin = sourceInContext;
  }

  public void declareVariable(String name, Object variable) {
    // cache variable.
    // pass immediately to Saxon Static Context if valid
    // pass later otherwise
    variables.put(name, variable);
    // A variable declared before any evaluator exists is applied later, when
    // getSaxonXPathEvaluator creates one and sees newEvaluator set.
    XPathEvaluator saxonXPathEvaluator =
            (XPathEvaluator)map.get(SAXON_XPATH_EVALUATOR);
    if (saxonXPathEvaluator!=null) {
      try {
        passVariableToEvaluator(name, variable, saxonXPathEvaluator);
      } catch(XPathException essex) {
        throw new RuntimeWrappedException("error during variable declaration, "+
          "name='"+name+"', value='" + variable + "'", essex);
      }
    }
    varchanged = true;
  }

  public Object getVariable(String name) {
    return variables.get(name);
  }

  public XPathEvaluator getSaxonXPathEvaluator() {
    XPathEvaluator saxonXPathEvaluator =
            (XPathEvaluator)map.get(SAXON_XPATH_EVALUATOR);
    boolean newEvaluator = false;
    // A new evaluator is needed when none is cached or when the current source is not the one the
    // tree was built from.
    if (saxonXPathEvaluator==null || isSourceChanged()) {
      try {
        prepareSaxonSource();
        if (saxonSource != null) {
          saxonXPathEvaluator = new XPathEvaluator(saxonSource);
          map.put(SAXON_XPATH_EVALUATOR, saxonXPathEvaluator);
          newEvaluator = true;
        } else return null;
      } catch(net.sf.saxon.xpath.XPathException esex) {
        throw new RuntimeWrappedException(
          "error while creating XPathEvaluator", esex);
      }
    }
    // A new evaluator starts without the cached variables, so they are passed in here as well as
    // after any declaration.
    if (varchanged || newEvaluator) {
      try {
        passVariablesToEvaluator(saxonXPathEvaluator);
      } catch(XPathException essex) {
        throw new RuntimeWrappedException(
          "error while declaring variables", essex);
      }
    }
    return saxonXPathEvaluator;
  }

  /**
   * The evaluator is stored without touching saxonSourceOrigin, so it is kept only while the
   * context's source is still the object the tree was built from.
   */
  public void setSaxonXPathEvaluator(XPathEvaluator evaluator) {
    map.put(SAXON_XPATH_EVALUATOR, evaluator);
  }

  protected void passVariablesToEvaluator(XPathEvaluator saxonXPathEvaluator)
  throws XPathException
  {
    // Declares every cached variable in turn; the first failure stops the loop and leaves the rest
    // undeclared.
    Iterator it = variables.entrySet().iterator();
    StandaloneContext standaloneContext =
      (StandaloneContext)saxonXPathEvaluator.getStaticContext();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry)it.next();
      passVariableToContext((String)entry.getKey(),
                            entry.getValue(), standaloneContext);
    }
  }

  protected void passVariableToEvaluator(String name, Object value,
                                XPathEvaluator saxonXPathEvaluator)
  throws XPathException
  {
    passVariableToContext(name, value,
          (StandaloneContext)saxonXPathEvaluator.getStaticContext());
  }

  protected void passVariableToContext(String name, Object value,
                                StandaloneContext standaloneContext)
   throws XPathException
  {
    // A Source-valued variable becomes a Saxon document wrapper over the document of its DOM
    // node.
    if (value instanceof Source) {
      try {
        Node varNode = SourceHelper.getSourceAsDOMSource((Source)value).getNode();
        // The variable then refers to the document root even when the source pointed at an element
        // inside it.
        value = new DocumentWrapper(
          varNode instanceof Document ? (Document) varNode
          : varNode.getOwnerDocument(), null);
      } catch(TransformerException exc) {
        // Should not hapen.
        throw new RuntimeWrappedException("unexpected exception during "+
                                          "transformation FIXME", exc);
      }
    }
    standaloneContext.declareVariable(name, value);
  }
}
