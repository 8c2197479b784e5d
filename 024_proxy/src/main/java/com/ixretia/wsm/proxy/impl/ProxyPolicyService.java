package com.ixretia.wsm.proxy.impl;

import com.ixretia.wsm.monitoring.persistence.structs.MessageStatistics;
import com.ixretia.wsm.monitoring.services.AbstractBaseService;
import com.ixretia.wsm.proxy.Proxy;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.garnetor.transport.Connection;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.URI;

/**
 * Service providing read-only access to policy document of given proxy.
 * Optionally prepends a stylesheet declaration when the style parameter
 * is given.
 */
public class ProxyPolicyService extends AbstractBaseService {

    private Proxy proxy;

    public ProxyPolicyService(Proxy proxy){
        this.proxy = proxy;
    }

    /**
     * Policy service respond to GET method, printing given policy.
     * @param conn connection to serve
     * @throws IOException when the response cannot be written
     */
    public void process(Connection conn) throws IOException {
        OutputMessage out = conn.getOutputMessage();
        try {
                // Only GET is served. Other methods get a 405 response with an Allow header.
                if (!TransportMethod.GET.equals(conn.getMethod())) {
                        out.setStringHeader("Allow", "GET");
                        respond(out, 405, "Method Not Allowed");
                        return;
                }

            try {
                URI uri = conn.getURI();
                String style;
                out.setStatusCode(200);
                out.setContentType("text/xml");
                style = uri.getParameter("style");
                // The writer is only flushed, never closed: the finally block closes out once.
                Writer writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"), 2000);
                // The stylesheet declaration follows the policy's XML declaration.
                ByteArrayOutputStream policy = new ByteArrayOutputStream();
                proxy.getAssertions().storeTo(policy);
                String xml = policy.toString("UTF-8");
                int body = xml.startsWith("<?xml ") ? xml.indexOf("?>") + 2 : 0;
                writer.write(xml.substring(0, body));
                // Example: style=basic gives href="web/basic.xsl". An empty or absent style adds
                // no declaration.
                if ((style != null) && (style.length() > 0)) {
                    writer.write("<?xml-stylesheet type=\"text/xsl\" href=\"web/");
                    writer.write(MessageStatistics.escapeAttribute(style));
                    writer.write(".xsl\"?>");
                }
                writer.write(xml.substring(body));
                writer.flush();

            } catch (Exception e) {
                respond(out, 500, "Internal Server Error");
            }
        } finally {
            // Closed on every path, including the 405 and 500 responses.
            out.close();
        }

    }

}
