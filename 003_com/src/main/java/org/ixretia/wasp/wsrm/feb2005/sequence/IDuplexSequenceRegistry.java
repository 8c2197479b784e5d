/*
 * Declares how a registry creates two-way sequences and the mutable holders that carry their
 * parameters. A caller fills a DuplexSequenceInfo, or the ServerDuplexSequenceInfo subtype that
 * adds input and output message ids, and passes it to createSequence or createServerSequence.
 * Those two methods receive only that holder, plus a boolean flag for createSequence. The holders
 * do no validation, so any field may be null, and any setter can replace a value after
 * construction.
 */
package org.ixretia.wasp.wsrm.feb2005.sequence;

import org.ixretia.wasp.addressing.EndpointReference;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.wsrm.sequence.DuplexSequence;
import org.ixretia.wasp.wsrm.sequence.DuplexSequenceRegistry;
import org.ixretia.wasp.wsrm.sequence.SequenceException;

public interface IDuplexSequenceRegistry extends DuplexSequenceRegistry {

    /**
     * Builds a duplex sequence from the holder's current values. The boolean is passed through as
     * transactionBound, and any failure is reported as SequenceException.
     */
    DuplexSequence createSequence(DuplexSequenceInfo info, boolean transactionBound) throws SequenceException;

    /**
     * Server-side variant that takes the subtype carrying message ids. It returns a type whose
     * IServerSequence getters expose those ids.
     */
    IServerDuplexSequence createServerSequence(ServerDuplexSequenceInfo info) throws SequenceException;

    /**
     * Plain mutable holder. The constructor sets every field, any setter can replace it later, and
     * nothing checks for null or empty values.
     */
    class DuplexSequenceInfo {

        /**
         * The incoming and outgoing wire ids are stored separately from the sequence id, so all
         * three can differ.
         */
        private String inputWireId;

        private String outputWireId;

        private String id;

        private Processing processing;

        /**
         * Acknowledgement endpoint for the input side. It may be null because nothing checks it.
         */
        private EndpointReference inputAcksTo;

        public DuplexSequenceInfo(final String id,
                                  final String inputWireId,
                                  final String outputWireId,
                                  final Processing processing,
                                  final EndpointReference inputAcksTo) {
            this.id = id;
            this.inputWireId = inputWireId;
            this.outputWireId = outputWireId;
            this.processing = processing;
            this.inputAcksTo = inputAcksTo;
        }

        public String getId() {
            return id;
        }

        public void setId(final String id) {
            this.id = id;
        }

        public String getInputWireId() {
            return inputWireId;
        }

        public void setInputWireId(final String inputWireId) {
            this.inputWireId = inputWireId;
        }

        public String getOutputWireId() {
            return outputWireId;
        }

        public void setOutputWireId(final String outputWireId) {
            this.outputWireId = outputWireId;
        }

        public Processing getProcessing() {
            return processing;
        }

        public void setProcessing(final Processing processing) {
            this.processing = processing;
        }

        public EndpointReference getInputAcksTo() {
            return inputAcksTo;
        }

        public void setInputAcksTo(final EndpointReference inputAcksTo) {
            this.inputAcksTo = inputAcksTo;
        }
    }

    /**
     * Adds the two message ids that IServerSequence exposes. Its constructor puts them before
     * inputAcksTo, unlike the parent's argument order, so positional arguments cannot be copied
     * between the two constructors unchanged.
     */
    class ServerDuplexSequenceInfo extends DuplexSequenceInfo {

        private String inputMessageId;

        private String outputMessageId;

        public ServerDuplexSequenceInfo(final String id,
                                        final String inputWireId,
                                        final String outputWireId,
                                        final Processing processing,
                                        final String inputMessageId,
                                        final String outputMessageId,
                                        final EndpointReference inputAcksTo) {
            // The shared fields are stored by the parent constructor first, and the two message
            // ids are then set on this instance.
            super(id, inputWireId, outputWireId, processing, inputAcksTo);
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
    }
}
