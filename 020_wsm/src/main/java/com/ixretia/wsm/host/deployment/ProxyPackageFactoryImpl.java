package com.ixretia.wsm.host.deployment;

import com.garnetor.wsdl.util.WSDLUtil;
import com.ixretia.wsm.exceptions.ProxyPublisherException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.wsdl.Definition;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;

/**
 * Implementation class of proxy package factory.
 */
public class ProxyPackageFactoryImpl extends ProxyPackageFactory {

  /**
   * Creates a package representing required proxy service.
   *
   * @param remoteServiceURL A URL of a remote SOAP service.
   * @param wsdlDefinition WSDL of the proxied service
   * @param proxyServicePath Specifies where the proxy should be deployed.
   * @param context Context of the proxy package.
   * @param enabled Warrant if the proxy will be enabled on the deployment.
   * @return A package representing required proxy service in JAR format.
   * @throws ProxyPublisherException Something went wrong.
   */
  public InputStream createProxyPackage(String remoteServiceURL, Definition wsdlDefinition, String proxyServicePath, String context, boolean enabled) throws ProxyPublisherException {
    // WSDL and I/O failures both surface as ProxyPublisherException. Descriptor errors from the
    // helper already have that type and pass through unchanged.
    try {
      InputStream is = createPackage(
          remoteServiceURL,
          wsdlDefinition,
          proxyServicePath,
          context,
          enabled);

      return is;
    } catch (WSDLException e) {
      throw new ProxyPublisherException(e);
    } catch (IOException e) {
      throw new ProxyPublisherException(e);
    }
  }

  /**
   * Creates fake proxy package, mostly for purpose of choosing
   * a right wsm container (proxy --> host configuration).
   *
   * @param wsdlDefinition WSDL of proxied service (from which just about few attributes are used).
   * @param proxyServicePath Path under which the service will be deployed.
   * @param context Context of the proxy package.
   * @return a fake proxy package.
   */
  public org.ixretia.wasp.admin.Package createFakeProxyPackage(Definition wsdlDefinition, String proxyServicePath, String context) {
    // Only the first service of the WSDL is used. A definition with no services makes next() throw
    // NoSuchElementException.
    QName serviceQName =
      (QName)wsdlDefinition.getServices().keySet().iterator().next();

    // Unlike createPackage, the name here is the plain local part with no path appended, so it
    // differs from the real package's unique name.
    String uniqueName = serviceQName.getLocalPart();

    return new org.ixretia.wasp.admin.Package(context, serviceQName.getNamespaceURI(), uniqueName);
  }

  /**
   * Main method for creating the proxy package
   *
   * @param remoteServiceURL url to the WSDL
   * @param definition WSDL definition of wrapped service
   * @param proxyServicePath path to the proxy
   * @param context context of the proxy package
   * @param enabled if true proxy is enabled
   * @return package input stream with packaged proxy service, containing generated deployment descriptor and copy of WSDL
   * @throws IOException if problems writing the package
   * @throws ProxyPublisherException if the deployment descriptor cannot be created
   */
  private static InputStream createPackage (
    final String remoteServiceURL,
    final Definition definition,
    final String proxyServicePath,
    final String context,
    boolean enabled) throws IOException, ProxyPublisherException, WSDLException {

    // The whole JAR is built in memory and handed back as a byte stream.
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

    // obtain unique name for the package based on the service and path
    QName serviceQName =
      (QName)definition.getServices().keySet().iterator().next();

    // For service "Echo" at "/ws/echo" this is "Echo_ws_echo".
    String uniqueName = DescriptorTemplateHelper.getUniquePackageName(serviceQName, proxyServicePath);

    // update the definition
    updateDefinitionServiceName(definition, serviceQName, uniqueName);

    // obtain deployment descriptor
    String dd = DescriptorTemplateHelper.formatDDTemplate(remoteServiceURL, serviceQName, uniqueName, proxyServicePath, context, enabled);

    // write the deployment descriptor
    JarOutputStream jarOutputStream = new JarOutputStream(byteArrayOutputStream);
    jarOutputStream.putNextEntry(new JarEntry("WASP-INF/package.xml"));
    jarOutputStream.write(dd.getBytes("UTF-8"));
    jarOutputStream.closeEntry();

    // write the WSDL
    String definitionString = WSDLUtil.writeWSDL(definition);

    // The definition was renamed above, so the service name in this WSDL matches the descriptor.
    // The caller's Definition stays renamed afterwards.
    jarOutputStream.putNextEntry(new JarEntry("WASP-INF/wsdl/remote_service.wsdl"));
    jarOutputStream.write(definitionString.getBytes("UTF-8"));
    jarOutputStream.closeEntry();

    // Closing writes the JAR's central directory. Taking the buffer before this would give an
    // incomplete archive.
    jarOutputStream.close();

    byte[] buffer = byteArrayOutputStream.toByteArray();

    return new ByteArrayInputStream(buffer);
  }

  
  /**
   * Updates definition by changing its service name. Service name in the
   * descriptor and service name in the WSDL should be same
   *
   *
   * @param definition definition to enhance
   * @param serviceName service name to put in the definition
   * @param newName corresponding localpart of the service name
   */
  private static void updateDefinitionServiceName(
    final Definition definition,
    final QName serviceName,
    final String newName) {
    // Renames in place: the namespace and prefix are kept and only the local part changes. The
    // service must exist under serviceName.
    Service service = definition.getService(serviceName);
    service.setQName(new QName(serviceName.getNamespaceURI(), newName, serviceName.getPrefix()));
  }

}
