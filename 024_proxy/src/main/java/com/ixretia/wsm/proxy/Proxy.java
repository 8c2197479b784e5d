package com.ixretia.wsm.proxy;

import com.ixretia.wsm.assertions.container.AssertionContainer;

import java.util.Map;

/**
 * Service proxy. Representing generic operations on proxied service.
 */
public interface Proxy {


    /**
     * Apply given <code>policy</code> to this proxy.
     *
     * Assertions that cannot be applied are put into the unprocessedAssertions
     * map together with their apply result.
     *
     * @param policy policy to apply to proxy.
     *
     * @param unprocessedAssertions out parameter collecting assertions that could not
     * be applied.
     * @throws ProxyServiceException raised due internal problems during proxy configuration.
     */
    public void applyAssertions(AssertionContainer policy, Map unprocessedAssertions)
            throws ProxyServiceException;

    /**
     * Remove all assertions set on this proxy.
     * @throws ProxyServiceException raised when some internal problem arises during
     * removing assertions
     */
    public void clearAssertions() throws ProxyServiceException;

    /**
     * Returns assertions currently attached to this proxy.
     * @return non-<code>null</code> assertion container of assertions that could
     * be applied to proxied service.
     */
    public AssertionContainer getAssertions();

    /**
     * Enable or disable business message processing.
     */
    public void setEnabled(boolean mode);

    /**
     * Get proxy enablement.
     *
     * @return <code>true</code> if proxy will have business messages from client
     * processed, <code>false</code> when all hosted service requests will be refused
     */
    public boolean isEnabled();

    /**
     * Locks new business message processing.
     * @see #unlockProcessing()
     */
    public void lockProcessing();

    /**
     * Unlocks business message processing.
     * Always call after call to {@link #lockProcessing()} when changing proxy state.
     * @see #lockProcessing()
     */
    public void unlockProcessing();


    /**
     * Get short proxy name.
     * @return name of proxy - derived from proxied service
     */
    public String getName();


    /**
     * Get URL of webservice that this proxy fronts.
     *
     * @return URL where proxied webservice may be contacted
     */
    public String getUltimateWebserviceUrl();

}
