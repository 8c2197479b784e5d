/*
 * Turns an XPath expression plus optional namespace mappings into a transform configuration
 * attached to a reference. Namespaces added through addNamespace before getTransformConf are
 * emitted as one xpathNsMap property each, in insertion order.
 */
package org.ixretia.wasp.security.ws;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.ixretia.wasp.security.ws.conf.PropertyConf;
import org.ixretia.wasp.security.ws.conf.ReferenceConf;
import org.ixretia.wasp.security.ws.conf.TransformConf;

/**
 * XPath transform with optional namespace prefix mappings.
 */
public class XPathTransform extends Transform {


	/**
	 * Stays null until the first addNamespace call; holds "prefix=uri" strings, keeping
	 * duplicates.
	 */
	List nss = null;

	/**
	 * Creates an XPath transform for the given expression.
	 */
	public XPathTransform(String expr) {
		super(expr);
	}

	public void addNamespace(String prefix, String uri) {
		if (nss == null) {
			nss = new ArrayList();
		}
		// For example, prefix "ds" and uri "urn:x" are stored as "ds=urn:x".
		nss.add(prefix + "=" + uri);
	}
    TransformConf getTransformConf(ReferenceConf reference) {
        TransformConf c = reference.newTransform();
        c.setXPath(getExpression());
        c.setAlgorithm("http://www.w3.org/TR/1999/REC-xpath-19991116");

        // Properties are set only when a namespace was added; otherwise they are left untouched.
        if (nss != null) {
            List l = new ArrayList(nss.size());
            Iterator nsi = nss.iterator();
            while (nsi.hasNext()) {
                PropertyConf pc = c.newProperty();
                pc.setPropertyName("xpathNsMap");
                pc.setPropertyValue((String) nsi.next());
                l.add(pc);
            }
            // The empty array is only a type template, so toArray returns a PropertyConf[] of the
            // list's size.
            c.setProperties((PropertyConf[]) l.toArray(NULL_PROPERY_CONF_ARRAY));
        }

        return c;

    }

    private static final PropertyConf[] NULL_PROPERY_CONF_ARRAY = new PropertyConf[0];

}
