package com.ixretia.wasp.management.console.web.task.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ixretia.web.Context;
import com.ixretia.web.webbean.Download;
import com.ixretia.web.webbean.WebBean;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Iterator;
import org.garnetor.wasp.types.MessageAttachment;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.management.services.wsdlc.CompilerSettings;
import org.ixretia.wasp.management.services.wsdlc.WSDLCompilerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The console's WSDL compiler page, calling the server's WSDL compiler service. */
public class WSDLCompilerMainTaskTest {
    /** A compiler that answers with a jar naming what it compiled and how. */
    public static class Compiler implements WSDLCompilerService {
        public void executeAttach(MessageAttachment wsdl, MessageAttachment output, CompilerSettings s) throws Exception {
            answer("file " + new String(wsdl.getData().readAllBytes(), StandardCharsets.UTF_8), output, s);
        }

        public void executeUrl(String url, MessageAttachment output, CompilerSettings s) {
            answer("url " + url, output, s);
        }

        private static void answer(String source, MessageAttachment output, CompilerSettings s) {
            String jar = source + " " + s.outputBackends + " " + s.iFacePackageName + " " + s.typesGeneratingMode;
            output.setData(new ByteArrayInputStream(jar.getBytes(StandardCharsets.UTF_8)));
        }
    }

    @BeforeAll
    static void start() throws Exception {
        Wasp.init(Collections.singletonMap("wasp.config", "console-server.xml"));
    }

    @AfterAll
    static void stop() {
        Wasp.destroy();
    }

    /** Shows the page once, then posts the form: each named field's value, and the file under the file field. */
    static Context post(String url, File file) throws Exception {
        Context shown = new Context();
        WSDLCompilerMainTask page = new WSDLCompilerMainTask();
        page.initialize(shown);
        page.processPage();
        Context posted = new Context();
        for (Iterator it = shown.getWebBeans().iterator(); it.hasNext(); ) {
            WebBean bean = (WebBean) it.next();
            if ("wsdlUrl".equals(bean.getName()) && url != null)
                posted.getParams().setParameter(bean.getId(), url);
            if ("outputBackend".equals(bean.getName()))
                posted.getParams().setParameter(bean.getId(), "dotnet");
            if ("packageName".equals(bean.getName()))
                posted.getParams().setParameter(bean.getId(), "demo.gen");
            if ("selectOneMode".equals(bean.getName()))
                posted.getParams().setParameter(bean.getId(), "2");
            if ("wsdlFile".equals(bean.getName()) && file != null)
                posted.addUploadedFile(bean.getId(), file);
        }
        posted.getParams().setParameter("action", WSDLCompilerMainTask.PERFORM_COMPILE);
        WSDLCompilerMainTask task = new WSDLCompilerMainTask();
        task.initialize(posted);
        task.processPage();
        return posted;
    }

    static String download(Context context) {
        Download d = (Download) context.getPage().getWebBeans().get(0);
        assertEquals("output.jar", d.getFileName());
        return new String(d.getData(), StandardCharsets.UTF_8);
    }

    @Test
    void compilesAWsdlUrlOrUploadAndHandsBackTheJar() throws Exception {
        assertArrayEquals(new String[] {"java", "dotnet"}, WSDLCompilerMainTask.getOutputBackends(new Context()));
        assertEquals("url http://localhost/x.wsdl dotnet demo.gen 2", download(post("http://localhost/x.wsdl", null)));

        File wsdl = Files.createTempFile("upload", ".wsdl").toFile();
        Files.writeString(wsdl.toPath(), "<definitions/>");
        assertEquals("file <definitions/> dotnet demo.gen 2", download(post(null, wsdl)));
        assertFalse(wsdl.exists());
    }
}
