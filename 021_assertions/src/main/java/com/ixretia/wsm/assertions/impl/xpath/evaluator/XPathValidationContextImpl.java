/*
 * Checks that an XPath string can be compiled and run by evaluating it with Saxon against a tiny
 * document that is parsed once when the class loads. Callers first fill two instance maps:
 * prefix-to-URI mappings through declareNamespaces and named values through declareVariable.
 * validate then copies both maps into a fresh Saxon static context and evaluates the expression,
 * throwing the result away. Saxon failures come out as the module's XPathException, so a normal
 * return means the expression was accepted.
 */
package com.ixretia.wsm.assertions.impl.xpath.evaluator;

import com.ixretia.wsm.assertions.xpath.XPathException;
import com.ixretia.wsm.assertions.xpath.XPathValidationContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;

import net.sf.saxon.event.Builder;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.xpath.StandaloneContext;
import net.sf.saxon.xpath.XPathEvaluator;

import org.garnetor.util.RuntimeWrappedException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * implementation of XPathValidationContext - stores namespace and variables declaration
 */
public class XPathValidationContextImpl implements XPathValidationContext {

    /**
     * Minimal well-formed XML that serves only as a context document, so expressions can be
     * evaluated without a real message.
     */
    private final static String miniXml = "<Header><Body/></Header>";
    private static final Source FAKE_XML;
    static {
        // @todo Document factory should be configured here
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        // Any parse or configuration failure is wrapped as unchecked and thrown from the static
        // initializer, which makes the class unusable.
        try {
            FAKE_XML = new DOMSource(dbf.newDocumentBuilder().parse(new ByteArrayInputStream(miniXml.getBytes())));
        } catch (IOException e) {
            throw new RuntimeWrappedException(e);
        } catch (ParserConfigurationException e) {
            throw new RuntimeWrappedException(e);
        } catch (SAXException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     * Subclasses get the same shared Source instance that every validate call evaluates against.
     */
    protected Source getFakeXML() {
        return FAKE_XML;
    }

    /**
     * Prefix to namespace URI; keys and values must be Strings because validate casts them.
     */
    private Map namespaces = new HashMap();
    /**
     * Variable name to value; only namespaces have a clear method, so variables stay for the life
     * of the instance.
     */
    private Map variables = new HashMap();

    /**
     * stores declaration of namespaces
     * @see com.ixretia.wsm.assertions.xpath.XPathValidationContext#declareNamespaces(java.util.Map)
     */
    public void declareNamespaces(Map namespaces) {
        // A null map is ignored; otherwise the entries are merged, so a prefix declared again
        // takes the newer URI.
        if (namespaces == null)
            return;

        this.namespaces.putAll(namespaces);
    }

    /**
     * stores declaration of variables
     * @see com.ixretia.wsm.assertions.xpath.XPathValidationContext#declareVariable(java.lang.String, java.lang.Object)
     */
    public void declareVariable(String qname, Object value) {
        variables.put(qname, value);
    }

    /**
     * finished with validation - clear stored namespaces
     * @see com.ixretia.wsm.assertions.xpath.XPathValidationContext#clearAllNamespaces()
     */
    public void clearAllNamespaces() {
        // Variables declared earlier are left in place.
        namespaces.clear();
    }

    /**
     * validates XPathExpression
     * @see com.ixretia.wsm.assertions.xpath.XPathValidationContext#validate(java.lang.String)
     */
    public void validate(String xPathExpression) throws XPathException {
        try {
            // A new evaluator is built on each call, so declarations from one validation never
            // reach the Saxon context of the next.
            XPathEvaluator xpathEval = new XPathEvaluator(FAKE_XML);
            StandaloneContext ctx = (StandaloneContext)xpathEval.getStaticContext();

            // own namepool for this validation
            NamePool pool = new NamePool();
            ctx.getConfiguration().setTargetNamePool(pool);

            // set declared namespaces
            for (Iterator jt = namespaces.entrySet().iterator(); jt.hasNext(); ) {
                Map.Entry entry = (Map.Entry)jt.next();
                // Fails with ClassCastException if a stored key or value is not a String.
                ctx.declareNamespace((String) entry.getKey(), (String) entry.getValue());
            }

            // declare variables

            for (Iterator eit = variables.entrySet().iterator(); eit.hasNext(); ) {
                Map.Entry entry = (Map.Entry)eit.next();
                String key = (String)entry.getKey(); // only qname
                Object value = entry.getValue();

                try {
                    // need to be a saxon wrapped doc
                    if ((value instanceof Document) && (!(value instanceof NodeInfo))) {
                        // A plain DOM Document is rebuilt as a Saxon tree using this evaluator's
                        // configuration, so it uses the name pool set above; values that are
                        // already Saxon nodes pass through unchanged.
                        value = Builder.build(new DOMSource((Document)value), null, ctx.getConfiguration());
                    }
                    ctx.declareVariable(key, value);
                } catch (net.sf.saxon.xpath.XPathException e) {
                    throw new XPathException(e.getMessage(), e);
                }
            }

            // Only success matters, so an expression that is valid XPath but selects nothing on
            // the fake document still passes.
            xpathEval.evaluateSingle(xPathExpression);
        } catch (net.sf.saxon.xpath.XPathException e) {
            throw new XPathException(e.getMessage(), e);
        }
    }
}
