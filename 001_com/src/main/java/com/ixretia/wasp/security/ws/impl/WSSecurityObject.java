package com.ixretia.wasp.security.ws.impl;

import com.garnetor.debug.Category;

import org.ixretia.wasp.security.ws.SecurityContext;
import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.conf.OrderedElementConf;
import org.w3c.dom.Element;

/**
 * Super class for all security objects: security header and security header elements.
 *
 */
public abstract class WSSecurityObject {

    /**
     * Shared log category, passed when a context type mismatch is reported.
     */
    private final static Category cat = Category.getCategory(WSSecurityObject.class.getName());

    // PROCESSING MODES

    public final static int PM_GENERATE = 0;

    public final static int PM_RECEIVE = 1;

    private int mode;

    /**
     * Returns the processing mode of this object.
     *
     * @return {@link #PM_GENERATE} or {@link #PM_RECEIVE}
     */
    protected int getMode() {
        return mode;
    }


    /**
     * Security context for which this object was constructed
     */
    private SecurityContext securityContext;

    /**
     * Returns the security context as an internal context.
     * Throws if the context is of another type.
     */
    public InternalWSSecurityContext getSecurityContext() {
        // A null context passes this check and is returned as null. Only a non-null context of
        // another type is rejected.
        if (securityContext != null && !(securityContext instanceof InternalWSSecurityContext)) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity",
                    "security context is not of correct type", cat);
        }
        return (InternalWSSecurityContext) securityContext;
    }

    /**
     * Constructs object for receive mode.
     *
     * @param securityContext context
     * @param receivedSecHeaderElement element
     */
    public WSSecurityObject(SecurityContext securityContext, Element receivedSecHeaderElement) throws WSSecurityException {
        mode = PM_RECEIVE;
        this.securityContext = securityContext;
        // Received objects carry no configured order, so -1 marks them.
        order = -1;
    }

    /**
     * Constructs object for generate mode.
     *
     * @param securityContext context
     * @param elemConf configuration; if null, order is -1
     */
    public WSSecurityObject(SecurityContext securityContext, OrderedElementConf elemConf) throws WSSecurityException {
        mode = PM_GENERATE;
        this.securityContext = securityContext;
        try {
            // A null elemConf throws NullPointerException here, which is caught so the order falls
            // back to -1.
            order = elemConf.getOrder();
        } catch (NullPointerException npex) {
            order = -1;
        }
    }

    /**
     * Do final actions with sec. object. Called by processor after all secuirty headers and body was
     * generated/received.
     */
    abstract public void doFinal() throws WSSecurityException;

    /**
     * Wsu:Id of this object.
     *
     * @return wsu:Id
     */
    abstract public String getWsuId();

    /**
     * Either the configured order or -1, for received objects or ones built without configuration.
     */
    private int order;

    public int getOrder() {
        return order;
    }
}
