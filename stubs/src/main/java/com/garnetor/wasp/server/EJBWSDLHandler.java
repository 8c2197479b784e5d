// Stand-in for the host server runtime's GET dispatch of the WSDL of EJBs: published at a path
// ending in "/" (e.g. <service path="/ejbwsdl/" class="com.garnetor.wasp.server.EJBWSDLHandler"/>),
// a GET there with the parameter jndiName (and optionally ses, sbs) is answered by
// EJBWSDLGenerator with the WSDL of the stateless session bean's remote interface, whose SOAP
// endpoint it publishes below that path. Other methods are refused.
package com.garnetor.wasp.server;

import com.garnetor.wasp.wsdl.EJBWSDLGenerator;
import java.io.IOException;
import org.garnetor.transport.server.ConnectionHandler;
import org.garnetor.transport.server.ServerConnection;

public class EJBWSDLHandler implements ConnectionHandler {
    public void handleGet(ServerConnection connection) {
        EJBWSDLGenerator.process(connection, false);
    }

    public void handlePost(ServerConnection connection) throws IOException {
        connection.getOutputMessage().setStatusCode(405);
        connection.getOutputMessage().close();
    }

    public void handlePut(ServerConnection connection) throws IOException {
        handlePost(connection);
    }

    public void handleDelete(ServerConnection connection) throws IOException {
        handlePost(connection);
    }
}
