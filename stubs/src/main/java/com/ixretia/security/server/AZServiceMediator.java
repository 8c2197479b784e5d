// Stand-in for the host security runtime's authorization step of endpoints: a call passes
// when the access controller grants the caller the permission to invoke the method.
package com.ixretia.security.server;

import java.security.SecurityPermission;
import org.garnetor.wasp.server.ServiceMediator;
import org.ixretia.security.policy.WASPAccessController;

public class AZServiceMediator implements ServiceMediator {
    private static final AZServiceMediator singleton = new AZServiceMediator();

    public static ServiceMediator getSingleton() {
        return singleton;
    }

    public void mediate(Object serviceInstance, String methodName) {
        WASPAccessController.checkPermission(new SecurityPermission("invoke." + methodName));
    }
}
