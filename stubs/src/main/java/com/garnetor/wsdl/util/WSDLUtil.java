// Stand-in for the host's WSDL helpers: a WSDL definition written out as text.
package com.garnetor.wsdl.util;

import java.io.StringWriter;
import java.io.Writer;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;

public class WSDLUtil {

    public static String writeWSDL(Definition definition) throws WSDLException {
        StringWriter out = new StringWriter();
        writeWSDL(definition, out);
        return out.toString();
    }

    public static void writeWSDL(Definition definition, Writer out) throws WSDLException {
        WSDLFactory.newInstance().newWSDLWriter().writeWSDL(definition, out);
    }
}
