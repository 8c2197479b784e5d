package org.ixretia.wasp.admin;

/**
 * This interface defines service security methods . 
 */
public interface ServiceSecurity {

	/**
	 * Sets whether authorization is required for specified endpoint.
	 * @param endpoint
	 * @persist
	 * @param required
	 * @throws AdminServiceException
	 */
	public void setAuthorizationRequired(ServiceEndpoint endpoint, boolean required) throws AdminServiceException;

	/**
	 * Returns whether authorization is required for specified endpoint.
	 * @param endpoint
	 * @persist
	 * @throws AdminServiceException
	 */
	public boolean isAuthorizationRequired(ServiceEndpoint endpoint) throws AdminServiceException;

	/**
	 * Gets identity associations for specified endpoint.
	 * @persist
	 * @param endpoint
	 * @return
	 * @throws AdminServiceException
	 */
	public IdentityAssociationImpl[] getIdentityAssociations(ServiceEndpoint endpoint) throws AdminServiceException;

	/**
	 * Adds new identity association.
	 * @param endpoint
	 * @persist
	 * @param range
	 * @throws AdminServiceException
	 */
	public void addIdentityAssociation(ServiceEndpoint endpoint, IdentityAssociationImpl range) throws AdminServiceException;

	/**
	 * Removes identity association.
	 * @param endpoint
	 * @param deleteRange
	 * @throws AdminServiceException
	 */
	public void removeIdentityAssociation(ServiceEndpoint endpoint, IdentityAssociationImpl deleteRange) throws AdminServiceException;

	/**
	 * Returns identity of actual initiator security provider.
	 * @persist
	 * @param endpoint
	 * @return
	 * @throws AdminServiceException
	 */
	public String getInitiatingSecurityProvider(ServiceEndpoint endpoint) throws AdminServiceException;

	/**
	 * Sets actual initiator security provider.
	 * @prefer POST
	 * @param endpoint
	 * @param providerIdentity
	 * @throws AdminServiceException
	 */
	public void setInitiatingSecurityProvider(ServiceEndpoint endpoint, String providerIdentity) throws AdminServiceException;

	/**
	 * Returns identity of actual acceptor security providers.
	 * @prefer POST
	 * @param endpoint
	 * @return
	 * @throws AdminServiceException
	 */
	public String[] getAcceptingSecurityProviders(ServiceEndpoint endpoint) throws AdminServiceException;

	/**
	 * Sets actual acceptor security providers.
	 * @prefer POST
	 * @param endpoint
	 * @param providerIdentities security provider identities
	 * @throws AdminServiceException
	 */
	public void setAcceptingSecurityProviders(ServiceEndpoint endpoint, String[] providerIdentities)
		throws AdminServiceException;

	/**
	 * Adds actual acceptor security provider to associated providers. 
	 * @persist
	 * @param endpoint
	 * @param providerIdentity
	 * @throws AdminServiceException
	 */
	public void addAcceptingSecurityProvider(ServiceEndpoint endpoint, String providerIdentity) throws AdminServiceException;

	/**
	 * Adds actual acceptor security providers to associated providers. 
	 * @persist
	 * @param endpoint
	 * @param providerIdentities
	 * @throws AdminServiceException
	 */
	public void addAcceptingSecurityProviders(ServiceEndpoint endpoint, String[] providerIdentities) throws AdminServiceException;
}
