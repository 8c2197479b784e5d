// Stand-in for the host runtime's XML tokenizer error (org.garnetor.xml.TokenizerException).
package org.garnetor.xml;

public class TokenizerException extends Exception {
    public TokenizerException(String message) {
        super(message);
    }

    public TokenizerException(String message, Throwable cause) {
        super(message, cause);
    }
}
