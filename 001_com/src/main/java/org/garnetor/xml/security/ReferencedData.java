/*
 * Holds referenced data as either a byte array or a Tokenizer, building the other form on demand.
 * getBytes turns a tokenizer into canonical bytes. getTokenizer parses bytes through the Tokenizer
 * factory taken from Context. Only one form is kept after a conversion.
 */
package org.garnetor.xml.security;

import java.io.ByteArrayInputStream;

import org.garnetor.wasp.Context;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.TokenizerFactory;
import org.garnetor.xml.TokenizerResolver;

/**
 * Representation of the ReferencedData, held either as a byte array or as a
 * Tokenizer and converted between the two on demand.
 */
public class ReferencedData {
    byte[] bytesData = null;
    Tokenizer tokenizerData = null;

    public ReferencedData(byte[] bytesData) {
        this.bytesData = bytesData;
    }

    public ReferencedData(Tokenizer tokenizerData) {
        this.tokenizerData = tokenizerData;
    }

    public byte[] getBytes() throws SignatureException {
        if (bytesData == null)
            tokenizerToBytes();
        return bytesData;
    }

    /**
     * The tokenizer is handed out only once: the field is cleared, so the next call re-parses from
     * bytes. If the object was built from a Tokenizer and no bytes exist, a second call returns
     * null.
     */
    public Tokenizer getTokenizer()throws SignatureException {
        if (tokenizerData == null)
            bytesToTokenizer();
        Tokenizer ret = tokenizerData;
        tokenizerData = null;
        return ret;
    }

    /**
     * Does nothing when there is no tokenizer, so getBytes then returns null. After a successful
     * conversion the tokenizer is dropped, leaving the bytes as the only form; a later
     * getTokenizer re-parses them.
     */
    private void tokenizerToBytes() throws SignatureException {
        if (tokenizerData == null)
            return;
        try {
            bytesData = TokenizerResolver.toCanonicalForm(tokenizerData,
                                                          false);
        } catch (Exception e) {
            throw new SignatureException("cannot convert tokenizer to byte " +
                                         "array. " + (e.getMessage() != null
                                                      ? e.getMessage()
                                                      : ""), e);
        }
        tokenizerData = null;
    }

    private void bytesToTokenizer() throws SignatureException {
        if (bytesData == null)
            return;
        TokenizerFactory tf = (TokenizerFactory) Context.getInstance(
                            "org.garnetor.xml.TokenizerFactory");
        try {
            tokenizerData = tf.getTokenizer(new ByteArrayInputStream(bytesData));
            // The new tokenizer is advanced by one next() call before it is stored. Any parse
            // error is wrapped in a SignatureException that keeps the cause.
            tokenizerData.next(); // to read to stream
        } catch (Exception e) {
            throw new SignatureException("cannot convert tokenizer to byte. " +
                                         (e.getMessage() != null
                                          ? e.getMessage()
                                          : ""), e);
        }
    }

}
