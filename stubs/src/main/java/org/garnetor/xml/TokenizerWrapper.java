// Stand-in for the host runtime's tokenizer decorator (org.garnetor.xml.TokenizerWrapper):
// passes every call to the wrapped tokenizer.
package org.garnetor.xml;

import java.io.IOException;

/**
 * Forwards each Tokenizer call unchanged to the child tokenizer; subclasses override only the
 * calls they alter.
 */
public class TokenizerWrapper extends Tokenizer {
    protected final Tokenizer child;

    public TokenizerWrapper(Tokenizer child) {
        this.child = child;
    }

    public byte next() throws TokenizerException, IOException {
        return child.next();
    }

    public void readToken(Token token) throws TokenizerException, IOException {
        child.readToken(token);
    }

    public byte currentState() {
        return child.currentState();
    }

    public String getLocalName() throws TokenizerException {
        return child.getLocalName();
    }

    public String getNamespace() throws TokenizerException {
        return child.getNamespace();
    }

    public String readContent() throws TokenizerException, IOException {
        return child.readContent();
    }
}
