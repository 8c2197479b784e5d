package com.garnetor.wasp.interceptor;

/**
 * Configuration of the XSLT interceptor: the stylesheets for incoming and outgoing messages and,
 * optionally, the factory classes of the XSLT processor and the parsers to use.
 */
public interface XSLTInterceptorConfig {
    String getInputXSL();

    String getOutputXSL();

    String getTransformerFactory();

    String getParserFactory();

    String getDocumentBuilderFactory();
}
