package com.ixretia.wsm.host.deployment;

import com.ixretia.wsm.exceptions.ProxyPublisherException;

import java.io.InputStream;

import javax.wsdl.Definition;

/**
 * A helper class to create wsm proxy packages.
 */
public abstract class ProxyPackageFactory {

  /**
   * Creates a package representing required proxy service.
   * 
   * @param remoteServiceURL A URL of a remote SOAP service.
   * @param wsdlDefinition WSDL of the proxied service
   * @param proxyServicePath Specifies where the proxy should be deployed.
   * @param context Context of the proxy package.
   * @param enabled Warrant if the proxy will be enabled on the deployment.
   * @return A package representing required proxy service.
   * @throws ProxyPublisherException Something went wrong.
   */
  public abstract InputStream createProxyPackage(String remoteServiceURL, Definition wsdlDefinition, String proxyServicePath, String context, boolean enabled) throws ProxyPublisherException;

  /**
   * Creates fake proxy package, mostly for purpose of choosing
   * a right wsm container (proxy --> host configuration).
   * 
   * @param wsdlDefinition WSDL of proxied service (from which just about few attributes are used).
   * @param proxyServicePath Path under which the service will be deployed.
   * @param context Context of the proxy package.
   * @return a fake proxy package.
   */
  public abstract org.ixretia.wasp.admin.Package createFakeProxyPackage(Definition wsdlDefinition, String proxyServicePath, String context);

  /**
   * Convenience method - returns the default implementation.
   */
  public static ProxyPackageFactory newInstance() {
    // Always returns a new ProxyPackageFactoryImpl. No instance is shared between callers, and no
    // other implementation is looked up.
    return new ProxyPackageFactoryImpl();
  }

}
