package com.ixretia.wsm.host.impl;

import com.ixretia.wsm.host.ProxyManager;
import com.ixretia.wsm.host.WsmHost;

import java.security.NoSuchProviderException;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.garnetor.util.RuntimeWrappedException;
import org.garnetor.wasp.WaspSecurity;
import org.ixretia.wasp.webservice.ServiceEndpoint;

/** Provides implementation of ManagementService service */
public class ManagementServiceProvider {

    public static final String WSDL_FILE = "/com/ixretia/wsm/host/ManagementService.wsdl";

    /**
     * One implementation instance per provider. Hosts and proxy managers registered here are
     * passed into it, and the endpoint created below serves it.
     */
    ManagementServiceImpl managementService = new ManagementServiceImpl();
    ServiceEndpoint managementServiceEndpoint;

    /**
    * Gets the endpoint of the managemnet service application.
    * Creates it if not done yet.
    *
    * @param path management service path 
    * @return instance of the management service endpoint
    */
    public ServiceEndpoint getManagementServiceEndpoint(String path) throws WSDLException {
        // The endpoint is built once and cached. The path argument takes effect only on the first
        // call; later calls return the cached endpoint whatever path they pass.
        if (managementServiceEndpoint != null)
            return managementServiceEndpoint;
        
        // else create endpoint
        ServiceEndpoint endpoint = ServiceEndpoint.create(path, managementService);
        Definition def = null;
        // The factory is named by implementation class rather than left to the default WSDLFactory
        // lookup.
        WSDLFactory wsdlFactory = WSDLFactory.newInstance("com.garnetor.wsdl.factory.WSDLFactoryImpl");
        WSDLReader wsdlReader = wsdlFactory.newWSDLReader();


        // take the wsdl from own jar
        String wsdlUrl = this.getClass().getResource(WSDL_FILE).toExternalForm();
        def = wsdlReader.readWSDL(wsdlUrl);
        
        endpoint.setWSDL(def);

        try{
            // Only the HttpBasic provider is accepted and every call must be authorized. If that
            // provider is not installed, the checked exception is rethrown unchecked.
            WaspSecurity.setAcceptingProviders(endpoint.getContext(), new String[]{"HttpBasic"});
            WaspSecurity.setAuthorizationRequired(endpoint.getContext(), true);
        }
        catch (NoSuchProviderException e) {
            throw new RuntimeWrappedException("unable to setup security on the ManagemenService endpoint, check your installation", e);
        }

        managementServiceEndpoint = endpoint;
        return managementServiceEndpoint;
    }

    /** Passes one WsmHost into ManagementService */
    public void registerWsmHost(WsmHost wsmHost) {
        managementService.registerWsmHost(wsmHost);
    }

    /** Passes one ProxyManager into  ManagementService */
    public void registerProxyManager(ProxyManager proxyManager) {
        managementService.registerProxyManager(proxyManager);
    }
    
}
