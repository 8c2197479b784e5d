/*
 * Tracks the sending side of a reliable-messaging sequence: how many messages have gone out
 * (currentLength) and, once fixed, the total length. setLength and finish fix the length. When the
 * length equals the sent count and the sequence runs on a ServiceClient, an empty LastMessage is
 * sent asynchronously over a new provider connection, counted into the length, and the connection
 * is closed by the send callback. begin and rollback snapshot and restore currentLength around the
 * superclass transaction handling, and getSequenceData exports the state, including currentLength,
 * for persistent storage.
 */
package com.ixretia.wasp.wsrm.feb2005.sequence;

import com.ixretia.wasp.wsrm.feb2005.Module;
import com.ixretia.wasp.wsrm.store.DbOutputSequenceData;

import java.util.Map;

import javax.xml.messaging.JAXMException;
import javax.xml.messaging.ProviderConnectionFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;

import org.ixretia.logging.Category;
import org.ixretia.wasp.addressing.AddressingHeaders;
import org.ixretia.wasp.addressing.EndpointReference;
import org.ixretia.wasp.async.AsyncCallback;
import org.ixretia.wasp.async.AsyncConversation;
import org.ixretia.wasp.messaging.WaspProviderConnection;
import org.ixretia.wasp.soap.WaspSOAPMessage;
import org.ixretia.wasp.webservice.LookupException;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequence;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOneWaySequenceRegistry;
import org.ixretia.wasp.wsrm.feb2005.sequence.IOutputSequence;
import org.ixretia.wasp.wsrm.sequence.SequenceException;
import org.ixretia.wasp.wsrm.store.OutputSequenceStore;
import org.ixretia.wasp.wsrm.store.SequenceStore;

public class OutputSequenceImpl extends SequenceImpl implements IOutputSequence {
  private Category log = Category.getCategory(OutputSequenceImpl.class.getName());

  protected IOneWaySequenceRegistry getRegistry() {
    return Module.getOutputRegistry();
  }

  /**
   * Creates output sequence for which id and wire id are already known.
   */
  public OutputSequenceImpl(String id, String wireId, Processing processing)throws SequenceException {
    super(id, true, wireId, processing);
  }

  /**
   * Creates output sequence from permanently stored data.
   */
  public OutputSequenceImpl(OutputSequenceStore.OutputSequenceData data, Processing processing) throws SequenceException {
    super(data, processing);
    // The sent count is a field of this class, so it is copied from the stored data here.
    this.currentLength = data.getCurrentLength();
  }

  /**
   * Sets number of messages already sent in sequence.
   */
  public void setCurrentLength(final long currentLength) throws SequenceException {
    invocationTemplate(new ExpirationBrokenChecker("current length"), new Worker() {
      public Object work() {
        OutputSequenceImpl.this.currentLength = currentLength;
        return null;
      }
    }, null);
  }

  public long getCurrentLength() {
    // Read under the sequence lock because a long field is not guaranteed to be read atomically
    // without synchronization.
    lock();
    try {
      return currentLength;
    } finally {
      unlock();
    }
  }

  /**
   * Sends last message if is last message in sequence.
   */
  public void setLength(final long length) throws SequenceException {
    invocationTemplate(new ExpirationBrokenChecker("length", new Checker() {
      public boolean check() throws SequenceException {
        // A length already set (anything but -1) may be kept or lowered but never raised: with
        // length 5, setLength(7) fails while setLength(5) passes.
        if(OutputSequenceImpl.this.length!=-1 && OutputSequenceImpl.this.length < length) {
          throw new SequenceException("Can not change sequence length from " + OutputSequenceImpl.this.length + " to " + length, OutputSequenceImpl.this);
        }
        // The length may never drop below the messages already sent: with currentLength 5,
        // setLength(4) fails.
        if(OutputSequenceImpl.this.currentLength > length) {
          throw new SequenceException("Can not set sequence length (" + length + ") less than number messages already sent (" + OutputSequenceImpl.this.currentLength + ")", OutputSequenceImpl.this);
        }
        return true;
      }
    }), new Worker() {
      public Object work() {
        OutputSequenceImpl.this.length = length;
        return null;
      }
    }, null);
    // Runs after the template has stored the new length, so the last-message check sees it.
    _sendLastMessage();
  }

