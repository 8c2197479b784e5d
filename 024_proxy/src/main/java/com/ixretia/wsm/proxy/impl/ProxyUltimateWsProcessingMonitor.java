/*
 * Wraps a transport connection's input and output messages so that a shared processing semaphore
 * is entered from the input wrapper's onDataRead callback and left from the output wrapper's
 * closeInternal. onEnterProcessing swaps both messages on the connection, so the enter and leave
 * on the same mutex pair up across one exchange.
 */
package com.ixretia.wsm.proxy.impl;

import com.garnetor.util.ProcessingSemaphore;
import com.garnetor.wasp.interceptor.ProcessingMonitor;
import com.ixretia.wsm.monitoring.RobustMessageFinalizer;
import com.ixretia.wsm.monitoring.RobustOutputMessage;
import com.garnetor.wasp.interceptor.SupervisedInputMessage;

import org.garnetor.transport.Connection;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;

public class ProxyUltimateWsProcessingMonitor implements ProcessingMonitor {
    /**
     * Shared with the owning proxy, which passes in its coreMutex.
     */
    protected ProcessingSemaphore mutex;

    public ProxyUltimateWsProcessingMonitor(ProcessingSemaphore mutex) {
        this.mutex = mutex;
    }

    public void onEnterProcessing(Connection connection) {
        // Enable concurrency for input message, output message will be locked until finishing processing
        InputMessage inMessage = new SupervisedInputMessage(connection.getInputMessage(), new SupervisedInputMessage.MessageSupervisor() {
            public void onDataRead() {
                mutex.enterProcessing();
            }
        });
        connection.setInputMessage(inMessage);
        OutputMessage outMessage = new RobustOutputMessage(connection.getOutputMessage(), new RobustMessageFinalizer() {
            public void closeInternal() {
                // Leaves the same semaphore entered from the input side, balancing the earlier
                // enterProcessing.
                mutex.leaveProcessing();
            }
        });
        connection.setOutputMessage(outMessage);
    }

}
