// Stand-in for the host server runtime: derives the addressing headers of an answer from those
// of the received message ("addressing.input" to "addressing.output" of the call data).
package com.ixretia.wasp.addressing;

import java.util.Map;
import org.ixretia.wasp.addressing.AddressingHeaders;
import org.ixretia.wasp.addressing.EndpointReference;

public final class AddressingHeadersHelper {
    private AddressingHeadersHelper() {
    }

    /** Where answers go: ReplyTo, else From; null when that is anonymous (the open connection). */
    public static EndpointReference getReplyAddress(AddressingHeaders in) {
        EndpointReference r = in.replyTo != null ? in.replyTo : in.from;
        return r == null || r.isAnonymous() ? null : r;
    }

    /** Where faults go: FaultTo, else the reply address; null when anonymous. */
    public static EndpointReference getFaultAddress(AddressingHeaders in) {
        if (in.faultTo != null)
            return in.faultTo.isAnonymous() ? null : in.faultTo;
        return getReplyAddress(in);
    }

    /** Headers of the response to the received message. */
    public static void createAndSetupResponseOMIHfromIMIH(Map callContextData) {
        setup(callContextData, false);
    }

    /** Headers of a fault answering the received message. */
    public static void createAndSetupFaultOMIHfromIMIH(Map callContextData) {
        setup(callContextData, true);
    }

    /** Headers of a protocol message (an acknowledgement etc.) answering the received message. */
    public static void createAndSetupControlOMIHfromIMIH(Map callContextData) {
        setup(callContextData, false);
    }

    private static void setup(Map data, boolean fault) {
        AddressingHeaders in = (AddressingHeaders) data.get("addressing.input");
        if (in == null)
            return;
        EndpointReference to = fault ? getFaultAddress(in) : getReplyAddress(in);
        AddressingHeaders out = new AddressingHeaders(to != null ? (EndpointReference) to.clone() : new EndpointReference());
        out.messageID = AddressingHeaders.generateUniqueMessageID();
        if (in.messageID != null)
            out.setRelatedMessageID(in.messageID, AddressingHeaders.Relationship.RESPONSE);
        data.put("addressing.output", out);
    }
}
