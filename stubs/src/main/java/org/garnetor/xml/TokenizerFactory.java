// Stand-in for the host runtime's tokenizer factory (org.garnetor.xml.TokenizerFactory), found
// through Context under its class name: makes a tokenizer over an XML stream.
package org.garnetor.xml;

import java.io.InputStream;

public class TokenizerFactory {

    public Tokenizer getTokenizer(InputStream in) throws TokenizerException {
        return new com.garnetor.xml.ReaderTokenizer(in);
    }
}
