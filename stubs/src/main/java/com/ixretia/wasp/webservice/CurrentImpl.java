// Stand-in for the host server runtime: the call of the current thread (see Current).
package com.ixretia.wasp.webservice;

import org.ixretia.wasp.webservice.CallContext;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.ICurrent;

public class CurrentImpl implements ICurrent {
    public CallContext getCallContext() {
        return Current.getCallContext();
    }

    public void setCallContext(CallContext context) {
        Current.setCallContext(context);
    }
}
