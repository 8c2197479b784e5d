// Stand-in for the host runtime's Base64 coder (bytes in, bytes out; with lineBreaks the
// output is cut into MIME lines of 76 characters).
package com.garnetor.util;

import java.nio.charset.StandardCharsets;

public class Base64 {
    public static byte[] encode(byte[] data) {
        return encode(data, true);
    }

    public static byte[] encode(byte[] data, boolean lineBreaks) {
        return (lineBreaks ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder()).encode(data);
    }

    public static String encodeToString(byte[] data, boolean lineBreaks) {
        return new String(encode(data, lineBreaks), StandardCharsets.US_ASCII);
    }

    public static byte[] decode(byte[] data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
