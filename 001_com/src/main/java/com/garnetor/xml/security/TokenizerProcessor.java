package com.garnetor.xml.security;

import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.security.SignatureException;

/**
 * Handles the child elements of an element read from a tokenizer (see
 * TokenizerUtil.constructChildrenElements).
 */
public interface TokenizerProcessor {

    /**
     * Called with the tokenizer on a child element start. Returns true when the child was read,
     * leaving the tokenizer on its end; false leaves an unknown child to be skipped.
     */
    boolean constructElement(Tokenizer tokenizer) throws SignatureException;
}
