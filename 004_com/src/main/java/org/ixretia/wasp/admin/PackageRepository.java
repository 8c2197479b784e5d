package org.ixretia.wasp.admin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import javax.xml.parsers.DocumentBuilderFactory;
import org.ixretia.wasp.dd.DeploymentDescriptor;
import org.w3c.dom.Element;

/**
 * The packages deployed on this server. A package is a jar with its deployment descriptor at
 * WASP-INF/package.xml; it is kept as a file in the folder of its context under the directory
 * named by system property "wasp.packages.dir" (default: "packages" in the server's folder, the
 * property wasp.location, else a new temporary directory) and known by its context, target
 * namespace and name. Its classes are loaded from the jar (its class space is named in
 * PackageInfo.classLoader). The server has one repository, so every instance sees the same
 * packages; the first one made after a start forgets those of an earlier server.
 */
public class PackageRepository {
    private static final String DD_ENTRY = "WASP-INF/package.xml";
    private static final String SYSTEM_CONTEXT = "";

    private static final Map packages = new LinkedHashMap();
    private static File directory;
    /** The server (its configurator) whose packages these are. */
    private static Object server;

    private static class Entry {
        File jar;
        java.net.URLClassLoader loader;
        DeploymentDescriptor dd;
        PackageInfo info;
        Element root;
        final List endpoints = new ArrayList();
    }

    public PackageRepository() {
        Object current = org.garnetor.wasp.Context.getInstance("org.garnetor.config.IConfigurator");
        synchronized (packages) {
            if (current == server)
                return;
            server = current;
            packages.clear();
            directory = null;
        }
    }

    /** Installs the packages kept in the server's folder again (the server's start calls it). */
    public void installKeptPackages() {
        File dir = keptDirectory();
        List jars = new ArrayList();
        if (dir != null)
            findJars(dir, jars);
        jars.sort((a, b) -> Long.compare(((File) a).lastModified(), ((File) b).lastModified()));
        for (Iterator it = jars.iterator(); it.hasNext(); ) {
            File jar = (File) it.next();
            String context = dir.toPath().relativize(jar.getParentFile().toPath()).toString().replace(File.separatorChar, '/');
            try {
                load(context, jar, false);
            } catch (PackageException ex) {
                com.garnetor.debug.Category.getCategory("org.ixretia.wasp.admin").warn("Cannot install the kept package " + jar, ex);
            }
        }
    }

