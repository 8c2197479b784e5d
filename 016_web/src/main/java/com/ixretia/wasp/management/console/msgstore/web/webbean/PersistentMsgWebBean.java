/*
 * Shows one stored message as a group: its number, its blocked and active flags, the fields that
 * only source or only destination message records carry, and the SOAP message itself when one can
 * be obtained. The children are built in initializeBean from the record passed to the constructor,
 * and the inherited Group initialization runs once they are all added.
 */
package com.ixretia.wasp.management.console.msgstore.web.webbean;

import com.garnetor.debug.Category;
import com.ixretia.web.Context;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.InitializationException;
import com.ixretia.web.webbean.WebBeanValue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

import javax.xml.soap.SOAPMessage;

import org.ixretia.wasp.wsrm.store.management.MessageStoreManagement;

public class PersistentMsgWebBean extends Group {
  /**
   * Used only to record, at debug level, the reflection failures while extracting the SOAP
   * message.
   */
  private static Category log = Category.getCategory(
    "com.ixretia.wasp.management.console.msgstore" +
      ".web.webbean.PersistentMsgWebBean");

  private MessageStoreManagement.PersistentMessageData msg;

  public PersistentMsgWebBean(Context context,
    org.ixretia.wasp.wsrm.store.management.MessageStoreManagement.PersistentMessageData msg) {
    super(context);
    this.msg = msg;
  }

  protected void initializeBean(Context context, Object obj) throws InitializationException {
    setCaption("Message " + msg.getMessageNumber());

    final WebBeanValue number = new WebBeanValue(context);
    number.setCaption("Number");
    number.setValue(String.valueOf(msg.getMessageNumber()));
    addWebBean(number);

    final WebBeanValue blocked = new WebBeanValue(context);
    blocked.setCaption("Blocked");
    blocked.setValue(String.valueOf(msg.isBlocked()));
    addWebBean(blocked);

    final WebBeanValue active = new WebBeanValue(context);
    active.setCaption("Active");
    active.setValue(String.valueOf(msg.isActive()));
    addWebBean(active);

    // The two type checks are independent, so a record of neither type shows only number, blocked
    // and active.
    if (msg instanceof MessageStoreManagement.PersistentSourceMessageData) {
      final MessageStoreManagement.PersistentSourceMessageData smsg =
        (MessageStoreManagement.PersistentSourceMessageData) msg;

      final WebBeanValue timeToResch = new WebBeanValue(context);
      timeToResch.setCaption("Time to reschedule");
      // The reschedule time is read as milliseconds since the epoch.
      timeToResch.setValue(new Date(smsg.getTimeToReschedule()).toString());
      addWebBean(timeToResch);
    }

    if (msg instanceof MessageStoreManagement.PersistentDestinationMessageData) {
      final MessageStoreManagement.PersistentDestinationMessageData dmsg =
        (MessageStoreManagement.PersistentDestinationMessageData) msg;

      final WebBeanValue marked = new WebBeanValue(context);
      marked.setCaption("Marked");
      marked.setValue(String.valueOf(dmsg.isMarked()));
      addWebBean(marked);

      final WebBeanValue timeToResch = new WebBeanValue(context);
      timeToResch.setCaption("Time when received");
      timeToResch.setValue(new Date(dmsg.getTimeWhenReceived()).toString());
      addWebBean(timeToResch);
    }

    // The payload is untyped: a public no-argument method named syndicate is looked up by
    // reflection, and its result is cast to SOAPMessage.
    final Object msgData = msg.getMessage();
    if (msgData != null) {
      try {
        Method mtd = msgData.getClass().getMethod("syndicate", null);
        SOAPMessage soapMsg = (SOAPMessage) mtd.invoke(msgData, null);
        SoapMessageWebBean message = new SoapMessageWebBean(context, soapMsg);
        addWebBean(message);
      } catch (ClassCastException ignore) {
        log.debug(ignore);
      } catch (NoSuchMethodException ignore) {
        log.debug(ignore);
      } catch (SecurityException ignore) {
        log.debug(ignore);
      } catch (IllegalAccessException ignore) {
        log.debug(ignore);
      } catch (InvocationTargetException ignore) {
        log.debug(ignore);
      }
    }

    // Runs after every child is added, including the optional SOAP message bean.
    super.initializeBean(context, obj);
  }
}
