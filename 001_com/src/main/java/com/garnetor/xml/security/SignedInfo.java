/*
 * Models the SignedInfo element: its canonicalization and signature methods, an optional HMAC
 * output length, and its References. It is built either from values during creation or from tokens
 * during verification. On the parsing path the raw element is first put into canonical form and
 * then parsed again through constructElement callbacks. getBytes produces the bytes that
 * SignatureValue signs or checks by serializing the object's own string form, and verify checks
 * each Reference's digest.
 */
package com.garnetor.xml.security;

import com.garnetor.xml.CachingTokenizer;
import com.garnetor.xml.ReaderTokenizer;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.TokenizerResolver;
import org.garnetor.xml.security.ReferencedData;
import org.garnetor.xml.security.SignatureException;

public class SignedInfo extends SignatureBase
{
    ReferencedData dataSource;
    /**
     * Only the parsing constructor fills this, with the canonical form of the parsed element.
     */
    byte[] signedInfoBytes = null;
    Reference[] references;
    String signatureMethod;
    String canonicalizationMethod;
    /**
     * When non-null, SignatureMethod is written with a nested HMACOutputLength child instead of as
     * an empty element.
     */
    String hmacOutputLength = null;
    String signaturePrefix = "";
    /**
     * Prefix to namespace URI map; it is written only when getBytes asks for ancestor namespaces.
     */
    Map ancestorNS = null;

    /**
     * A null signature or canonicalization method leaves the field null instead of overwriting it.
     */
    public SignedInfo(ReferencedData dataSource, Reference[] references, String signatureMethod, String canonicalizationMethod, String signaturePrefix,
        Map ancestorNS)
    {
        this.dataSource = dataSource;
        this.references = references;
        if(signatureMethod != null)
        {
            this.signatureMethod = signatureMethod;
        }
        if(canonicalizationMethod != null)
        {
            this.canonicalizationMethod = canonicalizationMethod;
        }
        this.signaturePrefix = signaturePrefix;
        this.ancestorNS = ancestorNS;
    }

    /**
     * The cache is filled so that the prefix map in scope at SignedInfo can be captured before any
     * token is consumed. The start tag's prefix becomes signaturePrefix. The canonical bytes are
     * then parsed again, and reader.next moves onto the start tag so the children can be visited.
     */
    public SignedInfo(ReferencedData dataSource, Tokenizer tokenizedSignedInfo) throws SignatureException
    {
        try
        {
            this.dataSource = dataSource;
            CachingTokenizer cachingTokenizer = new CachingTokenizer(tokenizedSignedInfo);
            cachingTokenizer.fillCache();
            ancestorNS = cachingTokenizer.getCurrentPrefixMap();
            Token token = new Token();
            cachingTokenizer.readToken(token);
            if(token.prefix != null)
            {
                signaturePrefix = token.prefix;
            }
            signedInfoBytes = TokenizerResolver.toCanonicalForm(cachingTokenizer, true);
            ReaderTokenizer reader = new ReaderTokenizer(new ByteArrayInputStream(signedInfoBytes));
            reader.next();
            TokenizerUtil.constructChildrenElements(this, reader);
        }
        catch(Exception e)
        {
            throw new SignatureException("Error creating SignedInfo. " + ((e.getMessage() != null) ? e.getMessage() : ""), e);
        }
    }

    /**
     * Callback for each SignedInfo child; true means the element was consumed. For an HMAC
     * SignatureMethod it descends into the children so that HMACOutputLength reaches this same
     * method.
     */
    public boolean constructElement(Tokenizer tokenizer) throws SignatureException
    {
        try
        {
            String name = tokenizer.getLocalName();
            Token token = new Token();
            if(name.equals("SignatureMethod"))
            {
                tokenizer.readToken(token);
                signatureMethod = token.getAttributeValue(null, "Algorithm");
                if(signatureMethod.equals("http://www.w3.org/2000/09/xmldsig#hmac-sha1"))
                {
                    TokenizerUtil.constructChildrenElements(this, tokenizer);
                    return true;
                }
                tokenizer.next();
                return true;
            }
            if(name.equals("CanonicalizationMethod"))
            {
                tokenizer.readToken(token);
                canonicalizationMethod = token.getAttributeValue(null, "Algorithm");
                tokenizer.next();
                return true;
            }
            if(name.equals("Reference"))
            {
                Reference ref = new Reference(dataSource, tokenizer);
                addReference(ref);
                return true;
            }
            // This branch reads the text, moves past it, and then reaches the final return false.
            if(name.equals("HMACOutputLength"))
            {
                tokenizer.next();
                hmacOutputLength = tokenizer.readContent();
                tokenizer.next();
            }
        }
        catch(Exception e)
        {
            throw new SignatureException("Error creating SignedInfo. " + ((e.getMessage() != null) ? e.getMessage() : ""), e);
        }
        return false;
    }

