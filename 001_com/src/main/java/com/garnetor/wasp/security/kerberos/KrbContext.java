package com.garnetor.wasp.security.kerberos;

import org.ietf.jgss.GSSContext;

/**
 * An established (or establishing) Kerberos GSS context of one peer; dispose forgets it.
 */
public abstract class KrbContext {
    public GSSContext gssContext;

    public abstract void dispose();
}
