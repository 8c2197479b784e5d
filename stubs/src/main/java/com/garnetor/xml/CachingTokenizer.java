// Stand-in for the host runtime's caching tokenizer (com.garnetor.xml.CachingTokenizer): reads
// the element the source tokenizer stands on, with its subtree, into memory (leaving the source on
// the element's end), and then replays it as a tokenizer of its own.
package com.garnetor.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.TokenizerException;

public class CachingTokenizer extends Tokenizer {
    private final Tokenizer source;
    /** Cached tokens: each {Byte state, Token or String content}. */
    private final List cache = new ArrayList();
    private int position;

    public CachingTokenizer(Tokenizer source) {
        this.source = source;
    }

    /** Reads the source's current element and its subtree into the cache. */
    public void fillCache() throws TokenizerException, IOException {
        if (source.currentState() != 2)
            throw new TokenizerException("source must stand on an element start");
        int depth = 0;
        byte state = 2;
        while (true) {
            if (state == 4) {
                cache.add(new Object[] {Byte.valueOf(state), source.readContent()});
            } else {
                Token token = new Token();
                source.readToken(token);
                cache.add(new Object[] {Byte.valueOf(state), token});
                depth += state == 2 ? 1 : -1;
                if (depth == 0)
                    break;
            }
            state = source.next();
            if (state == 1)
                throw new TokenizerException("unexpected end of document");
        }
        position = 0;
    }

    /** Namespaces in scope at the cached element: prefix (null for the default) to URI. */
    public Map getCurrentPrefixMap() {
        if (cache.isEmpty())
            return new HashMap();
        return ((Token) ((Object[]) cache.get(0))[1]).getInScopeNamespaces();
    }

    public byte next() {
        if (position < cache.size())
            position++;
        return currentState();
    }

    public byte currentState() {
        return position < cache.size() ? ((Byte) ((Object[]) cache.get(position))[0]).byteValue() : 1;
    }

    private Token currentToken() throws TokenizerException {
        byte state = currentState();
        if (state != 2 && state != 3)
            throw new TokenizerException("not at an element start or end");
        return (Token) ((Object[]) cache.get(position))[1];
    }

    public void readToken(Token token) throws TokenizerException {
        token.copyFrom(currentToken());
    }

    public String getLocalName() throws TokenizerException {
        return currentToken().getLocalName();
    }

    public String getNamespace() throws TokenizerException {
        return currentToken().getNamespace();
    }

    public String readContent() throws TokenizerException {
        if (currentState() != 4)
            throw new TokenizerException("not at content");
        return (String) ((Object[]) cache.get(position))[1];
    }
}
