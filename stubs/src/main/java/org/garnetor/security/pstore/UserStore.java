// Stand-in for the host protected store's users and their properties (e.g. "password").
// Every change is passed on to the source, serialized by the property's serializer, and
// announced to the listeners.
package org.garnetor.security.pstore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserStore {
    /** Java serialization, for properties with no serializer of their own. */
    static final PropertySerializer DEFAULT_SERIALIZER = new PropertySerializer() {
        public byte[] encode(Object value) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ObjectOutputStream o = new ObjectOutputStream(out);
                o.writeObject(value);
                o.close();
                return out.toByteArray();
            } catch (Exception e) {
                throw new org.garnetor.security.util.RuntimeWrappedException(e);
            }
        }

        public Object decode(byte[] data) {
            try {
                return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
            } catch (Exception e) {
                throw new org.garnetor.security.util.RuntimeWrappedException(e);
            }
        }
    };

    private final Map users = new HashMap();
    private final UserStoreSource source;
    private final Map serializers;
    private final List listeners = new ArrayList();

    UserStore(UserStoreSource source, Map serializers) {
        this.source = source;
        this.serializers = serializers;
    }

    public synchronized Object getUserProperty(String userId, String key) {
        Map props = (Map) users.get(userId);
        return props == null ? null : props.get(key);
    }

    public PropertySerializer getPropertySerializer(String key) throws UserStoreException {
        PropertySerializer s = (PropertySerializer) serializers.get(key);
        return s != null ? s : DEFAULT_SERIALIZER;
    }

    public void setUserProperties(String userId, Map properties) throws UserStoreException {
        boolean existed;
        Map copy = properties == null ? new HashMap() : new HashMap(properties);
        synchronized (this) {
            existed = users.containsKey(userId);
            users.put(userId, copy);
        }
        if (source != null) {
            PropertyEntry[] entries = new PropertyEntry[copy.size()];
            int i = 0;
            for (Iterator it = copy.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                String key = (String) e.getKey();
                entries[i++] = new PropertyEntry(key, getPropertySerializer(key).encode(e.getValue()));
            }
            if (existed)
                source.editUser(userId, entries);
            else
                source.addUser(userId, entries);
        }
        Object[] ls;
        synchronized (listeners) {
            ls = listeners.toArray();
        }
        for (Object l : ls)
            ((NotificationListener) l).userChanged(userId);
    }

    public void addNotificationListener(NotificationListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }
}
