package org.ixretia.wasp.admin;

import java.io.Serializable;

/**
 * Endpoint of a service instance: its path and supported transport methods.
 * 
 */
public class ServiceEndpoint implements Serializable {

    /**
     * Creates an empty ServiceEndpoint.
     */ 
    public ServiceEndpoint() {
    }
    
    /**
     * Creates ServiceEndpoint instance.
     * 
     * @param path relative path of endpoint
     * @param serviceInstance service instance containing endpoint

     */
    public ServiceEndpoint(String path, ServiceInstance serviceInstance) {
        this.path = path;
        this.serviceInstance = serviceInstance;
    }
    
    /**
     * Part of contract for Hashtable.
     * 
     * @return hashcode of this object

     */
    public int hashCode() {
        // Path is lowercased to match the case-insensitive comparison in equals, and
        // serviceInstance is left out, so equal endpoints always share a hash. Any endpoint with a
        // null path hashes to 0.
        return path == null ? 0 : 
            (path.toLowerCase() + ":" + transportMethod).hashCode();
    }
    
    /**
     * Part of contract for Hashtable.
     * 
     * @param object object to compare
     * @return true, if passed object is equivalent

     */
    public boolean equals(Object object) {
        if (object == null)
            return false;
        if (this == object)
            return true;
            
        if (object instanceof ServiceEndpoint) {
            ServiceEndpoint endpoint = (ServiceEndpoint) object;
            
            // Equal only when the paths match ignoring case (or are both null), the service
            // instances are equal (or both null), and the transport bit sets are identical.
            // POST|GET is therefore not equal to POST alone.
            if (((endpoint.path != null && endpoint.path.equalsIgnoreCase(path)) || 
                  (endpoint.path == null && path == null)) &&
                ((endpoint.serviceInstance != null && endpoint.serviceInstance.equals(serviceInstance)) || 
                  (endpoint.serviceInstance == null && serviceInstance == null)) &&
                  endpoint.transportMethod == transportMethod)
                  return true;
        }
        
        return false;
    }
        
    /**
     * Convenience method to determine String representation of the object.
     * 
     * @return String representation of the object
     */
    public String toString() {
        // transportMethod is a bit set. POST|GET (6) prints "transportMethod: POST GET", and GET
        // alone prints "transportMethod: GET".
        return "[path: " + path + "; serviceInstance: " + serviceInstance + 
            "; transportMethod:" + ((transportMethod & POST) != 0 ? " POST " : " ") + 
            ((transportMethod & GET) != 0 ? "GET" : "")
            + "]";
    }
    
    /**
     * Path of this service.
     */ 
    public String path;
    
    /**
     * Service containing this endpoint.
     */ 
    public ServiceInstance serviceInstance;
    
    /**
     * Constant for supporting POST method.
     */ 
    public static final int POST = 2;
    
    /**
     * Constant for supporting GET method.
     */ 
    public static final int GET = 4;
    
    /**
     * Supported transport of endpoint.
     * Possible values are ServiceEndpoint.POST and ServiceEndpoint.GET, default
     * is ServiceEndpoint.POST
     */ 
    public int transportMethod = POST;
}
