package com.garnetor.xml.security;

import java.io.IOException;

import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.TokenizerException;
import org.garnetor.xml.security.SignatureException;

/**
 * Walking helpers over a tokenizer. Token types: 1 end of document, 2 element start, 3 element
 * end, 4 content.
 */
public class TokenizerUtil {

    private static final String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

    /**
     * Moves to the next token, keeping depth[0] as the number of elements opened since the
     * walk began: a start counts when reached, an end only once it is left, so the end of an
     * element reports the same depth as its start.
     */
    public static byte tokenizerNext(Tokenizer tokenizer, int[] depth) throws TokenizerException, IOException {
        if (tokenizer.currentState() == 3) {
            depth[0]--;
        }
        byte state = tokenizer.next();
        if (state == 2) {
            depth[0]++;
        }
        return state;
    }

    /**
     * With the tokenizer on an element start, hands each child element to the processor and
     * skips the children it does not take; returns with the tokenizer on the element end.
     */
    public static void constructChildrenElements(TokenizerProcessor processor, Tokenizer tokenizer) throws SignatureException {
        try {
            int[] depth = {0};
            while (true) {
                byte state = tokenizerNext(tokenizer, depth);
                if (state == 1) {
                    throw new SignatureException("unexpected end of document");
                }
                if (state == 3 && depth[0] == 0) {
                    return;
                }
                if (state == 2 && depth[0] == 1) {
                    boolean taken = processor.constructElement(tokenizer);
                    if (!taken && tokenizer.currentState() == 2) {
                        skipElement(tokenizer, depth);
                    }
                }
            }
        } catch (SignatureException e) {
            throw e;
        } catch (Exception e) {
            throw new SignatureException("Error reading element. " + (e.getMessage() != null ? e.getMessage() : ""), e);
        }
    }

    private static void skipElement(Tokenizer tokenizer, int[] depth) throws TokenizerException, IOException {
        int start = depth[0];
        byte state;
        do {
            state = tokenizerNext(tokenizer, depth);
            if (state == 1) {
                throw new TokenizerException("unexpected end of document");
            }
        } while (!(state == 3 && depth[0] == start));
    }

    /** Moves to the first ds:Signature element start and returns the tokenizer standing on it. */
    public static Tokenizer getSignature(Tokenizer tokenizer) throws SignatureException {
        try {
            byte state = tokenizer.currentState();
            while (true) {
                if (state == 2 && "Signature".equals(tokenizer.getLocalName()) && DSIG_NS.equals(tokenizer.getNamespace())) {
                    return tokenizer;
                }
                state = tokenizer.next();
                if (state == 1) {
                    throw new SignatureException("Signature element not found");
                }
            }
        } catch (SignatureException e) {
            throw e;
        } catch (Exception e) {
            throw new SignatureException("Error finding Signature. " + (e.getMessage() != null ? e.getMessage() : ""), e);
        }
    }
}
