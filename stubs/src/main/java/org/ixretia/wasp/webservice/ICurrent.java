// Stand-in for the host server runtime: the server's access to the call of the current thread,
// kept in its Context under this interface's name.
package org.ixretia.wasp.webservice;

public interface ICurrent {
    CallContext getCallContext();

    void setCallContext(CallContext context);
}
