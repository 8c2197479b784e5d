/*
 * Validates expressions the same way as the base validation context, but first binds the variable
 * message to a small parsed DOM document, so expressions that reference $message compile. The
 * document is parsed once at class load, and a parse failure is wrapped as unchecked, which stops
 * the class from initializing.
 */
package com.ixretia.wsm.assertions.impl.xpath.evaluator.soap;

import com.ixretia.wsm.assertions.impl.xpath.evaluator.XPathValidationContextImpl;
import com.ixretia.wsm.assertions.xpath.XPathException;
import com.ixretia.wsm.assertions.xpath.XPathValidationContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.garnetor.util.RuntimeWrappedException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * implementation of SoapXPathValidationContext - uses declareVariable with well known FAKE document
 */
public class SoapXPathValidationContextImpl extends XPathValidationContextImpl implements XPathValidationContext {

	private static final String miniXml = "<Header><Body/></Header>";
	private static final Document FAKE_METADATA;
	static {
		// @todo Document factory should be configured here
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		try {
			Document d = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(miniXml.getBytes()));
			FAKE_METADATA = d;

		} catch (IOException e) {
			throw new RuntimeWrappedException(e);
		} catch (ParserConfigurationException e) {
			throw new RuntimeWrappedException(e);
		} catch (SAXException e) {
			throw new RuntimeWrappedException(e);
		}

	}

	/**
	 * The binding is made again on every call and overwrites any value declared under the same
	 * name; the base class turns the DOM document into a Saxon tree before it evaluates.
	 */
	public void validate(String xPathExpression) throws XPathException {
		// declare variable 'message' bound to the fake document
		declareVariable("message", FAKE_METADATA);
		super.validate(xPathExpression);

	}

}
