// Stand-in for the host server runtime: the named JAX-RPC handler chains that the server and its
// clients run (e.g. "DefaultServerHandlers", "DefaultClientHandlers"). The server keeps it in
// its Context as "wasp.core.jaxrpc_handler_repository". A handler is initialised when it is
// registered in a chain. The server's and the clients' chains start with the host's WS-Addressing
// handler.
package org.ixretia.wasp.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandlerRepository {
    /** One chain: its handlers in the order they run on a request. */
    public static class HandlerChainRepresentation {
        private final List handlers = new ArrayList();

        public synchronized int getHandlersCount() {
            return handlers.size();
        }

        public synchronized WaspHandlerInfo getHandler(int index) {
            return (WaspHandlerInfo) handlers.get(index);
        }

        public synchronized void registerHandler(WaspHandlerInfo handler) {
            registerHandler(handler, handlers.size());
        }

        public synchronized void registerHandler(WaspHandlerInfo handler, int index) {
            handler.getHandler().init(new javax.xml.rpc.handler.HandlerInfo(handler.getHandlerClass(), new HashMap(), handler.getHeaders()));
            handlers.add(index, handler);
        }

        public synchronized boolean unregisterHandler(WaspHandlerInfo handler) {
            return handlers.remove(handler);
        }
    }

    private final Map chains = new HashMap();

    public HandlerRepository() {
        getHandlerChain("DefaultServerHandlers").registerHandler(WaspHandlerInfo.create(com.ixretia.wsaddressing.WSAddressingHandler.class));
        getHandlerChain("DefaultClientHandlers").registerHandler(WaspHandlerInfo.create(com.ixretia.wsaddressing.WSAddressingHandler.class));
    }

    /** The chain of that name (made empty on first use). */
    public synchronized HandlerChainRepresentation getHandlerChain(String name) {
        HandlerChainRepresentation chain = (HandlerChainRepresentation) chains.get(name);
        if (chain == null)
            chains.put(name, chain = new HandlerChainRepresentation());
        return chain;
    }
}
