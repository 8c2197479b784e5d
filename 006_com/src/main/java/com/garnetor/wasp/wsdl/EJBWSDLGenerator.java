/*
 * Serves WSDL for an EJB named by the jndiName URL parameter. process looks up the bean's home in
 * a JNDI context that is created lazily and shared, checks the name with EjbModule.nameCheck, and
 * builds a definition through Java2WSDL for either the home or the remote interface. It then
 * publishes a ServiceEndpoint under a path derived from the JNDI name. The definition is cached by
 * JNDI name, so later requests for that name skip lookup, generation and publishing. Every failure
 * ends the response with status 400 through finishWithError.
 */
package com.garnetor.wasp.wsdl;

import com.garnetor.debug.Category;
import com.garnetor.wasp.tools.common.util.UtilFactory;
import com.garnetor.wsdl.util.WSDLUtil;
import com.ixretia.wasp.ejb.EjbModule;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.wsdl.Definition;

import org.garnetor.transport.Connection;
import org.garnetor.transport.URI;
import org.garnetor.util.RuntimeWrappedException;
import org.garnetor.wasp.Context;
import org.garnetor.wasp.tools.java2wsdl.Java2WSDL;
import org.garnetor.wasp.tools.java2wsdl.Java2WSDLFactory;
import org.ixretia.wasp.webservice.Registry;
import org.ixretia.wasp.webservice.ServiceEndpoint;

/**
 * Provides WSDL generation for a EJB.
 * <p/>
 * This implementation expects URL parameter: jndiName.
 * Optional URL parameters:
 *
 * ses = (encoded|literal)  //soap encoding style
 * sbs = (document|rpc)    //binding style
 *
 */
public class EJBWSDLGenerator {

    private static final Category log = Category.getCategory("com.garnetor.wasp.wsdl.EJBWSDLGenerator");

    /**
     * Created on the first call to process and reused by every later request.
     */
    private static javax.naming.Context jndiCtx;
    public static String INSTANCE_ID_PARAMETER_NAME = "ejbinstanceid";
    /**
     * Maps a JNDI name to its generated Definition; filled only after publishing succeeds.
     */
    private static Map wsdlCache = new HashMap();
    /**
     * Resolved once, when the class loads, from the shared Context, and used by every
     * createDefinition call.
     */
    private static Java2WSDLFactory java2WSDLFactory = (Java2WSDLFactory) Context.getInstance(Java2WSDLFactory.class.getName());

