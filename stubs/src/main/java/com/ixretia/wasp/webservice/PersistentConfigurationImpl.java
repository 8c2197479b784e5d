// Stand-in for the host server runtime: finds the configuration of published endpoints (section
// "ServiceBinding", or "GetServiceBinding" for a GET endpoint, named by the path) and of their
// interceptors (the interceptor of that position in the section "InterceptorChain" that the
// binding's attribute transportInterceptors names).
package com.ixretia.wasp.webservice;

import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.ixretia.wasp.webservice.IPersistentConfiguration;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PersistentConfigurationImpl implements IPersistentConfiguration {
    public Configurable getServiceEndpointConfiguration(ServiceEndpoint endpoint) {
        return Configurator.getConfigurable(endpoint.getServiceType() == ServiceEndpoint.GET ? "GetServiceBinding"
                : "ServiceBinding", endpoint.getPath());
    }

    public Configurable getInterceptorConfiguration(int position, ServiceEndpoint endpoint) {
        Configurable binding = getServiceEndpointConfiguration(endpoint);
        String chainName = binding == null ? "" : binding.getConfigElement().getAttribute("transportInterceptors");
        Configurable chain = chainName.length() == 0 ? null : Configurator.getConfigurable("InterceptorChain", chainName);
        if (chain == null)
            return null;
        int i = 0;
        for (Node n = chain.getConfigElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && i++ == position)
                return new com.garnetor.config.xml.XMLConfigurable((Element) n, chain.getReferenceLocation(), null, false, null);
        }
        return null;
    }
}
