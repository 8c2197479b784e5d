// Stand-in for the vendor's secext.utils.HexDump (Apache XML Security 1.2.x had it; 1.3.0, the
// version in use, does not): bytes as hexadecimal text and back, optionally separated by spaces.
package com.ixretia.wasp.security.secext.utils;

public class HexDump {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    private static boolean withByteSeparator = true;

    public static void setWithByteSeparator(boolean withSeparator) {
        withByteSeparator = withSeparator;
    }

    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (withByteSeparator && i > 0)
                sb.append(' ');
            sb.append(HEX_DIGITS[(data[i] >> 4) & 0xf]).append(HEX_DIGITS[data[i] & 0xf]);
        }
        return sb.toString();
    }

    /** Reads pairs of hexadecimal digits; spaces between bytes are skipped. */
    public static byte[] hexStringToByteArray(String hex) {
        String digits = hex.replace(" ", "");
        if (digits.length() % 2 != 0)
            throw new IllegalArgumentException("odd number of hexadecimal digits");
        byte[] out = new byte[digits.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(digits.charAt(2 * i), 16), lo = Character.digit(digits.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0)
                throw new IllegalArgumentException("not a hexadecimal digit in " + hex);
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
