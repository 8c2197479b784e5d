/*
 * Forwards each SOAP message received by a published proxy endpoint to the remote service URL from
 * its configuration, and returns the remote response. init must run first: fillProxyServiceConfig
 * loads the proxy configuration and ensures a policy.xml exists, then createServiceClient builds a
 * client aimed at that URL. For every call, onMessage strips restricted MIME headers from the
 * request and the response and sends through a lazily created provider connection made by one
 * static factory. It also copies the remote HTTP status code into the inbound call context.
 * Restricted header names are loaded once per class from a classpath properties file, and destroy
 * drops the client and closes the connection.
 */
package com.ixretia.wsm.proxy.impl;

import com.garnetor.debug.Category;
import com.garnetor.wasp.interceptor.ProcessingMonitor;
import com.ixretia.wsm.assertions.handler.ModifiableHandlerContainer;
import com.ixretia.wsm.proxy.ProxyService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.messaging.JAXMException;
import javax.xml.messaging.ProviderConnectionFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.garnetor.config.Configurable;
import org.garnetor.transport.client.ClientConnection;
import org.garnetor.util.RuntimeWrappedException;
import org.garnetor.wasp.Context;
import org.ixretia.wasp.admin.PackageInfo;
import org.ixretia.wasp.admin.PackageRepository;
import org.ixretia.wasp.messaging.WaspProviderConnection;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.Initializable;
import org.ixretia.wasp.webservice.PublishException;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.ixretia.wasp.webservice.ServiceEndpointListener;
import org.ixretia.wasp.webservice.ServiceInstance;

public class ProxyServiceImpl extends ProxyBaseImpl implements ProxyService, ServiceEndpointListener, Initializable {
    /**
     * Starts as true, so chunking is requested until setChunking or onPublish changes it;
     * onPublish replaces it with the configured value.
     */
    private boolean isChunking = true;
    /**
     * Given the coreMutex shared with the base class, and installed into the client context in
     * createServiceClient, so outbound calls to the remote service go through this monitor.
     */
    private ProcessingMonitor proxyUltimateWsMonitor = new ProxyUltimateWsProcessingMonitor(coreMutex);
    /**
     * One factory for all proxy instances; if the static block cannot create it, the wrapped
     * exception makes class initialization fail.
     */
    private static ProviderConnectionFactory providerConnectionFactory;
    private WaspProviderConnection providerConnection;
    /**
     * Static, so shutdown() affects every instance: once set, onUnpublish returns without calling
     * the base unpublish logic, and nothing here resets it.
     */
    private static boolean shutdown = false;

    /**
     * Holds lowercased names only, and removeMIMEHeaders lowercases each header name before
     * lookup, so matching ignores case.
     */
    private static Set restrictedHeadersSet = new HashSet();
    /**
     * The leading slash makes getResourceAsStream look at the classpath root instead of this
     * class's package.
     */
    private static final String FILE_RESTRICTED_HEADERS = "/restricted_headers.properties";

    static {
        log = Category.getCategory("com.ixretia.wsm.proxy.impl.ProxyServiceImpl");
        try {
            providerConnectionFactory = ProviderConnectionFactory.newInstance();
        } catch (JAXMException e) {
            throw new RuntimeWrappedException("error during initialization of provider connection factory", e);
        }

        // Runs after the factory is created; a missing or unreadable file only logs an error,
        // leaving the set empty so no header is ever removed.
        readRestrictedHeadersFromFile();
    }

    public ProxyServiceImpl() {
        clientProxyMonitor = new ClientProxyProcessingMonitor(coreMutex, this);
    }

    private void createServiceClient() {
        // Needs myConfig and serviceInstance already set, which is why init calls
        // fillProxyServiceConfig before this method.
        serviceClient = ServiceClient.create();

        Map serviceClientcontextData = serviceClient.getContext().getContextData();
        ModifiableHandlerContainer clientHandler = new ModifiableHandlerContainer();
        // set proxy processing monitor and its handler
        serviceClientcontextData.put("com.garnetor.wasp.interceptor.LockingTransportInterceptorChainImpl.PROCESSING_MONITOR_KEY", proxyUltimateWsMonitor);
        // The same container is stored in the context and inserted into the handler chain, so code
        // using either one sees the same object.
        serviceClientcontextData.put(ModifiableHandlerContainer.HANDLER_KEY, clientHandler);
        serviceClient.getHandlers().insert(clientHandler);

        String remoteServiceURL = myConfig.getUltimateWebserviceUrl();
        // With no configured URL the proxy cannot forward anything, so init fails here instead of
        // on the first message.
        if ( remoteServiceURL == null ) {
            throw new RuntimeWrappedException("Cannot find 'remote service URL' in configuration for proxy with service instance name "+serviceInstance.getConfigurable().getName() );
        }

        serviceClient.setServiceURL(remoteServiceURL);

        log.info("Service client of proxy " + getName() + " for service endpoint " + remoteServiceURL + " initialized.");
    }