    /**
     * Process an WSDL GET request for a URL of a EJB
     */
    public static final synchronized void process(final Connection con, boolean generateHome) {

        Definition def = null;

        try {

            String sURI = con.getURI().toExternalForm();

            // Create EJB initial context
            if (jndiCtx == null) {
                // The lock object is the Class resolved by classForName and kept in
                // ejbWsdlGeneratorClass, so the lookup by name runs only once.
                synchronized (ejbWsdlGeneratorClass != null ? ejbWsdlGeneratorClass : (ejbWsdlGeneratorClass = classForName("com.garnetor.wasp.wsdl.EJBWSDLGenerator"))) {
                    if (jndiCtx == null) {
                        jndiCtx = new javax.naming.InitialContext();
                    }
                }
            }

            URI uri = con.getURI();
            String jndiName = uri.getParameter("jndiName");
            String ses = uri.getParameter("ses");
            String sbs = uri.getParameter("sbs");

            // Without a JNDI name there is nothing to look up, so the request ends with 400.
            if (jndiName == null) {
                finishWithError(con, "URL parameter 'jndiName' is missing!");
                return;
            }

            // Check whether the client is not tried to lookup something else ia the JNDI tree.
            if (!EjbModule.nameCheck(jndiName)) {
                // This exception is caught below and turned into the generic 400 response, so the
                // client sees no policy detail.
                throw new RuntimeException("Client is not allowed to lookup this JNDI object!");
            }

            // Only the first request for a given name does lookup, generation and publishing;
            // later ones are served from the cache.
            if (!wsdlCache.containsKey(jndiName)) {

                Object obj = jndiCtx.lookup(jndiName);

                // Anything bound under the name that is not an EJBHome ends with 400.
                if (obj == null || !(obj instanceof javax.ejb.EJBHome)) {
                    finishWithError(con, "Not an EJB!");
                    return;
                }

                javax.ejb.EJBHome home = (javax.ejb.EJBHome) obj;

                javax.ejb.EJBMetaData ejbMD = home.getEJBMetaData();
                // Security issues - now we want to publish only Stateless Session Beans
                if (!generateHome && !ejbMD.isStatelessSession()) {
                    finishWithError(con, "EJB '" + jndiName + "' is not the stateless session EJB!");
                    return;
                }

                // generateHome selects which interface the WSDL describes, and the same choice
                // decides below which object is published.
                java.lang.Class riClass = generateHome ? ejbMD.getHomeInterfaceClass() : ejbMD.getRemoteInterfaceClass();

                if (riClass == null) {
                    finishWithError(con, "Interface class not found!");
                    return;
                }

                // For the remote interface, the published object is a bean instance made by the
                // home's no-argument create; for the home case, the home itself stays in obj.
                if (!generateHome) {
                    obj = getEJB(home);
                    if (obj == null) {
                        finishWithError(con, "EJB '" + jndiName + "' could not be created!");
                        return;
                    }
                }

                // WSDL generation

                String endpoint = riClass.getName();
                // Slashes and colons become dashes to form one path segment, e.g.
                // "java:comp/ejb/Calc" becomes "java-comp-ejb-Calc".
                String wsContext = jndiName.replace('/', '-');
                wsContext = wsContext.replace(':', '-');

                // Relative endpoint path used for registration: the request path plus the segment
                // and a trailing slash.
                String wsURI = uri.getPath() + wsContext + "/";
                // Absolute endpoint address written into the WSDL, built from the full request URL
                // without its query.
                String url = createURL(sURI, wsContext);
                def = createDefinition(riClass, url, jndiName, generateHome, ses, sbs);

                // Register service
                ServiceEndpoint serviceEndpoint = ServiceEndpoint.create(wsURI, obj);
                serviceEndpoint.setWSDL(def);
                Registry.publish(serviceEndpoint);
                // Caching comes last, so a failure anywhere above leaves the name uncached and the
                // next request tries again.
                wsdlCache.put(jndiName, def);
            } else {
                def = (Definition) wsdlCache.get(jndiName);
            }

            // Return WSDL
            org.garnetor.transport.OutputMessage oMsg = con.getOutputMessage();
            // The writer below encodes UTF-8 to match the charset declared here.
            oMsg.setContentType("text/xml; charset=utf-8");
            java.io.OutputStreamWriter osW = new java.io.OutputStreamWriter(con.getOutputMessage(), "UTF-8");
            WSDLUtil.writeWSDL(def, osW);
            osW.flush();
            osW.close();

        } catch (Exception e) {
            // Reached for naming errors, policy rejections and bad ses or sbs values; all of them
            // end with 400.
            log.error("", e);
            log.error("Error processing GET request: " + e.getClass().getName() + ": " + e.getMessage());
            try {
                finishWithError(con, "Error processing GET request");
            } catch (IOException ioe) {
                log.error("", ioe);
            }
        }
    }

    private static String createURL(String sURI, String jndiName) {
        //trim its parameters
        int i = sURI.indexOf("?");
        if (i != -1) {
            sURI = sURI.substring(0, i);
        }
        return sURI + jndiName + "/";
    }

