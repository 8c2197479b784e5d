// Stand-in for the vendor's addition to its renamed Apache XML Security 1.2.x
// (secext.algorithms.encryption.params.OAEPParams), which Apache lacks:
// the digest method and the optional encoding parameters (PSource) of RSA-OAEP.
package com.ixretia.wasp.security.secext.algorithms.encryption.params;

public class OAEPParams extends EncryptionMethodParams {

    private final String digestMethodURI;
    private final byte[] oaepParamBytes;

    public OAEPParams(String digestMethodURI, byte[] oaepParamBytes) {
        this.digestMethodURI = digestMethodURI;
        this.oaepParamBytes = oaepParamBytes;
    }

    public String getDigestMethodURI() {
        return digestMethodURI;
    }

    public byte[] getOAEPParamBytes() {
        return oaepParamBytes;
    }
}
