package org.ixretia.wasp.admin;

/**
 * This interface defines service monitoring methods . 
 */
public interface ServiceMonitoring {

    /**
     * Controls debugging of the endpoint.
     * @param endpoint
     * @persist
     * @softfail
     * @param on
     * @throws AdminServiceException
     */
    public boolean debugControl(ServiceEndpoint endpoint, int on) throws AdminServiceException;

    /**
     * Controls performance log of the endpoint.
     * @param endpoint
     * @persist
     * @softfail
     * @param action
     * @throws AdminServiceException
     */
    public ServiceEndpointPerformanceLog performanceControl(ServiceEndpoint endpoint, int action) throws AdminServiceException;

    /**
     * Controls detail throughput log of the endpoint.
     * @param endpoint
     * @persist
     * @softfail
     * @param action
     * @throws AdminServiceException
     */
    public ServiceEndpointThroughputLog dataThroughputControl(ServiceEndpoint endpoint, int action)
        throws AdminServiceException;

}
