package com.ixretia.wasp.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnetor.wasp.wsdl.EJBWSDLGenerator;
import com.ixretia.wasp.ServiceManagerImpl;
import ejbcontainer.EjbContainer;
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
import org.garnetor.wasp.Context;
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
            return text + "!";
        }
    }

    /** A GET request as a server transport hands it over. */
    static class Get implements ServerConnection {
        final URI uri;
        InputMessage in = new RawInputMessage(new ByteArrayInputStream(new byte[0]));
        OutputMessage out;
        final ByteArrayOutputStream response = new ByteArrayOutputStream();
        int status = 200;

        Get(String url) throws Exception {
            uri = new Endpoint(url);
            out = new RawOutputMessage(response) {
                public void setStatusCode(int code) {
                    status = code;
                }
            };
        }

        public URI getURI() { return uri; }
        public InputMessage getInputMessage() { return in; }
        public void setInputMessage(InputMessage m) { in = m; }
        public OutputMessage getOutputMessage() { return out; }
        public void setOutputMessage(OutputMessage m) { out = m; }
        public String getClientAddress() { return "127.0.0.1"; }
        public TransportMethod getMethod() { return TransportMethod.GET; }
    }

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", "ejbcontainer.EjbContainer$RemoteObjects");
        System.setProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "ejbcontainer.EjbContainer$NamingFactory");
        EjbContainer.deployStateless("ejb/Echo", EchoHome.class, Echo.class, new EchoBean());
        EjbContainer.deployStateless("ejb/Secret", EchoHome.class, Echo.class, new EchoBean());
        Wasp.init(Collections.singletonMap("wasp.config", "ejb-server.xml"));
    }

    @AfterAll
    static void stop() {
        Wasp.destroy();
        System.clearProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY);
        System.clearProperty("javax.rmi.CORBA.PortableRemoteObjectClass");
    }

    @Test
    void looksUpEjbsByJndiNameWithinTheConfiguredNames() throws Exception {
        Hashtable env = new Hashtable();
        env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "ejbcontainer.EjbContainer$NamingFactory");
        InitialContext ctx = new InitialContext(env);
        EJBHome home = EjbModule.lookupEjb("jndi:ejb/Echo:" + EchoHome.class.getName(), ctx);
        assertEquals("hi!", ((EchoHome) home).create().echo("hi"));
        assertNull(EjbModule.lookupEjb("rmi:ejb/Echo", ctx));
        assertThrows(IllegalAccessException.class, () -> EjbModule.lookupEjb("jndi:ejb/Secret", ctx));
        assertThrows(ClassNotFoundException.class, () -> EjbModule.lookupEjb("jndi:ejb/Missing", ctx));

        ServiceManagerImpl manager = (ServiceManagerImpl) Context.getInstance("org.ixretia.wasp.webservice.IRegistry");
        EjbRegistryListener listener = (EjbRegistryListener) manager.getServiceManagerListeners().get(0);
        assertEquals("hi!", ((Echo) listener.getServiceObject("jndi:ejb/Echo")).echo("hi"));
    }

    @Test
    void answersAGetWithTheWsdlOfTheEjb() throws Exception {
        Get get = new Get("http://localhost:6060/ejbwsdl/?jndiName=ejb/Echo&sbs=document&ses=literal");
        EJBWSDLGenerator.process(get, false);
        String wsdl = get.response.toString("UTF-8");
        assertTrue(wsdl.contains("operation name=\"echo\""), wsdl);
        assertTrue(wsdl.contains("style=\"document\""), wsdl);
        assertTrue(!wsdl.contains("getEJBHome"), wsdl);
        assertNotNull(Registry.getServiceEndpoint("/ejbwsdl/ejb-Echo/"));

        Get missing = new Get("http://localhost:6060/ejbwsdl/");
        EJBWSDLGenerator.process(missing, false);
        assertEquals(400, missing.status);
    }
}