    /**
     * Starts from SOAP encoding 0 and binding style 272, which ses and sbs can override: "literal"
     * gives 1, "encoded" gives 0, "rpc" gives 272, "document" gives 273, and any other value
     * throws. Both the service mapping and the endpoint definition are keyed by the interface.
     */
    private static Definition createDefinition(Class intf, String wsURI, String jndiName, boolean generateHome, String ses, String sbs) {
        // Create WSDL
        Map serviceURIMap = new HashMap(1);
        serviceURIMap.put(intf , wsURI);
        Java2WSDLFactory java2WSDLFactory = EJBWSDLGenerator.java2WSDLFactory;
        Java2WSDL j2w = java2WSDLFactory.newJava2WSDL();
        j2w.setServiceMapping(serviceURIMap);
        Map serviceMap = UtilFactory.getMap();
        Java2WSDL.ServiceDefinition sDef = new Java2WSDL.ServiceDefinition();
        sDef.endpointURI = wsURI;
        sDef.wsdlServiceName = jndiName;
        serviceMap.put(intf.getName(), sDef);
        j2w.setServiceMapping(serviceMap);
        j2w.setInterfaceMappingMode(17);
        j2w.setJavaMappingExtension(false);
        j2w.setSOAPEncoding(0);
        j2w.setBindingStyle(272);

        // A null parameter keeps the default set above.
        if (ses != null) {
            if (ses.equals("literal")) {
                j2w.setSOAPEncoding(1);
            } else if (ses.equals("encoded")) {
                j2w.setSOAPEncoding(0);
            } else
                throw new RuntimeWrappedException("Value of the 'ses' URL parameter must be either 'literal' or 'encoded'");
        }

        if (sbs != null) {
            if (sbs.equals("rpc")) {
                j2w.setBindingStyle(272);
            } else if ("document".equals(sbs)) {
                j2w.setBindingStyle(273);
            } else
                throw new RuntimeWrappedException("Value of the 'sbs' URL parameter must be either 'document' or 'rpc'");
        }

        // For the remote interface, the five EJBObject methods are excluded so only the bean's own
        // methods reach the WSDL.
        if (!generateHome) {
            Set excludedMethods = UtilFactory.getSet();
            // Entries are the declaring type plus method name and JVM descriptor, so they must
            // match the signatures exactly.
            excludedMethods.add("javax.ejb.EJBObject.remove()V");
            excludedMethods.add("javax.ejb.EJBObject.getEJBHome()Ljavax/ejb/EJBHome;");
            excludedMethods.add("javax.ejb.EJBObject.getHandle()Ljavax/ejb/Handle;");
            excludedMethods.add("javax.ejb.EJBObject.getPrimaryKey()Ljava/lang/Object;");
            excludedMethods.add("javax.ejb.EJBObject.isIdentical(Ljavax/ejb/EJBObject;)Z");
            j2w.getExcludedMethods().addAll(excludedMethods);
        }
        Definition def = j2w.generateDefinition(intf);
        return def;
    }

    /**
     * Only logs, sets status 400 and closes the output; no error text is sent to the client.
     */
    private static void finishWithError(Connection con, String error) throws IOException {
        log.error(error);
        con.getOutputMessage().setStatusCode(400);
        con.getOutputMessage().close();
    }

    /**
     * Returns null when there was a problem in getting hold of the EJB object.
     */
    public static EJBObject getEJB(EJBHome home) {
        try {
            // call create method ...assume no parameters!!!
            Class wClass = home.getClass();
            // A null parameter-type array asks for the no-argument create; a home without one
            // throws NoSuchMethodException, which is caught below and yields null.
            Method createEJBMethod = wClass.getMethod("create", null);
            if (createEJBMethod == null) {
                return null;
            }
            Object obj = createEJBMethod.invoke(home, null);
            if ((obj == null) || (!(obj instanceof EJBObject))) {
                return null;
            } else {
                return (EJBObject) obj;
            }

        } catch (Exception e) {
            // Any reflection or creation failure becomes null, which process reports as "could not
            // be created".
            return null;
        }
    }

    /**
     * substitute for Class.forName
     *
     * @param className
     * @return the specified class
     * @throws NoClassDefFoundError instead of ClassNotFoundException
     */
    static Class classForName(String className) {
        // Turns the checked ClassNotFoundException into an error, so the method can be used inside
        // the synchronized expression above.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * cached class references
     */
    static Class ejbWsdlGeneratorClass;

}
