/*
 * Abstract base for handlers that build SecurityTokenSPI instances, either from a token
 * configuration or from an XML element, for a given security context. The static
 * addSecurityTokenHandler registers a handler with the WSSecurityImpl singleton; when it is given
 * null, it logs a warning and returns without registering anything.
 */
package org.ixretia.wasp.security.ws;

import com.garnetor.debug.Category;
import com.ixretia.wasp.security.ws.iface.WSSecurity;
import com.ixretia.wasp.security.ws.impl.WSSecurityImpl;

import org.ixretia.wasp.security.ws.conf.SecurityTokenConf;
import org.w3c.dom.Element;

/**
 * SPI for security token handlers.
 */
public abstract class SecurityTokenHandlerSPI {
    /**
     * Loaded lazily by name and used only to name the logging category below.
     */
    static Class securityTokenHandlerSPIClass;

    private static Category cat = Category.getCategory((securityTokenHandlerSPIClass == null ? (securityTokenHandlerSPIClass = loadClass("org.ixretia.wasp.security.ws.SecurityTokenHandlerSPI")) : securityTokenHandlerSPIClass).getName());

    public abstract String getLocalValueType();

    public abstract SecurityTokenSPI createFromConf(final SecurityTokenConf conf,
            final SecurityContext context, final boolean forValidation) throws WSSecurityException;

    /**
     * Default element name; subclasses that handle other token elements override it.
     */
    public String getLocalElementName() {
        return "BinarySecurityToken";
    }

    public abstract SecurityTokenSPI createFromXML(final Element xmlElement,
            final SecurityContext context) throws WSSecurityException;

    public static void addSecurityTokenHandler(
            final SecurityTokenHandlerSPI securityTokenHandler) {
        if (securityTokenHandler == null) {
            cat.warn("Trying to add null security token handler - ignored");
        } else {
            WSSecurity wsSecurity = WSSecurityImpl.getInstance();
            wsSecurity.addSecurityTokenHandler(securityTokenHandler);
        }
    }

    /**
     * Turns the checked exception into an Error; the class loaded here is this one, so the lookup
     * is expected to succeed.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ce) {
            throw new NoClassDefFoundError(ce.getMessage());
        }
    }
}
