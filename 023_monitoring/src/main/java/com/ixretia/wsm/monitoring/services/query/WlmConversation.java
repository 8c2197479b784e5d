/*
 * Renders one logged request/response exchange as an XML Conversation document on a
 * caller-supplied byte stream. The constructor wraps the stream in a UTF-8 buffered writer. init
 * must be called before writeResult to set the status code and the two messages. writeResult then
 * emits the prolog, an optional stylesheet instruction and one Message element for each non-null
 * message. Markup goes through the writer while raw message bytes are copied straight to the
 * underlying stream, so the writer is flushed before each raw copy to keep the output in order.
 */
package com.ixretia.wsm.monitoring.services.query;

import com.ixretia.wsm.monitoring.persistence.MonitoringModule;
import com.ixretia.wsm.monitoring.persistence.structs.InvocationStat;
import com.ixretia.wsm.monitoring.persistence.structs.LogMessageData;
import com.ixretia.wsm.monitoring.persistence.structs.MessageStatistics;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class WlmConversation {
    protected static final int DEFAULT_STATUS_CODE = 500;
    protected static final String DEFAULT_STATUS_REASON = "500 Internal Server Error";
    protected BufferedWriter out;
    protected OutputStream stream;
    protected LogMessageData request;
    protected LogMessageData response;
    protected String style;
    protected int statusCode;

    private static final String NS_CONVERSATION_2_0 = "http://ixretia.com/2005/10/soa/policy/report";
    private static final String NS_CONVERSATION_1_0 = "http://ixretia.com/policy/1.0/enforcement";
    private static final String NS_TRANSPORT_2_0 = "http://ixretia.com/2005/10/soa/messaging/http/";
    private static final String NS_TRANSPORT_1_0 = "http://ixretia.com/policy/1.0/transport/http/";

    /**
     * Both namespaces default to the 2.0 pair; the static block below swaps both together, so root
     * and message types always come from the same version.
     */
    private static String nsConversation = NS_CONVERSATION_2_0;
    private static String nsTransport = NS_TRANSPORT_2_0;

    static {
        // Only the exact string "1.0" selects the 1.0 namespaces; any other value, including null,
        // keeps 2.0.
        if ("1.0".equals(MonitoringModule.POLICY_MANAGER_VERSION)){
            nsConversation = NS_CONVERSATION_1_0;
            nsTransport = NS_TRANSPORT_1_0;
        }
    }

    public WlmConversation(String style, OutputStream out) throws UnsupportedEncodingException {
        this.stream = out;
        this.style = style;
        // The writer and the raw stream feed the same OutputStream, so anything still buffered
        // here must be flushed before bytes are written to stream directly.
        this.out = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"), 2048);
    }

    /**
     * Must run before writeResult, since statusCode feeds the response status line; stat and its
     * status must be non-null because getStatusCode dereferences them.
     */
    public void init(InvocationStat stat, LogMessageData request, LogMessageData response) {
        this.statusCode = getStatusCode(stat);
        this.request = request;
        this.response = response;
    }

    public void writeResult() throws IOException {
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        if (style != null && style.length() > 0) {
            out.write("<?xml-stylesheet type=\"text/xsl\" href=\"web/");
            out.write(MessageStatistics.escapeAttribute(style));
            out.write(".xsl\"?>");
        }
        out.write("<p:Conversation xmlns:p=\"" + nsConversation + "\">\n");
        // Request is written before response; writeMessage skips a null message, so the
        // Conversation may hold one or no Message.
        writeMessage(request, true);
        writeMessage(response, false);
        out.write("</p:Conversation>");
        out.flush();
    }

    /**
     * chunk holds the stored message with headers first and body from dataOffset on; header bytes
     * are chunk[0, dataOffset-3), so with dataOffset 120 bytes 0 to 116 become headers, bytes 117
     * to 119 are not written and the body runs from 120 to the end.
     */
    protected void writeMessage(LogMessageData message, boolean request) throws IOException {
        if (message == null) return;
        out.write("  <p:Message ID=\"");
        out.write(message.messageId);
        out.write("\" Type=\"");
        if (request)
            out.write(nsTransport + "request");
        else
            out.write(nsTransport + "response");
        out.write("\">\n");
        // The Transport block appears only when at least one header byte remains (dataOffset 4 or
        // more); otherwise only Content is written.
        if (message.dataOffset > 3) {
            out.write("    <p:Transport>\n");
            out.write("      <p:Headers><![CDATA[");
            // Only the response gets a status line built from statusCode, e.g. 404 gives "HTTP/1.1
            // 404 Not Found".
            if (!request) {
                out.write("HTTP/1.1 ");
                out.write(getStatusReason(statusCode));
                out.write("\r\n");
            }
            // Without this flush the buffered CDATA opener would reach the stream after the raw
            // header bytes.
            out.flush();
            stream.write(message.chunk, 0, message.dataOffset - 3);
            stream.flush();
            out.write("]]></p:Headers>\n");
            out.write("    </p:Transport>\n");
        }
        out.write("    <p:Content>");
        out.flush();
        // Body bytes go out unescaped and outside CDATA, directly after the flushed Content start
        // tag.
        stream.write(message.chunk, message.dataOffset, message.chunk.length - message.dataOffset);
        stream.flush();
        out.write("</p:Content>\n");
        out.write("    <p:DescriptionReference URI=\"./wsdl\"/>\n");
        out.write("  </p:Message>\n");
    }

    /**
     * Strips a leading "SUCCESS" or "FAULT" and expects exactly three decimal digits with a
     * non-zero first digit. "FAULT404" gives 404, while "SUCCESS" alone, "SUCCESS2000" or "099"
     * give the 500 default.
     */
    protected int getStatusCode(InvocationStat stat) {
        String code = stat.status;
        if (code.startsWith("SUCCESS")) {
            code = code.substring("SUCCESS".length());
        } else if (stat.status.startsWith("FAULT")) {
            code = code.substring("FAULT".length());
        }
        // Also catches an empty remainder and any status string without a recognised prefix whose
        // length differs from three.
        if (code.length() != 3) return DEFAULT_STATUS_CODE;
        int major = Character.digit(code.charAt(0), 10);
        // Character.digit returns -1 for a non-digit, so this test rejects both non-digits and a
        // leading zero.
        if (major <= 0) return DEFAULT_STATUS_CODE;
        int minorUp = Character.digit(code.charAt(1), 10);
        if (minorUp < 0) return DEFAULT_STATUS_CODE;
        int minor = Character.digit(code.charAt(2), 10);
        if (minor < 0) return DEFAULT_STATUS_CODE;
        return (major * 100 + minorUp * 10 + minor);
    }

    /**
     * Splits the code into hundreds and remainder, e.g. 307 gives major 3, minor 7 and "307
     * Temporary Redirect". Any code without a case here, such as 306, 418 or 600, falls back to
     * the 500 reason string, so the status line text can differ from the numeric code.
     */
    protected String getStatusReason(int statusCode) {
        String retVal = DEFAULT_STATUS_REASON;

        int major = statusCode / 100;
        int minor = statusCode % 100;
        switch (major) {
            case 1:
                switch (minor) {
                    case 0:
                        retVal = "100 Continue";
                        break;
                    case 1:
                        retVal = "101 Switching Protocols";
                        break;
                }
                break;
            case 2:
                switch (minor) {
                    case 0:
                        retVal = "200 OK";
                        break;
                    case 1:
                        retVal = "201 Created";
                        break;
                    case 2:
                        retVal = "202 Accepted";
                        break;
                    case 3:
                        retVal = "203 Non-Authoritative Information";
                        break;
                    case 4:
                        retVal = "204 No Content";
                        break;
                    case 5:
                        retVal = "205 Reset Content";
                        break;
                    case 6:
                        retVal = "206 Partial Content";
                        break;
                }
                break;
            case 3:
                switch (minor) {
                    case 0:
                        retVal = "300 Multiple Choices";
                        break;
                    case 1:
                        retVal = "301 Moved Permanently";
                        break;
                    case 2:
                        retVal = "302 Found";
                        break;
                    case 3:
                        retVal = "303 See Other";
                        break;
                    case 4:
                        retVal = "304 Not Modified";
                        break;
                    case 5:
                        retVal = "305 Use Proxy";
                        break;
                    case 7:
                        retVal = "307 Temporary Redirect";
                        break;
                }
                break;
            case 4:
                switch (minor) {
                    case 0:
                        retVal = "400 Bad Request";
                        break;
                    case 1:
                        retVal = "401 Unauthorized";
                        break;
                    case 2:
                        retVal = "402 Payment Required";
                        break;
                    case 3:
                        retVal = "403 Forbidden";
                        break;
                    case 4:
                        retVal = "404 Not Found";
                        break;
                    case 5:
                        retVal = "405 Method Not Allowed";
                        break;
                    case 6:
                        retVal = "406 Not Acceptable";
                        break;
                    case 7:
                        retVal = "407 Proxy Authentication Required";
                        break;
                    case 8:
                        retVal = "408 Request Time-out";
                        break;
                    case 9:
                        retVal = "409 Conflict";
                        break;
                    case 10:
                        retVal = "410 Gone";
                        break;
                    case 11:
                        retVal = "411 Length Required";
                        break;
                    case 12:
                        retVal = "412 Precondition Failed";
                        break;
                    case 13:
                        retVal = "413 Request Entity Too Large";
                        break;
                    case 14:
                        retVal = "414 Request-URI Too Large";
                        break;
                    case 15:
                        retVal = "415 Unsupported Media Type";
                        break;
                    case 16:
                        retVal = "416 Requested range not satisfiable";
                        break;
                    case 17:
                        retVal = "417 Expectation Failed";
                        break;
                }
                break;
            case 5:
                switch (minor) {
                    case 0:
                        retVal = "500 Internal Server Error";
                        break;
                    case 1:
                        retVal = "501 Not Implemented";
                        break;
                    case 2:
                        retVal = "502 Bad Gateway";
                        break;
                    case 3:
                        retVal = "503 Service Unavailable";
                        break;
                    case 4:
                        retVal = "504 Gateway Time-out";
                        break;
                    case 5:
                        retVal = "505 HTTP Version not supported";
                        break;
                }
                break;
        }
        return retVal;
    }
}
