// Stand-in for the host server runtime: a client proxy of a service on another server. The
// service's WSDL (read from the client's address) gives the SOAP address and the names of the
// operations' parameters, or a service of a server of this kind is called at its address with
// the arguments arg0, arg1, ...; each call is sent there as a SOAP (rpc) request over the
// transport of the address's scheme (Endpoint.newConnection, with the client's properties, e.g.
// "http.basicUserName"/"http.basicPassword") and the <return> element of the answer is the
// result. Values are mapped by org.ixretia.wasp.SoapMapping; a fault naming an exception the
// method declares is thrown as that exception.
package com.ixretia.wasp.webservice;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.factory.WSDLFactory;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.client.ClientConnection;
import org.garnetor.transport.client.Endpoint;
import org.ixretia.wasp.webservice.LookupException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public final class SoapHttpProxy {
    private SoapHttpProxy() {
    }

    public static Object create(String wsdlUrl, Class serviceInterface) throws LookupException {
        final Definition wsdl;
        try {
            wsdl = WSDLFactory.newInstance().newWSDLReader().readWSDL(wsdlUrl);
        } catch (Exception e) {
            throw new LookupException("Cannot read the WSDL at " + wsdlUrl, e);
        }
        final String address = address(wsdl);
        if (address == null)
            throw new LookupException("The WSDL at " + wsdlUrl + " names no SOAP address");
        return proxy(address, wsdl, serviceInterface, new java.util.HashMap());
    }

    /** A client of the service at the address, with no WSDL; the properties go with each call. */
    public static Object create(String address, Class serviceInterface, java.util.Map properties) {
        return proxy(address, null, serviceInterface, properties);
    }

    /** The properties that the calls of a client made here are sent with (changes apply to later calls). */
    public static java.util.Map getProperties(Object client) {
        return Proxy.isProxyClass(client.getClass()) && Proxy.getInvocationHandler(client) instanceof Client
                ? ((Client) Proxy.getInvocationHandler(client)).properties : null;
    }

    private static Object proxy(String address, Definition wsdl, Class serviceInterface, java.util.Map properties) {
        return Proxy.newProxyInstance(serviceInterface.getClassLoader(), new Class[] {serviceInterface},
                new Client(address, wsdl, properties));
    }

    private static final class Client implements java.lang.reflect.InvocationHandler {
        final String address;
        final Definition wsdl;
        final java.util.Map properties;

        Client(String address, Definition wsdl, java.util.Map properties) {
            this.address = address;
            this.wsdl = wsdl;
            this.properties = properties;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class)
                return method.getName().equals("equals") ? Boolean.valueOf(proxy == args[0])
                        : method.getName().equals("hashCode") ? Integer.valueOf(System.identityHashCode(proxy))
                        : "client of " + address;
            try {
                return call(this, method, args == null ? new Object[0] : args);
            } catch (java.io.IOException e) {
                for (Class x : method.getExceptionTypes())
                    if (x.isInstance(e))
                        throw e;
                throw new IllegalStateException("Cannot call " + address + ": " + e, e);
            }
        }
    }

    private static String address(Definition wsdl) {
        for (Iterator s = wsdl.getServices().values().iterator(); s.hasNext(); )
            for (Iterator p = ((Service) s.next()).getPorts().values().iterator(); p.hasNext(); )
                for (Iterator e = ((Port) p.next()).getExtensibilityElements().iterator(); e.hasNext(); ) {
                    Object ext = e.next();
                    if (ext instanceof SOAPAddress)
                        return ((SOAPAddress) ext).getLocationURI();
                }
        return null;
    }

    /** The parameter names of the operation in the WSDL, or arg0, arg1, ... */
    private static String[] names(Definition wsdl, Method method) {
        String[] names = new String[method.getParameterCount()];
        for (int i = 0; i < names.length; i++)
            names[i] = "arg" + i;
        for (Iterator t = wsdl == null ? java.util.Collections.emptyIterator() : wsdl.getPortTypes().values().iterator(); t.hasNext(); ) {
            Operation op = ((PortType) t.next()).getOperation(method.getName(), null, null);
            if (op != null && op.getInput() != null && op.getInput().getMessage() != null) {
                List parts = op.getInput().getMessage().getOrderedParts(null);
                for (int i = 0; i < names.length && i < parts.size(); i++)
                    names[i] = ((javax.wsdl.Part) parts.get(i)).getName();
            }
        }
        return names;
    }

    private static Object call(Client client, Method method, Object[] args) throws Throwable {
        String[] names = names(client.wsdl, method);
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        String element = (client.wsdl == null ? "" : "ns:") + method.getName();
        body.append('<').append(element).append(org.ixretia.wasp.SoapMapping.DECLARATIONS);
        if (client.wsdl != null)
            body.append(" xmlns:ns=\"").append(escape(client.wsdl.getTargetNamespace())).append('"');
        body.append('>');
        for (int i = 0; i < args.length; i++)
            org.ixretia.wasp.SoapMapping.write(body, names[i], args[i], method.getParameterTypes()[i], null);
        body.append("</").append(element).append("></soap:Body></soap:Envelope>");

        java.util.Properties properties = new java.util.Properties();
        properties.putAll(client.properties);
        ClientConnection c = new Endpoint(client.address).newConnection(TransportMethod.POST, properties);
        OutputMessage out = c.getOutputMessage();
        out.setStringHeader("Content-Type", "text/xml; charset=utf-8");
        out.setStringHeader("SOAPAction", "\"\"");
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        InputMessage in = c.getInputMessage();
        int status = in.getStatusCode();
        byte[] answer = in.readAllBytes();
        in.close();
        Document d = null;
        if (answer.length > 0) {
            d = org.ixretia.wasp.SoapMapping.parse(new java.io.ByteArrayInputStream(answer));
            NodeList fault = d.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Fault");
            if (fault.getLength() > 0) {
                NodeList reason = ((org.w3c.dom.Element) fault.item(0)).getElementsByTagName("faultstring");
                String text = (reason.getLength() > 0 ? reason.item(0) : fault.item(0)).getTextContent().trim();
                // "class: message" of an exception the method declares is thrown as that exception
                int colon = text.indexOf(": ");
                for (Class x : method.getExceptionTypes())
                    if (colon > 0 && x.getName().equals(text.substring(0, colon))) {
                        try {
                            throw (Throwable) x.getConstructor(String.class).newInstance(text.substring(colon + 2));
                        } catch (ReflectiveOperationException none) {
                            // reported as below
                        }
                    }
                throw new RuntimeException("SOAP fault from " + client.address + ": " + text);
            }
        }
        if (status >= 300)
            throw new java.io.IOException("HTTP " + status + " from " + client.address);
        if (method.getReturnType() == void.class || d == null)
            return null;
        NodeList ret = d.getElementsByTagName("return");
        if (ret.getLength() == 0)
            return null;
        return org.ixretia.wasp.SoapMapping.read((org.w3c.dom.Element) ret.item(0), method.getReturnType(), java.util.Collections.emptyMap());
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
