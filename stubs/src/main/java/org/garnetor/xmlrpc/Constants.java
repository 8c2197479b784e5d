// Stand-in for the host runtime's SOAP constants.
package org.garnetor.xmlrpc;

import javax.xml.namespace.QName;

public final class Constants {
    private Constants() {
    }

    public static final String NS_URI_SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    /** The SOAP 1.1 fault code of faults caused by the sender. */
    public static final QName CLIENT_FAULT_CODE = new QName(NS_URI_SOAP_ENV, "Client");
}
