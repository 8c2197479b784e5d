package com.ixretia.wasp.security.ws.impl;

import com.garnetor.debug.Category;
import org.apache.xml.security.utils.IdResolver;
import org.apache.xml.security.utils.XMLUtils;

import javax.xml.transform.TransformerException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xpath.XPathAPI;
import org.ixretia.wasp.security.ws.SecurityContext;
import org.ixretia.wasp.webservice.Current;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Resolves elements of a document by their Id attributes
 */
public class WSIdResolver
{

    /**
     * The category is named after IdResolver, so this class logs under that name.
     */
    static Category cat = Category.getCategory(IdResolver.class.getName());

    private WSIdResolver()
    {
        //we don't allow instantiation
    }
    
    /**
     * Method registerElementByID
     *
     * @param element
     * @param idValue
     */
    public static void registerElementById(Element element, String idValue)
    {
        // putIdentifier needs a Xerces DocumentImpl as owner document; any other DOM
        // implementation fails this cast with ClassCastException.
        Document doc = element.getOwnerDocument();

        ((DocumentImpl)doc).putIdentifier(idValue, element);
    }

    /**
     * Method registerElementById
     *
     * @param element
     * @param id
     */
    public static void registerElementById(Element element, Attr id)
    {

        IdResolver.registerElementById( element, id.getNodeValue() );
    }

    /**
     * Method getElementById
     *
     * @param doc
     * @param id
     *
     * @return The Element
     */
    public static Element getElementById(Document doc, String id)
    {
        // Strategies run from the most specific match to the least, and the first hit wins. An id
        // present under several namespaces therefore resolves by this order, and null comes back
        // only when all seven miss.
        Element result = null;

        // first, try getting element by an attribute of ID type
        result = getElementByIdType(doc, id);

        if ((result != null))
        {
            return result;
        }

        // second, try getting element by wsu:Id
        result = getElementByIdInWsuNamespace(doc, id);

        if (result != null)
        {
            // Namespace matches are registered through IdResolver before returning. The ID-type
            // hit and the unbound-name hit below are returned without this step.
            IdResolver.registerElementById(result, id);

            return result;
        }

        // third, try getting element by Id in ds namespace
        result = getElementByIdInDSNamespace(doc, id);

        if (result != null)
        {
            IdResolver.registerElementById(result, id);

            return result;
        }

        // fourth, try getting element by Id in xenc namespace
        result = getElementByIdInXENCNamespace(doc, id);

        if (result != null)
        {
            IdResolver.registerElementById(result, id);

            return result;
        }

        // fifth, try getting element by id in SOAP-SEC namespace
        result = getElementByIdInSOAPSignatureNamespace(doc, id);

        if (result != null)
        {
            IdResolver.registerElementById(result, id);

            return result;
        }


        // sixth, try getting element by Id in XKMS namespace
        result = getElementByIdInXKMSNamespace(doc, id);

        if (result != null)
        {
            IdResolver.registerElementById(result, id);

            return result;
        }

        // seventh, try getting element by Id, ID or id in unbound namespace
        // the correct way of doing this would be to iterate over all
        // Elements, and test for an "Id" attribute in _some_ namespace
        // this unsafe way by searching _any_ attribute with _any_ namespace
        // but this may lead to errors
        result = getElementByIdUnsafeMatchByIdName(doc, id);

        // The last pass ignores namespaces entirely, so its hit is logged as a warning and
        // returned unregistered.
        if (result != null)
        {
            cat.warn("I could find an Element using the totally stupid and insecure "
                    + "Id/ID/id searcher method: " + result.getTagName());

            return result;
        }

        return null;
    }


    /**
     * Method getElementByIdInWsuNamespace
     *
     * @param doc
     * @param id
     *
     * @return The Element
     */
    private static Element getElementByIdInWsuNamespace(Document doc, String id)
    {

        try
        {
            // Needs a SecurityContext stored under WSSECURITY_CONTEXT_KEY in the current call;
            // only TransformerException is caught below.
            SecurityContext securityContext =
                (SecurityContext)Current.getCallContext().getContextData().get("WSSECURITY_CONTEXT_KEY");
            String wsuPrefix = WSSecurityImpl.getWsuPrefix();
            if (wsuPrefix == null)
            {
                // The prefix only has to agree between the namespace context and the expression,
                // because the context maps it to the wsu namespace URI.
                wsuPrefix = "wsu";
            }
            Element nscontext = XMLUtils.createDSctx(doc, wsuPrefix, securityContext.getWsuNamespace());
            Element element =
                (Element) XPathAPI.selectSingleNode(doc, "//*[@" + wsuPrefix + ":Id=" + toXPathLiteral(id) + "]", nscontext);
            return element;
        }
        catch (TransformerException ex)
        {
            // Evaluation errors are logged and treated as "not found", so getElementById moves on
            // to the next strategy.
            cat.error("empty", ex);
            return null;
        }
    }



    /**
     * MEthod getElementByIdType
     *
     * @param doc
     * @param id
     *
     * @return The Element
     */
    private static Element getElementByIdType(Document doc, String id)
    {
        // Finds only attributes known to the DOM as ID type, either by declaration or by an
        // earlier registration.
        return doc.getElementById(id);
    }


