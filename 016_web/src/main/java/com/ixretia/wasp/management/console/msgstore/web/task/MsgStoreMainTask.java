/*
 * Builds the message store console page: processPage asks the sequence store management component
 * for every sequence of the running instance and shows them in a list bean inside a captioned
 * group. The static helpers find the store management components through Context.getInstance by
 * class, keeping each Class object in a static field after its first Class.forName lookup.
 * SequenceDetailsTask reuses these lookups, the instance-name lookup and the error-bean helper.
 * Store failures and missing components are rethrown as WebException.
 */
package com.ixretia.wasp.management.console.msgstore.web.task;

import com.ixretia.wasp.management.console.msgstore.web.webbean.SequenceListWebBean;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.WebBean;

import java.util.Collection;

import org.garnetor.wasp.Context;
import org.garnetor.wasp.InstanceNotFoundException;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.wsrm.store.PersistentStoreException;
import org.ixretia.wasp.wsrm.store.management.MessageStoreManagement;
import org.ixretia.wasp.wsrm.store.management.SequenceStoreManagement;

public class MsgStoreMainTask extends SecureDomainConsoleTask {
  public static String ID = "msgstore.MsgStoreMainTask";

  public void processPage() throws WebException {
    final Group mainGroup = container.getMainGroup();
    final Group msgStoreGroup = new Group(context);
    msgStoreGroup.setCaption("UT_MessageStore");

    final Collection seqs = getSequenceInfos();
    final SequenceListWebBean seqListWb = new SequenceListWebBean(context, seqs);
    msgStoreGroup.addWebBean(seqListWb);
    mainGroup.addWebBean(msgStoreGroup);

    // Called last, once the message store group is attached to the main group.
    form.initialize(context, null);
  }

  private Collection getSequenceInfos() throws WebException {
    try {
      final SequenceStoreManagement store = getSeqStoreMgmt();
      // The selection is limited to records of the instance named by the wasp.instance.name
      // initial argument.
      return store.selectAll(getWaspInstanceName());
    } catch (PersistentStoreException e) {
      throw new WebException("Failure in persistent_store component", e);
    }
  }

  /**
   * Null until the first getSeqStoreMgmt call and then reused; there is no locking, so concurrent
   * first calls may each run classForName.
   */
  static Class sequenceStoreClass;

  static final SequenceStoreManagement getSeqStoreMgmt() throws WebException {
    try {
      // The conditional both fills the cache on first use and passes the cached class on later
      // calls.
      return (SequenceStoreManagement) Context.getInstance(sequenceStoreClass == null
        ? (sequenceStoreClass = classForName("org.ixretia.wasp.wsrm.store.SequenceStore"))
        : sequenceStoreClass);
    } catch (InstanceNotFoundException e) {
      // InstanceNotFoundException means no component is registered for the class, so it becomes a
      // WebException for the page.
      throw new WebException("persistent_store component is probably not installed", e);
    }
  }

  static Class sourceMessageStoreClass;

  static final MessageStoreManagement getSourceMsgStoreMgmt() throws WebException {
    try {
      return (MessageStoreManagement) Context.getInstance(sourceMessageStoreClass == null
        ? (sourceMessageStoreClass = classForName("org.ixretia.wasp.wsrm.store.SourceMessageStore"))
        : sourceMessageStoreClass);
    } catch (InstanceNotFoundException e) {
      throw new WebException("persistent_store component is probably not installed", e);
    }
  }

  static Class destinationMessageStoreClass;

  static final MessageStoreManagement getDestinationMsgStoreMgmt() throws WebException {
    try {
      return (MessageStoreManagement) Context.getInstance(destinationMessageStoreClass == null
        ? (destinationMessageStoreClass = classForName("org.ixretia.wasp.wsrm.store.DestinationMessageStore"))
        : destinationMessageStoreClass);
    } catch (InstanceNotFoundException e) {
      throw new WebException("persistent_store component is probably not installed", e);
    }
  }

  /**
   * SequenceDetailsTask passes its direction flag here: true (output sequence) picks the source
   * message store, false (input) the destination message store.
   */
  static final MessageStoreManagement getMsgStoreMgmt(boolean output) throws WebException {
    if (output) {
      return getSourceMsgStoreMgmt();
    } else {
      return getDestinationMsgStoreMgmt();
    }
  }

  static final String getWaspInstanceName() {
    return (String) Wasp.getInitialArguments().get("wasp.instance.name");
  }

  /**
   * Resets the context's id generator before attaching the error bean to the given parent.
   */
  public static void putErrorBean(com.ixretia.web.Context context, Exception e, WebBean addTo) {
    final ErrorBean errorBean = new ErrorBean(context);
    errorBean.setException(e);
    context.resetIdGenerator();
    addTo.addWebBean(errorBean);
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the
   * InstanceNotFoundException handlers in the lookups above do not catch it.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
