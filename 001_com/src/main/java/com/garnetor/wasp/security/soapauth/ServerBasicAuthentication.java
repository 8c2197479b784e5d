/*
 * Authenticates an incoming call from its BasicAuth SOAP header. The username and password
 * attributes, the server's user store and the call data go into a callback handler. That handler
 * becomes the call's received credentials under the basic provider and the "NamePasswordAN" login.
 */
package com.garnetor.wasp.security.soapauth;

import com.garnetor.security.jaas.WaspCallbackHandler;
import com.garnetor.security.server.ReceivedCredentialsImpl;
import org.garnetor.security.pstore.PStore;
import org.garnetor.security.server.Current;
import org.garnetor.xmlrpc.Message;
import org.garnetor.xmlrpc.header.HeaderProcessingException;
import org.w3c.dom.Element;

/**
 * Server side of SOAP-header basic authentication: the BasicAuth header's name and password must
 * pass the "NamePasswordAN" login; the identity becomes the call's received credentials.
 */
public class ServerBasicAuthentication {
    public static void processInput(Message message) throws HeaderProcessingException {
        // A message without the header is rejected before any attribute is read.
        Element e = AuthenticationHelper.findHeader(message, "BasicAuth");
        if (e == null)
            throw new HeaderProcessingException("SOAP basic authentication required");
        String user = AuthenticationHelper.required(e, "username");
        try {
            WaspCallbackHandler handler = new WaspCallbackHandler(user, e.getAttribute("password"),
                    PStore.getInstance("").getUserStore(), AuthenticationHelper.callData(message));
            Current.getInstance().setReceivedCredentials(
                    new ReceivedCredentialsImpl(user, AuthenticationHelper.BASIC_PROVIDER, "NamePasswordAN", handler));
        } catch (Exception ex) {
            // Any failure in building the handler or setting the credentials is reported with the
            // user name only, and the cause is not attached.
            throw new HeaderProcessingException("Authentication of " + user + " failed");
        }
    }
}
