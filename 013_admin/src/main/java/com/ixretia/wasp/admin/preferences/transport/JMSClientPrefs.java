/*
 * Holds the JMS client transport settings (buffer limit, packet size, message expiration, message
 * priority and client timeout) on top of the client transport fields of the parent class. Settings
 * come from a TaggedStructure, from a FakeJMSConfig or from explicit arguments. Each of these
 * constructors ends in or starts with checkAllValues, and each setter runs only the check for its
 * own field, so an instance built that way holds values that passed validation. toTaggedStructure
 * writes back the same five tags the structure constructor reads. equals compares all five fields
 * plus the parent's, while hashCode uses only priority and packet size.
 */
package com.ixretia.wasp.admin.preferences.transport;

import com.ixretia.wasp.admin.preferences.ConfigurationHelper;

import org.ixretia.wasp.admin.preferences.PreferencesException;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.admin.preferences.TaggedValueTempl;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;

public class JMSClientPrefs extends ClientTransportPrefs {

   /**
    * Buffer limit and client timeout are handled as Long and the other three as Integer, matching
    * the casts in the reading constructor and the field types.
    */
   public static final TaggedValueTempl tvBUFFER_LIMIT = new TaggedValueTempl("bufferLimit",4,"Buffer Limit",true);

   public static final TaggedValueTempl tvPACKET_SIZE = new TaggedValueTempl("packetSize",3,"Packet Size",true);

   public static final TaggedValueTempl tvMESSAGE_EXPIRATION = new TaggedValueTempl("messageExpiration",3,"Message Expiration",true);

   public static final TaggedValueTempl tvMESSAGE_PRIORITY = new TaggedValueTempl("messagePriority",3,"Message Priority",true);

   public static final TaggedValueTempl tvCLIENT_TIMEOUT = new TaggedValueTempl("clientTimeout",4,"Client Timeout",true);



   /**
    * Prepended through getInvalidValuePrefix to most validation messages in this class.
    */
   public static final String INV_VALUE_PREFIX = "JMS client transport - ";

   /**
    * All five are boxed so that a value absent from the source can remain null.
    */
   Long bufferLimit = null;
   Integer packetSize = null;
   Integer messageExpiration = null;
   Integer messagePriority = null;
   Long clientTimeout = null;

   /**
    * Leaves every field null and skips validation.
    */
   public JMSClientPrefs() {
   }

   /**
    * The structure must hold Long for the buffer limit and client timeout tags and Integer for the
    * other three, or the casts throw; the checks run after all five are read.
    */
   public JMSClientPrefs(TaggedStructure prefs) throws PreferencesException {
      super(prefs);

      this.bufferLimit = (Long)prefs.readValue(tvBUFFER_LIMIT);
      this.packetSize = (Integer)prefs.readValue(tvPACKET_SIZE);
      this.messageExpiration = (Integer)prefs.readValue(tvMESSAGE_EXPIRATION);
      this.messagePriority = (Integer)prefs.readValue(tvMESSAGE_PRIORITY);
      this.clientTimeout = (Long)prefs.readValue(tvCLIENT_TIMEOUT);

      checkAllValues(this.bufferLimit,this.packetSize,this.messageExpiration,this.messagePriority,this.clientTimeout);
   }

   /**
    * Every getter is boxed in its own try, so a failure on one value leaves just that field null
    * and the rest are still read before validation.
    */
   public JMSClientPrefs(String key, PrefsMetadata md, FakeJMSConfig config) throws PreferencesException {
      super(key,md,config);

      try {
         bufferLimit = new Long(config.getBufferLimit());
      } catch (Exception e) {
      }

      try {
         packetSize = new Integer(config.getPacketSize());
      } catch (Exception e) {
      }

      try {
         messageExpiration = new Integer(config.getMessageExpiration());
      } catch (Exception e) {
      }

      try {
         messagePriority = new Integer(config.getMessagePriority());
      } catch (Exception e) {
      }

      try {
         clientTimeout = new Long(config.getClientTimeout());
      } catch (Exception e) {
      }

      checkAllValues(bufferLimit,packetSize,messageExpiration,messagePriority,clientTimeout);
   }


   /**
    * Validates before assigning anything, and passes "jms" to the parent as the transport type.
    */
   public JMSClientPrefs(String key, String className, String classSpace,Long bufferLimit, Integer packetSize, Integer messageExpiration, Integer messagePriority, Long clientTimeout) throws PreferencesException{
      super(key,"jms",className,classSpace);
      checkAllValues(bufferLimit,packetSize,messageExpiration,messagePriority,clientTimeout);
      this.bufferLimit = bufferLimit;
      this.packetSize = packetSize;
      this.messageExpiration = messageExpiration;
      this.messagePriority = messagePriority;
      this.clientTimeout = clientTimeout;
   }


   public Long getBufferLimit() {
      return bufferLimit;
   }

   /**
    * Every setter here assigns only after its own check passes, so a rejected value keeps the old
    * one.
    */
   public void setBufferLimit(Long bufferLimit) throws PreferencesException {
      checkBufferLimit(bufferLimit);
      this.bufferLimit = bufferLimit;
   }

   public Integer getPacketSize() {
      return packetSize;
   }

   public void setPacketSize(Integer packetSize) throws PreferencesException {
      checkPacketSize(packetSize);
      this.packetSize = packetSize;
   }

   public Integer getMessageExpiration() {
      return messageExpiration;
   }

   public void setMessageExpiration(Integer messageExpiration) throws PreferencesException {
      checkMessageExpiration(messageExpiration);
      this.messageExpiration = messageExpiration;
   }

