/*
 * Declares the callbacks shared by input and output registries and the info holders that build
 * concrete sequences. A caller picks an info subtype, sets its id, wire id and Processing, and
 * calls _createSequence. That call constructs the matching implementation: input, output, or
 * server input. Most registry methods take the sequence as an argument, so state changes,
 * confirmations and expiry are reported back through the registry. invocationTemplate takes a
 * Checker, a Worker and a transaction listener, each narrowed here so they may throw
 * SequenceException.
 */
package org.ixretia.wasp.wsrm.feb2005.sequence;

import com.ixretia.wasp.wsrm.feb2005.sequence.InputSequenceImpl;
import com.ixretia.wasp.wsrm.feb2005.sequence.InputServerSequenceImpl;
import com.ixretia.wasp.wsrm.feb2005.sequence.OutputSequenceImpl;
import com.ixretia.wasp.wsrm.feb2005.sequence.SequenceImpl;

import org.ixretia.wasp.addressing.EndpointReference;
import org.ixretia.wasp.transaction.PropagationContext;
import org.ixretia.wasp.transaction.ResourceOperationException;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.wsrm.sequence.OneWaySequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;

public interface IOneWaySequenceRegistry {

    /**
     * Keyed by destination endpoint and direction rather than by a sequence object. The outgoing
     * flag selects the sending side.
     */
    void onBroken(String destinationEndpoint, boolean outgoing) throws SequenceException;

    /**
     * Takes the concrete SequenceImpl class rather than an interface, so callers must hold that
     * implementation type to report an update.
     */
    void update(SequenceImpl sequence) throws SequenceException;

    /**
     * Receives the highest confirmed message number. It can fail with the transaction layer's
     * ResourceOperationException as well as SequenceException.
     */
    void onMessageConfirmation(IOneWaySequence sequence, long numberOfLastConfirmedMessage)
            throws ResourceOperationException, SequenceException;

    void onSetExpires(IOneWaySequence sequence) throws SequenceException;

    OneWaySequence.MessageState getMessageState(IOneWaySequence sequence, long messageNumber) throws SequenceException;

    void expire(IOneWaySequence sequence) throws SequenceException;

    /**
     * Receives the old and new state together, along with a SequenceException associated with the
     * transition.
     */
    void onSetState(IOneWaySequence sequence, OneWaySequence.State oldState, OneWaySequence.State newState,
                    SequenceException exception)
            throws SequenceException;

    /**
     * The two overloads take either a single sequence or, like onBroken, an endpoint and
     * direction. Unlike every other method here, neither declares SequenceException.
     */
    void onExpire(IOneWaySequence sequence);

    void onExpire(String destinationEndpoint, boolean outgoing);

    /**
     * Takes a Checker, a Worker and a transaction listener and returns a plain Object. Failures
     * surface as SequenceException.
     */
    Object invocationTemplate(Checker checker, Worker worker, PropagationContext.TransactionListener listener)
            throws SequenceException;

    /**
     * Base holder for the input and output infos. Each subclass decides which implementation
     * _createSequence builds from the stored id, wire id and Processing.
     */
    abstract class OneWaySequenceInfo {

        private String id;

        private String wireId;

        private Processing processing;

        public OneWaySequenceInfo(final String id, final String wireId, final Processing processing) {
            this.id = id;
            this.wireId = wireId;
            this.processing = processing;
        }

        public String getId() {
            return id;
        }

        public String getWireId() {
            return wireId;
        }

        public Processing getProcessing() {
            return processing;
        }

        public void setId(final String id) {
            this.id = id;
        }

        public void setWireId(final String wireId) {
            this.wireId = wireId;
        }

        public void setProcessing(final Processing processing) {
            this.processing = processing;
        }

        /**
         * Factory step. It builds a new sequence from the holder's values at call time, so setters
         * called beforehand change the result.
         */
        public abstract OneWaySequence _createSequence()
                throws SequenceException;

    }

    /**
     * Adds the acknowledgement endpoint. The second constructor argument is stored as the wire id,
     * although its parameter is named as an endpoint path.
     */
    class InputSequenceInfo extends OneWaySequenceInfo {

        private EndpointReference acksTo;

        public InputSequenceInfo(final String id,
                                 final String destinationEndpointPath,
                                 final Processing processing,
                                 final EndpointReference acksTo) {
            super(id, destinationEndpointPath, processing);
            this.acksTo = acksTo;
        }

        /**
         * Leaves acksTo null, so the created input sequence gets a null acknowledgement endpoint
         * unless setAcksTo is called before _createSequence.
         */
        public InputSequenceInfo(final String id, final String destinationEndpointPath, final Processing processing) {
            super(id, destinationEndpointPath, processing);
        }

        public OneWaySequence _createSequence() throws SequenceException {
            return new InputSequenceImpl(getId(), getWireId(), getProcessing(), getAcksTo());
        }

        public EndpointReference getAcksTo() {
            return acksTo;
        }

        public void setAcksTo(final EndpointReference acksTo) {
            this.acksTo = acksTo;
        }
    }

    /**
     * Output holder with no extra fields. Its sequence is built from id, wire id and Processing
     * only.
     */
    class OutputSequenceInfo extends OneWaySequenceInfo {

        public OutputSequenceInfo(final String id, final String destinationEndpointPath, final Processing processing) {
            super(id, destinationEndpointPath, processing);
        }

        public OneWaySequence _createSequence() throws SequenceException {
            return new OutputSequenceImpl(getId(), getWireId(), getProcessing());
        }
    }

    /**
     * Adds the input and output message ids to the input fields. Its factory passes the whole
     * holder to the server implementation instead of separate values.
     */
    class ServerInputSequenceInfo extends InputSequenceInfo {

        private String inputMessageId;

        private String outputMessageId;

        public ServerInputSequenceInfo(final String id,
                                       final String destinationEndpointPath,
                                       final Processing processing,
                                       final EndpointReference acksTo,
                                       final String inputMessageId,
                                       final String outputMessageId) {
            super(id, destinationEndpointPath, processing, acksTo);
            this.inputMessageId = inputMessageId;
            this.outputMessageId = outputMessageId;
        }

        public String getInputMessageId() {
            return inputMessageId;
        }

        public void setInputMessageId(final String inputMessageId) {
            this.inputMessageId = inputMessageId;
        }

        public String getOutputMessageId() {
            return outputMessageId;
        }

        public void setOutputMessageId(final String outputMessageId) {
            this.outputMessageId = outputMessageId;
        }

        public OneWaySequence _createSequence() throws SequenceException {
            return new InputServerSequenceImpl(this);
        }
    }

    /**
     * Narrows the general transaction Worker so its work step may throw SequenceException.
     */
    interface Worker extends org.ixretia.wasp.transaction.Worker {

        Object work() throws SequenceException;
    }

    /**
     * Same narrowing for Checker: check returns a boolean and may throw SequenceException.
     */
    interface Checker extends org.ixretia.wasp.transaction.Checker {

        boolean check() throws SequenceException;
    }
}
