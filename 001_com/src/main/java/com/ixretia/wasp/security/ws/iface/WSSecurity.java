package com.ixretia.wasp.security.ws.iface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixretia.wasp.security.ws.SecurityTokenHandlerSPI;
import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.conf.MessageConf;
import org.ixretia.wasp.security.ws.conf.WSSEGlobalConf;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is used to process outgoing and incoming messages.
 */

public abstract class WSSecurity {

   public static final String GLOBAL_CONFIGURATION_NAME = "WS-Security";
   
   /**
    * Entries are read by index in the maps and lists below, where index 4 is the OASIS 1.0
    * namespace. Inserting or reordering entries changes which namespace they refer to.
    */
   public static final String[] KNOWN_SECURITY_URI = new String[]{
      "http://schemas.xmlsoap.org/ws/2002/xx/secext",
      "http://schemas.xmlsoap.org/ws/2002/07/secext",
      "http://schemas.xmlsoap.org/ws/2002/06/secext",
      "http://schemas.xmlsoap.org/ws/2003/06/secext",
      "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd"
   };

   public static final List KNOWN_SECURITY_URI_LIST = Arrays.asList( KNOWN_SECURITY_URI );

   /**
    * Kept index-aligned with KNOWN_SECURITY_URI, so index 4 here is the OASIS 1.0 utility
    * namespace that goes with it.
    */
   public static final String[] KNOWN_WSU_URI = new String[]{
      "http://schemas.xmlsoap.org/ws/2002/xx/utility",
      "http://schemas.xmlsoap.org/ws/2002/07/utility",
      "http://schemas.xmlsoap.org/ws/2002/06/utility",
      "http://schemas.xmlsoap.org/ws/2003/06/utility",
      "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd"
   };

   public static final List KNOWN_WSU_URI_LIST = Arrays.asList( KNOWN_WSU_URI );

   /**
    * The version maps below read indexes 0 and 1.
    */
   public static final String[] KNOWN_VERSIONS = new String[]{
      "OASIS_1_0",
      "OASIS_1_0_ERRATA",
   };

   public static final List KNOWN_VERSIONS_LIST = Arrays.asList( KNOWN_VERSIONS );

   public static final String[] KNOWN_LOCATIONS = new String[]{
      "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0"
   };
   
   public static final Map NS2LOCATION_MAP = new HashMap();
   static {
      // Only the OASIS 1.0 namespace has a location, so a lookup by any draft namespace returns
      // null.
      NS2LOCATION_MAP.put(KNOWN_SECURITY_URI[4], KNOWN_LOCATIONS[0]);
   }

   public static final Map VERSION2WSE_URI_MAP = new HashMap();
   static {
      // Both versions map to the same namespace, so the namespace alone cannot tell the errata
      // version apart from plain 1.0.
      VERSION2WSE_URI_MAP.put(KNOWN_VERSIONS[0], KNOWN_SECURITY_URI[4]);
      VERSION2WSE_URI_MAP.put(KNOWN_VERSIONS[1], KNOWN_SECURITY_URI[4]);
   }

   public static final Map VERSION2WSU_URI_MAP = new HashMap();
   static {
      VERSION2WSU_URI_MAP.put(KNOWN_VERSIONS[0], KNOWN_WSU_URI[4]);
      VERSION2WSU_URI_MAP.put(KNOWN_VERSIONS[1], KNOWN_WSU_URI[4]);
   }

   /**
    * Holds the 2003/06 draft namespace and OASIS 1.0, the last two entries of KNOWN_SECURITY_URI.
    */
   public static final String[] LATE_DRAFT_SECURITY_URI = new String[]{
      KNOWN_SECURITY_URI[3],
      KNOWN_SECURITY_URI[4]
   };

   public static final List LATE_DRAFT_SECURITY_URI_LIST = Arrays.asList( LATE_DRAFT_SECURITY_URI );

   /**
    * Holds only the OASIS 1.0 namespace.
    */
   public static final String[] RC_SECURITY_URI = new String[]{
      KNOWN_SECURITY_URI[4]
   };

   public static final List RC_SECURITY_URI_LIST = Arrays.asList( RC_SECURITY_URI );

   public static final String[] KNOWN_DS_URI = new String[]{
      "http://www.w3.org/2000/09/xmldsig#",
   };

   public static final List KNOWN_DS_URI_LIST = Arrays.asList( KNOWN_DS_URI );

   private static volatile WSSecurity instance = null;

   protected static final String IMPLEMENTATION_CLASS = "com.ixretia.wasp.security.ws.impl.WSSecurityImpl";

