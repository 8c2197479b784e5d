package com.ixretia.wsm.assertions.xpath;

import javax.xml.transform.Source;

/**
 * XPathEvaluationContext is a class that supports the injection of additional
 * information into the evaluation context. This is currently used to provide
 * document information when evaluationg a SOAP Message.
 * <p/>
 * <p>
 * Context elements defined by this interface:
 * <ul>
 * <li>The source to be used for evaluation. This is used by the default
 * evaluator implementation. The input source to be used for this value should
 * be an xml fragment.</li>
 * <li>Declared variables, available when evaluating XPath expressions.</li>
 * </ul>
 * 
 * 
 */
public interface XPathEvaluationContext {

	/**
	 * Put a value into the context. This is a general purpose method to allow
	 * values to be stored with a given object. The semantics are identical to
	 * Map.put(). This should be seen as an experiment. At present, it is used
	 * to hold the SOAP message for which an XPath evaluation may be performed.
	 * 
	 * @param key
	 *            The key value. By convention, this should be a fully qualified
	 *            XML QName in the form {namespace}localname. However, this is
	 *            not enforced.
	 * @param value
	 *            The new value
	 * @return the previous value associated with key, or null if there was no
	 *         mapping for key. (A null return can also indicate that the map
	 *         previously associated null with key, if the implementation
	 *         supports null values.)
	 */
	public Object put(Object key, Object value);

	/**
	 * Retrieve a value from the context. This is a general purpose method to
	 * allow values to be stored with a given object. The semantics are
	 * identical to Map.get(). This should be seen as an experiment. At present,
	 * it is used to hold the SOAP message for which an XPath evaluation may be
	 * performed.
	 * 
	 * @param key
	 *            The key value. By convention, this should be a fully qualified
	 *            XML QName in the form {namespace}localname. However, this is
	 *            not enforced.
	 * @return the value to which the key is mapped in this map; null if the map
	 *         contains no mapping for this key; it's also possible that the map
	 *         explicitly maps the key to null
	 */
	public Object get(Object key);

	/**
	 * Set the input source to be used for evaluation.
	 * 
	 * @param source
	 *            The Source to be used
	 */
	public void setSource(Source source);

	/**
	 * Retrieve the source.
	 * 
	 * @return The source set by setSource().
	 */
	public Source getSource();

	/**
	 * Declare a variable
	 * 
	 * @param qname
	 *            The qname of the Variable
	 * @param value
	 *            The value of the variable
	 */
	public void declareVariable(String qname, Object value);

	/**
	 * Retrieve the value of a variable
	 * 
	 * @param name
	 *            The name of the variable
	 * @return The value
	 */
	public Object getVariable(String name);

}