    /**
     * Method getElementByIdInDSNamespace
     *
     * @param doc
     * @param id
     *
     * @return The Element
     */
    private static Element getElementByIdInDSNamespace(
            Document doc, String id
    )
    {

        try
        {

            Element nscontext =
                    XMLUtils.createDSctx(doc, "ds", "http://www.w3.org/2000/09/xmldsig#");
            // The element must be in the ds namespace, while its Id attribute must be unqualified.
            Element element = (Element) XPathAPI.selectSingleNode(doc,
                    "//ds:*[@Id=" + toXPathLiteral(id) + "]", nscontext);

            return element;
        }
        catch (TransformerException ex)
        {
            cat.error("empty", ex);

            return null;
        }
    }

    /**
     * MEthod getElementByIdInXENCNamespace
     *
     * @param doc
     * @param id
     *
     * @return The Element
     */
    private static Element getElementByIdInXENCNamespace(Document doc, String id)
    {

        try
        {
            Element nscontext = XMLUtils.createDSctx(doc, "xenc", "http://www.w3.org/2001/04/xmlenc#");
            Element element = (Element) XPathAPI.selectSingleNode(doc, "//xenc:*[@Id=" + toXPathLiteral(id) + "]", nscontext);

            return element;
        }
        catch (TransformerException ex)
        {
            cat.error("empty", ex);

            return null;
        }
    }

    /**
     * Method getElementByIdInSOAPSignatureNamespace
     *
     * @param doc
     * @param id
     *
     * @return The Element
     */
    private static Element getElementByIdInSOAPSignatureNamespace(
            Document doc, String id
    )
    {

        try
        {

            Element nscontext =
                    XMLUtils.createDSctx(doc, "SOAP-SEC", "http://schemas.xmlsoap.org/soap/security/2000-12");
            // Unlike the ds and xenc lookups, here the attribute itself is qualified, is lowercase
            // "id", and may sit on an element of any namespace.
            Element element = (Element) XPathAPI.selectSingleNode(doc,
                    "//*[@SOAP-SEC:id=" + toXPathLiteral(id) + "]", nscontext);

            return element;
        }
        catch (TransformerException ex)
        {
            cat.error("empty", ex);

            return null;
        }
    }


    /**
     * Method getElementByIdInXKMSNamespace
     *
     * @param doc
     * @param id
     *
     * @return The Element
     */
    private static Element getElementByIdInXKMSNamespace(Document doc, String id)
    {

        try
        {

            Element nscontext = XMLUtils.createDSctx(doc, "xkms", "http://www.w3.org/2002/03/xkms#");
            // Names are tried in this order, and the first one that matches wins.
            String[] attrs =
                    {"ID", "OriginalRequestID", "RequestID", "ResponseID"};

            for (int i = 0; i < attrs.length; i++)
            {
                String attr = attrs[i];
                Element element =
                    (Element) XPathAPI.selectSingleNode(
                        doc, "//xkms:*[@" + attr + "=" + toXPathLiteral(id) + "]", nscontext
                    );

                if (element != null)
                {
                    return element;
                }
            }
        }
        catch (TransformerException ex)
        {
            // An error on one attribute ends the loop, so the remaining names are not tried.
            cat.error("empty", ex);
        }

        return null;
    }

    private static Element getElementByIdUnsafeMatchByIdName(Document doc, String id) 
    {

        try
        {
            // Id, then ID, then id; an earlier spelling wins even if a later one matches another
            // element.
            Element element_Id =
                (Element) XPathAPI.selectSingleNode(doc, "//*[@Id=" + toXPathLiteral(id) + "]");

            if (element_Id != null)
            {
                return element_Id;
            }

            Element element_ID =
                (Element) XPathAPI.selectSingleNode(doc, "//*[@ID=" + toXPathLiteral(id) + "]");

            if (element_ID != null)
            {
                return element_ID;
            }

            Element element_id =
                (Element) XPathAPI.selectSingleNode(doc, "//*[@id=" + toXPathLiteral(id) + "]");

            if (element_id != null)
            {
                return element_id;
            }
        }
        catch (TransformerException ex)
        {
            cat.error("empty", ex);
        }

        return null;
    }

    /**
     * Builds an XPath string literal for the given value, so that quotes
     * in the value cannot alter the expression.
     */
    private static String toXPathLiteral(String value)
    {
        // A null value becomes the text "null", so the search runs for that literal instead of
        // failing.
        String text = String.valueOf(value);

        // Example: ab becomes 'ab'.
        if (text.indexOf('\'') < 0)
        {
            return "'" + text + "'";
        }

        // Example: a'b becomes "a'b".
        if (text.indexOf('"') < 0)
        {
            return "\"" + text + "\"";
        }

        // both quote kinds present - split on apostrophes and use concat()
        StringBuffer sb = new StringBuffer("concat(");
        int start = 0;
        int pos;

        // XPath 1.0 literals have no escape, so each apostrophe becomes its own double-quoted
        // piece. Example: a'b"c becomes concat('a', "'", 'b"c').
        while ((pos = text.indexOf('\'', start)) >= 0)
        {
            sb.append('\'').append(text.substring(start, pos)).append("', \"'\", ");
            start = pos + 1;
        }

        sb.append('\'').append(text.substring(start)).append("')");

        return sb.toString();
    }
}
