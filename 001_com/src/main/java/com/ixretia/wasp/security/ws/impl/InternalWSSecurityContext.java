package com.ixretia.wasp.security.ws.impl;

import org.ixretia.wasp.security.ws.SecurityContext;
import org.ixretia.wasp.security.ws.SecurityTokenHandlerSPI;
import org.ixretia.wasp.security.ws.SecurityTokenSPI;
import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.conf.EncryptedDataConf;
import org.ixretia.wasp.security.ws.conf.EncryptedKeyConf;
import org.ixretia.wasp.security.ws.conf.ReferenceListConf;
import org.ixretia.wasp.security.ws.conf.SecurityTokenConf;
import org.ixretia.wasp.security.ws.conf.SignatureConf;
import org.ixretia.wasp.security.ws.conf.WSSEGlobalConf;
import org.w3c.dom.Element;

/**
 * Interface defining access methods that SPI implementation can use to retrieve data from the engine.
 * 
 * <br>
 * @internal
 */
public interface InternalWSSecurityContext extends SecurityContext{

    /**
     * Value for the messagePart argument of getWsuIdFor that selects the SOAP body.
     */
    public static final int MP_BODY = 0;

    /**
     * Returns list of all WSSecurityObjects processed so far.
     * @return array of WSSecurityObject instances
     */
    public WSSecurityObject[] getSecurityObjects() throws WSSecurityException;

    /**
     * Adds new WSSecurityObject which is already in place to the list of objects processed so far.
     * 
     * @param object WSSecurityObject object to add
     */
    public void addSecurityObject(WSSecurityObject object) throws WSSecurityException;

    /**
     * Removes WSSecurityObject from the list. In most cases it's used when WSSecurityObject moves security element
     * into the document as a result of processing. If object does not represent security element or it has been
     * already moved into the message then it should not be removed with this method
     * @param object WSSecurityObject object to remove
     */
    public void removeSecurityObject(WSSecurityObject object) throws WSSecurityException;

    /**
     * Resolves element by an id value.
     * 
     * @param id id value to resolve
     * @return resolved element or null if no such element in the message
     */
    public Element resolveElementById(String id) throws WSSecurityException;

    /**
     * Resolves WSSecurityObject by an id value.
     * @param id id value to resolve
     * @return resolved WSSecurityObject or null if no such element in the list
     */
    public WSSecurityObject resolveSecurityObjectById(String id) throws WSSecurityException;

    /**
     * Resolves WSSecurityObjects by class type.
     * @param clas class of WSSecurityObject to return. The class should extend WSSecurityObject
     * @return array with all WSSecurityObject with type to specified which was found in list so far
     */
    public WSSecurityObject[] resolveSecurityObjectByType(java.lang.Class clas) throws WSSecurityException;

    /**
     * Inserts security element into the document at the beginning of the security element. This method should be
     * used when some security object was generated or modified and should be prepended to the current security element.
     * 
     * @param element Element node to insert
     */
    public void prependSecurityElement(Element element) throws WSSecurityException;

    /**
     * Generates available wsu:Id for specific node of the SOAP message
     * 
     * @return String generated wsu:Id
     */
    public String getWsuIdFor(int messagePart) ;

    /**
     * Adds created by the impl security token.
     */
    public void addSecurityToken(SecurityTokenSPI securityToken) throws WSSecurityException;

    /**
     * Removes security token from the set of tokens if token was brought into the document and should not be signed
     *  
     * @param securityToken SecurityTokenSPI token to remove. 
     */
    public void removeSecurityToken(SecurityTokenSPI securityToken) throws WSSecurityException;

    /**
     * Returns list of all security tokens processed so far.
     * @return array of SecurityTokenSPI instances
     */
    public SecurityTokenSPI[] getSecurityTokens() throws WSSecurityException;

    /**
     * Method returns object specific for given implementation: JAAS Subject for JAAS impl etc.
     * 
     * @param id an identificator of required object
     * @return The implemenation specific object
     * @throws WSSecurityException Thrown in case of failure.
     */
    public Object getImplementationSpecificObject(int id) throws WSSecurityException;

    /**
     * Provides acess to the list of registered token handlers.
     * 
     * @return list of registered token handlers 
     */
    public SecurityTokenHandlerSPI[] getTokenHandlers();

    /**
     * Returns default WSKeyInfo object associated with the message if any
     * 
     * @return default WSKeyInfo object associated with the message or null
     */
    public WSKeyInfo getDefaultWSKeyInfo();

    /**
	 * Returns impl configuration<br>
	 * 
	 * @return configuration
	 */
	public WSSEGlobalConf getGlobalConfiguration();
	
	/**
	 * Appends received security token configuration object to this context. This method is called from WSSecurityObjects during
	 * doFinal execution. Such configuration objects can be used by interceptor another object for some audit records
	 * or additional checks.
	 * 
	 * @param configuration SecurityTokenConf object to add
	 */
	public void addReceivedSecurityTokenConf(SecurityTokenConf configuration);
	
	/**
	 * Appends received signature configuration object to this context. This method is called from WSSecurityObjects during
	 * doFinal execution. Such configuration objects can be used by interceptor another object for some audit records
	 * or additional checks.
	 * 
	 * @param configuration SignatureConf object to add
	 */
	public void addReceivedSignatureConf(SignatureConf configuration);
	
	/**
	 * Appends received encrypted data configuration object to this context. This method is called from WSSecurityObjects during
	 * doFinal execution. Such configuration objects can be used by interceptor another object for some audit records
	 * or additional checks. 
	 * 
	 * @param configuration EncryptedDataConf object to add
	 */
	public void addReceivedEncryptedDataConf(EncryptedDataConf configuration);
	
	/**
	 * Appends received encrypted key configuration object to this context. This method is called from WSSecurityObjects during
	 * doFinal execution. Such configuration objects can be used by interceptor another object for some audit records
	 * or additional checks.
	 * 
	 * @param configuration EncryptedKeyConf object to add
	 */
	public void addReceivedEncryptedKeyConf(EncryptedKeyConf configuration);
	
	/**
	 * Appends received reference list configuration object to this context. This method is called from WSSecurityObjects during
	 * doFinal execution. Such configuration objects can be used by interceptor another object for some audit records
	 * or additional checks.
	 * 
	 * @param conf ReferenceListConf object to add
	 */
	public void addReceivedReferenceListConf(ReferenceListConf conf);
	
	/**
	 * Returns security element in the SOAP message if any
	 * 
	 * @return Security element 
	 */
	public Element getSecurityElement();
	
	/**
	 * Returns the namespace URI of the SOAP envelope used by the message.
	 */
	public String getSoapNamespaceUri();
	/**
	 * Version string stored in this context; setVersion replaces it.
	 */
	public String getVersion();
	public void setVersion(String version);
}
