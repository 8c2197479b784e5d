package com.garnetor.xml.security;

import org.garnetor.xml.TokenizerResolver;
import org.garnetor.xml.security.ReferencedData;
import org.garnetor.xml.security.SignatureException;
import org.garnetor.xml.security.Transform;

/**
 * Canonical XML 1.0 (http://www.w3.org/TR/2001/REC-xml-c14n-20010315) of the referenced data,
 * with the namespaces in scope from ancestors declared on the first element.
 */
public class C14nTransform extends Transform {

    public C14nTransform() {
        super("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
    }

    public ReferencedData transform(ReferencedData in) throws SignatureException {
        try {
            return new ReferencedData(TokenizerResolver.toCanonicalForm(in.getTokenizer(), true));
        } catch (SignatureException e) {
            throw e;
        } catch (Exception e) {
            throw new SignatureException("transformation error " + (e.getMessage() == null ? "" : e.getMessage()), e);
        }
    }
}
