// Stand-in for the host SPKM mechanism's token parser (RFC 2025 framing: [APPLICATION 0]
// { mechanism OID, inner token [n] }). The JDK has no SPKM mechanism, so no GSS context is
// ever found for a token.
package com.garnetor.security.spkm;

import java.io.IOException;
import java.io.InputStream;

public class SpkmSupport {
    public static final String[] tokenTypes = {"SPKM-REQ", "SPKM-REP-TI", "SPKM-REP-IT", "SPKM-ERROR",
            "SPKM-MIC", "SPKM-WRAP", "SPKM-DEL"};

    public static void spkmParseToken(InputStream in, SpkmParseTokenResult result) throws IOException {
        if (in.read() != 0x60)
            throw new IOException("Not an SPKM token");
        readLength(in);
        if (in.read() != 0x06)
            throw new IOException("Missing mechanism OID");
        int oidLength = readLength(in);
        if (in.skip(oidLength) != oidLength)
            throw new IOException("Truncated SPKM token");
        int tag = in.read();
        if (tag < 0 || (tag & 0x1f) >= tokenTypes.length)
            throw new IOException("Unknown SPKM token");
        result.tokenType = tag & 0x1f;
        result.context = null;
    }

    private static int readLength(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0)
            throw new IOException("Truncated SPKM token");
        if (b < 0x80)
            return b;
        int n = b & 0x7f, len = 0;
        for (int i = 0; i < n; i++)
            len = (len << 8) | in.read();
        return len;
    }
}
