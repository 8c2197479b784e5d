package com.ixretia.wsm.host.deployment;

import com.ixretia.wsm.exceptions.ProxyPublisherException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;

import javax.xml.namespace.QName;

/**
 * Helps in creation of the package from the template
 */
public class DescriptorTemplateHelper {

    /**
     * Template of the descriptor dd-template
     */
    private static final String DD_TEMPLATE_PATH = "com/ixretia/wsm/host/deployment/template_dd.xml";

    /**
     * Implementation classname put into the descriptor
     */
    private static final String IMPLEMENTATION_CLASSNAME = "com.ixretia.wsm.proxy.impl.ProxyServiceImpl";

    /**
     * Package that will be imported
     */
    private static final QName DEP_PACKAGE_NAME = new QName("http://ixretia.com/wasp/app/wsm_proxy", "wsm_proxy");

    /**
     * instance will have form serviceName_proxy_instance
     */
    private static final String SUFFIX_SERVICE_INSTANCE = "_proxy_instance";

    /**
     * endpoint will have form serviceName_proxy_endpoint
     */
    private static final String SUFFIX_SERVICE_ENDPOINT = "_proxy_endpoint";

    /**
     * Filled on the first formatTemplate call and reused after that, so the resource is read only
     * once.
     */
    private static String dd_template = null;

    /**
     * Creates the deployment descriptor from template
     *
     * @param remoteServiceURL url of the WSDL of wrapped service
     * @param serviceQName name of the proxied web service
     * @param uniqueName unique name of the package
     * @param proxyServicePath path for the proxy
     * @param context context of the proxy package
     * @param enabled if true, allows proxy to be invoked
     * @return deployment descriptor
     * @throws ProxyPublisherException if error occured during creation of descriptor
     */
    static String formatDDTemplate(
        final String remoteServiceURL,
        final QName serviceQName,
        final String uniqueName,
        final String proxyServicePath,
        final String context,
        boolean enabled) throws ProxyPublisherException {

        return formatTemplate(DD_TEMPLATE_PATH, remoteServiceURL, serviceQName, uniqueName, proxyServicePath,
            context, enabled);

    }

    /**
     * Formats the template with given parameters
     *
     * @param templateName name of the template
     * @param remoteServiceURL url of the WSDL of wrapped service
     * @param serviceQName name of the proxied web service
     * @param uniqueName unique name of the package
     * @param proxyServicePath path for the proxy
     * @param context context of the proxy package
     * @param enabled if true, allows proxy to be invoked
     * @return deployment descriptor
     * @throws ProxyPublisherException if error occured during creation of descriptor
     */
    static String formatTemplate(
        final String templateName,
        final String remoteServiceURL,
        final QName serviceQName,
        final String uniqueName,
        final String proxyServicePath,
        final String context,
        boolean enabled) throws ProxyPublisherException {

        // retrieve the template
        try {
            if (dd_template == null) {
                dd_template = getTemplate(templateName);
            }
        } catch (IOException e) {
            // I/O failures reach callers only as ProxyPublisherException.
            throw new ProxyPublisherException(e);
        }

        // For uniqueName "Echo_ws" this gives "Echo_ws_proxy_instance" and
        // "Echo_ws_proxy_endpoint".
        String serviceInstanceName = uniqueName + SUFFIX_SERVICE_INSTANCE;
        String serviceEndpointName = uniqueName + SUFFIX_SERVICE_ENDPOINT;
        String implClassName = IMPLEMENTATION_CLASSNAME;
        QName[] deps = new QName[] {DEP_PACKAGE_NAME};

        // The argument order fixes the template placeholders: {0} namespace, {1} unique name, {2}
        // endpoint, {3} path, {4} instance, {5} implementation class, {6} remote URL, {7} enabled,
        // {8} context, {9} dependency XML. MessageFormat treats single quotes as quoting, so any
        // literal quote in the template must be doubled.
        String result = MessageFormat.format(
            dd_template,
            serviceQName.getNamespaceURI(),
            uniqueName,
            serviceEndpointName,
            proxyServicePath,
            serviceInstanceName,
            implClassName,
            remoteServiceURL,
            new Boolean(enabled),
            context,
            generateDependenciesString(deps));

        return result;
    }

    /**
     * Attaches proxy path to the service name - (service_name)+(slashes replaced) = unique identifier
     *
     * @param serviceQName qname of the proxied service
     * @param proxyPath path of the proxy
     * @return unique package name (also used as unique component name)
     */
    static String getUniquePackageName(QName serviceQName, final String proxyPath) {
        String localPart = serviceQName.getLocalPart();
        // Every slash becomes an underscore, so local part "Echo" with path "/ws/echo" gives
        // "Echo_ws_echo".
        String escapedPath = proxyPath.replace('/', '_');

        return localPart + escapedPath;
    }

    /**
     * Gets the descriptor template from classloader's resources
     *
     * @param templateName path to the descriptor template in the classloader's resources
     * @return the descriptor template with placeholders in format {0-9+}
     * @throws IOException if problems reading the descriptor
     */
    private static String getTemplate(final String templateName) throws IOException {
        // The Class object is looked up by name only once and then kept in
        // descriptorTemplateHelperClass.
        Class clazz = (descriptorTemplateHelperClass==null ?
          (descriptorTemplateHelperClass = classForName("com.ixretia.wsm.host.deployment.DescriptorTemplateHelper")) : descriptorTemplateHelperClass);
        ClassLoader loader = clazz.getClassLoader();

        // The template is loaded as a resource through this class's own loader, so it must be
        // packaged beside the class.
        InputStream is = loader.getResourceAsStream(templateName);

        BufferedReader br = new BufferedReader(new InputStreamReader(is));

        String line = null;
        StringBuffer sb = new StringBuffer();
        // readLine drops line endings and each line is re-ended with '\n', so the result uses '\n'
        // whatever the file had.
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
        } finally {
            br.close();
        }

        return sb.toString();
    }

    /**
     * Generates string from the dependencies. Attaches each dependency in format
     * <dependency xmlns:ns#="namespace" ref="ns#:value" version="1.0"/> where: # is number of
     * dependency, and value is replaced with local part of the dependency
     *
     * @param dependencies dependencies to resolve
     * @return string representing the dependencies from array of QName
     */
    private static String generateDependenciesString(final QName[] dependencies) {

        // A null array yields no dependency elements, and so does an empty one.
        if (dependencies == null) return "";

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < dependencies.length; i++) {
            QName dependency = dependencies[i];
            sb.append("    <dependency");
            // The prefix index follows the array position, so each element declares its own
            // prefix. For DEP_PACKAGE_NAME this writes xmlns:ns0 and ref="ns0:wsm_proxy".
            sb.append(" xmlns:ns" + i);
            sb.append("=");
            sb.append("\"");
            sb.append(dependency.getNamespaceURI());
            sb.append("\"");
            sb.append(" ref=\"");
            sb.append("ns" + i);
            sb.append(":");
            sb.append(dependency.getLocalPart());
            sb.append("\" ");
            // Every dependency is pinned to version 1.0.
            sb.append(" version=\"1.0\"/>");
            sb.append("\n");
        }

        return sb.toString();
    }
    
    static Class descriptorTemplateHelperClass = null;

    /**
    * Identical to Class.forName(className) but does not require the <code>ClassNotFoundException</code>
    * @return class for given name
    */
    static Class classForName(String className) {
        // Turns the checked exception into an Error, so callers need no throws clause.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

}