  /**
   * Sends last message if is last message in sequence.
   */
  private void _sendLastMessage() throws SequenceException {
    try {
      // Acts only when every counted message has been sent and only for client-side processing;
      // e.g. currentLength 5 and setLength(5) sends the LastMessage here, leaving length at 6.
      if (length == currentLength && processing instanceof ServiceClient ) {
        final ServiceClient client = (ServiceClient) processing;
        ProviderConnectionFactory connectionFactory = ProviderConnectionFactory.newInstance();
        final WaspProviderConnection connection = (WaspProviderConnection) connectionFactory.createConnection();
        // Records whether the callback has taken over the connection; until then the finally block
        // closes it on any failure.
        boolean handedOff = false;
        try {
        MessageFactory factory = connection.createMessageFactory(WaspProviderConnection.MESSAGE_FACTORY_DEFAULT);
        WaspSOAPMessage message = (WaspSOAPMessage) factory.createMessage();
        Map contextData = client.getCallContext().getContextData();
        // Reuses the call context's outgoing addressing headers, creating them for the client
        // endpoint when absent and giving them a fresh message ID when none is set.
        AddressingHeaders omih = (AddressingHeaders)contextData.get("addressing.output");
        if (omih == null) {
          omih = new AddressingHeaders(new EndpointReference(client));
          contextData.put("addressing.output", omih);
        }
        if (omih.messageID == null) {
          omih.messageID = AddressingHeaders.generateUniqueMessageID();
        }
        message.setSOAPAction("http://schemas.xmlsoap.org/ws/2005/02/rm/LastMessage");
        // The LastMessage itself belongs to the sequence, so the length grows by one before
        // sending.
        _incrementSequenceLength();
        // A sequence also present in the duplex registry expects a reply and uses beginCall; a
        // one-way sequence uses beginSend.
        final boolean isDuplex = Module.getDuplexRegistry().getSequence(getID())!=null;
        AsyncConversation _conv;
        ThreadLocal tl = (ThreadLocal)contextData.get("sequence.output");
        // Remembers the sequence the thread-local held before this one is activated, so it can be
        // reactivated once the send has started.
        IOneWaySequence oldSequence = tl!=null ? (IOneWaySequence)tl.get() : null;
        setActive(true);
        if (isDuplex) {
          _conv = connection.beginCall(message, client);
        } else {
          _conv = connection.beginSend(message, client);
        }
        if (oldSequence!=null) {
          oldSequence.setActive(true);
        }
        final AsyncConversation conv = _conv;
        // On both response and timeout the callback finishes the conversation and closes the
        // connection; errors from ending the call are only logged.
        conv.setCallback(new AsyncCallback() {
          public void onResponse(AsyncConversation asyncConversation) {
            try {
              if (isDuplex) {
                connection.endCall(asyncConversation);
              } else {
                connection.endSend(asyncConversation);
              }
            } catch (JAXMException e) {
              log.error(e);
            }
            _closeConnection(connection);
            conv.finish();
          }

          public void onTimeout(AsyncConversation asyncConversation) {
            _closeConnection(connection);
            conv.finish();
          }
        });
        handedOff = true;
        } finally {
          if (!handedOff) {
            _closeConnection(connection);
          }
        }
      }
    } catch (LookupException e) {
      throw new SequenceException(e, this);
    } catch (SOAPException e) {
      throw new SequenceException(e, this);
    }
  }


  /**
   * Logs a close failure instead of propagating it, so callbacks and cleanup paths do not throw.
   */
  private void _closeConnection(WaspProviderConnection connection) {
    try {
      connection.close();
    } catch (JAXMException e) {
      log.error(e);
    }
  }

  private void _incrementSequenceLength() throws SequenceException {
    invocationTemplate(null, new Worker() {
      public Object work() throws SequenceException {
        OutputSequenceImpl.this.length++;
        return null;
      }
    }, null);
  }

  /**
   * Fixes the length at the number of messages sent so far, read under the lock; for a client
   * sequence this also sends the LastMessage.
   */
  public void finish() throws SequenceException {
    lock();
    try {
      setLength(currentLength);
    } finally {
      unlock();
    }
  }


  /**
   * @return Printable version of sequence.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer("Output");
    sb.append(super.toString());
    sb.append(",currentLength=");
    sb.append(currentLength);
    sb.append(')');
    return sb.toString();
  }

  /**
   * Snapshot of currentLength taken in begin and restored by rollback; commit keeps the current
   * value.
   */
  private long currentLengthClone;

  public void begin() {
    super.begin();
    currentLengthClone = currentLength;
  }

  public void commit() {
    super.commit();
  }

  public void rollback() {
    super.rollback();
    currentLength = currentLengthClone;
  }

  private long currentLength;


  /**
   * Return data to store sequence in persistent storage.
   */
  public SequenceStore.SequenceData getSequenceData() {
    // Builds a new store record under the lock: setCommon fills the shared fields and the sent
    // count is added here.
    lock();
    try {
      DbOutputSequenceData sequenceData = new DbOutputSequenceData();
      super.setCommon(sequenceData);
      sequenceData.setCurrentLength(currentLength);
      return sequenceData;
    } finally {
      unlock();
    }
  }

}
