/*
 * Shows a SAAJ SOAPMessage as nested beans: the content description when there is one, the
 * message's MIME headers, the SOAP part as text, and an attachments group with a count and the
 * MIME headers of each attachment. The beans are built in initializeBean from the message held
 * since construction, and the inherited initialization runs last.
 */
package com.ixretia.wasp.management.console.msgstore.web.webbean;

import com.ixretia.web.Context;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.InitializationException;
import com.ixretia.web.webbean.WebBeanImpl;
import com.ixretia.web.webbean.WebBeanValue;

import java.util.Iterator;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.SOAPMessage;

public class SoapMessageWebBean extends WebBeanImpl {
  SOAPMessage soapMessage;

  public SoapMessageWebBean(Context context, SOAPMessage soapMessage) {
    super(context);
    // The field is set before the check, but a null message makes the constructor throw, so no
    // instance is left holding null.
    this.soapMessage = soapMessage;
    if (soapMessage == null) {
      throw new NullPointerException("soapMessage must not be null");
    }
  }

  /* (non-Javadoc)
   * @see com.ixretia.web.webbean.WebBeanImpl#initializeBean(com.ixretia.web.Context, java.lang.Object)
   */
  protected void initializeBean(Context context, Object obj) throws InitializationException {
    final String contentDescription = soapMessage.getContentDescription();
    // A null or empty description adds no row at all.
    if (contentDescription != null && contentDescription.length() != 0) {
      final WebBeanValue contentDescWb = new WebBeanValue(context);
      contentDescWb.setName("contentDescriptor");
      contentDescWb.setCaption("Content Descriptor");
      contentDescWb.setValue(contentDescription);
      addWebBean(contentDescWb);
    }

    final Iterator headerIter = soapMessage.getMimeHeaders().getAllHeaders();
    // The message-level headers group is added only when there is at least one header, while each
    // attachment always gets a headers group, even an empty one.
    if (headerIter.hasNext()) {
      final Group mimeHeadersGroup = createMimeHeadersGroup(headerIter);
      addWebBean(mimeHeadersGroup);
    }

    final WebBeanValue soapPartWb = new WebBeanValue(context);
    soapPartWb.setName("soapPart");
    soapPartWb.setCaption("SOAP Part");
    // The SOAP part is shown through its toString, so the text depends on the SAAJ implementation
    // in use.
    soapPartWb.setValue(soapMessage.getSOAPPart().toString());
    addWebBean(soapPartWb);

    final Group attachmentsGroup = new Group(context);
    attachmentsGroup.setName("attachments");
    attachmentsGroup.setCaption("Attachments");

    final WebBeanValue attachCountWb = new WebBeanValue(context);
    attachCountWb.setName("attachmentsCount");
    attachCountWb.setCaption("Attachments count");
    attachCountWb.setValue(String.valueOf(soapMessage.countAttachments()));
    attachmentsGroup.addWebBean(attachCountWb);

    // Attachments are numbered from zero in iteration order, so three attachments are captioned
    // Attachment 0, 1 and 2.
    int attachNum = 0;
    final Iterator attachIter = soapMessage.getAttachments();
    while (attachIter.hasNext()) {
      final Group curAttGroup = new Group(context);
      curAttGroup.setCaption("Attachment " + attachNum);

      final AttachmentPart curAttPart = (AttachmentPart) attachIter.next();
      final Group curAttHeaders = createMimeHeadersGroup(curAttPart.getAllMimeHeaders());
      curAttGroup.addWebBean(curAttHeaders);

      attachmentsGroup.addWebBean(curAttGroup);
      attachNum++;
    }

    addWebBean(attachmentsGroup);

    super.initializeBean(context, obj);
  }

  /**
   * Uses up the given iterator and adds one value per MimeHeader, with the header name as caption;
   * a repeated header name gives repeated rows.
   */
  private Group createMimeHeadersGroup(Iterator headersIterator) {
    final Group mimeHeadersGroup = new Group(context);
    mimeHeadersGroup.setName("mimeHeaders");
    mimeHeadersGroup.setCaption("MIME Headers");
    while (headersIterator.hasNext()) {
      final MimeHeader curHeader = (MimeHeader) headersIterator.next();
      final WebBeanValue curHeaderWb = new WebBeanValue(context);
      curHeaderWb.setCaption(curHeader.getName());
      curHeaderWb.setValue(curHeader.getValue());
      mimeHeadersGroup.addWebBean(curHeaderWb);
    }
    return mimeHeadersGroup;
  }
}
