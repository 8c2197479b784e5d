/*
 * Static DOM utilities built on two callbacks. A NodeAction visits attributes or child nodes, and
 * a scan stops at and returns the first node for which it returns false. A NodeFilter decides
 * which nodes the copy and extract helpers pass on. Copies are imported when source and
 * destination belong to different documents and cloned otherwise, so copied nodes belong to the
 * destination's document. Builders come from one shared namespace-aware factory with external
 * entities and external DTD loading turned off where the parser accepts those features.
 */
package com.ixretia.wsm.assertions.impl;

import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;

import org.garnetor.util.RuntimeWrappedException;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helper class for DOM manipulation purposes.
 * Contains utility methods for copying and scanning
 * nodes values from element to element.
 */
public class DOMHelper {
	
	/**
	 * Return true to continue the scan; false stops it and makes the scan return that node.
	 */
	public static interface NodeAction{
		public boolean perform(Node node);
	}
	
	/**
	 * Return true to have the node copied or collected.
	 */
	public static interface NodeFilter{
		public boolean propagateNode(Node node);
	}
	
	/**
	 * One factory is shared by all callers. getDocumentbuilder and
	 * getDefaultDocumentBuilder return a new builder on each call.
	 */
	private static final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

	static{
		// Namespace awareness makes parsed nodes carry the namespace URIs and local names that
		// copyNSDeclarations checks.
		documentBuilderFactory
			.setNamespaceAware(true);
		// All three features share one try, so if the first is rejected the other two are never
		// attempted.
		try{
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (ParserConfigurationException e){
			// parser does not support these features, keep its defaults
		}
	}

	public static DocumentBuilder getDocumentbuilder(){
		return newDocumentBuilder();
	}

	private static DocumentBuilder newDocumentBuilder(){
		// Locking is needed because DocumentBuilderFactory is not guaranteed to be thread-safe;
		// each caller still gets its own builder.
		synchronized (documentBuilderFactory){
			try{
				return documentBuilderFactory.newDocumentBuilder();
			}
			catch (ParserConfigurationException e){
				throw new RuntimeWrappedException( "cannot instantiate Document builder", e);
			}
		}
	}

	public static void declareNamespace(
		Element declElem,
		String namespacePrefix,
		String namespaceValue)
	{
		// DOM requires an xmlns-prefixed name to carry the xmlns namespace URI, otherwise
		// setAttributeNS raises NAMESPACE_ERR.
		declElem.setAttributeNS("http://www.w3.org/2000/xmlns/",
			"xmlns:" + namespacePrefix, namespaceValue);
	}
	
	public static void declareDefaultNamespace(Element declElem, String namespaceValue){
		// A non-namespace setAttribute leaves the attribute with a null namespace URI, so
		// copyNSDeclarations' filter will not copy it.
		declElem.setAttribute("xmlns", namespaceValue);
	}

	public static void appendAttributesOf(final Element destElement,
		Element srcElement)
	{
		appendAttributesOf(destElement, srcElement, null);
	}

	public static void appendChildNodesOf(final Element destElement,
		final Element srcElement)
	{
		appendChildNodesOf(destElement, srcElement, null);
	}
	
	/**
	 * Example: with three attributes and an action that returns false on the second, the second is
	 * returned and the third is never visited. The result is null when every call returns true.
	 */
	public static Node forEachAttribute(Element scannedElement, NodeAction nodeAction){
		NamedNodeMap attributes = scannedElement.getAttributes();
		int aLength = attributes.getLength();

		for (int i = 0 ; i < aLength; i++){
			Attr attr = (Attr) attributes.item(i);
			if (!nodeAction.perform(attr))
				return attr;
		}
		return null;
	}
	
	public static Node forEachChildNode(final Element scannedElement, NodeAction nodeAction){
		NodeList childNodes = scannedElement.getChildNodes();
		int chLength = childNodes.getLength();

		for (int i = 0; i < chLength; i++){
			Node aNode = childNodes.item(i);
			if (!nodeAction.perform(aNode))
				return aNode;
		}
		return null;
	}
	
	public static Node forEachChildElem(final Element scannedElement, NodeAction nodeAction){
		NodeList childNodes = scannedElement.getChildNodes();
		int chLength = childNodes.getLength();

		for (int i = 0; i < chLength; i++){
			Node aNode = childNodes.item(i);
			// Non-element children are skipped without calling the action, so only elements can
			// end the scan.
			if ((aNode.getNodeType() == Node.ELEMENT_NODE) 
					&& !nodeAction.perform(aNode))
				return aNode;
		}
		return null;
	}
	
	public static void appendChildNodesOf(
		final Element destElement,
		final Element srcElement,
		final NodeFilter nodeFilter)
	{
		// Owner documents are compared by reference; importNode is needed when they differ,
		// because a node cannot be appended into a different document.
		final boolean differentDocs = destElement.getOwnerDocument() != srcElement
				.getOwnerDocument();
		final Document doc = destElement.getOwnerDocument();
				
		forEachChildNode(srcElement, new  NodeAction() {
			public boolean perform(Node node){
				if (nodeFilter == null)
					destElement.appendChild(differentDocs ? doc.importNode(node,
							true) : node.cloneNode(true));
				else{
					if (null != nodeFilter)
						if (nodeFilter.propagateNode(node))
							destElement.appendChild(differentDocs ? doc.importNode(node,
									true) : node.cloneNode(true));
				}
				return true;
			}
		});
	}

	public static void appendAttributesOf(
		final Element destElement,
		final Element srcElement,
		final NodeFilter nodeFilter)
	{
		final boolean differentDocs = destElement.getOwnerDocument() != srcElement
				.getOwnerDocument();		
		final Document doc = destElement.getOwnerDocument();

		forEachAttribute(srcElement, new NodeAction(){
			public boolean perform(Node attr){
				// setAttributeNodeNS replaces any destination attribute with the same namespace
				// URI and local name, so source values win.
				if (nodeFilter == null)
					destElement
						.setAttributeNodeNS((Attr) (differentDocs ? doc
								.importNode(attr, false) : attr
								.cloneNode(false)));
				else{
					if (nodeFilter.propagateNode(attr))
						destElement
							.setAttributeNodeNS((Attr) (differentDocs ? doc
									.importNode(attr, false) : attr
									.cloneNode(false)));
				}
				return true;
			}
		});
	}

	public static DocumentBuilder getDefaultDocumentBuilder(){
		return newDocumentBuilder();
	}

	/**
	 * Returns the first element child, or null when there is none; the cast holds because only
	 * element nodes stop the scan.
	 */
	public static Element getFirstChildElement(final Element srchdElem) {
		return (Element)forEachChildNode(srchdElem, new NodeAction() {
			public boolean perform(Node node){
				if (node.getNodeType() == Node.ELEMENT_NODE)
					return false;
				else 
					return true;
			}
		});
	}
	
	public static void copyNSDeclarations(final Element dst, Element src) {
		appendAttributesOf(dst, src, new NodeFilter() {
			public boolean propagateNode(Node node) {
				Attr attr = (Attr) node;
				// Only xmlns-namespace attributes that dst lacks by local name are copied.
				// Example: src has xmlns:a="x" and dst has xmlns:a="y", so dst keeps "y".
				return
					"http://www.w3.org/2000/xmlns/".equals(attr.getNamespaceURI())
					&&
					(dst.getAttributeNodeNS (
							"http://www.w3.org/2000/xmlns/", node.getLocalName())
					) == null;
			}
		});
	}
	
	public static java.util.List extractAttributes(Element scannedElement, final NodeFilter nodeFilter){
		// The list holds the element's own Attr nodes, not copies, in attribute-map order; a null
		// filter collects all of them.
		final java.util.List result = new LinkedList();
		forEachAttribute(scannedElement, new NodeAction() {
			public boolean perform(Node node){
				if (nodeFilter == null ||(nodeFilter != null && nodeFilter.propagateNode(node)))
					result.add(node);
				return true;
			}
		});
		return result;
	}
	
	/**
	 * Returns the node itself for a Document, the owner document for an Element, and null for any
	 * other node or a null node.
	 */
	public static Document getDocument(DOMSource source){
		Node node = source.getNode();
		if (node instanceof Document)
			return (Document) node;
		if (node instanceof Element)
			return ((Element)node).getOwnerDocument();
		else 
			return null;
	}

}
