// Stand-in for the host SOAP engine: the message context that the server's JAX-RPC handlers get.
package org.ixretia.wasp.rpc.handler.soap;

import javax.xml.rpc.handler.soap.SOAPMessageContext;

public interface WaspSOAPMessageContext extends SOAPMessageContext {
}
