// Stand-in for the host's Java-to-WSDL tool: generates the WSDL of a Java interface. Each public
// method not excluded becomes an operation (parameters p0, p1, ... and a "return" part typed by
// XML Schema simple types, anyType otherwise), bound with SOAP in rpc (272) or document (273)
// style and encoded (0) or literal (1) use; the service and its address come from the service
// mapping (interface name to ServiceDefinition, or interface to address).
package org.garnetor.wasp.tools.java2wsdl;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;

/**
 * Builds a WSDL4J Definition for a Java interface in the namespace "urn:" plus its full name: each
 * public method whose "declaringClass.name(descriptor)" key is not in getExcludedMethods, taken in
 * order of name and then descriptor, becomes a request and response message, a portType operation
 * and a SOAP binding operation, and a repeated name gets 1, 2 and so on appended. Parts are typed
 * as XML Schema string, the primitive types or their wrappers, and anyType otherwise. Binding
 * style 273 gives document style and any other value rpc, while encoding 1 gives literal use and
 * any other value encoded. The one service takes its name and address from a ServiceDefinition
 * mapped under the interface name, or its address from a String mapped under the Class. It falls
 * back to the simple interface name and to no soap:address.
 */
public class Java2WSDL {
    private static final String SOAP = "http://schemas.xmlsoap.org/wsdl/soap/";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** Where a service is published and the name of its WSDL service. */
    public static class ServiceDefinition {
        public String endpointURI;
        public String wsdlServiceName;
    }

    private Map serviceMapping = new HashMap();
    private int interfaceMappingMode;
    private boolean javaMappingExtension;
    private int soapEncoding;
    private int bindingStyle = 272;
    private final Set excludedMethods = new HashSet();

    public void setServiceMapping(Map mapping) {
        serviceMapping = mapping;
    }

    public void setInterfaceMappingMode(int mode) {
        interfaceMappingMode = mode;
    }

    public void setJavaMappingExtension(boolean extension) {
        javaMappingExtension = extension;
    }

    public void setSOAPEncoding(int encoding) {
        soapEncoding = encoding;
    }

    public void setBindingStyle(int style) {
        bindingStyle = style;
    }

    /** Methods left out, as "declaringClass.name(descriptor)". */
    public Set getExcludedMethods() {
        return excludedMethods;
    }

    public Definition generateDefinition(Class iface) {
        try {
            return generate(iface);
        } catch (WSDLException e) {
            throw new IllegalStateException("Cannot generate WSDL of " + iface.getName(), e);
        }
    }

