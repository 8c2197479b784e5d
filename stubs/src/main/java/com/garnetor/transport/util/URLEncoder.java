// Stand-in for the host server runtime: com.garnetor.transport.util.URLEncoder (UTF-8 form encoding).
package com.garnetor.transport.util;

import java.nio.charset.StandardCharsets;

public class URLEncoder {

    public static String encode(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
