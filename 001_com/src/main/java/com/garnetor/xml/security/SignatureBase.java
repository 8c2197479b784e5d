package com.garnetor.xml.security;

import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.security.SignatureException;

/**
 * Base of the XML signature elements that are read from a tokenizer and written back as
 * canonical XML.
 */
public abstract class SignatureBase implements TokenizerProcessor {

    public abstract boolean constructElement(Tokenizer tokenizer) throws SignatureException;
}
