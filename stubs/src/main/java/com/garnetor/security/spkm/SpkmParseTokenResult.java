// Stand-in for the host SPKM mechanism: what parsing a token found (its type and the GSS
// context it belongs to, if the mechanism knows one).
package com.garnetor.security.spkm;

import org.ietf.jgss.GSSContext;

public class SpkmParseTokenResult {
    public int tokenType = -1;
    public GSSContext context;
}
