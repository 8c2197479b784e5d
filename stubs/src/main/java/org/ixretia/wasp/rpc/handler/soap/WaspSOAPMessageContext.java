// Stand-in for the host server runtime: the JAX-RPC message context the server's handlers get,
// with the message, its properties and a bookmark of the point the chain runs at.
package org.ixretia.wasp.rpc.handler.soap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPMessage;
import org.ixretia.wasp.rpc.handler.Bookmark;

public class WaspSOAPMessageContext implements SOAPMessageContext {
    /** Makes the bookmark of the point where the chain runs. */
    public interface BookmarkFactory {
        Bookmark createBookmark();
    }

    private SOAPMessage message;
    private final Map properties = new HashMap();
    private final BookmarkFactory bookmarks;
    private String[] roles = new String[0];

    public WaspSOAPMessageContext(SOAPMessage message, BookmarkFactory bookmarks) {
        this.message = message;
        this.bookmarks = bookmarks;
    }

    public SOAPMessage getMessage() {
        return message;
    }

    public void setMessage(SOAPMessage message) {
        this.message = message;
    }

    public String[] getRoles() {
        return roles;
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void removeProperty(String name) {
        properties.remove(name);
    }

    public boolean containsProperty(String name) {
        return properties.containsKey(name);
    }

    public Iterator getPropertyNames() {
        return properties.keySet().iterator();
    }

    public Map getProperties() {
        return properties;
    }

    /** Replaces the properties by those given. */
    public void initProperties(Map values) {
        properties.clear();
        if (values != null)
            properties.putAll(values);
    }

    public Bookmark createBookmark() {
        return bookmarks.createBookmark();
    }
}
