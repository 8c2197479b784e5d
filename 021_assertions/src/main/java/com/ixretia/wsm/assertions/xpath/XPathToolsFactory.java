package com.ixretia.wsm.assertions.xpath;

import org.garnetor.util.RuntimeWrappedException;

/**
 * base XPath Factory class for creation of xpath tools
 *
 */
public abstract class XPathToolsFactory {

    /**
     * Default factory to use for the XPath machinery.
     */
    private static final String DEFAULT_FACTORY="com.ixretia.wsm.assertions.impl.xpath.evaluator.XPathToolsFactoryImpl";

    /**
     * Singleton instance created during class initialization.
     */
    private static final XPathToolsFactory singletonInstance;

    static {
        // The property is read only once, at class initialization, so setting it later has no
        // effect on the singleton.
        String factoryQName = System.getProperty("com.ixretia.xpath.factory.xpathtoolsfactory", DEFAULT_FACTORY);

        try {
            Class factoryClass = Class.forName(factoryQName);
            // The named class needs an accessible no-argument constructor and must extend
            // XPathToolsFactory, or a ClassCastException is thrown. Any failure stops class
            // initialization, and later access in this JVM fails as well.
            singletonInstance = (XPathToolsFactory) factoryClass.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeWrappedException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeWrappedException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     * Gets an instance of the factory to be used for creating XPath tools.
     *
     * @return a singleton factory instance
     */
    public static XPathToolsFactory getInstance() {
        return singletonInstance;
    }

    /**
     * Creates a new XPathEvaluator. Resulting objects are implementation specific.
     *
     * @return a new XPathEvaluator
     */
    public abstract XPathEvaluator newXPathEvaluator();


    public abstract XPathEvaluationContext newEvaluationContext();

}
