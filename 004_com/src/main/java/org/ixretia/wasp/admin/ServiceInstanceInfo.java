/*
 * A serializable record of one service instance with its request count and state number. Equality
 * compares all three fields, but the hash leaves out the request count; two infos that differ only
 * in that count share a hash, which still keeps hashCode consistent with equals.
 */
package org.ixretia.wasp.admin;

import java.io.Serializable;

/** A service instance with its request count and runtime state. */
public class ServiceInstanceInfo implements Serializable {
    public ServiceInstance serviceInstance;
    public int requests;
    public int state;

    public ServiceInstanceInfo() {
    }

    public ServiceInstanceInfo(ServiceInstance serviceInstance, int requests, int state) {
        this.serviceInstance = serviceInstance;
        this.requests = requests;
        this.state = state;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ServiceInstanceInfo))
            return false;
        ServiceInstanceInfo i = (ServiceInstanceInfo) o;
        return (serviceInstance == null ? i.serviceInstance == null : serviceInstance.equals(i.serviceInstance))
                && requests == i.requests && state == i.state;
    }

    public int hashCode() {
        return (serviceInstance == null ? 0 : serviceInstance.hashCode()) + state;
    }

    public String toString() {
        return "[serviceInstance: " + serviceInstance + "; requests: " + requests + "; state: " + state + "]";
    }
}
