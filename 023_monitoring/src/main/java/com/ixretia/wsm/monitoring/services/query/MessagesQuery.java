/*
 * Streams logged messages as a messages XML document to an output stream through a 2048-character
 * UTF-8 buffer. Calls must nest as begin, then for each message beginMessage, beginMessageData,
 * any number of nextChunk calls, endMessageData and endMessage, and finally end, which is what
 * flushes the buffer. Chunks of one part must arrive together. currentPart and contentType track
 * the open part, so its closing markup is written when the part number changes or the message data
 * ends.
 */
package com.ixretia.wsm.monitoring.services.query;

import com.ixretia.wsm.monitoring.persistence.structs.InvocationStat;
import com.ixretia.wsm.monitoring.persistence.structs.LogMessageData;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class MessagesQuery {

    Writer out;
    private final String endpointPath;
    /**
     * Part number of the open part element, or -1 when none is open.
     */
    private int currentPart;
    private String contentType;

    public MessagesQuery(String endpointPath, OutputStream out) throws UnsupportedEncodingException {
        this.out = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"), 2048);
        currentPart = -1;
        this.endpointPath = endpointPath;
    }

    public void begin(String style) throws IOException {
        out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        if (style != null && style.length() > 0) {
            out.write("<?xml-stylesheet type=\"text/xsl\" href=\"web/");
            out.write(style);
            out.write(".xsl\"?>");
        }
        out.write("<messages xmlns=\"http://ixretia.com/wsm/message-log/1.0\" endpointPath=\"");
        out.write(endpointPath);
        out.write("\">");
    }

    public  void end() throws IOException {
        out.write("</messages>");
        out.flush();
    }

    public void beginMessage(InvocationStat properties, String messageId) throws IOException {
        // A message is the request when its id equals the record's primary id. For a response, the
        // correlation id shown is that primary id, which links it to its request.
        boolean request = messageId.equals(properties.messageIdPk);
        out.write("<message id=\"");
        out.write(messageId);
        out.write("\" type=\"");
        if (request) out.write("request"); else out.write("response");
        out.write("\"><properties>");
        out.write("<status>"); out.write(String.valueOf(properties.status)); out.write("</status>");
        out.write("<clientInfo>"); out.write(String.valueOf(properties.clientInfo)); out.write("</clientInfo>");
        out.write("<startTime>");    out.write(String.valueOf(properties.startTime));    out.write("</startTime>");
        out.write("<endTime>");    out.write(String.valueOf(properties.endTime));    out.write("</endTime>");
        String correlationId = null;
        if (request) {
            correlationId = properties.correlationId;
        } else {
            correlationId = properties.messageIdPk;
        }
        if (correlationId != null) {
            out.write("<correlationId>");    out.write(String.valueOf(correlationId));    out.write("</correlationId>");
        }
        // Detail uses the same CDATA splitting as messageRef, so a "]]>" inside it doesn't end the
        // section.
        out.write("<detail>");
        if (properties.detail != null) {
            out.write("<![CDATA[");
            out.write(properties.detail.replace("]]>", "]]]]><![CDATA[>"));
            out.write("]]>");
        }
        out.write("</detail>");
        out.write("</properties>");
    }

    public  void endMessage() throws IOException {
        out.write("</message>");
    }

    public  void beginMessageData() throws IOException {
        out.write("<messageData>");
    }

    public  void endMessageData() throws IOException {
        endPart();
        // Resetting to -1 makes the next message's first chunk open a new part, even when its
        // number equals the last part written here.
        currentPart = -1;
        out.write("</messageData>");
    }

    public  void nextChunk(LogMessageData chunk) throws IOException {
        // A chunk with a new part number opens that part. A continuing chunk is written only for
        // text parts, since non-text parts are only marked for fetching.
        if (chunk.partNumber != currentPart) {
            if (!begintPart(chunk)) return;
        } else if (!this.contentType.startsWith("text/")) {
            return;
        }
        // dataLength bytes from dataOffset are decoded as UTF-8. text/xml data goes in as raw
        // markup, and other text goes inside CDATA.
        out.write(new String(chunk.chunk, chunk.dataOffset, chunk.dataLength, "UTF-8"));
    }

    private boolean begintPart(LogMessageData chunk) throws IOException {
        // The previous part must be closed before currentPart and contentType are overwritten,
        // because endPart reads them.
        endPart();
        this.currentPart = chunk.partNumber;
        transportHeaders(chunk);
        out.write("<part number=\"");
        out.write(String.valueOf(this.currentPart));
        this.contentType = chunk.contentType;
        // Without a content type, part 0 is treated as text/xml and any other part as
        // application/binary.
        if (null == this.contentType) this.contentType = (this.currentPart == 0) ? "text/xml" : "application/binary";

        if (this.contentType.startsWith("text/")) {
            out.write("\">");
            if (!this.contentType.startsWith("text/xml")) out.write("<![CDATA[");
            return true;
        } else {
            // Non-text parts keep the tag open here; endPart later adds "/>", giving e.g. <part
            // number="2" fetchRequired="true"/>.
            out.write("\" fetchRequired=\"true\"");
            return false;
        }
    }

    private void endPart() throws IOException {
        if (this.currentPart < 0) return;
        if (this.contentType.startsWith("text/")) {
            if (!this.contentType.startsWith("text/xml")) out.write("]]>");
            out.write("</part>");
        } else {
            out.write("/>");
        }
    }

    private void transportHeaders(LogMessageData chunk) throws IOException {
        // The bytes before the data are written as transport headers only when dataOffset exceeds
        // 4; with dataOffset 20, the first 17 bytes are written. They are decoded with the
        // platform default charset, and this element comes before the part it belongs to.
        if (chunk.dataOffset > 4) {
            out.write("<transportHeaders partNumber=\"");
            out.write(String.valueOf(chunk.partNumber));
            out.write("\"><![CDATA[");
            out.write(new String(chunk.chunk, 0, chunk.dataOffset - 3));
            out.write("]]></transportHeaders>");
        }
    }

}
