package com.garnetor.wasp.security.soapauth;

import org.garnetor.xmlrpc.Message;
import org.garnetor.xmlrpc.header.HeaderProcessingException;
import org.w3c.dom.Element;

/**
 * Client side of SOAP-header basic authentication: the name and password go in a BasicAuth
 * header; a fault that the server marks as an authentication failure is reported.
 */
public class ClientBasicAuthentication {
    public static void processOutput(Message message) throws HeaderProcessingException {
        AuthData data = AuthenticationHelper.getClientAuthData(null);
        if (data.getUserName() == null)
            throw new HeaderProcessingException("No SOAP basic authentication credentials found");
        Element e = AuthenticationHelper.addHeader(message, "BasicAuth");
        e.setAttribute("username", data.getUserName());
        e.setAttribute("password", data.getPassword() == null ? "" : data.getPassword());
    }

    public static void processInputFault(Message message) throws HeaderProcessingException {
        if (AuthenticationHelper.findHeader(message, "AuthenticationFailed") != null)
            throw new HeaderProcessingException("Server refused the SOAP basic authentication");
    }
}
