/*
 * Buffers an outgoing SOAP message written through the stream methods, then parses it into a DOM,
 * adds a WS-Security header (with a timestamp when configured) through WSSecurity, and writes the
 * result to the wrapped OutputMessage. applyWsSecurity runs on close, or earlier on nextPart for
 * non-XOP output. Until it runs, writes collect in messageBuffer; after it sets the applied flag,
 * writes go straight to the wrapped message. For XOP content types, each part is buffered
 * separately: the first becomes the root bytes and later ones become XopMessage.Part objects with
 * their own headers. Faults and contexts marked UNSECURE_OUTPUT bypass securing, and failures are
 * copied onto an overlapped call context when one exists.
 */
package com.ixretia.wasp.security.ws.provider;

import com.garnetor.debug.Category;
import com.ixretia.saaj.soap.NameImpl;
import com.ixretia.wasp.security.ws.iface.WSSecurity;
import com.ixretia.wasp.security.ws.iface.WSTimestampHeader;
import com.ixretia.wasp.security.ws.impl.WSSecurityHelper;
import com.ixretia.wasp.security.ws.impl.WSSecurityImpl;
import com.ixretia.wasp.security.ws.xop.OutputXopMessage;
import com.ixretia.wasp.security.ws.xop.XopHelper;
import com.ixretia.wasp.security.ws.xop.XopMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.soap.Detail;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.RawOutputMessage;
import org.garnetor.util.RuntimeWrappedException;
import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.conf.MessageConf;
import org.ixretia.wasp.security.ws.conf.WSSEConf;
import org.ixretia.wasp.webservice.CallContext;
import org.ixretia.wasp.webservice.Current;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WSSecurityOutputMessage extends RawOutputMessage {

    private final static Category log = Category.getCategory("com.ixretia.wasp.security.ws.provider.WSSecurityOutputMessage");
    private final static String WSS_XOP_CIPHERDATA_TRESHOLD_PROPERTY =  "ssj.wss.xop.cipherdate.treshold.bytes";
    /**
     * Read once at class load; with the property unset the default "512" gives 512, and a
     * non-numeric value gives -1.
     */
    private final static int WSS_XOP_CIPHERDATA_THESHOLD = getProperty(WSS_XOP_CIPHERDATA_TRESHOLD_PROPERTY);

    /**
     * Parses the system property with a default of "512"; any NumberFormatException is logged and
     * turned into -1 rather than failing class initialisation.
     */
    private static int getProperty(String key) {
        String str = System.getProperty(key, "512");
        int value;
        try {
            value = Integer.valueOf(str);
        } catch (NumberFormatException nfe) {
            log.warn("Invalid property value.", nfe);
            value = -1;
        }
        return value;
    }

    private final static int INIT_MSG_BUFFER_SIZE = 256;
    /**
     * Written ahead of the serialized secured DOM on the secured path only; the unsecured path
     * copies the original bytes instead.
     */
    private final static byte[] XML_DECL_UTF8;

    static {
        try {
            XML_DECL_UTF8 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    private OutputMessage outputMessage;
    private WSSecurity wsSecurity;
    private MessageConf senderConf;

    /**
     * Holds the whole message, or the current XOP part, until security is applied; applyWsSecurity
     * sets it to null, and later writes never reach it because applied is then true.
     */
    private AccessibleByteArrayOutputStream messageBuffer;

    // these flags tell about the current state of Message processing
    private boolean applied = false;
    /**
     * Set by any 5xx status and read by isUnsecure to treat the response as a fault.
     */
    private boolean faultGenerated = false;
    /**
     * Makes close idempotent so the buffered message is secured and the wrapped message closed
     * only once.
     */
    private boolean closed = false;
    
    /**
     * Sticky: once any XOP content type is seen it stays true.
     */
    private boolean isXop = false;

    /**
     * Null until the first XOP part boundary; afterwards index 0 holds the root byte[] and later
     * entries hold XopMessage.Part objects.
     */
    private List parts = null;
    /**
     * Non-null only while a non-root XOP part is being buffered, so headers set then belong to
     * that part rather than the transport.
     */
    private XopMessage.PartHeaders headers = null;

    public WSSecurityOutputMessage(OutputMessage outputMessage, 
            WSSecurity wsSecurity) {
        super(outputMessage);
        this.outputMessage = outputMessage;
        this.wsSecurity = wsSecurity;
        this.messageBuffer = new AccessibleByteArrayOutputStream();
    }

    /**
     * Before security is applied the byte must be buffered, because the header can only be added
     * once the complete envelope is available.
     */
    public void write(int b) throws IOException {
        if ( applied ) {
            outputMessage.write(b);
        } else {
            messageBuffer.write(b);
        }
    }

    public void write(byte[] bytes) throws IOException {
        if ( applied ) {
            outputMessage.write(bytes);
        } else {
            messageBuffer.write(bytes);
        }
    }

    public void write(byte[] bytes, int offset, int lenght) throws IOException {
        if ( applied ) {
            outputMessage.write(bytes, offset, lenght);
        } else {
            messageBuffer.write(bytes, offset, lenght);
        }
    }

    /**
     * Deliberately does nothing before applied, since buffered content must not reach the
     * transport unsecured.
     */
    public void flush() throws IOException {
        if ( applied ) {
            outputMessage.flush();
        }
    }
    
    public void setStatusCode(int sc) {
        
        // For example 500 or 503 mark the response as a fault, while 404 does not.
        if ( sc >= 500 ) {
            faultGenerated = true;
        }
        
        outputMessage.setStatusCode(sc);
    }

    public void setStringHeader(String name, String value) {
        // Routes headers into the current XOP part while one is open, otherwise to the transport.
        if (headers != null) {
            headers.setHeader(name, value);
        } else {
            outputMessage.setStringHeader(name, value);
        }
    }

    /**
     * In XOP mode the first call stores the buffered root and later calls store the finished part,
     * each followed by a fresh buffer and header set. In other multipart output, the first
     * boundary secures what has been buffered so far, and later parts pass straight through.
     */
    public void nextPart() throws IOException {
        if (isXop) {
            if (parts == null) {
                addXopRootPart();
                cleanPart();
            } else {
                finishPart();
                cleanPart();
            }
        } else {
            applyWsSecurity();
            outputMessage.nextPart();
        }
    }

    /**
     * Stores a copy of the buffered root bytes as element 0 of parts.
     */
    private void addXopRootPart() {
        parts = new ArrayList();
        parts.add(messageBuffer.toByteArray());
    }

    private void cleanPart() {
        messageBuffer.reset();
        headers = new XopMessage.PartHeaders();
    }

    private void finishPart() {
        XopMessage.Part p = new XopMessage.Part(headers, messageBuffer.toByteArray());
        parts.add(p);
    }

    /**
     * For XOP output, the last pending buffer is stored first, as the root if no part boundary
     * occurred or as the final part otherwise, so applyWsSecurity reads the root from parts.
     */
    public void close() throws IOException {
        if (!closed) {
            closed = true;
            
            if (isXop) {
                if (parts == null) {
                    addXopRootPart();
                } else {
                    finishPart();
                }
                messageBuffer = null;
                headers = null;
            }

            applyWsSecurity();
            outputMessage.close();
        }
    }
    
    public void setContentType(String type) {
        // The OR keeps XOP mode once detected, even if a later content type is not XOP.
        isXop = isXop || XopHelper.isXopContentType(type);
        super.setContentType(type);            
    }

    public void setMultipartType(String type) throws IOException {
        outputMessage.setMultipartType(type);
    }
    
    /**
     * Exposes the internal array and count so applyWsSecurity can parse the buffer without copying
     * it through toByteArray; only the first getCount bytes are valid.
     */
    private static class AccessibleByteArrayOutputStream extends ByteArrayOutputStream {
        public AccessibleByteArrayOutputStream() {
            super(INIT_MSG_BUFFER_SIZE);
        }

        byte[] getBuf() {
            return buf;
        }

        int getCount() {
            return count;
        }
    }
    
    /**
     * Runs at most once: applied is set first, so reentry and later writes bypass the buffer even
     * if this method then returns early or throws.
     */
    private void applyWsSecurity() throws IOException {
        
        if (applied) {
            return;
        }
        applied = true;

        byte[] messageBytes;
        int validMessageBytes;


        // For XOP output the root is removed from parts, so what remains is exactly the attachment
        // list handed to OutputXopMessage.
        if (parts == null) {
            messageBytes = messageBuffer.getBuf();
            validMessageBytes = messageBuffer.getCount();
        }
        else {
            messageBytes = (byte[]) parts.remove(0);
            validMessageBytes = messageBytes.length;
        }
        messageBuffer = null;
        
        // An empty message writes nothing at all, not even the XML declaration.
        if (validMessageBytes == 0) {
            return;
        }
                
        // senderConf must be loaded before isUnsecure, which reads its secure-fault flag.
        senderConf = WSSecurityHelper.getSenderConf();
        
        Map contextData = Current.getCallContext().getContextData();
        WSSecurityException incomingEx = (WSSecurityException) contextData.get("incomingException");
        
        if ( isUnsecure(incomingEx, contextData) ) {
            writeUnsecure(incomingEx, messageBytes, validMessageBytes);
            return;
        }

        try {
            Document msgDom = convertMessageToDom(messageBytes, validMessageBytes);
            messageBytes = null; // allow GC collect it.
            
            OutputXopMessage msg = null; 
            
            // The attachments are inlined into the infoset so the security header is built over
            // the full content, then split out again by restoreXop.
            if (isXop) {                              
                msg = new OutputXopMessage(msgDom, parts);
                msgDom = msg.toXmlInfoset();
            }
            
            try {
                Element timestampElement = null;

                if (shouldTimestamp()) {
                    WSTimestampHeader timestampHeader = wsSecurity.createTimestampHeader(senderConf, msgDom);
                    timestampElement = timestampHeader.getTimestampElement();
                }

                wsSecurity.createSecurityHeader(senderConf, msgDom, timestampElement);
            
                if (isXop) { 
                    msgDom = msg.restoreXop(msgDom);        

                    Integer ctxMaxParts =  (Integer)contextData.get("wasp.mtom.max.attachment.parts");
                    Integer ctxTreshhold = (Integer)contextData.get("wasp.mtom.attachment.size.treshold");

                    // Context values override the defaults; with neither set, the part count is
                    // unlimited and the threshold comes from the system property (512 unless set).
                    int maxParts = ctxMaxParts == null ? Integer.MAX_VALUE : ctxMaxParts.intValue(); 
                    int treshold = ctxTreshhold == null ? WSS_XOP_CIPHERDATA_THESHOLD : ctxTreshhold.intValue();       
                    msgDom = msg.xopOptimizeCipherValue(msgDom,treshold,maxParts);                        
                }
            
                outputMessage.write(XML_DECL_UTF8);
    
                byte[] respMsgBytes = wsSecurity.byteArrayFromDOM(msgDom);
                outputMessage.write(respMsgBytes);
                
                if (isXop) { 
                    msg.writePartsTo(outputMessage);
                }
    
            } catch (WSSecurityException e) {
                // return wsse:Fault only for processing type 2, rethrow otherwise
                if ( Current.getProcessingType() != 2 ) {
                    // Any processing type other than 2 rethrows, and the outer catch reports it as
                    // wsse:InvalidSecurity; type 2 writes a wsse fault into the output instead.
                    throw e;
                } else {
                    serializeWSSecurityFault(outputMessage, e);
                }
            }
        } catch (Throwable e) {            

            // Every failure, including a rethrown WSSecurityException, is reported as
            // wsse:InvalidSecurity before being thrown.
            WSSecurityException exception =
                WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", e, log);

            // pass the failure on to the overlapped call context, if there is one
            CallContext receivedCallContext = 
                (CallContext) 
                    Current.getCallContext().getContextData().get("wasp.client.overlappedCallContext");
            // Marks the overlapped context so its own output is treated as unsecure and carries
            // this exception as its incoming fault.
            if ( receivedCallContext != null ) {
                receivedCallContext.getContextData().put("UNSECURE_OUTPUT", Boolean.TRUE);
                receivedCallContext.getContextData().put("incomingException", exception);
            }

            throw exception;
        }
    }

    /**
     * A fault (any 5xx status or an incoming exception) is unsecure unless the sender
     * configuration sets secureFault to TRUE; a normal response is unsecure only when the context
     * holds UNSECURE_OUTPUT set to TRUE.
     */
    private boolean isUnsecure(WSSecurityException incomingEx, Map contextData) {
        // We're providing a fault if incomming exception exists
        boolean isFault = faultGenerated || incomingEx != null;
        boolean confSecureFault = senderConf != null ? Boolean.TRUE.equals(senderConf.getSecureFault()) : false;

        // if it's a fault and secure fault flag is false, then we provide it unsecure
        if (isFault) 
            return !confSecureFault;

        // If it's not a fault condition then it's unsecure only if the call context asks for unsecure output.
        Boolean unsecureOutputSetting = (Boolean)contextData.get("UNSECURE_OUTPUT");
        boolean contextUnsecureOpt = (unsecureOutputSetting != null && unsecureOutputSetting.booleanValue());
        return contextUnsecureOpt;
    }

    /**
     * With an incoming exception, the body is replaced by a wsse fault with status 500; if SAAJ
     * cannot build it, the original bytes are written instead. Without an incoming exception, for
     * example a plain 5xx fault from the service, the original bytes go out unchanged.
     */
    private void writeUnsecure(WSSecurityException incomingEx, byte[] messageBytes, int validMessageBytes) throws IOException {
        boolean faultSerialized = false;

        if ( incomingEx != null ) {
            try {
                outputMessage.setStatusCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
                serializeWSSecurityFault(outputMessage, incomingEx);
                faultSerialized = true;
            } catch (SOAPException e) {
                log.error("Unable to create SAAJ for  WS-Security exception", e);
            }            
        }
        
        if (!faultSerialized)  {
            outputMessage.write(messageBytes, 0, validMessageBytes);
        }
    }

    /**
     * Builds a new SAAJ message rather than editing the buffered one; the fault code comes from
     * the exception, a null message becomes an empty fault string, and the status is set to 500
     * before writing.
     */
    private void serializeWSSecurityFault(OutputMessage outputMessage, WSSecurityException e)
        throws SOAPException, IOException {

        log.error(e);            

        SOAPMessage soapMessage = MessageFactory.newInstance().createMessage();
        SOAPPart soapPart = soapMessage.getSOAPPart();
        SOAPFault soapFault = soapPart.getEnvelope().getBody().addFault();
        soapFault.addNamespaceDeclaration(WSSecurityImpl.getWssePrefix(), getWsseNamespace());
        soapFault.setFaultCode(e.getFaultCode());

        String exceptionMsg = e.getMessage();
        if (exceptionMsg == null) {    
            exceptionMsg = "";
        }

        soapFault.setFaultString(exceptionMsg);
        addStackTraceDetail(soapFault, e);                
        outputMessage.setStatusCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
        soapMessage.writeTo(outputMessage);
    }

    /**
     * Uses the namespace from the sender configuration when present, otherwise the OASIS WSS 1.0
     * secext namespace.
     */
    private String getWsseNamespace() {
        String wsseNamespace = null;
        if (senderConf != null) {
            wsseNamespace = senderConf.getWsseNamespace();
        }
        if (wsseNamespace == null) {
            wsseNamespace = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
        }
        return wsseNamespace;
    }



    /**
     * Looks for the first "<?xml" and parses from there; bytes before it are copied to the output
     * as-is. For "  <?xml ...", two spaces are written and parsing starts at index 2. If no
     * declaration is found, xmlPos stays 0 and the whole buffer is parsed.
     */
    private Document convertMessageToDom(byte[] msgBytes, int validMessageBytes) {
        if (msgBytes == null || validMessageBytes == 0) {
            throw new IllegalArgumentException("Wrong (empty) msgBytes parameter");
        }
        
        try {

            int xmlPos = 0;
            // Skip leading characters (other than XML element)
            // for example white spaces at beginning of msgBytes
            // otherwise document parsing fails
            
            int i= 0;
            // Stopping four bytes short keeps msgBytes[i + 4] inside the valid range.
            int limit = validMessageBytes - 4;
            for (; i < limit; i++) {
                if ((msgBytes[i] == '<') && (msgBytes[i + 1] == '?') && (msgBytes[i + 2] == 'x') && (msgBytes[i + 3] == 'm') && (msgBytes[i + 4] == 'l')) {
                    xmlPos = i;
                    break;
                }
            }

            // output leading chars of document
            for ( int index = 0 ; index < xmlPos; index++) {
                outputMessage.write(msgBytes[index]);
            }

            ByteArrayInputStream messageByteIs = new ByteArrayInputStream(msgBytes, xmlPos, validMessageBytes - xmlPos);

            Document dom = WSProviderHelper.getDocumentBuilder().parse(messageByteIs);

            return dom;

        } catch (Exception e) {

            // On any parse error the raw message is logged as UTF-8 text before a
            // wsse:InvalidSecurity exception is thrown.
            log.error("Unable to parse the message", e);
            try {
                log.error(new String(msgBytes, 0, validMessageBytes, "UTF-8"));
            } catch (UnsupportedEncodingException uee) {
                log.error("Unable to print message", uee);
            }
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", e);
        }
    }

    /**
     * A missing configuration or an unset flag both mean no timestamp.
     */
    private boolean shouldTimestamp() {
        Boolean confBoolean = senderConf != null ? (senderConf.getCreateTimestampHeader()) : null;

        return confBoolean != null ? confBoolean.booleanValue() : false;
    }

    /**
     * The detail entry is named after the exception class. It holds the full stack trace only when
     * the global configuration sets faultStackTrace to TRUE, otherwise just the exception's
     * toString. An exception while adding the stack-trace text is dropped, leaving the entry
     * without it.
     */
    private void addStackTraceDetail(SOAPFault soapFault, Throwable t) 
        throws SOAPException {
        Detail detail = soapFault.addDetail();

        DetailEntry entry = detail.addDetailEntry(
            new NameImpl(
                new StringBuffer().append("garnetor-java-mapping.").append(t.getClass().getName()).toString(),
                "ijm",
                "urn:garnetor-java-mapping"));

        try {
            StringWriter traceWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(traceWriter);
            WSSEConf wsseConf = WSSecurityHelper.getSecurityConfiguration();
            if (wsseConf != null && Boolean.TRUE.equals(wsseConf.getFaultStackTrace())) {
                t.printStackTrace(printWriter);
            } else {
                printWriter.println(t);
            }
            printWriter.flush();
            printWriter.close();

            SOAPElement stacktrace =
                entry.addChildElement("stack-trace", "ijm", "urn:garnetor-java-mapping");
            stacktrace.addTextNode(traceWriter.toString());
        } catch (Exception e) {
        }
    }

}
