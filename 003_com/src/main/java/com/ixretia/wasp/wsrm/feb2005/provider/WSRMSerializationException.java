package com.ixretia.wasp.wsrm.feb2005.provider;

import org.garnetor.util.WrappedException;

/** Exception thrown when en/de-serialization fails. */
public class WSRMSerializationException extends WrappedException {

   /**
    * Identifier of the sequence whose en- or de-serialization failed, returned by getIdentifier;
    * kept exactly as passed, so it may be null.
    */
   private String seqID;

   /**
    * Constructor.
    * @param cause root cause of this exception.
    * @param seqID identifier of the sequence.
    */
   public WSRMSerializationException(Throwable cause, String seqID) {
      super(cause);
      this.seqID=seqID;
   }

   /**
    * constructor.
    * @param message exception message.
    * @param seqID identifier of the sequence.
    */
   public WSRMSerializationException(String message, String seqID) {
      super(message);
      this.seqID=seqID;
   }

   /**
    * constructor.
    * @param message exception message.
    * @param cause root cause of this exception.
    * @param seqID identifier of the sequence.
    */
   public WSRMSerializationException(String message, Throwable cause, String seqID) {
      super(message, cause);
      this.seqID=seqID;
   }

   /**
    * @return Identifier of the sequence.
    */
   public String getIdentifier()
   {
      return seqID;
   }
}
