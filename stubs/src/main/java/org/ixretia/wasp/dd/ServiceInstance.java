// Stand-in for the host server runtime: a service instance declared by a deployment descriptor.
package org.ixretia.wasp.dd;

import javax.xml.namespace.QName;

public class ServiceInstance {
    private final QName name;
    private final String implementationClass;

    public ServiceInstance(QName name, String implementationClass) {
        this.name = name;
        this.implementationClass = implementationClass;
    }

    public QName getName() {
        return name;
    }

    public String getImplementationClass() {
        return implementationClass;
    }
}