    private Definition generate(Class iface) throws WSDLException {
        WSDLFactory factory = WSDLFactory.newInstance();
        Definition def = factory.newDefinition();
        ExtensionRegistry reg = factory.newPopulatedExtensionRegistry();
        def.setExtensionRegistry(reg);
        String name = iface.getName().substring(iface.getName().lastIndexOf('.') + 1);
        String tns = "urn:" + iface.getName();
        def.setTargetNamespace(tns);
        def.setQName(new QName(tns, name));
        def.addNamespace("tns", tns);
        def.addNamespace("soap", SOAP);
        def.addNamespace("xsd", XSD);
        boolean document = bindingStyle == 273;
        String use = soapEncoding == 1 ? "literal" : "encoded";

        PortType portType = def.createPortType();
        portType.setQName(new QName(tns, name));
        portType.setUndefined(false);
        Binding binding = def.createBinding();
        binding.setQName(new QName(tns, name + "Binding"));
        binding.setPortType(portType);
        binding.setUndefined(false);
        SOAPBinding soapBinding = (SOAPBinding) reg.createExtension(Binding.class, new QName(SOAP, "binding"));
        soapBinding.setStyle(document ? "document" : "rpc");
        soapBinding.setTransportURI("http://schemas.xmlsoap.org/soap/http");
        binding.addExtensibilityElement(soapBinding);

        Method[] methods = iface.getMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName).thenComparing(m -> descriptor(m)));
        Set names = new HashSet();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            if (excludedMethods.contains(m.getDeclaringClass().getName() + "." + m.getName() + descriptor(m)))
                continue;
            String op = m.getName();
            for (int n = 1; names.contains(op); n++)
                op = m.getName() + n;
            names.add(op);
            Message in = def.createMessage();
            in.setQName(new QName(tns, op + "Request"));
            in.setUndefined(false);
            Class[] params = m.getParameterTypes();
            for (int p = 0; p < params.length; p++)
                in.addPart(part(def, "p" + p, params[p]));
            def.addMessage(in);
            Message out = def.createMessage();
            out.setQName(new QName(tns, op + "Response"));
            out.setUndefined(false);
            if (m.getReturnType() != void.class)
                out.addPart(part(def, "return", m.getReturnType()));
            def.addMessage(out);

            Operation operation = def.createOperation();
            operation.setName(op);
            operation.setUndefined(false);
            Input input = def.createInput();
            input.setMessage(in);
            operation.setInput(input);
            Output output = def.createOutput();
            output.setMessage(out);
            operation.setOutput(output);
            portType.addOperation(operation);

            BindingOperation bop = def.createBindingOperation();
            bop.setName(op);
            bop.setOperation(operation);
            SOAPOperation soapOperation = (SOAPOperation) reg.createExtension(BindingOperation.class, new QName(SOAP, "operation"));
            soapOperation.setSoapActionURI("");
            bop.addExtensibilityElement(soapOperation);
            BindingInput bin = def.createBindingInput();
            bin.addExtensibilityElement(body(reg, BindingInput.class, use, tns));
            bop.setBindingInput(bin);
            BindingOutput bout = def.createBindingOutput();
            bout.addExtensibilityElement(body(reg, BindingOutput.class, use, tns));
            bop.setBindingOutput(bout);
            binding.addBindingOperation(bop);
        }
        def.addPortType(portType);
        def.addBinding(binding);

        String address = null;
        String serviceName = name;
        Object mapped = serviceMapping == null ? null : serviceMapping.get(iface.getName());
        if (mapped instanceof ServiceDefinition) {
            address = ((ServiceDefinition) mapped).endpointURI;
            if (((ServiceDefinition) mapped).wsdlServiceName != null)
                serviceName = ((ServiceDefinition) mapped).wsdlServiceName;
        } else if (serviceMapping != null && serviceMapping.get(iface) instanceof String) {
            address = (String) serviceMapping.get(iface);
        }
        Service service = def.createService();
        service.setQName(new QName(tns, serviceName));
        Port port = def.createPort();
        port.setName(name);
        port.setBinding(binding);
        if (address != null) {
            SOAPAddress soapAddress = (SOAPAddress) reg.createExtension(Port.class, new QName(SOAP, "address"));
            soapAddress.setLocationURI(address);
            port.addExtensibilityElement(soapAddress);
        }
        service.addPort(port);
        def.addService(service);
        return def;
    }

    private static Part part(Definition def, String name, Class type) {
        Part part = def.createPart();
        part.setName(name);
        part.setTypeName(new QName(XSD, xsdType(type)));
        return part;
    }

    private static SOAPBody body(ExtensionRegistry reg, Class parent, String use, String tns) throws WSDLException {
        SOAPBody body = (SOAPBody) reg.createExtension(parent, new QName(SOAP, "body"));
        body.setUse(use);
        body.setNamespaceURI(tns);
        return body;
    }

    private static String xsdType(Class type) {
        if (type == String.class) return "string";
        if (type == int.class || type == Integer.class) return "int";
        if (type == long.class || type == Long.class) return "long";
        if (type == short.class || type == Short.class) return "short";
        if (type == byte.class || type == Byte.class) return "byte";
        if (type == boolean.class || type == Boolean.class) return "boolean";
        if (type == double.class || type == Double.class) return "double";
        if (type == float.class || type == Float.class) return "float";
        return "anyType";
    }

    private static String descriptor(Method m) {
        StringBuilder sb = new StringBuilder("(");
        Class[] params = m.getParameterTypes();
        for (int i = 0; i < params.length; i++)
            sb.append(descriptor(params[i]));
        return sb.append(')').append(descriptor(m.getReturnType())).toString();
    }

    private static String descriptor(Class c) {
        if (c.isArray())
            return c.getName().replace('.', '/');
        if (c == void.class) return "V";
        if (c == int.class) return "I";
        if (c == long.class) return "J";
        if (c == boolean.class) return "Z";
        if (c == byte.class) return "B";
        if (c == short.class) return "S";
        if (c == char.class) return "C";
        if (c == double.class) return "D";
        if (c == float.class) return "F";
        return "L" + c.getName().replace('.', '/') + ";";
    }
}
