package com.ixretia.wsm.assertions.impl;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.garnetor.util.RuntimeWrappedException;
import org.w3c.dom.Node;

public class SourceHelper {

    /**
     * One Transformer is shared by every caller. A JAXP Transformer is not meant for concurrent
     * use, so getSourceAsDOMSource runs its transforms one at a time.
     */
    public static Transformer transformer;

    static {
        try {
            transformer = TransformerFactory.newInstance().newTransformer();
        } catch (TransformerConfigurationException e) {
            // Failing here fails class initialization, so SourceHelper cannot be used at all
            // afterwards.
            throw new RuntimeWrappedException("cannot instantiate transformer, wrong config", e);
        }
    }


    public static  DOMSource getSourceAsDOMSource(Source source) throws TransformerException {

        DOMSource sourceRet;
        if (source instanceof DOMSource) {
            sourceRet = (DOMSource) source;
        } else if (source instanceof Node) {
            sourceRet = new DOMSource((Node) source);
        } else {

            // API used is without DOM, replace the source with DOM implementation
            DOMResult result = new DOMResult();
            // The identity transform copies the source into a new DOM tree. A stream-based source
            // is consumed by this.
            synchronized (SourceHelper.class) {
                transformer.transform(source, result);
            }

            sourceRet = new DOMSource(result.getNode());
        }
        return sourceRet;
    }
}
