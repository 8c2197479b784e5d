// Stand-in for the host's Java-to-WSDL tool: makes generators.
package org.garnetor.wasp.tools.java2wsdl;

public class Java2WSDLFactory {
    public Java2WSDL newJava2WSDL() {
        return new Java2WSDL();
    }
}
