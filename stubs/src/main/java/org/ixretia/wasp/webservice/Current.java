// Stand-in for the host runtime's access to the call that the current thread processes.
package org.ixretia.wasp.webservice;

public class Current {
    private static final ThreadLocal callContext = new ThreadLocal();

    /** The call of this thread, or null outside a call. */
    public static CallContext getCallContext() {
        return (CallContext) callContext.get();
    }

    public static void setCallContext(CallContext context) {
        callContext.set(context);
    }

    private static final ThreadLocal serviceEndpointContext = new ThreadLocal();
    private static final ThreadLocal serviceClientContext = new ThreadLocal();

    /** The endpoint whose request this thread processes (set by the server), or null. */
    public static ServiceEndpointContext getServiceEndpointContext() {
        return (ServiceEndpointContext) serviceEndpointContext.get();
    }

    public static void setServiceEndpointContext(ServiceEndpointContext context) {
        serviceEndpointContext.set(context);
    }

    /** The context of the client (stub) whose call this thread makes, or else the call's. */
    public static ServiceClientContext getServiceClientContext() {
        ServiceClientContext c = (ServiceClientContext) serviceClientContext.get();
        final CallContext call = getCallContext();
        if (c != null || call == null)
            return c;
        return new ServiceClientContext() {
            public java.util.Map getContextData() {
                return call.getContextData();
            }

            public ServiceClient getServiceClient() {
                return null;
            }
        };
    }

    public static void setServiceClientContext(ServiceClientContext context) {
        serviceClientContext.set(context);
    }

    private static final ThreadLocal processingType = new ThreadLocal();

    /** What this thread processes: 2 a request to a server endpoint, 1 a client call, 0 none. */
    public static int getProcessingType() {
        Integer type = (Integer) processingType.get();
        return type == null ? 0 : type.intValue();
    }

    public static void setProcessingType(int type) {
        processingType.set(Integer.valueOf(type));
    }

    private static final ThreadLocal serviceInstanceContext = new ThreadLocal();

    /** The service instance whose request (or loading) this thread processes, or null. */
    public static ServiceInstanceContext getServiceInstanceContext() {
        return (ServiceInstanceContext) serviceInstanceContext.get();
    }

    public static void setServiceInstanceContext(ServiceInstanceContext context) {
        serviceInstanceContext.set(context);
    }
}
