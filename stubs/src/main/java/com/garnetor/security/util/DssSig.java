// Stand-in for the host security runtime's DSA signature value (com.garnetor.security.util.DssSig):
// the pair (r, s), read from and written as the DER SEQUENCE { INTEGER r, INTEGER s } that JCA
// DSA signatures use.
package com.garnetor.security.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

public class DssSig {
    private final BigInteger r;
    private final BigInteger s;

    public DssSig(BigInteger r, BigInteger s) {
        this.r = r;
        this.s = s;
    }

    /** Parses the DER encoding. */
    public DssSig(byte[] der) throws IOException {
        int[] pos = {0};
        if (der.length < 2 || der[pos[0]++] != 0x30)
            throw new IOException("DSA signature is not a DER SEQUENCE");
        readLength(der, pos);
        r = readInteger(der, pos);
        s = readInteger(der, pos);
    }

    public BigInteger getR() {
        return r;
    }

    public BigInteger getS() {
        return s;
    }

    /** The DER encoding. */
    public byte[] encode() {
        byte[] rb = r.toByteArray();
        byte[] sb = s.toByteArray();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeTlv(body, 0x02, rb);
        writeTlv(body, 0x02, sb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTlv(out, 0x30, body.toByteArray());
        return out.toByteArray();
    }

    private static void writeTlv(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        int len = value.length;
        if (len < 0x80) {
            out.write(len);
        } else if (len < 0x100) {
            out.write(0x81);
            out.write(len);
        } else {
            out.write(0x82);
            out.write(len >> 8);
            out.write(len & 0xff);
        }
        out.write(value, 0, len);
    }

    private static int readLength(byte[] der, int[] pos) throws IOException {
        if (pos[0] >= der.length)
            throw new IOException("truncated DSA signature");
        int b = der[pos[0]++] & 0xff;
        if (b < 0x80)
            return b;
        int n = b & 0x7f, len = 0;
        if (n > 2 || pos[0] + n > der.length)
            throw new IOException("bad length in DSA signature");
        for (int i = 0; i < n; i++)
            len = (len << 8) | (der[pos[0]++] & 0xff);
        return len;
    }

    private static BigInteger readInteger(byte[] der, int[] pos) throws IOException {
        if (pos[0] >= der.length || der[pos[0]++] != 0x02)
            throw new IOException("DSA signature value is not an INTEGER");
        int len = readLength(der, pos);
        if (pos[0] + len > der.length)
            throw new IOException("truncated DSA signature");
        byte[] v = new byte[len];
        System.arraycopy(der, pos[0], v, 0, len);
        pos[0] += len;
        return new BigInteger(v);
    }
}
