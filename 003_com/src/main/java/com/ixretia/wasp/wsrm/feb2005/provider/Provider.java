package com.ixretia.wasp.wsrm.feb2005.provider;

import java.rmi.RemoteException;

import org.ixretia.wasp.wsrm.feb2005.sequence.IOutputSequence;

/**
 * The provider interface.
 */
public interface Provider extends org.ixretia.wasp.wsrm.feb2005.sequence.Provider {

    /**
     * Name for property in the execution context.
     */
    public static final String PROVIDER_CONTEXT_KEY = "com.ixretia.wasp.wsrm.feb2005.feb2005.provider.Provider";

    /**
     * Key for data stored into execution context - the confirmation of delivery of current message.
     */
    public static final String MESSAGE_HAS_BEEN_PROCESSED_KEY = "message.has.been.processed";

    /**
     * Delegate to proper <CODE>handleOutput</CODE> method of the source.

     * @param message The outgoing message.
     * @param outputSequence target sequence for the message.
     * @return the response message of the call.
     * @exception RemoteException if RM related problem occurs. Should never happen
     */
    public Message handleOutput(SourceMessage message, IOutputSequence outputSequence) throws RemoteException ;


    /**
     * Delegate to proper <CODE>handleInput</CODE> method of the destination.
     *
     * @param request The incoming message.
     * @return the response message of the call.
     * @exception RemoteException if RM related problem occurs. Should never happen
     */
    public Message handleInput(DestinationMessage request) throws RemoteException;


    /**
     * Handle a received fault message.
     *
     * @param message The incoming message.
     * @param invocation the invocation used to send and deliver faults.
     * @return the response message of the call.
     */
    public Message handleFault(FaultMessage message, Invocation invocation);



}
