// Stand-in for the host runtime's pull XML tokenizer (org.garnetor.xml.Tokenizer).
// next() moves to the next token and returns its type: 1 end of document, 2 element start,
// 3 element end, 4 content; readToken fills in the current element's name.
package org.garnetor.xml;

import java.io.IOException;

public abstract class Tokenizer {
    public abstract byte next() throws TokenizerException, IOException;

    public abstract void readToken(Token token) throws TokenizerException, IOException;

    /** The type of the current token, as last returned by next(). */
    public abstract byte currentState();

    /** Local name of the current element start or end. */
    public abstract String getLocalName() throws TokenizerException;

    /** Namespace URI of the current element start or end ("" for none). */
    public abstract String getNamespace() throws TokenizerException;

    /** Text of the current content token. */
    public abstract String readContent() throws TokenizerException, IOException;
}
