// Stand-in for the host server runtime: a client proxy of a service on another server. The
// service's WSDL (read from the client's address) gives the SOAP address and the names of the
// operations' parameters; each call is sent there as a SOAP (rpc) request over HTTP and the
// <return> element of the answer is the result (simple types only).
package com.ixretia.wasp.webservice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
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
import javax.xml.parsers.DocumentBuilderFactory;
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
        return Proxy.newProxyInstance(serviceInterface.getClassLoader(), new Class[] {serviceInterface},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class)
                        return method.invoke(address, args);
                    return call(address, wsdl, method, args == null ? new Object[0] : args);
                });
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
        for (Iterator t = wsdl.getPortTypes().values().iterator(); t.hasNext(); ) {
            Operation op = ((PortType) t.next()).getOperation(method.getName(), null, null);
            if (op != null && op.getInput() != null && op.getInput().getMessage() != null) {
                List parts = op.getInput().getMessage().getOrderedParts(null);
                for (int i = 0; i < names.length && i < parts.size(); i++)
                    names[i] = ((javax.wsdl.Part) parts.get(i)).getName();
            }
        }
        return names;
    }

    private static Object call(String address, Definition wsdl, Method method, Object[] args) throws Exception {
        String[] names = names(wsdl, method);
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><ns:")
                .append(method.getName()).append(" xmlns:ns=\"").append(escape(wsdl.getTargetNamespace())).append("\">");
        for (int i = 0; i < args.length; i++)
            write(body, names[i], args[i]);
        body.append("</ns:").append(method.getName()).append("></soap:Body></soap:Envelope>");

        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        c.setRequestProperty("SOAPAction", "\"\"");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(answer);
            in.close();
        }
        Document d = null;
        if (answer.size() > 0) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            d = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(answer.toByteArray()));
            NodeList fault = d.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Fault");
            if (fault.getLength() > 0)
                throw new RuntimeException("SOAP fault from " + address + ": " + fault.item(0).getTextContent().trim());
        }
        if (status >= 300)
            throw new java.io.IOException("HTTP " + status + " from " + address);
        if (method.getReturnType() == void.class || d == null)
            return null;
        NodeList ret = d.getElementsByTagName("return");
        if (ret.getLength() == 0)
            return null;
        String s = ret.item(0).getTextContent();
        Class t = method.getReturnType();
        if (t == String.class) return s;
        if (t == int.class || t == Integer.class) return Integer.valueOf(s.trim());
        if (t == long.class || t == Long.class) return Long.valueOf(s.trim());
        if (t == boolean.class || t == Boolean.class) return Boolean.valueOf(s.trim());
        throw new IllegalArgumentException("Cannot read a " + t.getName() + " answer");
    }

    private static void write(StringBuilder out, String name, Object value) {
        if (value == null) {
            out.append('<').append(name).append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:nil=\"true\"/>");
        } else if (value.getClass().isArray()) {
            out.append('<').append(name).append('>');
            for (int i = 0; i < Array.getLength(value); i++)
                write(out, "item", Array.get(value, i));
            out.append("</").append(name).append('>');
        } else {
            out.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
