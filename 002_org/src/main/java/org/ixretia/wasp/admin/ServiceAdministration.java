package org.ixretia.wasp.admin;

/**
 * This interface defines service administration methods . 
 */
public interface ServiceAdministration {

	/**
	 * Returns current Server Version.
	 * @persist
	 * @return
	 */
	public Version getServerVersion();

	/**
	 * Returns an array of all installed service instances.
	 * @persist
	 * @softfail
	 * @return
	 * @throws AdminServiceException
	 */
	public ServiceInstanceInfo[] getServiceInstances() throws AdminServiceException;

	/**
	 * Returns information about specified service instance.
	 * @param instance
	 * @persist
	 * @softfail
	 * @return
	 * @throws AdminServiceException
	 */
	public ServiceInstanceInfo getServiceInstance(ServiceInstance instance) throws AdminServiceException;

	/**
	 * Controls state of the service instance.
	 * @param instance
	 * @param action
	 * @persist
	 * @softfail
	 * @throws AdminServiceException
	 */
	public int serviceInstanceStateControl(ServiceInstance instance, int action) throws AdminServiceException;

	/**
	 * Enables specified service instance.
	 * @param instance
	 * @persist
	 * @softfail
	 * @throws AdminServiceException
	 */
	public void enableServiceInstance(ServiceInstance instance) throws AdminServiceException;

	/**
	 * Disables specified service instance.
	 * @param instance
	 * @persist
	 * @softfail
	 * @throws AdminServiceException
	 */
	public void disableServiceInstance(ServiceInstance instance) throws AdminServiceException;

	/**
	 * Starts specified service instance.
	 * @param instance
	 * @persist
	 * @softfail
	 * @throws AdminServiceException
	 */
	public void startServiceInstance(ServiceInstance instance) throws AdminServiceException;

	/**
	 * Stops specified service instance.
	 * @param instance
	 * @persist
	 * @softfail
	 * @throws AdminServiceException
	 */
	public void stopServiceInstance(ServiceInstance instance) throws AdminServiceException;


	/**
	 * Returns endpoints of the service instance.
	 * @param instance
	 * @persist
	 * @softfail
	 * @throws AdminServiceException
	 */
	public ServiceEndpointInfo[] getServiceInstanceEndpoints(ServiceInstance instance) throws AdminServiceException;

	/**
	 * Returns endpoints of the service instances.
	 * @param instances
	 * @persist
	 * @softfail
	 * @throws AdminServiceException
	 */
	public ServiceEndpointInfo[] getServiceInstancesEndpoints(ServiceInstance[] instances) throws AdminServiceException;

	/**
	 * Returns information about specified endpoint.
	 * @param endpoint
	 * @persist
	 * @softfail
	 * @throws AdminServiceException
	 */
	public ServiceEndpointInfo getServiceEndpoint(ServiceEndpoint endpoint) throws AdminServiceException;

	/**
	 * Controls service interceptors.
	 * @param endpoint
	 * @param action
	 * @persist
	 * @softfail
	 * @throws AdminServiceException
	 */
	public InterceptorInfo[] interceptorControl(ServiceEndpoint endpoint, int action, InterceptorInfo info) throws AdminServiceException;

	/**
	 * Controls the message size interceptor.
	 * @param endpoint
	 * @param action
	 * @persist
	 * @softfail
	 * @throws AdminServiceException
	 */
	public int messageSizeInterceptorControl(ServiceEndpoint endpoint, int action, int size) throws AdminServiceException;

	/**
	 * Controls the IP filter interceptor.
	 * @param endpoint
	 * @param action
	 * @persist
	 * @softfail
	 * @throws AdminServiceException
	 */
	public IpFilterInfo ipFilterInterceptorControl(ServiceEndpoint endpoint, int action, boolean direction, IpFilterRule[] rules)
                                                          throws AdminServiceException;

	/**
	 * Returns the package implementing the service instance.
	 * @param instance
	 * @persist
	 * @softfail
	 * @throws AdminServiceException
	 */
	public Package getPackage(ServiceInstance instance) throws AdminServiceException;

	/**
	 * Controls polymorphism of the endpoint.
	 * @param endpoint
	 * @param action
	 * @persist
	 * @softfail
	 * @throws AdminServiceException
	 */
	public boolean polymorphismControl(ServiceEndpoint endpoint, int action) throws AdminServiceException;

}
