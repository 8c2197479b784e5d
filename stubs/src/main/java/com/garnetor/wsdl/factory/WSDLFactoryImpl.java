// Stand-in for the host's WSDL factory (named by class in WSDLFactory.newInstance); the
// reading and writing are wsdl4j's.
package com.garnetor.wsdl.factory;

public class WSDLFactoryImpl extends com.ibm.wsdl.factory.WSDLFactoryImpl {
}
