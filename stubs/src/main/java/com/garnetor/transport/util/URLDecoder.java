// Stand-in for the host runtime's URL decoder (com.garnetor.transport.util.URLDecoder): undoes
// %XX escapes (UTF-8) of a URL part; '+' is kept, as in a path or a cid: reference.
package com.garnetor.transport.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class URLDecoder {

    public static String decode(String s) {
        if (s == null || s.indexOf('%') < 0)
            return s;
        StringBuilder sb = new StringBuilder();
        ByteArrayOutputStream escaped = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                escaped.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
                i += 2;
                continue;
            }
            if (escaped.size() > 0) {
                sb.append(new String(escaped.toByteArray(), StandardCharsets.UTF_8));
                escaped.reset();
            }
            sb.append(c);
        }
        if (escaped.size() > 0)
            sb.append(new String(escaped.toByteArray(), StandardCharsets.UTF_8));
        return sb.toString();
    }
}
