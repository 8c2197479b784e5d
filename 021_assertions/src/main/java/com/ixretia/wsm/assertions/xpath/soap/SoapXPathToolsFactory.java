/*
 * Creates one shared factory when the class is initialized, instantiating the class named by a
 * system property or the default name, and returns it from getInstance for creating SOAP XPath
 * evaluators and evaluation contexts; subclasses implement both creation methods.
 */
package com.ixretia.wsm.assertions.xpath.soap;

import com.ixretia.wsm.assertions.xpath.XPathEvaluationContext;

import org.garnetor.util.RuntimeWrappedException;

public abstract class SoapXPathToolsFactory {
	private static final SoapXPathToolsFactory singletonInstance;

	private static final String DEFAULT_FACTORY = "com.ixretia.meo.tools.xml.xpath.impl.soap.SoapXPathToolsFactoryImpl";
	
	// The implementation class can be overridden by a system property.
	static {
		String factoryQName = System.getProperty("com.ixretia.meo.factory.soapxpathtoolsfactory", DEFAULT_FACTORY);
		try {
			Class factoryClass = Class.forName(factoryQName);
			// The named class needs an accessible no-argument constructor and must extend this
			// class, or the cast throws ClassCastException.
			singletonInstance = (SoapXPathToolsFactory)factoryClass.newInstance();
		} catch (InstantiationException e) {
			// A static initializer cannot throw checked exceptions, so failures are rethrown
			// unchecked, leaving this class unusable.
			throw new RuntimeWrappedException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeWrappedException(e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeWrappedException(e);
		}
	}

	public static SoapXPathToolsFactory getInstance(){
		return singletonInstance;
	}

	public abstract SoapXPathEvaluator newXPathEvaluator();

	public abstract XPathEvaluationContext newEvaluationContext();

}
