/*
 * Shows one stored sequence and its messages. processPage reads the sequence id and direction from
 * the request and falls back to the values last saved in the local session, saving fresh request
 * values there, so the page can be shown again without parameters. It then selects the sequence
 * record through MsgStoreMainTask's sequence store lookup and renders its fields with
 * addSeqWebBeans. Each persistent message from the source or destination store follows as a
 * PersistentMsgWebBean, and a back control comes last. Missing parameters, an empty result and
 * PersistentStoreException each end in an error bean, and the finally block initializes the form
 * in all these cases.
 */
package com.ixretia.wasp.management.console.msgstore.web.task;

import com.ixretia.wasp.management.console.msgstore.web.webbean.PersistentMsgWebBean;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.WebBean;
import com.ixretia.web.webbean.WebBeanValue;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.ixretia.wasp.wsrm.sequence.OneWaySequence;
import org.ixretia.wasp.wsrm.sequence.RegistryFactory;
import org.ixretia.wasp.wsrm.store.InputSequenceStore;
import org.ixretia.wasp.wsrm.store.OutputSequenceStore;
import org.ixretia.wasp.wsrm.store.PersistentStoreException;
import org.ixretia.wasp.wsrm.store.SequenceStore;
import org.ixretia.wasp.wsrm.store.management.MessageStoreManagement;
import org.ixretia.wasp.wsrm.store.management.SequenceStoreManagement;

public class SequenceDetailsTask extends SecureDomainConsoleTask {
  public static String ID = "msgstore.SequenceDetailsTask";
  /**
   * These names match the parameters SequenceListWebBean's link control sends, filled from the
   * idPK and outputPK properties.
   */
  private static final String PARAM_ID = "id";
  private static final String PARAM_DIRECTION = "direction";

  public void processPage() throws WebException {
    final Group mainGroup = container.getMainGroup();
    try {
      // A request value wins over the session value; for example, after a visit with id s1, a
      // request with no id shows s1 again.
      String sequenceId = request.getParameter(PARAM_ID);
      if (sequenceId == null) {
        sequenceId = (String) localSession.getValue(PARAM_ID);
      } else {
        localSession.putValue(PARAM_ID, sequenceId);
      }
      // With no id in the request or the session the page shows only an error; the finally block
      // still initializes the form.
      if (sequenceId == null) {
        final Exception e = new Exception("Bad request - no ID of sequence to display.");
        MsgStoreMainTask.putErrorBean(context, e, mainGroup);
        return;
      }

      Boolean sequenceDirection;
      // The direction arrives as a Boolean, where true means an output sequence; it is cached in
      // the session the same way as the id.
      if ((sequenceDirection = (Boolean) request.getParameterAsObject(PARAM_DIRECTION)) == null) {
        sequenceDirection = (Boolean) localSession.getValue(PARAM_DIRECTION);
      } else {
        localSession.putValue(PARAM_DIRECTION, sequenceDirection);
      }
      if (sequenceDirection == null) {
        final Exception e = new Exception("Bad request - no direction of sequence to display.");
        MsgStoreMainTask.putErrorBean(context, e, mainGroup);
        return;
      }

      mainGroup.setName("sequenceDetails");
      mainGroup.setCaption("Sequence " + sequenceId +
        " (" + (sequenceDirection.booleanValue() ? "output" : "input") + ")");

      // The Boolean is mapped onto the store's direction enum, and the lookup is limited to the
      // current instance name.
      final Collection seqCol = MsgStoreMainTask.getSeqStoreMgmt().selectById(
        sequenceId,
        sequenceDirection.booleanValue() ?
          SequenceStoreManagement.SequenceDirection.OUTPUT :
          SequenceStoreManagement.SequenceDirection.INPUT,
        MsgStoreMainTask.getWaspInstanceName());
      // An empty result ends the page with an error, and the message suggests the sequence may
      // have expired.
      if (seqCol.isEmpty()) {
        final Exception e = new Exception("Sequence " + sequenceId + ":" +
          sequenceDirection + " not found. Maybe it has already expired.");
        MsgStoreMainTask.putErrorBean(context, e, mainGroup);
        return;
      }

      // Only the first record of the collection is displayed.
      final SequenceStore.SequenceData seqRec = (SequenceStore.SequenceData) seqCol.iterator().next();
      addSeqWebBeans(mainGroup, seqRec);

      // Messages come from the same direction's store: the source store for output sequences, the
      // destination store for input ones.
      final MessageStoreManagement msgMgmt = MsgStoreMainTask.getMsgStoreMgmt(
        sequenceDirection.booleanValue());
      // The class loader of the RegistryFactory instance's class is handed to select along with
      // the id and instance name.
      final Collection msgs = msgMgmt.select(sequenceId, MsgStoreMainTask.getWaspInstanceName(),
        RegistryFactory.getInstance().getClass().getClassLoader());
      final Iterator msgIter = msgs.iterator();
      while (msgIter.hasNext()) {
        final MessageStoreManagement.PersistentMessageData msgRec =
          (MessageStoreManagement.PersistentMessageData) msgIter.next();
        final PersistentMsgWebBean pmWb = new PersistentMsgWebBean(context, msgRec);
        mainGroup.addWebBean(pmWb);
      }

      final Control back = new Control(context);
      back.setName("back");
      // Targets one level below the current session stack depth, so from depth 3 the back control
      // leads to depth 2.
      back.setTargetDepth(context.getSessionStack().getCurrentDepth() - 1);
      back.setLabel("GL_Back");
      mainGroup.addWebBean(back);

    } catch (PersistentStoreException e) {
      // The sequence fields and messages added before the failure stay in the group, with the
      // error bean added after them.
      MsgStoreMainTask.putErrorBean(context, e, mainGroup);
      return;
    } finally {
      // Runs after the early returns too, so the form is initialized on every path through
      // processPage.
      form.initialize(context, null);
    }
  }

