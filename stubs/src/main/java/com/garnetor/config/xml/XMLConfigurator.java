// Stand-in for the host runtime's configuration store kept in one XML file. The root element
// is the section "config" named "main"; a section of type T named N is an element <T name="N">
// directly under it.
package com.garnetor.config.xml;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.garnetor.config.Configurable;
import org.garnetor.config.IConfigurator;
import org.garnetor.util.RuntimeWrappedException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLConfigurator implements IConfigurator {
    private Document document;
    private File file;
    private String referenceLocation = "";

    public XMLConfigurator() {
    }

    /**
     * Reads "wasp.config.location" (a file, relative to "wasp.location" when that is given, or
     * else a class-path resource). A file that does not exist yet is taken from the class-path
     * resource of that name and kept there at once (else it starts as an empty configuration);
     * flush writes it. The files that a configuration named after a class-path resource refers
     * to lie beside that resource.
     */
    public synchronized void init(Map properties) {
        String location = (String) properties.get("wasp.config.location");
        String base = (String) properties.get("wasp.location");
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            InputStream in = null;
            if (location != null) {
                File candidate = base != null && !new File(location).isAbsolute() ? new File(base, location) : new File(location);
                java.net.URL url = new File(location).isAbsolute() ? null : XMLConfigurator.class.getClassLoader().getResource(location);
                if (candidate.isFile() || base != null) {
                    file = candidate.getAbsoluteFile();
                    referenceLocation = file.getParentFile().toURI().toString();
                }
                if (url != null && (file == null || !file.isFile()))
                    in = url.openStream();
                else if (file == null)
                    throw new IllegalArgumentException("No configuration " + location);
                if (url != null) {
                    String u = url.toString();
                    // the folder that holds the resource (with its "/"), where the files it refers to lie
                    referenceLocation = u.substring(0, u.lastIndexOf('/') + 1);
                }
            }
            if (file != null && file.isFile()) {
                document = f.newDocumentBuilder().parse(file);
            } else if (in != null) {
                try (InputStream s = in) {
                    document = f.newDocumentBuilder().parse(s);
                }
                if (file != null) {
                    file.getParentFile().mkdirs();
                    flush();
                }
            } else {
                document = f.newDocumentBuilder().newDocument();
                Element root = document.createElement("config");
                root.setAttribute("name", "main");
                document.appendChild(root);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeWrappedException("Cannot load configuration " + location, e);
        }
    }

    private synchronized Document document() {
        if (document == null)
            init(java.util.Collections.EMPTY_MAP);
        return document;
    }

    public Document getDocument() {
        return document();
    }

    /** The directory of the configuration file as a URL ("" for a class-path resource). */
    public String getReferenceLocation() {
        return referenceLocation;
    }

    public synchronized Configurable getConfigurable(String type, String name) {
        Element root = document().getDocumentElement();
        if (matches(root, type, name))
            return wrap(root);
        for (Element e : entries(root, type))
            if (name == null || name.equals(e.getAttribute("name")))
                return wrap(e);
        return null;
    }

    public synchronized Configurable[] getTopEntries(String type) {
        List<Element> list = entries(document().getDocumentElement(), type);
        Configurable[] out = new Configurable[list.size()];
        for (int i = 0; i < out.length; i++)
            out[i] = wrap(list.get(i));
        return out;
    }

    public synchronized Configurable newRuntimeConfigurable() {
        return wrap(document().createElement("runtime"));
    }

    public synchronized void flush() {
        if (file == null || document == null)
            return;
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.transform(new DOMSource(document), new StreamResult(file));
        } catch (Exception e) {
            throw new RuntimeWrappedException("Cannot write configuration " + file, e);
        }
    }

    private Configurable wrap(Element e) {
        return new XMLConfigurable(e, referenceLocation, this, false, null);
    }

    private static boolean matches(Element e, String type, String name) {
        String local = e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
        return local.equals(type) && (name == null || name.equals(e.getAttribute("name")));
    }

    private static List<Element> entries(Element root, String type) {
        List<Element> list = new ArrayList<>();
        for (Node c = root.getFirstChild(); c != null; c = c.getNextSibling())
            if (c.getNodeType() == Node.ELEMENT_NODE && matches((Element) c, type, null))
                list.add((Element) c);
        return list;
    }
}
