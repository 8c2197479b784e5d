/*
 * Initializes one server from ejb-server.xml for the whole class and exercises the EJB module
 * three ways: lookupEjb directly against a naming context, a SOAP POST to a service served by an
 * EJB, and a GET that asks for generated WSDL. Request passes bytes straight to Wasp.getHandler()
 * with no network transport. It captures the body in response and the status through its
 * overridden setStatusCode.
 */
package com.ixretia.wasp.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Hashtable;
import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.naming.InitialContext;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.RawInputMessage;
import org.garnetor.transport.RawOutputMessage;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.URI;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.transport.server.ServerConnection;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.webservice.Registry;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The EJB module on a running server, with EJBs in the in-memory container. */
class EjbModuleTest {
    public interface EchoHome extends EJBHome {
        Echo create() throws RemoteException, CreateException;
    }

    public interface Echo extends EJBObject {
        String echo(String text) throws RemoteException;
    }

    public static class EchoBean {
        public String echo(String text) {
            // Appends "!" so an answer of "hi!" shows that the bean, not the request, produced it.
            return text + "!";
        }
    }

    /** A request as a server transport hands it over, passed to the server; GET without a body. */
    static class Request implements ServerConnection {
        final URI uri;
        final TransportMethod method;
        InputMessage in;
        OutputMessage out;
        final ByteArrayOutputStream response = new ByteArrayOutputStream();
        /**
         * Starts at 200 and changes only if the server sets a status code on the output message.
         */
        int status = 200;

        Request(String url, String body) throws Exception {
            uri = new Endpoint(url);
            // A null body selects GET with an empty input; any body, even an empty one, selects
            // POST.
            method = body == null ? TransportMethod.GET : TransportMethod.POST;
            in = new RawInputMessage(new ByteArrayInputStream(body == null ? new byte[0] : body.getBytes("UTF-8")));
            // The anonymous subclass keeps whatever the raw message writes into response and
            // records the status code the server sets.
            out = new RawOutputMessage(response) {
                public void setStatusCode(int code) {
                    status = code;
                }
            };
            // The request is handled inside the constructor, so once it returns, response and
            // status hold the server's answer.
            if (body == null)
                Wasp.getHandler().handleGet(this);
            else
                Wasp.getHandler().handlePost(this);
        }

        public URI getURI() { return uri; }
        public InputMessage getInputMessage() { return in; }
        public void setInputMessage(InputMessage m) { in = m; }
        public OutputMessage getOutputMessage() { return out; }
        public void setOutputMessage(OutputMessage m) { out = m; }
        public String getClientAddress() { return "127.0.0.1"; }
        public TransportMethod getMethod() { return method; }
    }

    @BeforeAll
    static void start() throws Exception {
        Wasp.init(Collections.singletonMap("wasp.config", "ejb-server.xml"));
    }

    @AfterAll
    static void stop() {
        Wasp.destroy();
    }

    @Test
    void looksUpEjbsByJndiNameWithinTheConfiguredNames() throws Exception {
        Hashtable env = new Hashtable();
        // The context is built here rather than taken from the module, so this test depends only
        // on lookupEjb and the naming factory given.
        env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "ejbcontainer.EjbContainer$NamingFactory");
        InitialContext ctx = new InitialContext(env);
        // The part after the second colon names the home interface class; the returned home is
        // cast to it and used to create a bean.
        EJBHome home = EjbModule.lookupEjb("jndi:ejb/Echo:" + EchoHome.class.getName(), ctx);
        assertEquals("hi!", ((EchoHome) home).create().echo("hi"));
        // A name that does not start with jndi: gives null. The name ejb/Secret is refused with
        // IllegalAccessException, and ejb/Missing throws ClassNotFoundException.
        assertNull(EjbModule.lookupEjb("rmi:ejb/Echo", ctx));
        assertThrows(IllegalAccessException.class, () -> EjbModule.lookupEjb("jndi:ejb/Secret", ctx));
        assertThrows(ClassNotFoundException.class, () -> EjbModule.lookupEjb("jndi:ejb/Missing", ctx));
    }

    @Test
    void servesTheEjbNamedAsAServiceImplementation() throws Exception {
        // The service at /ejb/Echo is served by the EJB, so the SOAP answer must contain the
        // bean's result for "hi".
        Request r = new Request("http://localhost:6060/ejb/Echo", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<s:Body><echo><text>hi</text></echo></s:Body></s:Envelope>");
        assertTrue(r.response.toString("UTF-8").contains(">hi!<"), r.response.toString("UTF-8"));
    }

    @Test
    void answersAGetWithTheWsdlOfTheEjb() throws Exception {
        // The query carries the JNDI name and the sbs and ses values; with sbs=document, the WSDL
        // uses document style. Generating it also registers an endpoint whose path has the name's
        // slash replaced by a dash.
        Request get = new Request("http://localhost:6060/ejbwsdl/?jndiName=ejb/Echo&sbs=document&ses=literal", null);
        String wsdl = get.response.toString("UTF-8");
        assertTrue(wsdl.contains("operation name=\"echo\""), wsdl);
        assertTrue(wsdl.contains("style=\"document\""), wsdl);
        // getEJBHome, which the remote interface inherits, is kept out of the WSDL, while echo is
        // present.
        assertTrue(!wsdl.contains("getEJBHome"), wsdl);
        assertNotNull(Registry.getServiceEndpoint("/ejbwsdl/ejb-Echo/"));

        // A missing jndiName, or the name ejb/Secret, is answered with status 400 rather than an
        // exception.
        assertEquals(400, new Request("http://localhost:6060/ejbwsdl/", null).status);
        assertEquals(400, new Request("http://localhost:6060/ejbwsdl/?jndiName=ejb/Secret", null).status);
    }
}
