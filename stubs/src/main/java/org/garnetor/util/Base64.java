// Stand-in for the host runtime's Base64 coder in org.garnetor.util: the coder of
// com.garnetor.util.Base64, also taking text to decode, and encoding to text without line breaks.
package org.garnetor.util;

import java.nio.charset.StandardCharsets;

public class Base64 extends com.garnetor.util.Base64 {

    public static byte[] decode(String data) {
        return decode(data.getBytes(StandardCharsets.US_ASCII));
    }

    public static String encodeToString(byte[] data) {
        return encodeToString(data, false);
    }
}
