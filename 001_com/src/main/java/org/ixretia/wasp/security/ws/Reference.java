/*
 * Abstract base for signature references: it holds the URI expression, the digest algorithm and an
 * optional list of transforms. getReferenceConf turns them into a ReferenceConf created from the
 * given SignatureConf, and converts each transform into a conf tied to that reference.
 */
package org.ixretia.wasp.security.ws;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.ixretia.wasp.security.ws.conf.ReferenceConf;
import org.ixretia.wasp.security.ws.conf.SignatureConf;
import org.ixretia.wasp.security.ws.conf.TransformConf;

public abstract class Reference {

    private String expression;

    /**
     * XML-DSig SHA-1 digest URI; no setter appears here, so every ReferenceConf built here gets
     * this value.
     */
    private String digestAlgorithm = "http://www.w3.org/2000/09/xmldsig#sha1";

    /**
     * Null until the first addTransform call, so references without transforms never call
     * setTransforms.
     */
    private List transforms;

    private static final TransformConf[] NULL_TRANSFORM_CONF_ARRAY = new TransformConf[0];

    protected Reference(final String expression) {
        this.expression = expression;
    }

    protected String getExpression() {
        return expression;
    }

    public void addTransform(final Transform transform) {
        if (transforms == null)
            transforms = new ArrayList();
        transforms.add(transform);
    }

    /**
     * The transform confs keep the order in which addTransform was called.
     */
    ReferenceConf getReferenceConf(final SignatureConf signatureConf) {
        ReferenceConf referenceConf = signatureConf.newReference();
        referenceConf.setRefUri(expression);
        referenceConf.setDigestAlgorithm(digestAlgorithm);

        if (transforms != null) {
            List tfs = new ArrayList();
            for (Iterator it = transforms.iterator(); it.hasNext(); ) {
                Transform transform = (Transform) it.next();
                TransformConf transformConf = transform.getTransformConf(referenceConf);
                tfs.add(transformConf);
            }

            final TransformConf[] tfConfs = (TransformConf[]) tfs.toArray(NULL_TRANSFORM_CONF_ARRAY);
            referenceConf.setTransforms(tfConfs);
        }

        return referenceConf;
    }
}
