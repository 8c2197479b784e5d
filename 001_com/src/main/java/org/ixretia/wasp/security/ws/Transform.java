/*
 * Holds one expression string, fixed at construction.
 */
package org.ixretia.wasp.security.ws;

import org.ixretia.wasp.security.ws.conf.ReferenceConf;
import org.ixretia.wasp.security.ws.conf.TransformConf;

/**
 * A transform applied to a signature reference before digesting.
 */
public abstract class Transform {

    private final String expression;

    protected Transform(String expression) {
        this.expression = expression;
    }

    public String getExpression() {
        return expression;
    }

    /**
     * Package-private and abstract, so only subclasses in this package decide how the transform is
     * written into a reference's configuration.
     */
    abstract TransformConf getTransformConf(ReferenceConf reference);
}