  /**
   * Adds one captioned value per field of the sequence record, then fields that only output or
   * only input records have. The output flag is taken from the record's runtime type, not from the
   * request; any record that is not OutputSequenceData is cast to InputSequenceData.
   */
  private void addSeqWebBeans(WebBean parentBean, SequenceStore.SequenceData seq) {
    final WebBeanValue id = new WebBeanValue(context);
    id.setCaption("ID");
    id.setValue(seq.getIdPK());
    parentBean.addWebBean(id);

    final boolean isOutput =
      seq instanceof OutputSequenceStore.OutputSequenceData;

    final WebBeanValue output = new WebBeanValue(context);
    output.setCaption("Output");
    output.setValue(String.valueOf(isOutput));
    parentBean.addWebBean(output);

    final WebBeanValue status = new WebBeanValue(context);
    status.setCaption("State");
    // The stored state is an int that OneWaySequence.State.fromValue maps to a state, which is
    // shown lower-cased.
    status.setValue(OneWaySequence.State.fromValue(seq.getState()).toString().toLowerCase());
    parentBean.addWebBean(status);

    final WebBeanValue expired = new WebBeanValue(context);
    expired.setCaption("Wire ID");
    expired.setValue(String.valueOf(seq.getWireId()));
    parentBean.addWebBean(expired);

    final WebBeanValue expires = new WebBeanValue(context);
    expires.setCaption("Expires");
    // The expiry is read as milliseconds since the epoch and shown in Date's default string form.
    expires.setValue(new Date(seq.getExpires()).toString());
    parentBean.addWebBean(expires);

    final WebBeanValue endpointPath = new WebBeanValue(context);
    endpointPath.setCaption("Endpoint path");
    endpointPath.setValue(seq.getEndpointPath());
    parentBean.addWebBean(endpointPath);

    final WebBeanValue length = new WebBeanValue(context);
    length.setCaption("Length");
    length.setValue(String.valueOf(seq.getLength()));
    parentBean.addWebBean(length);

    final WebBeanValue processingId = new WebBeanValue(context);
    processingId.setCaption("Processing ID");
    processingId.setValue(String.valueOf(seq.getProcessingId()));
    parentBean.addWebBean(processingId);

    final WebBeanValue providerMtdt = new WebBeanValue(context);
    providerMtdt.setCaption("Sequence metadata");
    Object provMtd = seq.getSequenceMetaData();
    // With no metadata the value is left unset, but the row is still added, so the caption appears
    // with an empty value.
    if (provMtd != null) {
      providerMtdt.setValue(seq.getSequenceMetaData().toString());
    }
    parentBean.addWebBean(providerMtdt);

    if (isOutput) {
      final OutputSequenceStore.OutputSequenceData outSeq =
        (OutputSequenceStore.OutputSequenceData) seq;
      final WebBeanValue curLength = new WebBeanValue(context);
      curLength.setCaption("Current length");
      curLength.setValue(String.valueOf(outSeq.getCurrentLength()));
      parentBean.addWebBean(curLength);
    } else {
      final InputSequenceStore.InputSequenceData inSeq =
        (InputSequenceStore.InputSequenceData) seq;
      final WebBeanValue explicitConfirmation = new WebBeanValue(context);
      explicitConfirmation.setCaption("Explicit confirmation");
      explicitConfirmation.setValue(String.valueOf(inSeq.isExplicitConfirmation()));
      parentBean.addWebBean(explicitConfirmation);

      final WebBeanValue acksTo = new WebBeanValue(context);
      acksTo.setCaption("Acks to");
      acksTo.setValue(String.valueOf(inSeq.getAcksTo()));
      parentBean.addWebBean(acksTo);
    }
  }

}