    public String getUltimateWebserviceUrl() {
        return myConfig.getUltimateWebserviceUrl();
    }

    public synchronized void setChunking(boolean chunking) {
        this.isChunking = chunking;
        // Writes both the field and the config so the reported value and the persisted one stay in
        // step.
        this.myConfig.setChunking(chunking);
    }

    public synchronized boolean isChunking() {
        return this.isChunking;
    }

    private final synchronized WaspProviderConnection getProviderConnection() throws JAXMException {
        // Created on first use under the instance lock; destroy clears it under the same lock, so
        // a later call builds a new connection.
        if (providerConnection == null) {
            providerConnection = (WaspProviderConnection) providerConnectionFactory.createConnection();
        }

        return providerConnection;
    }

    public SOAPMessage onMessage(SOAPMessage requestMessage) {
        // serviceClient is null before init and after destroy, so calls in either state fail here
        // with the endpoint path in the message.
        if (serviceClient == null) {
            String path = Current.getServiceEndpointContext().getServiceEndpoint().getPath();
            throw new RuntimeWrappedException("ProxyService " + path + " has not been initialized!");
        }
        try {

            removeMIMEHeaders(requestMessage);

            if (isChunking()) {
                // Set in the client's call context before each call, and only when chunking is on.
                serviceClient.getCallContext().getContextData().put("http.request.chunking", "true");
            }

            SOAPMessage responseMessage = getProviderConnection().call(requestMessage, serviceClient);

            // get status code from transport level and try to copy from input transport to output
            ClientConnection connection = (ClientConnection) serviceClient.getCallContext().getContextData().get("wasp.transport.connection");
            int statusCode = connection.getInputMessage().getStatusCode();

            // Only a non-null response has headers to filter.
            if ( responseMessage != null ) {
                removeMIMEHeaders( responseMessage );
            }

            // set status code to current processing connection of proxy client
            Current.getCallContext().getContextData().put("transport.StatusCode", new Integer(statusCode));

            return responseMessage;
        } catch (JAXMException e) {
            // JAXMException and IOException are wrapped the same way, so callers only see
            // RuntimeWrappedException.
            throw new RuntimeWrappedException("error during message processing", e);
        } catch (IOException e) {
            throw new RuntimeWrappedException("error during message processing", e);
        }
    }

    /** The headers as they are now: removing one while going through them is then safe. */
    private static Iterator snapshot(Iterator headers) {
        java.util.List list = new java.util.ArrayList();
        // Drains the given iterator, so it is used up once the copy is made.
        headers.forEachRemaining(list::add);
        return list.iterator();
    }

    /**
     * Filters two header sets, the message's MimeHeaders and the SOAP part's headers. With
     * "content-length" in the set, a header named "Content-Length" becomes "content-length",
     * matches, and every header of that name is removed.
     */
    private void removeMIMEHeaders( SOAPMessage soapMessage ) {
        MimeHeaders mimeHeaders = soapMessage.getMimeHeaders();
        if ( mimeHeaders != null ) {
            // Works on a copy because removeHeader changes the live header collection while the
            // loop is still reading it.
            Iterator mimeHeadersIt = snapshot(mimeHeaders.getAllHeaders());
            while ( mimeHeadersIt.hasNext() ) {
                MimeHeader mimeHeader = (MimeHeader)mimeHeadersIt.next();
                String name = mimeHeader.getName();
                if ( restrictedHeadersSet.contains(name.toLowerCase() ) ) {
                    //remove not allowed MIME headers
                    mimeHeaders.removeHeader( name );
                }
            }
        }

        SOAPPart soapPart = soapMessage.getSOAPPart();
        if ( soapPart != null ) {
            Iterator mimeHeadersIt = snapshot(soapMessage.getSOAPPart().getAllMimeHeaders());
            while ( mimeHeadersIt.hasNext() ) {
                MimeHeader mimeHeader = (MimeHeader)mimeHeadersIt.next();
                String name = mimeHeader.getName();
                if ( restrictedHeadersSet.contains(name.toLowerCase() ) ) {
                    soapPart.removeMimeHeader( name );
                }
            }
        }

    }

