/*
 * Canonicalizes the referenced bytes with Apache XML Security's exclusive canonicalizer and wraps
 * the result as new referenced data. Any failure other than a SignatureException is wrapped in
 * one.
 */
package com.garnetor.xml.security;

import org.apache.xml.security.c14n.Canonicalizer;
import org.garnetor.xml.security.ReferencedData;
import org.garnetor.xml.security.SignatureException;
import org.garnetor.xml.security.Transform;

/**
 * Exclusive XML canonicalization (http://www.w3.org/2001/10/xml-exc-c14n#) of the referenced
 * data: only the namespaces the elements and attributes use are declared.
 */
public class C14nExcTransform extends Transform {

    public C14nExcTransform() {
        super("http://www.w3.org/2001/10/xml-exc-c14n#");
    }

    public ReferencedData transform(ReferencedData in) throws SignatureException {
        try {
            // The library must be initialized before a canonicalizer is obtained; repeated calls
            // return at once, so calling it on every transform is harmless.
            org.apache.xml.security.Init.init();
            byte[] bytes = Canonicalizer.getInstance("http://www.w3.org/2001/10/xml-exc-c14n#").canonicalize(in.getBytes());
            return new ReferencedData(bytes);
        } catch (SignatureException e) {
            throw e;
        } catch (Exception e) {
            throw new SignatureException("transformation error " + (e.getMessage() == null ? "" : e.getMessage()), e);
        }
    }
}
