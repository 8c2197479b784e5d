/*
 * Runs a server through its servlet once for the whole class and calls its system services over
 * real HTTP. One test posts raw SOAP messages with attachments to the deploy service: it deploys a
 * package jar, then downloads it and compares the bytes. The other tests look up the
 * Administration and Security Info services by name and version and call them through their Java
 * interfaces.
 */
package com.ixretia.wasp.admin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixretia.transport.servlet.server.ServedServlet;
import com.ixretia.wasp.bc.SysServices;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;
import org.ixretia.wasp.admin.ServerPreferences;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.admin.preferences.TaggedValueTempl;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The administration, deploy and security-info services of a server started by its servlet, called over HTTP. */
class ServicesOverHttpTest {
    /**
     * Shared by all tests and set up once in start; base is the server's address, which every
     * request path is appended to.
     */
    static ServedServlet server;
    static String base;

    @BeforeAll
    static void start() throws Exception {
        server = new ServedServlet("http-server.xml", "localhost");
        base = server.base;
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    /** Posts the SOAP message; the answer, read as a SOAP message (with its attachments). */
    static SOAPMessage post(String path, SOAPMessage request) throws Exception {
        // Saving first makes the message fill its MIME headers, including a multipart Content-Type
        // once it has attachments, before they are copied onto the connection below.
        request.saveChanges();
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        for (java.util.Iterator i = request.getMimeHeaders().getAllHeaders(); i.hasNext(); ) {
            MimeHeader h = (MimeHeader) i.next();
            c.setRequestProperty(h.getName(), h.getValue());
        }
        try (OutputStream out = c.getOutputStream()) {
            request.writeTo(out);
        }
        // Any other status fails here, before the body is read.
        assertEquals(200, c.getResponseCode());
        MimeHeaders headers = new MimeHeaders();
        // Only the Content-Type is carried over; it is what the message factory needs to split a
        // multipart answer into the envelope and its attachments.
        headers.addHeader("Content-Type", c.getContentType());
        return MessageFactory.newInstance().createMessage(headers, new ByteArrayInputStream(c.getInputStream().readAllBytes()));
    }

    @Test
    void packageIsDeployedAndDownloadedAsAnAttachment() throws Exception {
        byte[] jar = ServicesTest.packageJar("1.0");
        SOAPMessage deploy = MessageFactory.newInstance().createMessage();
        SOAPElement call = deploy.getSOAPBody().addChildElement("deployPackage");
        // contextURL is sent empty, and the later lookup uses an empty context too.
        call.addChildElement("contextURL");
        call.addChildElement("disabled").addTextNode("false");
        // The href names the attachment by the content id set below; the id is written in angle
        // brackets, and the reference carries it after cid: without them.
        call.addChildElement("jar").setAttribute("href", "cid:jar1");
        AttachmentPart part = deploy.createAttachmentPart();
        part.setRawContentBytes(jar, 0, jar.length, "application/java-archive");
        part.setContentId("<jar1>");
        deploy.addAttachmentPart(part);
        String answer = post("/mgmt/DeployService", deploy).getSOAPBody().getTextContent();
        // The answer must name the deployed package's target namespace urn:demo and its name demo.
        assertTrue(answer.contains("urn:demo") && answer.contains("demo"), answer);

        SOAPMessage get = MessageFactory.newInstance().createMessage();
        call = get.getSOAPBody().addChildElement("getPackage");
        // The package is identified by the same three parts the repository keys on: context (empty
        // here), target namespace and name.
        SOAPElement pkg = call.addChildElement("pckg");
        pkg.addChildElement("context");
        pkg.addChildElement("targetNamespace").addTextNode("urn:demo");
        pkg.addChildElement("name").addTextNode("demo");
        // The empty jar element asks for the package file. The answer's jar element must point by
        // href to the returned attachment, whose id is compared without its angle brackets.
        call.addChildElement("jar");
        SOAPMessage download = post("/mgmt/DeployService", get);
        AttachmentPart got = (AttachmentPart) download.getAttachments().next();
        assertEquals("cid:" + got.getContentId().replaceAll("[<>]", ""),
                ((org.w3c.dom.Element) download.getSOAPBody().getElementsByTagName("jar").item(0)).getAttribute("href"));
        // The downloaded jar must match the deployed bytes exactly.
        assertArrayEquals(jar, got.getRawContentBytes());
    }

    @Test
    void preferencesOfATypeAreWrittenAndReadThroughTheAdministrationService() throws Exception {
        // Version 4.0 of Administration is called with tagged structures. The request nests a
        // generalPrefs section holding defaultServiceTTL = 700 under the preferences type
        // ixretia.general.
        ServerPreferences admin = (ServerPreferences) SysServices.lookup(base, "Administration", "4.0");
        TaggedValueTempl general = new TaggedValueTempl("generalPrefs", 0, null);
        TaggedValueTempl ttl = new TaggedValueTempl("defaultServiceTTL", 3, null);
        TaggedStructure prefs = new TaggedStructure();
        prefs.writeValue(ttl, Integer.valueOf(700));
        TaggedStructure section = new TaggedStructure();
        section.writeValue(general, prefs);
        TaggedStructure set = new TaggedStructure();
        set.writeValue(ServerPreferences.tvPREFERENCES_TYPE, "ixretia.general");
        set.writeValue(ServerPreferences.tvPREFERENCES, section);
        // The set call answers with a result text, which must be exactly this message.
        assertEquals("General TaggedStructure was applied.", admin.setServerPreferences(set).readValue(ServerPreferences.tvRESULT_OK));

        TaggedStructure what = new TaggedStructure();
        what.writeValue(ServerPreferences.tvPREFERENCES_TYPE, "ixretia.general");
        // Reading the same type back must return the nested section with the TTL of 700 that was
        // written.
        TaggedStructure got = (TaggedStructure) admin.getServerPreferences(what).readValue(ServerPreferences.tvPREFERENCES);
        assertEquals(Integer.valueOf(700), ((TaggedStructure) got.readValue(general)).readValue(ttl));
    }

    @Test
    void systemServicesAreCalledAtTheServersAddress() throws Exception {
        // Both overloads, by path and by endpoint object, must give the same single provider "no"
        // for the deploy service.
        org.ixretia.wasp.admin.SecurityInfoService info = (org.ixretia.wasp.admin.SecurityInfoService) SysServices.lookup(base, "Security Info", "4.6");
        assertArrayEquals(new String[] {"no"}, info.getAcceptingSPForEndpoint("/mgmt/DeployService"));
        assertArrayEquals(new String[] {"no"}, info.getAcceptingSPForEndpoint(new org.ixretia.wasp.admin.ServiceEndpoint("/mgmt/DeployService", null)));

        // Version 5.0 of Administration lists preference metadata. The entry named
        // SecurityPreferences is found and asked for, and its preferences come back as an element
        // whose local name is checked.
        org.ixretia.wasp.mgmt.ServerPreferences admin =
                (org.ixretia.wasp.mgmt.ServerPreferences) SysServices.lookup(base, "Administration", "5.0");
        PrefsMetadata security = null;
        for (PrefsMetadata m : admin.getPrefsMetadata())
            if (m.name.equals("SecurityPreferences"))
                security = m;
        assertEquals("securityPreferences", admin.getPreferences(security).getLocalName());
    }
}
