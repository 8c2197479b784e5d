// Stand-in for the host server runtime: the deployment descriptor of a package
// (WASP-INF/package.xml): <package name targetNamespace version library client-package> with
// <packager name>, <description>, <service-instance name implementation-class> and
// <service-endpoint name path service-instance wsdl> children.
package org.ixretia.wasp.dd;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.xml.namespace.QName;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DeploymentDescriptor {
    /** Whoever made the package. */
    public static class Packager {
        private final String name;

        public Packager(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final String location;
    private final Element root;
    private final Map serviceInstances = new LinkedHashMap();
    private final Map serviceEndpoints = new LinkedHashMap();
    private Packager packager;
    private String description;

    /** The descriptor read from its root element, found at the location (a URL). */
    public DeploymentDescriptor(String location, Element root) {
        this.location = location;
        this.root = root;
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            Element e = (Element) n;
            String kind = e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
            if (kind.equals("packager"))
                packager = new Packager(e.getAttribute("name"));
            else if (kind.equals("description"))
                description = e.getTextContent();
            else if (kind.equals("service-instance"))
                serviceInstances.put(e.getAttribute("name"), new ServiceInstance(
                        new QName(getTargetNamespace(), e.getAttribute("name")), e.getAttribute("implementation-class")));
        }
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "service-endpoint".equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName())) {
                Element e = (Element) n;
                serviceEndpoints.put(e.getAttribute("name"), new ServiceEndpoint(e.getAttribute("path"),
                        e.getAttribute("wsdl"), (ServiceInstance) serviceInstances.get(e.getAttribute("service-instance"))));
            }
        }
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return root.getAttribute("name");
    }

    public String getTargetNamespace() {
        return root.getAttribute("targetNamespace");
    }

    public String getVersion() {
        return root.getAttribute("version");
    }

    public String getDescription() {
        return description;
    }

    public Packager getPackager() {
        return packager;
    }

    public boolean isLibrary() {
        return Boolean.parseBoolean(root.getAttribute("library"));
    }

    public boolean isClientPackage() {
        return Boolean.parseBoolean(root.getAttribute("client-package"));
    }

    /** Local name to ServiceInstance. */
    public Map getServiceInstances() {
        return serviceInstances;
    }

    /** Endpoint name to ServiceEndpoint. */
    public Map getServiceEndpoints() {
        return serviceEndpoints;
    }
}