   public Integer getMessagePriority() {
      return messagePriority;
   }

   public void setMessagePriority(Integer messagePriority) throws PreferencesException {
      checkMessagePriority(messagePriority);
      this.messagePriority = messagePriority;
   }

   public Long getClientTimeout() {
      return clientTimeout;
   }

   public void setClientTimeout(Long clientTimeout) throws PreferencesException {
      checkClientTimeout(clientTimeout);
      this.clientTimeout = clientTimeout;
   }


   /**
    * Parent fields are written first; the five JMS tags go into the structure the parent returns.
    */
   public TaggedStructure toTaggedStructure(TaggedStructure prefs) {
      prefs = super.toTaggedStructure(prefs);

      prefs.writeValue(tvBUFFER_LIMIT,bufferLimit);
      prefs.writeValue(tvPACKET_SIZE,packetSize);
      prefs.writeValue(tvMESSAGE_EXPIRATION,messageExpiration);
      prefs.writeValue(tvMESSAGE_PRIORITY,messagePriority);
      prefs.writeValue(tvCLIENT_TIMEOUT,clientTimeout);

      return prefs;
   }

   public String toString() {
      return "JmsTransport[" + super.toString() + " buffer:" + bufferLimit + " packet:" + packetSize + " exp:" + messageExpiration + " prior:" + messagePriority + " tout" + clientTimeout + "]";
   }



   /**
    * Requires a matching parent and each of the five fields equal or both null.
    */
   public boolean equals(Object o) {
      if (this == o) return true;
      if (null == o) return false;
      if (!(o instanceof JMSClientPrefs)) {
         return false;
      }

      if (!super.equals(o)) {
         return false;
      }

      final JMSClientPrefs jmsClientPrefs = (JMSClientPrefs) o;

      if (bufferLimit != null ? !bufferLimit.equals(jmsClientPrefs.bufferLimit) : jmsClientPrefs.bufferLimit != null)
         return false;
      if (clientTimeout != null ? !clientTimeout.equals(jmsClientPrefs.clientTimeout) : jmsClientPrefs.clientTimeout != null)
         return false;
      if (messageExpiration != null ? !messageExpiration.equals(jmsClientPrefs.messageExpiration) : jmsClientPrefs.messageExpiration != null)
         return false;
      if (messagePriority != null ? !messagePriority.equals(jmsClientPrefs.messagePriority) : jmsClientPrefs.messagePriority != null)
         return false;
      if (packetSize != null ? !packetSize.equals(jmsClientPrefs.packetSize) : jmsClientPrefs.packetSize != null)
         return false;

      return true;
   }

   /**
    * Adds only priority and packet size to the parent hash, which equal objects share. Example:
    * priority 4 and packet size 1024 add 1028.
    */
   public int hashCode() {
      return super.hashCode() + (messagePriority == null?0:messagePriority.intValue()) + (packetSize == null?0:packetSize.intValue());
   }


   /**
    * The order is fixed, so with several bad values the buffer limit check, then packet size, and
    * so on, decides which message is thrown.
    */
   protected void checkAllValues(Long bufferLimit, Integer packetSize, Integer messageExpiration, Integer messagePriority, Long clientTimeout) throws PreferencesException {
      checkBufferLimit(bufferLimit);
      checkPacketSize(packetSize);
      checkMessageExpiration(messageExpiration);
      checkMessagePriority(messagePriority);
      checkClientTimeout(clientTimeout);
   }

   /**
    * Uses the same non-negative checker as message expiration, applied here to a Long.
    */
   protected void checkClientTimeout(Long clientTimeout) throws PreferencesException {
      if (!ConfigurationHelper.positiveOrZeroValueChecker.check(clientTimeout))  {
         throw new PreferencesException("Value of client timeout must be greater or equal to zero");
      }
   }

   /**
    * A null priority is accepted without further checks, which lets an unset value pass.
    */
   protected void checkMessagePriority(Integer messagePriority) throws PreferencesException {
      if (messagePriority == null)  {
         return;
      }
      int pri = messagePriority.intValue();
      // The range is 0 to 9 inclusive: 9 and 0 pass, while 10 and -1 throw the same message.
      if (pri > 9) {

         throw new PreferencesException(getInvalidValuePrefix() + "value of message priority must be between 0 and 9: supplied value='" + messagePriority + "'");
      }

      if (pri < 0) {

         throw new PreferencesException(getInvalidValuePrefix() + "value of message priority must be between 0 and 9: supplied value='" + messagePriority + "'");
      }

   }

   protected void checkMessageExpiration(Integer messageExpiration) throws PreferencesException {
      if (!ConfigurationHelper.positiveOrZeroValueChecker.check(messageExpiration))  {
         throw new PreferencesException(getInvalidValuePrefix() + "value of message expiration must be greater or equal to zero: supplied value='" + messageExpiration + "'");
      }
   }

   /**
    * Uses the strictly positive checker, so a packet size of zero is rejected, whereas expiration
    * accepts zero.
    */
   protected void checkPacketSize(Integer packetSize) throws PreferencesException {
      if (!ConfigurationHelper.positiveValueChecker.check(packetSize))  {
         throw new PreferencesException(getInvalidValuePrefix() + "value of packet size must be greater than zero: supplied value='" + packetSize + "'");
      }
   }

   /**
    * With no test at all, setBufferLimit always assigns, whatever the Long.
    */
   protected void checkBufferLimit(Long bufferLimit) throws PreferencesException {
      // All values allowed
   }


   protected String getInvalidValuePrefix() {
      return INV_VALUE_PREFIX;
   }


}