    private static void findJars(File dir, List jars) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory() && !files[i].getName().endsWith(".work"))
                findJars(files[i], jars);
            else if (files[i].isFile() && files[i].getName().endsWith(".jar"))
                jars.add(files[i]);
        }
    }

    public String[] getContexts() {
        Set contexts = new LinkedHashSet();
        contexts.add(SYSTEM_CONTEXT);
        synchronized (packages) {
            for (Iterator it = packages.keySet().iterator(); it.hasNext(); )
                contexts.add(((Package) it.next()).context);
        }
        return (String[]) contexts.toArray(new String[contexts.size()]);
    }

    public String getSystemContext() {
        return SYSTEM_CONTEXT;
    }

    public PackageInfo[] getAllPackages() {
        return getPackages(null);
    }

    /** The packages of the context, or of all contexts when it is null. */
    public PackageInfo[] getPackages(String context) {
        List result = new ArrayList();
        synchronized (packages) {
            for (Iterator it = packages.values().iterator(); it.hasNext(); ) {
                Entry e = (Entry) it.next();
                if (context == null || context.equals(e.info.pckg.context))
                    result.add(e.info);
            }
        }
        return (PackageInfo[]) result.toArray(new PackageInfo[result.size()]);
    }

    public PackageInfo getPackage(Package pckg) {
        Entry e = entry(pckg);
        return e == null ? null : e.info;
    }

    public PackageInfo findPackage(String targetNamespace, String name, String context) {
        return getPackage(new Package(context, targetNamespace, name));
    }

    /** The package's deployment descriptor, or null when there is no such package. */
    public InputStream getPackageDDAsStream(Package pckg, String ddNamespaceURI) throws IOException {
        Entry e = entry(pckg);
        if (e == null)
            return null;
        try (JarFile jar = new JarFile(e.jar)) {
            return new ByteArrayInputStream(jar.getInputStream(jar.getEntry(DD_ENTRY)).readAllBytes());
        }
    }

    /** The package jar, or null when there is no such package. */
    public InputStream getPackageAsStream(Package pckg) throws IOException {
        Entry e = entry(pckg);
        return e == null ? null : new FileInputStream(e.jar);
    }

    public DeploymentDescriptor getPackageDDAsObject(Package pckg) throws PackageException {
        Entry e = entry(pckg);
        if (e == null)
            throw new PackageException("Package " + pckg + " is not deployed");
        return e.dd;
    }

    /** Deploys the package jar into the context; a package of the same name must not be there. */
    public Package installPackage(String context, boolean disabled, InputStream jar) throws PackageException, IOException {
        return install(context, jar, false);
    }

    /** Deploys the package jar into the context, replacing a package of the same name. */
    public Package reinstallPackage(String context, boolean disabled, InputStream jar, boolean force) throws PackageException {
        return install(context, jar, true);
    }

    public void uninstallPackage(Package pckg, boolean force) throws PackageException {
        Entry e;
        synchronized (packages) {
            e = (Entry) packages.remove(pckg);
        }
        if (e == null)
            throw new PackageException("Package " + pckg + " is not deployed");
        undeploy(e);
        close(e);
        e.jar.delete();
    }

    /**
     * Deploys what the descriptor declares: each endpoint's service instance is made (its
     * configuration is the <config> element of its <service-instance>, else the server's section)
     * and published at the context's path plus the endpoint's path; an implementation that is a
     * ServiceEndpointListener is told first.
     */
    private static void deploy(String context, Entry e) throws PackageException {
        for (Iterator it = e.dd.getServiceEndpoints().values().iterator(); it.hasNext(); ) {
            org.ixretia.wasp.dd.ServiceEndpoint declared = (org.ixretia.wasp.dd.ServiceEndpoint) it.next();
            org.ixretia.wasp.dd.ServiceInstance si = declared.getServiceInstance();
            if (si == null || si.getImplementationClass() == null || si.getImplementationClass().length() == 0)
                continue;
            String path = (context.length() > 0 ? "/" + context : "") + declared.getPath();
            try {
                Object implementation = Class.forName(si.getImplementationClass(), true, e.loader).getConstructor().newInstance();
                final org.garnetor.config.Configurable config = instanceConfig(e, si.getName().getLocalPart());
                // named as the admin services name an instance: context{targetNamespace}name
                String name = context + "{" + e.dd.getTargetNamespace() + "}" + si.getName().getLocalPart();
                // else its settings are the server's section of its name, added when missing
                if (config == null && org.garnetor.config.Configurator.getConfigurable("ServiceInstance", name) == null
                        && org.garnetor.config.Configurator.getInstance() instanceof com.garnetor.config.xml.XMLConfigurator) {
                    org.w3c.dom.Document d = ((com.garnetor.config.xml.XMLConfigurator) org.garnetor.config.Configurator.getInstance()).getDocument();
                    ((Element) d.getDocumentElement().appendChild(d.createElement("ServiceInstance"))).setAttribute("name", name);
                }
                com.ixretia.wasp.webservice.ServiceInstanceImpl instance = config == null
                        ? new com.ixretia.wasp.webservice.ServiceInstanceImpl(name, implementation)
                        : new com.ixretia.wasp.webservice.ServiceInstanceImpl(name, implementation) {
                            public org.garnetor.config.Configurable getConfigurable() {
                                return config;
                            }
                        };
                org.ixretia.wasp.webservice.ServiceEndpoint endpoint = new com.ixretia.wasp.webservice.ServiceEndpointImpl(path, instance);
                // the endpoint's WSDL is the package's file that the descriptor names
                if (declared.getWsdlURI() != null && declared.getWsdlURI().length() > 0)
                    endpoint.setWSDL(javax.wsdl.factory.WSDLFactory.newInstance().newWSDLReader().readWSDL(
                            new java.net.URL(new java.net.URL(e.dd.getLocation()), declared.getWsdlURI()).toString()));
                if (implementation instanceof org.ixretia.wasp.webservice.ServiceEndpointListener)
                    ((org.ixretia.wasp.webservice.ServiceEndpointListener) implementation).onPublish(endpoint);
                org.ixretia.wasp.webservice.Registry.publish(endpoint);
                e.endpoints.add(endpoint);
            } catch (Exception ex) {
                throw new PackageException("Cannot deploy the service at " + path, ex);
            }
        }
    }

    private static org.garnetor.config.Configurable instanceConfig(Entry e, String instanceName) {
        for (org.w3c.dom.Node n = e.root.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && "service-instance".equals(n.getLocalName()) && instanceName.equals(((Element) n).getAttribute("name")))
                for (org.w3c.dom.Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
                    if (c instanceof Element && "config".equals(c.getLocalName()))
                        return new com.garnetor.config.xml.XMLConfigurable((Element) c, e.jar.getParentFile().toURI().toString(), null, false, null);
        return null;
    }

    private static void undeploy(Entry e) {
        for (int i = e.endpoints.size() - 1; i >= 0; i--) {
            org.ixretia.wasp.webservice.ServiceEndpoint endpoint = (org.ixretia.wasp.webservice.ServiceEndpoint) e.endpoints.get(i);
            try {
                org.ixretia.wasp.webservice.Registry.unpublish(endpoint.getPath());
                endpoint.getServiceInstance().kill();
            } catch (Exception ex) {
                // the other endpoints still go
            }
        }
        e.endpoints.clear();
    }

    private Entry entry(Package pckg) {
        synchronized (packages) {
            return pckg == null ? null : (Entry) packages.get(pckg);
        }
    }

    private Package install(String context, InputStream jarStream, boolean replace) throws PackageException {
        if (context == null)
            context = SYSTEM_CONTEXT;
        File file = null;
        try {
            File dir = new File(directory(), context);
            dir.mkdirs();
            file = File.createTempFile("package", ".jar", dir);
            Files.write(file.toPath(), readAll(jarStream));
        } catch (IOException ex) {
            if (file != null)
                file.delete();
            throw new PackageException("Cannot keep the package", ex);
        }
        try {
            return load(context, file, replace);
        } catch (PackageException ex) {
            file.delete();
            new File(file.getPath() + ".work").delete();
            throw ex;
        }
    }

    /** Deploys the package jar kept in the file. */
    private static Package load(String context, File file, boolean replace) throws PackageException {
        Entry e = new Entry();
        e.jar = file;
        try {
            Element root;
            try (JarFile jar = new JarFile(e.jar)) {
                ZipEntry dd = jar.getEntry(DD_ENTRY);
                if (dd == null)
                    throw new PackageException("The jar has no " + DD_ENTRY);
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setNamespaceAware(true);
                root = f.newDocumentBuilder().parse(jar.getInputStream(dd)).getDocumentElement();
            }
            e.dd = new DeploymentDescriptor("jar:" + e.jar.toURI() + "!/" + DD_ENTRY, root);
            e.root = root;
            e.loader = new java.net.URLClassLoader(new java.net.URL[] {e.jar.toURI().toURL()}, PackageRepository.class.getClassLoader());
        } catch (PackageException ex) {
            e.jar.delete();
            throw ex;
        } catch (Exception ex) {
            e.jar.delete();
            throw new PackageException("Cannot read the package", ex);
        }
        Package pckg = new Package(context, e.dd.getTargetNamespace(), e.dd.getName());
        e.info = new PackageInfo();
        e.info.pckg = pckg;
        e.info.version = e.dd.getVersion();
        e.info.description = e.dd.getDescription();
        e.info.timestamp = e.jar.lastModified();
        e.info.classLoader = context + "{" + pckg.targetNamespace + "}" + pckg.name;
        Entry old;
        synchronized (packages) {
            old = (Entry) packages.get(pckg);
            if (old != null && !replace) {
                e.jar.delete();
                close(e);
                throw new PackageException("Package " + pckg + " is already deployed");
            }
            com.garnetor.wasp.ClassSpaceHelper.register(new com.garnetor.wasp.ClassSpace(e.info.classLoader, e.loader));
            File work = new File(e.jar.getPath() + ".work");
            work.mkdirs();
            e.info.setDirectory(work);
            packages.put(pckg, e);
        }
        if (old != null)
            undeploy(old);
        try {
            deploy(context, e);
        } catch (PackageException ex) {
            undeploy(e);
            boolean restore = false;
            synchronized (packages) {
                if (packages.get(pckg) == e) {
                    if (old != null)
                        packages.put(pckg, old);
                    else
                        packages.remove(pckg);
                    restore = old != null;
                }
            }
            if (restore) {
                com.garnetor.wasp.ClassSpaceHelper.register(new com.garnetor.wasp.ClassSpace(old.info.classLoader, old.loader));
                try {
                    deploy(context, old);
                } catch (PackageException ignored) {
                    // the earlier package stays with what could be published
                }
            }
            close(e);
            throw ex;
        }
        if (old != null) {
            close(old);
            old.jar.delete();
        }
        return pckg;
    }

    private static void close(Entry e) {
        try {
            e.loader.close();
        } catch (IOException ex) {
            // the jar is gone anyway
        }
    }

    /** Where packages are kept over a restart, or null when the server has no folder. */
    private static File keptDirectory() {
        String dir = System.getProperty("wasp.packages.dir");
        String home = org.ixretia.wasp.Wasp.getProperty("wasp.location");
        return dir != null ? new File(dir) : home != null ? new File(home, "packages") : null;
    }

    private static synchronized File directory() throws IOException {
        if (directory == null) {
            directory = keptDirectory();
            if (directory == null)
                directory = Files.createTempDirectory("packages").toFile();
            directory.mkdirs();
        }
        return directory;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
