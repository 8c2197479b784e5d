// Stand-in for the host runtime's tokenizer canonicalizer (org.garnetor.xml.TokenizerResolver):
// writes the tokens from the current one to the end of the stream in canonical XML form
// (C14N style): namespace declarations not already in force, then attributes sorted by namespace
// and local name, escaped text, and every element as a start/end pair.
package org.garnetor.xml;

import java.io.IOException;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

public class TokenizerResolver {

    /**
     * With addAncestorPrefix, the first element also declares every namespace in scope from its
     * ancestors, so the result stands alone.
     */
    public static byte[] toCanonicalForm(Tokenizer source, boolean addAncestorPrefix) throws TokenizerException, IOException {
        StringBuilder sb = new StringBuilder();
        Token token = new Token();
        byte state = source.currentState();
        if (state != 2 && state != 4)
            throw new TokenizerException("Source must be in START_TOKEN or CONTENT state");
        Stack prefixes = new Stack();
        Stack names = new Stack();
        if (addAncestorPrefix && state == 2) {
            source.readToken(token);
            sb.append(engineCanonicalizeStartToken(source, token, prefixes, names, true));
            state = source.next();
        }
        while (state != 1) {
            switch (state) {
                case 2:
                    source.readToken(token);
                    sb.append(engineCanonicalizeStartToken(source, token, prefixes, names, false));
                    break;
                case 4:
                    sb.append(normalizeText(source.readContent()));
                    break;
                case 3:
                    sb.append("</").append(names.pop()).append('>');
                    prefixes.pop();
                    break;
                default:
            }
            state = source.next();
        }
        return sb.toString().getBytes("UTF-8");
    }

    private static final Comparator NULL_FIRST = new Comparator() {
        public int compare(Object a, Object b) {
            if (a == null) return b == null ? 0 : -1;
            if (b == null) return 1;
            return ((String) a).compareTo((String) b);
        }
    };

    /**
     * Writes an element start. Pushes the element's name on tokenNames and the namespaces it
     * declares (prefix, null for the default, to URI) on registeredPrefixes; the caller pops both
     * at the element's end.
     */
    protected static String engineCanonicalizeStartToken(Tokenizer source, Token token, Stack registeredPrefixes,
            Stack tokenNames, boolean addAncestorPrefix) {
        String qname = token.prefix == null ? token.localName : token.prefix + ":" + token.localName;
        tokenNames.push(qname);
        Map candidates = addAncestorPrefix ? token.inScopeNamespaces : token.declaredNamespaces;
        TreeMap rendered = new TreeMap(NULL_FIRST);
        for (Iterator it = candidates.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            String prefix = (String) e.getKey();
            String uri = (String) e.getValue();
            String inForce = inForce(registeredPrefixes, prefix);
            if (prefix == null) {
                if (uri.equals(inForce == null ? "" : inForce))
                    continue;
            } else if (uri.length() == 0 || uri.equals(inForce)) {
                continue;
            }
            rendered.put(prefix, uri);
        }
        registeredPrefixes.push(rendered);

        StringBuilder sb = new StringBuilder("<").append(qname);
        for (Iterator it = rendered.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            sb.append(" xmlns").append(e.getKey() == null ? "" : ":" + e.getKey())
              .append("=\"").append(escapeAttribute((String) e.getValue())).append('"');
        }
        List attributes = new java.util.ArrayList(token.attributes);
        attributes.sort(new Comparator() {
            public int compare(Object a, Object b) {
                String[] x = (String[]) a, y = (String[]) b;
                int c = x[0].compareTo(y[0]);
                return c != 0 ? c : x[1].compareTo(y[1]);
            }
        });
        for (Iterator it = attributes.iterator(); it.hasNext();) {
            String[] a = (String[]) it.next();
            sb.append(' ').append(a[2]).append("=\"").append(escapeAttribute(a[3])).append('"');
        }
        return sb.append('>').toString();
    }

    /** Escapes character data as canonical XML does. */
    protected static String normalizeText(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\r': sb.append("&#xD;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String escapeAttribute(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\t': sb.append("&#x9;"); break;
                case '\n': sb.append("&#xA;"); break;
                case '\r': sb.append("&#xD;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The URI the prefix is bound to by the nearest element that rendered it; null if none. */
    private static String inForce(Stack registeredPrefixes, String prefix) {
        for (int i = registeredPrefixes.size() - 1; i >= 0; i--) {
            Object level = registeredPrefixes.get(i);
            if (level instanceof Map && ((Map) level).containsKey(prefix))
                return (String) ((Map) level).get(prefix);
        }
        return null;
    }
}
