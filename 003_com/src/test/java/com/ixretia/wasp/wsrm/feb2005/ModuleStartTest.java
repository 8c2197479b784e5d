/*
 * Checks that starting the server from wsrm-server.xml creates both sequence registries of Module
 * and puts the RM Handler into the DefaultServerHandlers and DefaultClientHandlers chains, and
 * that starting it from wsrm-wrong-order.xml makes Wasp.init fail with WaspInternalException. stop
 * destroys Wasp after each test, so every test starts from a new init.
 */
package com.ixretia.wasp.wsrm.feb2005;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import org.garnetor.wasp.Context;
import org.garnetor.wasp.WaspInternalException;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.handler.HandlerRepository;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The server loads the store, the registry factory and the WS-RM module from its configuration. */
class ModuleStartTest {

    @AfterEach
    void stop() {
        Wasp.destroy();
    }

    /**
     * Matches on the handler's exact class, so a subclass of Handler would not count; the chain is
     * read from the server's handler repository.
     */
    static boolean hasRmHandler(String chainName) {
        HandlerRepository.HandlerChainRepresentation chain =
                ((HandlerRepository) Context.getInstance("wasp.core.jaxrpc_handler_repository")).getHandlerChain(chainName);
        for (int i = 0; i < chain.getHandlersCount(); i++)
            if (chain.getHandler(i).getHandlerClass() == Handler.class)
                return true;
        return false;
    }

    @Test
    void serverStartsWsrmAfterStoreAndRegistries() throws Exception {
        Wasp.init(Collections.singletonMap("wasp.config", "wsrm-server.xml"));
        assertNotNull(Module.getOutputRegistry());
        assertNotNull(Module.getInputRegistry());
        assertTrue(hasRmHandler("DefaultServerHandlers"));
        assertTrue(hasRmHandler("DefaultClientHandlers"));
    }

    @Test
    void wsrmModuleNeedsTheStoreLoadedFirst() {
        // Only the kind of exception is checked; any WaspInternalException thrown during init
        // counts.
        assertThrows(WaspInternalException.class,
                () -> Wasp.init(Collections.singletonMap("wasp.config", "wsrm-wrong-order.xml")));
    }
}
