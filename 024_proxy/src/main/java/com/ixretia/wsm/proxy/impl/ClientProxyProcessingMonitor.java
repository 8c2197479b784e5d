package com.ixretia.wsm.proxy.impl;

import com.garnetor.util.ProcessingSemaphore;
import com.ixretia.wsm.monitoring.RobustMessageFinalizer;
import com.ixretia.wsm.monitoring.RobustOutputMessage;
import com.ixretia.wsm.proxy.Proxy;

import org.garnetor.transport.Connection;
import org.garnetor.transport.OutputMessage;
import org.garnetor.util.RuntimeWrappedException;

/**
 * Specialized monitor for proxy clients processing. Monitor holds until
 * the output message of the processed connection is closed.
 */
public class ClientProxyProcessingMonitor
    extends ProxyUltimateWsProcessingMonitor {


    private final Proxy proxyService;

    /**
     * Constructor
     * @param mutex synchronizer with some monitor that will hold it.
     * @param proxySvc service that this monitoring will work for.
     */
    public ClientProxyProcessingMonitor(ProcessingSemaphore mutex, Proxy proxySvc) {
        super(mutex);
        proxyService = proxySvc;
    }

    public void onEnterProcessing(Connection conn) {
        // The entry is taken before the enabled check, so a refused call must release it here. No
        // finalizer is installed for that call.
        mutex.enterProcessing();

        // refuse processing when the proxy is disabled
        if (proxyService.isEnabled() == false) {
            mutex.leaveProcessing();
            throw new RuntimeWrappedException("proxy service is DISABLED");
        }

        // The processing entry stays held until the response output message is closed. It is not
        // released when this method returns.
        OutputMessage finalizingOutputMsg =
            new RobustOutputMessage(
                conn.getOutputMessage(),
                new RobustMessageFinalizer() {
                    public void closeInternal() {
                        mutex.leaveProcessing();
                    }
                });
        conn.setOutputMessage(finalizingOutputMsg);
    }

}