    public String getSignatureMethod()
    {
        return signatureMethod;
    }

    public String toCanonicalXMLString() throws SignatureException
    {
        return toCanonicalXMLString(false, false);
    }

    /**
     * addSignaturePrefix declares the signature namespace on SignedInfo itself, so the bytes stand
     * alone outside Signature. addAncestorNS also writes the namespaces inherited from enclosing
     * elements.
     */
    public String toCanonicalXMLString(boolean addSignaturePrefix, boolean addAncestorNS) throws SignatureException
    {
        StringBuffer sb = new StringBuffer();
        String startTag = "";
        String endTag = "";
        if(!signaturePrefix.equals(""))
        {
            startTag = "<" + signaturePrefix + ":";
            endTag = "</" + signaturePrefix + ":";
        }
        else
        {
            startTag = "<";
            endTag = "</";
        }
        if(!addSignaturePrefix)
        {
            sb.append(startTag).append("SignedInfo" + "");
        }
        else
        {
            if(signaturePrefix.equals(""))
            {
                sb.append(startTag).append("SignedInfo" + " xmlns=\"http://www.w3.org/2000/09/xmldsig#\"");
            }
            else
            {
                sb.append(startTag).append("SignedInfo" + " xmlns:" + signaturePrefix + "=\"http://www.w3.org/2000/09/xmldsig#\"");
            }
        }
        if(addAncestorNS == true && ancestorNS != null && ancestorNS.size() > 0)
        {
            // the default namespace entry is dropped; the rest is written in sorted prefix order
            try
            {
                // The removal changes the map that was passed in. The try block absorbs maps that
                // reject null keys, such as a TreeMap throwing on containsKey(null).
                if(ancestorNS.containsKey(null))
                {
                    ancestorNS.remove(null);
                }
            }
            catch(Exception e)
            {
            }
            TreeMap sortedMap = new TreeMap(ancestorNS);
            Iterator it = sortedMap.keySet().iterator();
            while(it.hasNext())
            {
                String prefix = (String)it.next();
                String value = (String)sortedMap.get(prefix);
                // Skips the signature's own prefix, which is already declared. For example, with
                // ancestors ds and soap and signaturePrefix "ds", only xmlns:soap is added.
                if(prefix == null || !prefix.equals(signaturePrefix))
                {
                    sb.append(" xmlns:").append(prefix).append("=\"").append(value).append("\"");
                }
            }
        }
        sb.append(">\n");
        sb.append(startTag).append("CanonicalizationMethod" + " Algorithm=\"" + canonicalizationMethod + "\">").append(endTag).append("CanonicalizationMethod" +
            ">\n");
        // Without an HMAC length, SignatureMethod is an empty element; with one, the length is
        // nested inside it.
        if(hmacOutputLength == null)
        {
            sb.append(startTag).append("SignatureMethod" + " Algorithm=\"").append(signatureMethod).append("\">").append(endTag).append("SignatureMethod" +
                ">\n");
        }
        else
        {
            sb.append(startTag).append("SignatureMethod" + " Algorithm=\"" + signatureMethod + "\">\n");
            sb.append(startTag).append("HMACOutputLength" + ">").append(hmacOutputLength).append(endTag).append("HMACOutputLength" + ">\n");
            sb.append(endTag).append("SignatureMethod" + ">\n");
        }
        // References are serialized in array order, matching the order they were added or parsed.
        for(int i = 0; i < references.length; i++)
        {
            sb.append(references[i].toCanonicalXMLString());
        }
        sb.append(endTag).append("SignedInfo" + ">");
        return sb.toString();
    }

    /**
     * Inclusive canonicalization includes the ancestor namespaces; any other method, or a null
     * one, gets only the signature namespace. Either way the text is encoded as UTF-8.
     */
    public byte[] getBytes() throws SignatureException, UnsupportedEncodingException
    {
        if(canonicalizationMethod != null && canonicalizationMethod.equals("http://www.w3.org/TR/2001/REC-xml-c14n-20010315"))
        {
            return toCanonicalXMLString(true, true).getBytes("UTF-8");
        }
        return toCanonicalXMLString(true, false).getBytes("UTF-8");
    }

    /**
     * Grows the array by one and copies it, keeping References in document order.
     */
    private void addReference(Reference ref)
    {
        if(references == null || references.length == 0)
        {
            references = new Reference[1];
            references[0] = ref;
        }
        else
        {
            Reference[] newReferences = new Reference[references.length + 1];
            System.arraycopy(references, 0, newReferences, 0, references.length);
            newReferences[references.length] = ref;
            references = newReferences;
        }
    }

    /**
     * Every Reference must pass; the first failing digest stops the loop, and an empty array
     * yields true.
     */
    public boolean verify()
    {
        for(int i = 0; i < references.length; i++)
        {
            if(!references[i].verify())
            {
                return false;
            }
        }
        return true;
    }
}