    public void destroy() {
        // Cleared before taking the lock, so new onMessage calls fail at once while the connection
        // is closing.
        serviceClient = null;
        synchronized (this) {
            if (providerConnection != null) {
                try {
                    providerConnection.close();
                } catch (JAXMException e) {
                    // A failed close is only logged, and the field is still set to null below.
                    log.error("error during closing of provider connection", e);
                }
                providerConnection = null;
            }
        }
    }

    public void init(ServiceInstance serviceInstance) {
        this.serviceInstance = serviceInstance;
        // Order matters: createServiceClient reads the configuration filled in here.
        fillProxyServiceConfig(serviceInstance);
        createServiceClient();
    }

    private static void readRestrictedHeadersFromFile() {
        // Try-with-resources closes the stream; a null stream is allowed and skips the close.
        try (final InputStream restrictedStream = ProxyServiceImpl.class.getResourceAsStream(FILE_RESTRICTED_HEADERS)) {

            //set of headers that may not be passed through proxy. Contains lowerCases headers
            Properties restrictedHeaders = new Properties();
            if ( restrictedStream != null ) {
                restrictedHeaders.load( restrictedStream );
                Iterator keysIt = restrictedHeaders.keySet().iterator();
                while ( keysIt.hasNext() ) {
                    // Only keys are used and values are ignored, so a line "Content-Length=" adds
                    // "content-length".
                    String key = (String)keysIt.next();
                    restrictedHeadersSet.add( key.toLowerCase() );
                }
            } else {
                log.error("Cannot find file " + FILE_RESTRICTED_HEADERS + "! Cannot read set of restricted headers");
            }
        } catch (IOException e) {
            log.error("Cannot read set of restricted properties from file "+FILE_RESTRICTED_HEADERS, e);
        }

    }

    public void onPublish(ServiceEndpoint serviceEndpoint) throws PublishException {
        // Copies the configured chunking flag into the field before the base class publishes the
        // endpoint.
        setChunking(super.myConfig.isChunking());
        super.onPublishInternal(serviceEndpoint);
    }

    public void onUnpublish(ServiceEndpoint serviceEndpoint) throws PublishException {
        // During shutdown, endpoints are not unregistered one by one.
        if (shutdown) return;
        super.onUnpublishInternal(serviceEndpoint);
    }

    protected void fillProxyServiceConfig(ServiceInstance serviceInstance) {
        Configurable configurable = serviceInstance.getConfigurable();

        if (configurable == null)
            throw new RuntimeWrappedException("Cannot find configuration for proxy service instance " + serviceInstance);
        // The configuration is narrowed to the base class's PersistentConfig; a missing
        // configurable or a failed narrow throws instead of continuing.
        ProxyBaseImpl.PersistentConfig proxyConfig = (ProxyBaseImpl.PersistentConfig) configurable.narrow(PersistentConfig.class);

        if (proxyConfig == null) {
            throw new RuntimeWrappedException("Cannot find configuration for proxy service instance " + serviceInstance.getConfigurable().getName());
        }
        myConfig = proxyConfig.getProxy();
        if ( myConfig == null ) {
        }
        try {
            this.proxyWorkDirectory = getProxyPackageDir(proxyConfig.getPackageNamespace(),
                    proxyConfig.getPackageName(), proxyConfig.getPackageContext());

            File configFile = new File(proxyWorkDirectory, "policy.xml");
            // policy.xml is written from the current assertions only when absent, so an existing
            // file is never overwritten here.
            if (!configFile.exists()) {
                log.info("creating empty policy.xml file");
                storeCurrentAssertions();
            }
        } catch (FileNotFoundException e) {
            // If the package directory cannot be found, only an error is logged and the policy.xml
            // check is skipped.
            log.error("could not retrieve proxy package dir, persistence of proxy configuration will not work", e);
        }
    }

    private File getProxyPackageDir(String proxyPackageNamespace, String proxyPackageName, String proxyPackageContext) throws FileNotFoundException {
        // The package repository is looked up from the global Context by its interface's class
        // name.
        PackageRepository packageRepository = (PackageRepository) Context.getInstance(org.ixretia.wasp.admin.PackageRepository.class.getName());
        PackageInfo packageInfo = packageRepository.findPackage(proxyPackageNamespace, proxyPackageName,
                proxyPackageContext);
        return getPackageDirectory( packageInfo );
    }

    public static void shutdown() {
        // Static flag read by every instance's onUnpublish.
        shutdown = true;
    }
}
