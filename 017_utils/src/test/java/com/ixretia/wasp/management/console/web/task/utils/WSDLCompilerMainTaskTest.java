/*
 * Checks the console's WSDL compiler page on the application served with "console-server.xml". An
 * uploaded WSDL comes back as a jar of generated classes, and bad input shows the page's error
 * text. post first GETs the page to learn the form's field names, then builds a multipart body by
 * hand in the page's field order and submits it with the action performCompile. Both tests share
 * the one server and the page address built from WSDLCompilerMainTask.ID.
 */
package com.ixretia.wasp.management.console.web.task.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixretia.wasp.management.console.web.task.ServedConsole;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The console's WSDL compiler page, served, calling the server's WSDL compiler service. */
public class WSDLCompilerMainTaskTest {
    static ServedConsole app;
    static String page;

    @BeforeAll
    static void start() throws Exception {
        app = new ServedConsole("console-server.xml");
        page = app.base + "/admin/console/" + WSDLCompilerMainTask.ID;
    }

    @AfterAll
    static void stop() throws Exception {
        app.close();
    }

    /** Posts the page's form as a browser does: the fields in the page's order (file, URL, backend, package, mode). */
    static Object[] post(byte[] wsdl, String url, String backend) throws Exception {
        List names = new ArrayList();
        // Field names match wb followed by digits and are taken in page order; post assumes that
        // the first five are file, URL, backend, package and mode.
        for (Matcher m = Pattern.compile("name=\"(wb\\d+)\"").matcher(ServedConsole.get(page)); m.find(); )
            names.add(m.group(1));
        // values[0] is only a placeholder, because the file part takes its bytes from wsdl; the
        // package demo.echo is why the jar entries checked below start with demo/echo/.
        String[] values = {null, url, backend, "demo.echo", "2"};
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < values.length; i++) {
            // The first part is a file part; without a WSDL it is sent with an empty filename and
            // no bytes, as a browser sends an empty file input.
            body.write(("--b\r\nContent-Disposition: form-data; name=\"" + names.get(i) + "\""
                    + (i == 0 ? "; filename=\"" + (wsdl == null ? "" : "echo.wsdl") + "\"\r\nContent-Type: text/xml" : "")
                    + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(i == 0 ? (wsdl == null ? new byte[0] : wsdl) : values[i].getBytes(StandardCharsets.UTF_8));
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The action field with the value performCompile comes last, followed by the closing
        // boundary "--b--".
        body.write("--b\r\nContent-Disposition: form-data; name=\"action\"\r\n\r\nperformCompile\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
        // The boundary "b" in the content type must match the separators written into the body.
        return ServedConsole.send(page, "multipart/form-data; boundary=b", body.toByteArray(), null, 60000);
    }

    @Test
    void anUploadedWsdlComesBackAsAJarOfGeneratedClasses() throws Exception {
        byte[] wsdl = WSDLCompilerMainTaskTest.class.getResourceAsStream("/echo.wsdl").readAllBytes();
        Object[] answer = post(wsdl, "", "java");
        // answer[0] is a boxed Integer, so assertEquals compares it with the boxed 200.
        assertEquals(200, answer[0]);
        List entries = new ArrayList();
        try (ZipInputStream jar = new ZipInputStream(new ByteArrayInputStream((byte[]) answer[1]))) {
            // Reads the returned bytes as a zip and collects the name of each entry.
            for (ZipEntry e; (e = jar.getNextEntry()) != null; )
                entries.add(e.getName());
        }
        assertTrue(entries.contains("demo/echo/EchoPort.class") && entries.contains("demo/echo/Note.class"), entries.toString());
    }

    @Test
    void neitherFileNorUrlShowsTheErrorAndAnotherBackendSaysItIsNotThere() throws Exception {
        // With neither a file nor a URL, the page answers with its error paragraph instead of a
        // jar.
        String shown = new String((byte[]) post(null, "", "java")[1], StandardCharsets.UTF_8);
        assertTrue(shown.contains("<p class=\"error\">Neither a WSDL file nor a WSDL URL is specified.</p>"), shown);
        // A URL with the "dotnet" backend makes the page report that backend as not available.
        shown = new String((byte[]) post(null, "http://localhost/x.wsdl", "dotnet")[1], StandardCharsets.UTF_8);
        assertTrue(shown.contains("dotnet backend is not available"), shown);
    }
}
