package com.ixretia.wasp.admin.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

/** Reads the operations a WSDL offers through its services' ports. */
public class WsdlHelper {
    /**
     * The operations of the WSDL at the URL, read with the given reader (a default one when null),
     * or null when the WSDL cannot be read.
     */
    public static QName[] getWsdlOperations(WSDLReader reader, String wsdlURL) {
        try {
            if (reader == null) {
                reader = WSDLFactory.newInstance().newWSDLReader();
                reader.setFeature("javax.wsdl.verbose", false);
            }
            return extractWsdlOperationsQNames(reader.readWSDL(wsdlURL), null);
        } catch (WSDLException e) {
            return null;
        }
    }

    /**
     * The operations (namespace of the definition, operation name) bound by the ports of the named
     * service, or of every service when the name is null; each operation once.
     */
    public static QName[] extractWsdlOperationsQNames(Definition def, QName serviceName) {
        List result = new ArrayList();
        if (def == null)
            return new QName[0];
        for (Iterator s = def.getServices().values().iterator(); s.hasNext(); ) {
            Service service = (Service) s.next();
            if (serviceName != null && !serviceName.equals(service.getQName()))
                continue;
            for (Iterator p = service.getPorts().values().iterator(); p.hasNext(); ) {
                Binding binding = ((Port) p.next()).getBinding();
                if (binding == null)
                    continue;
                for (Iterator o = binding.getBindingOperations().iterator(); o.hasNext(); ) {
                    QName q = new QName(def.getTargetNamespace(), ((BindingOperation) o.next()).getName());
                    if (!result.contains(q))
                        result.add(q);
                }
            }
        }
        return (QName[]) result.toArray(new QName[result.size()]);
    }
}
