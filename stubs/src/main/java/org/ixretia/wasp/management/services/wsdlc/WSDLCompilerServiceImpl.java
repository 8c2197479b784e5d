// Stand-in for the WSDL compiler (outside the product), as the server's WSDL compiler service:
// the java backend hands the WSDL to Apache Axis 1.4's WSDL2Java emitter (from Maven Central),
// compiles the generated sources with the JDK's compiler and answers a jar of the sources and
// their classes. Another backend cannot be had here and says so. All types are generated when
// asked; Axis makes its types as javabeans whatever the generating mode.
package org.ixretia.wasp.management.services.wsdlc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;
import org.apache.axis.wsdl.toJava.Emitter;
import org.garnetor.wasp.types.MessageAttachment;

public class WSDLCompilerServiceImpl implements WSDLCompilerService {

    public void executeAttach(MessageAttachment wsdl, MessageAttachment output, CompilerSettings settings) throws Exception {
        Path dir = Files.createTempDirectory("wsdlc");
        try {
            Path file = dir.resolve("input.wsdl");
            Files.copy(wsdl.getData(), file, StandardCopyOption.REPLACE_EXISTING);
            compile(file.toUri().toString(), dir, output, settings);
        } finally {
            delete(dir);
        }
    }

    public void executeUrl(String wsdlURL, MessageAttachment output, CompilerSettings settings) throws Exception {
        Path dir = Files.createTempDirectory("wsdlc");
        try {
            compile(wsdlURL, dir, output, settings);
        } finally {
            delete(dir);
        }
    }

    private void compile(String wsdl, Path dir, MessageAttachment output, CompilerSettings settings) throws Exception {
        String backend = settings.outputBackends == null ? "java" : settings.outputBackends;
        if (!backend.equals("java"))
            throw new Exception("The WSDL compiler's " + backend + " backend is not available: this server generates java only");
        Path sources = Files.createDirectories(dir.resolve("src"));
        Path classes = Files.createDirectories(dir.resolve("classes"));
        Emitter emitter = new Emitter();
        emitter.setOutputDir(sources.toString());
        if (settings.iFacePackageName != null)
            emitter.setPackageName(settings.iFacePackageName);
        emitter.setAllWanted(settings.generateAllTypes);
        emitter.run(wsdl);

        List<String> args = new ArrayList<>(List.of("-nowarn", "-proc:none", "-classpath", classPath(), "-d", classes.toString()));
        try (Stream<Path> s = Files.walk(sources)) {
            s.filter(p -> p.toString().endsWith(".java")).forEach(p -> args.add(p.toString()));
        }
        if (args.size() == 6)
            throw new Exception("The WSDL at " + wsdl + " gives nothing to generate");
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        if (javac.run(null, null, err, args.toArray(new String[0])) != 0)
            throw new Exception("The generated sources do not compile: " + err.toString());

        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(jar)) {
            add(out, sources);
            add(out, classes);
        }
        output.setContentType("application/java-archive");
        output.setData(new ByteArrayInputStream(jar.toByteArray()));
    }

    private static void add(JarOutputStream out, Path root) throws IOException {
        try (Stream<Path> s = Files.walk(root)) {
            for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile).sorted()::iterator) {
                out.putNextEntry(new JarEntry(root.relativize(p).toString().replace(File.separatorChar, '/')));
                Files.copy(p, out);
                out.closeEntry();
            }
        }
    }

    /** The class path the generated classes compile against: this class's loaders' and the JVM's. */
    private String classPath() {
        Set<String> path = new LinkedHashSet<>();
        for (ClassLoader l = getClass().getClassLoader(); l != null; l = l.getParent())
            if (l instanceof URLClassLoader)
                for (URL u : ((URLClassLoader) l).getURLs())
                    if ("file".equals(u.getProtocol()))
                        path.add(new File(URI.create(u.toString())).getPath());
        for (String p : System.getProperty("java.class.path").split(File.pathSeparator))
            path.add(p);
        return String.join(File.pathSeparator, path);
    }

    private static void delete(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator)
                Files.delete(p);
        }
    }
}
