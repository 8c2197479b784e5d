package com.ixretia.wasp.wsrm.feb2005.sequence;

import com.ixretia.wasp.wsrm.store.DbInputSequenceData;

import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequenceRegistry;
import org.ixretia.wasp.wsrm.feb2005.sequence.IServerInputSequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;
import org.ixretia.wasp.wsrm.store.SequenceStore;

/**
 * RM Feb2005 Input sequence server side implementation. This implementation
 * adds inputMessageId and outputMessageId to InputSequenceImpl.
 */
public class InputServerSequenceImpl extends InputSequenceImpl implements IServerInputSequence {

  String inputMessageId;
  String outputMessageId;

  /**
   * Creates server input sequence from SequenceInfo object.
   */
  public InputServerSequenceImpl(IOneWaySequenceRegistry.ServerInputSequenceInfo info) throws  SequenceException {
    // The superclass is built from the same info first; the message ids are copied afterwards.
    super(info.getId(), info.getWireId(), info.getProcessing(),info.getAcksTo());
    inputMessageId = info.getInputMessageId();
    outputMessageId = info.getOutputMessageId();
  }

  /**
   * Returns input message id. Value of message ID header used in
   * CreateSeqence message.
   */
  public String getInputMessageId() {
    return inputMessageId;
  }

  /**
   * Returns output message id. Value of message ID header used in
   * CreateSequenceResponse message.
   */
  public String getOutputMessageId() {
    return outputMessageId;
  }

  /**
   * Return data to store sequence in persistent storage.
   */
  public SequenceStore.SequenceData getSequenceData() {
    lock();
    try {
      // The cast holds only while the superclass builds a DbInputSequenceData. Only the input
      // message id is added to it.
      DbInputSequenceData sequenceData = (DbInputSequenceData) super.getSequenceData();
      sequenceData.setCreateSequenceMessageId(inputMessageId);
      return sequenceData;
    } finally {
      unlock();
    }
  }


}
