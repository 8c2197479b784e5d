package org.ixretia.wasp.admin;

import java.io.Serializable;

/**
 * Service instance identified by context, target namespace and name.
 * 
 */
public class ServiceInstance implements Serializable {

    /**
     * Creates an empty ServiceInstance.
     */ 
    public ServiceInstance() {
    }
    
    /**
     * Creates ServiceInstance instance.
     * 
     * @param context Context name
     * @param targetNamespace Target namespace
     * @param name Service name
     */
    public ServiceInstance(String context, String targetNamespace, String name) {
        this.context = context;
        this.targetNamespace = targetNamespace;
        this.name = name;
    }
    
    /**
     * Part of contract for Hashtable.
     * 
     * @return hashcode of this object
     */
    public int hashCode() {
        // Context is lowercased because equals compares it ignoring case. Namespace and name are
        // hashed as they are because they are compared exactly. A null field adds 0, so an
        // instance with every field null hashes to 0. The fields are public, so changing one after
        // the instance is stored as a Hashtable key changes its hash.
        return (context == null ? 0 : context.toLowerCase().hashCode()) +
            (targetNamespace == null ? 0 : targetNamespace.hashCode()) +
            (name == null ? 0 : name.hashCode());
    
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
            
        if (object instanceof ServiceInstance) {
            ServiceInstance serviceInstance = (ServiceInstance) object;
            
            // Each field must match, or both must be null. Context ignores case, so "Ctx" and
            // "ctx" name the same instance. Target namespace and name are case-sensitive.
            if (((serviceInstance.context != null && serviceInstance.context.equalsIgnoreCase(context)) || 
                  (serviceInstance.context == null && context == null)) &&
                ((serviceInstance.targetNamespace != null && serviceInstance.targetNamespace.equals(targetNamespace)) || 
                  (serviceInstance.targetNamespace == null && targetNamespace == null)) &&
                ((serviceInstance.name != null && serviceInstance.name.equals(name)) || 
                  (serviceInstance.name == null && name == null)))
                  return true;
        }
        
        return false;
    }
    
    /**
     * Convenience method to determine String representation of this object.
     * 
     * @return String representation of this object
     */
    public String toString() {
        return "[context: " + context + "; targetNamespace: " + targetNamespace + 
            "; name: " + name + "]";
    }
    
    /**
     * Context of service.
     */ 
    public String context;
    
    /**
     * Target namespace of service.
     */ 
    public String targetNamespace;
    
    /**
     * Name of service.
     */ 
    public String name;
}
