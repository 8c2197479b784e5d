package com.ixretia.wasp.security.ws.provider;

import com.garnetor.debug.Category;
import com.ixretia.wasp.security.ws.iface.WSSecurity;
import com.ixretia.wasp.security.ws.iface.WSSecurityHeader;
import com.ixretia.wasp.security.ws.iface.WSTimestampHeader;
import com.ixretia.wasp.security.ws.impl.WSSecurityHeaderImpl;
import com.ixretia.wasp.security.ws.impl.WSSecurityHelper;
import com.ixretia.wasp.security.ws.impl.WSSecurityImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.garnetor.transport.Connection;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.InputMessageWrapper;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.server.ServerConnection;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.StopProcessingException;
import org.garnetor.wasp.interceptor.TransportInterceptor;
import org.ixretia.wasp.security.ws.IncomingValidator;
import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.conf.MessageConf;
import org.ixretia.wasp.security.ws.conf.WSSEGlobalConf;
import org.ixretia.wasp.webservice.Current;
import org.w3c.dom.Document;

/**
 * The WS-Security interceptor, on the client and the server side. Outgoing messages are secured
 * by WSSecurityOutputMessage as configured for the call. An incoming message has its wsse:Security
 * headers decrypted and verified, and its timestamp checked, before anyone reads it; a message
 * without a Security header is still shown to the incoming validator, so that it can refuse
 * unsecured messages. On the server a refused request never reaches the service: the failure is
 * put in the call context under "incomingException" and answered with a wsse fault.
 */
public class WSSecurityInterceptor implements TransportInterceptor {

    private static final Category log = Category.getCategory("com.ixretia.wasp.security.ws.provider.WSSecurityInterceptor");

    private final WSSecurity wsSecurity;

    /** As named in the server configuration: uses the global WS-Security configuration. */
    public WSSecurityInterceptor() {
        this(WSSecurityHelper.getGlobalConfiguration());
    }

    public WSSecurityInterceptor(WSSEGlobalConf globalConf) {
        wsSecurity = WSSecurity.getInstance();
        wsSecurity.setGlobalConfiguration(globalConf);
    }

    public void load(Configurable config) {
    }

    public void destroy() {
    }

    public void intercept(Connection connection, InterceptorChain chain, int position)
            throws IOException, StopProcessingException {
        OutputMessage out = new WSSecurityOutputMessage(connection.getOutputMessage(), wsSecurity);
        connection.setOutputMessage(out);

        if (!(connection instanceof ServerConnection)) {
            // client: the response is checked when it is first read
            connection.setInputMessage(new CheckedInputMessage(connection.getInputMessage()));
            return;
        }

        InputMessage in = connection.getInputMessage();
        try {
            byte[] checked = checkIncoming(readAll(in));
            connection.setInputMessage(new CheckedInputMessage(in, checked));
        } catch (WSSecurityException e) {
            Current.getCallContext().getContextData().put(WSSecurityImpl.INCOMING_EXCEPTION, e);
            // the placeholder fault is replaced by the wsse fault when the output is secured
            out.setStatusCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
            out.setContentType("text/xml; charset=UTF-8");
            out.write(placeholderFault(e).getBytes("UTF-8"));
            out.close();
            throw new StopProcessingException();
        }
    }

    /**
     * Checks an incoming SOAP message and returns it with the processed security removed
     * (decrypted, Security and Timestamp headers taken out).
     */
    byte[] checkIncoming(byte[] message) throws WSSecurityException {
        try {
            Document doc = WSProviderHelper.getDocumentBuilder().parse(new ByteArrayInputStream(message));

            WSTimestampHeader timestamp = wsSecurity.getTimestampHeader(doc);
            if (timestamp != null) {
                timestamp.validate();
            }

            WSSecurityHeader[] headers = wsSecurity.getSecurityHeaders(doc);
            if (headers.length == 0) {
                IncomingValidator validator = WSSecurityHeaderImpl.getValidatorInstance();
                if (validator != null) {
                    validator.validate((MessageConf) Configurator.newRuntimeConfigurable().narrow(MessageConf.class));
                }
            }
            for (int i = 0; i < headers.length; i++) {
                headers[i].decryptAndVerify();
            }
            if (timestamp != null) {
                timestamp.removeFromMessage();
            }
            return wsSecurity.byteArrayFromDOM(doc);
        } catch (WSSecurityException e) {
            throw e;
        } catch (Exception e) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", e, log);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1;) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    private static String placeholderFault(WSSecurityException e) {
        String message = e.getMessage() == null ? "" : e.getMessage()
                .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + message
                + "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
    }

    /**
     * The incoming message as checked: its headers come from the received message, its body is
     * the checked SOAP message. On the client the check runs when the response is first read.
     */
    private class CheckedInputMessage extends InputMessageWrapper {
        private InputStream checked;

        CheckedInputMessage(InputMessage message) {
            super(message);
        }

        CheckedInputMessage(InputMessage message, byte[] checkedBytes) {
            super(message);
            this.checked = new ByteArrayInputStream(checkedBytes);
        }

        private InputStream checked() throws IOException {
            if (checked == null) {
                checked = new ByteArrayInputStream(checkIncoming(readAll(message)));
            }
            return checked;
        }

        public int read() throws IOException {
            return checked().read();
        }

        public int read(byte[] b) throws IOException {
            return checked().read(b);
        }

        public int read(byte[] b, int off, int len) throws IOException {
            return checked().read(b, off, len);
        }

        public long skip(long n) throws IOException {
            return checked().skip(n);
        }

        public int available() throws IOException {
            return checked().available();
        }

        public boolean markSupported() {
            return false;
        }
    }
}
