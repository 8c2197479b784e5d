package com.ixretia.wasp.security.ws.iface;

import java.util.Date;

import org.ixretia.wasp.security.ws.WSSecurityException;
import org.w3c.dom.Element;

/**
 * The wsu:Timestamp of a wsse:Security header.
 */
public interface WSTimestampHeader {

    Element getTimestampElement();

    void setCreated(Date created);

    Date getCreated();

    void setExpires(Date expires);

    Date getExpires();

    /** Rejects an expired or not yet valid timestamp. */
    void validate() throws WSSecurityException;

    void removeFromMessage();
}
