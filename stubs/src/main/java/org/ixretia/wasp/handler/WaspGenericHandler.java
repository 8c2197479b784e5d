// Stand-in for the host server runtime: base of the server's JAX-RPC handlers. A request is an
// input message on an endpoint and the output of a client (processing type 1); a response the
// other way round. Subclasses decide both directions.
package org.ixretia.wasp.handler;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;

public abstract class WaspGenericHandler implements Handler {

    protected HandlerInfo handlerInfo;

    public abstract boolean handleInput(MessageContext context);

    public abstract boolean handleOutput(MessageContext context);

    public boolean handleRequest(MessageContext context) {
        return org.ixretia.wasp.webservice.Current.getProcessingType() == 1 ? handleOutput(context) : handleInput(context);
    }

    public boolean handleResponse(MessageContext context) {
        return org.ixretia.wasp.webservice.Current.getProcessingType() == 1 ? handleInput(context) : handleOutput(context);
    }

    public boolean handleFault(MessageContext context) {
        return true;
    }

    public void init(HandlerInfo config) {
        this.handlerInfo = config;
    }

    public void destroy() {
    }

    public QName[] getHeaders() {
        return handlerInfo == null ? new QName[0] : handlerInfo.getHeaders();
    }
}
