package com.ixretia.wsm.assertions.xpath;

/**
 * A failure to compile or evaluate an XPath expression.
 */
public class XPathException extends Exception {

    public XPathException(Throwable cause) {
        super(cause);
    }

    public XPathException(String message, Throwable cause) {
        super(message, cause);
    }
}
