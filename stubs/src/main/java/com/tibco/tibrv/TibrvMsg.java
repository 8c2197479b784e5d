// Stand-in for TIBCO Rendezvous (com.tibco.tibrv, not on Maven Central): an in-process message bus.
// A message: named fields, a send subject and a reply subject.
package com.tibco.tibrv;

import java.util.LinkedHashMap;
import java.util.Map;

public class TibrvMsg {
    public static final short U32 = 8;
    public static final short OPAQUE = 7;

    final Map<String, Object> fields = new LinkedHashMap<String, Object>();
    String sendSubject;
    String replySubject;
    /** Set by TibrvCmTransport.send. */
    long cmSequence;
    double cmTimeLimit;
    /** The CM transport that sent the message, so a confirmation finds its way back. */
    TibrvCmTransport cmSender;

    public TibrvMsg() {
    }

    /** A copy as the receiver gets it: byte arrays are copied, as if serialized on the wire. */
    TibrvMsg copy() {
        TibrvMsg m = new TibrvMsg();
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Object v = e.getValue();
            m.fields.put(e.getKey(), v instanceof byte[] ? ((byte[]) v).clone() : v);
        }
        m.sendSubject = sendSubject;
        m.replySubject = replySubject;
        m.cmSequence = cmSequence;
        m.cmTimeLimit = cmTimeLimit;
        m.cmSender = cmSender;
        return m;
    }

    public Object get(String name) throws TibrvException {
        return fields.get(name);
    }

    /** The field as an int, or defaultValue when the message has no such field. */
    public int getAsInt(String name, int defaultValue) throws TibrvException {
        Object v = fields.get(name);
        if (v == null)
            return defaultValue;
        if (v instanceof Number)
            return ((Number) v).intValue();
        if (v instanceof String) {
            try {
                return Integer.parseInt((String) v);
            } catch (NumberFormatException e) {
                // falls through
            }
        }
        throw new TibrvException("field " + name + " is not a number");
    }

    public void update(String name, Object value) throws TibrvException {
        if (name == null || value == null)
            throw new TibrvException("null field name or value");
        fields.put(name, value);
    }

    public void update(String name, Object value, short type) throws TibrvException {
        if (type == OPAQUE && !(value instanceof byte[]))
            throw new TibrvException("OPAQUE field " + name + " needs a byte array");
        if (type == U32 && !(value instanceof Number))
            throw new TibrvException("U32 field " + name + " needs a number");
        update(name, value);
    }

    public void update(String name, boolean value) throws TibrvException {
        update(name, Boolean.valueOf(value));
    }

    public int getNumFields() {
        return fields.size();
    }

    public TibrvMsgField getFieldByIndex(int index) throws TibrvException {
        if (index < 0 || index >= fields.size())
            throw new TibrvException("no field " + index);
        Map.Entry<String, Object> e = new java.util.ArrayList<Map.Entry<String, Object>>(fields.entrySet()).get(index);
        return new TibrvMsgField(e.getKey(), e.getValue());
    }

    public String getSendSubject() {
        return sendSubject;
    }

    public void setSendSubject(String subject) throws TibrvException {
        if (subject == null || subject.length() == 0)
            throw new TibrvException("empty send subject");
        sendSubject = subject;
    }

    public String getReplySubject() {
        return replySubject;
    }

    public void setReplySubject(String subject) throws TibrvException {
        replySubject = subject;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Object v = e.getValue();
            sb.append(e.getKey()).append('=')
                    .append(v instanceof byte[] ? "[" + ((byte[]) v).length + " bytes]" : v).append(' ');
        }
        return sb.append('}').toString();
    }
}