   public static final String ELEMENT_SECURITY = "Security";
   public static final String ELEMENT_BINARY_SECURITY_TOKEN = "BinarySecurityToken";
   public static final String ELEMENT_USERNAME_TOKEN = "UsernameToken";
   public static final String ELEMENT_DERIVED_KEY_TOKEN = "DerivedKeyToken";
   public static final String ELEMENT_ASSERTION_TOKEN = "Assertion";
   public static final String ELEMENT_SECURITY_TOKEN_REFERENCE = "SecurityTokenReference";
   public static final String ELEMENT_REFERENCE = "Reference";
   public static final String ELEMENT_KEY_IDENTIFIER = "KeyIdentifier";
   public static final String ELEMENT_CONTENT = "Content";
   public static final String ELEMENT_ELEMENT = "Element";
   public static final String ELEMENT_TIMESTAMP = "Timestamp";
   public static final String ELEMENT_CREATED = "Created";
   public static final String ELEMENT_EXPIRES = "Expires";


   public static final String ATTR_URI = "URI";
   public static final String ATTR_ALGORITHM = "Algorithm";
   public static final String ATTR_VALUETYPE = "ValueType";
   public static final String ATTR_ENCODINGTYPE = "EncodingType";

   public static final String ENCODING_BASE64BINARY = "Base64Binary";

   public static final String UTF_8 = "UTF-8";
   
   
   public static final String RECEIVED_VERSION_KEY = "wasp.security.ws.received.version";

   public static final String RECEIVED_WSSENS_KEY = "wasp.security.ws.received.wssens";

   public static final String RECEIVED_WSUNS_KEY = "wasp.security.ws.received.wsuns";
      

   /**
    * Creates a security header from an incoming SOAP header.
    *
    * @param msgConf     a message configuration.
    * @param doc         a XML document representing SOAP header.
    * @param header      an element representing the security header.
    * @return            a security header contained in the header element.
    * @throws WSSecurityException 
    */       
   abstract public WSSecurityHeader createSecurityHeader(MessageConf msgConf, Document doc, Element header) throws WSSecurityException;

   /**
    * Sets the global configuration of the WS-Security engine.
    *
    * @param globConfig a global configuration.
    */       
   abstract public void setGlobalConfiguration(WSSEGlobalConf globConfig);
   
   /**
    * Retrieves all security headers from the document.
    *
    *  @param doc  a SOAP Message.
    */       
   abstract public WSSecurityHeader[] getSecurityHeaders( Document doc ) throws WSSecurityException;
      
   /**
    * Creates and adds a timestamp header to the message.
    *
    *  @param msgConf  a message configuration.
    *  @param doc      a SOAP message.
    */       
   abstract public WSTimestampHeader createTimestampHeader(MessageConf msgConf, Document doc);

   /**
    * Retrieves a timestamp header from a message, if present.
    *
    *  @param doc      a SOAP message.
    */       
   abstract public WSTimestampHeader getTimestampHeader( Document doc );

   /**
    * Returns the shared instance of the WSSecurity implementation, or null if it cannot be loaded.
    */       
   public static WSSecurity getInstance() {
      // The check outside the lock skips synchronization once an instance exists. The check inside
      // ensures that threads racing on the first call create only one instance.
      if (instance == null) {
         // Locks on the WSSecurity Class object, which is resolved on first use and cached in
         // wsSecurityClass.
         synchronized (wsSecurityClass == null ? (wsSecurityClass = class$("com.ixretia.wasp.security.ws.iface.WSSecurity")) : wsSecurityClass) {
            if (instance == null) {
               try {
                  // The implementation is loaded by name and needs a public no-argument
                  // constructor.
                  Class c = Class.forName(IMPLEMENTATION_CLASS);
                  instance = (WSSecurity) c.newInstance();
               } catch (Exception ex) {
                  // Any failure to load or create the implementation leaves instance null.
                  // getInstance then returns null, and the next call tries again.
                  instance = null;
               } 
            }   
         }
      }
      return instance;
   }

   /**
    * Converts a XML DOM to byte array
    * @param  node  the DOM to be converted
    * @return       a byte array representing the DOM
    */
   abstract public byte[] byteArrayFromDOM( Node node );
   
   abstract public void addSecurityTokenHandler(SecurityTokenHandlerSPI h);


    static Class class$(String className) {
        try {
                return Class.forName(className);
        } catch (ClassNotFoundException e) {
                // A missing class surfaces as an Error. In getInstance this call is outside the
                // try, so the Error propagates instead of producing null.
                throw new NoClassDefFoundError(e.getMessage());
        }
}
   static Class wsSecurityClass;


}
