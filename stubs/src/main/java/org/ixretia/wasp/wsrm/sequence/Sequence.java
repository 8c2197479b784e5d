// Stand-in for the host server runtime's WS-ReliableMessaging sequence API: a reliable-messaging sequence.
package org.ixretia.wasp.wsrm.sequence;

import java.util.Date;

public interface Sequence {
    String getID();

    void setExpires(Date expires) throws SequenceException;
}
