/*
 * Wraps a security token created by a handler from the context's registered token handlers. On
 * construction it registers both the token and itself with the context. For a received element,
 * the handler is chosen by the element's ValueType and local name; for configuration, by the
 * configured type alone. In mode 1, doFinal records a received token configuration. In other
 * modes, a token not marked external is moved into the security element and unregistered. The wsu
 * id comes from the token or is newly generated when the token has none.
 */
package com.ixretia.wasp.security.ws.impl;

import com.garnetor.debug.Category;
import com.ixretia.wasp.security.ws.iface.WSSecurity;

import javax.xml.namespace.QName;

import org.ixretia.wasp.security.ws.SecurityContext;
import org.ixretia.wasp.security.ws.SecurityTokenHandlerSPI;
import org.ixretia.wasp.security.ws.SecurityTokenSPI;
import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.conf.OrderedElementConf;
import org.ixretia.wasp.security.ws.conf.SecurityTokenConf;
import org.w3c.dom.Element;

/**
 * WSSecurityObject encapsulating instance of a security token (SecurityToken
 * SPI implementation). It acts as adaptor to plug token representation into
 * WS Security framework.
 */
public class SecurityTokenObject extends WSSecurityObject {
    
    private static final Category log = Category.getCategory("com.ixretia.wasp.security.ws.impl.SecurityTokenObject");
    private SecurityTokenSPI securityToken = null;
    private SecurityTokenHandlerSPI [] tokenHandlers = null;
    private String wsuId = null;

    public SecurityTokenObject(SecurityContext context, Element securityTokenElement) throws WSSecurityException {
        super(context,securityTokenElement);

        // This must be assigned before getTokenHandler runs, because that method scans this array.
        tokenHandlers = getSecurityContext().getTokenHandlers();

        String valueType=securityTokenElement.getAttribute("ValueType");
        String handlerValueType = null;
        String wsseNamespace=context.getWsseNamespace();
        
        // When the wsse namespace is not in RC_SECURITY_URI_LIST, the ValueType is reduced by
        // getLocalPart. Otherwise the fragment from WSSecurityHelper.getFragment is used, or the
        // whole ValueType when that fragment is null or empty.
        if (!WSSecurity.RC_SECURITY_URI_LIST.contains(wsseNamespace)){
            handlerValueType=getLocalPart(valueType);
        }else{
            handlerValueType=WSSecurityHelper.getFragment(valueType);
            if(handlerValueType == null || handlerValueType.length() == 0)
                handlerValueType=valueType;
        }
        // The element's local name is always passed, so a handler is found or getTokenHandler
        // throws; null is never returned here.
        SecurityTokenHandlerSPI tokenHandler=getTokenHandler(handlerValueType,securityTokenElement.getLocalName());

        securityToken=tokenHandler.createFromXML(securityTokenElement,context);

        wsuId=securityToken.getWsuId();
        if(wsuId==null)
            wsuId=WSSecurityImpl.genId();

        // The token and this object are registered together. doFinal later removes both when the
        // token is written into the document.
        getSecurityContext().addSecurityToken(securityToken);
        getSecurityContext().addSecurityObject(this);

    }

    public SecurityTokenObject(SecurityContext context, OrderedElementConf configuration, boolean isExternal) throws WSSecurityException {
        super (context, configuration);

        tokenHandlers = getSecurityContext().getTokenHandlers();

        SecurityTokenConf securityTokenConf=(SecurityTokenConf)configuration;
        String localValueType=securityTokenConf.getType();
        SecurityTokenHandlerSPI tokenHandler=getTokenHandler(localValueType,null);
        // getTokenHandler returns null only when the configured type is null here, because the
        // local name is null.
        if(tokenHandler==null)
            throw WSSecurityHelper.reportWsSecurityException("wsse:UnsupportedSecurityToken", "No security token handler found for the value type: " + localValueType, log);

        securityToken=tokenHandler.createFromConf(securityTokenConf,context, isExternal);
        wsuId=securityToken.getWsuId();

        if(wsuId==null)
            wsuId=WSSecurityImpl.genId();

        getSecurityContext().addSecurityToken(securityToken);
        getSecurityContext().addSecurityObject(this);

    }

    public void doFinal() throws WSSecurityException {
        // The token runs its own mode-specific processing before this object updates the context.
        securityToken.doFinal(getMode());
        if (getMode() == 1){
            getSecurityContext().addSecurityToken(securityToken);

            // The token's own received conf is preferred. Its type and wsu id are overwritten
            // either way, the id being read from the token's element.
            SecurityTokenConf tokenConf = securityToken.getReceivedConf();
            if (tokenConf == null) {
                tokenConf = getSecurityContext().getMessageConf().newSecurityToken();
            }
            tokenConf.setType(securityToken.getType());
            tokenConf.setWsuId(WSSecurityHelper.getWsuIdFromElement(securityToken.getElement()));
            getSecurityContext().addReceivedSecurityTokenConf(tokenConf);
        }else if (!securityToken.isExternal()){
            //not validating and the token is not imported from external data, so it goes into the document and is dropped from the token list
            getSecurityContext().prependSecurityElement(securityToken.getElement());
            // The token is unregistered only after its element has been prepended, so a failed
            // prepend leaves it registered.
            getSecurityContext().removeSecurityObject(this);
            getSecurityContext().removeSecurityToken(securityToken);
        }
    }

    public String getWsuId(){
        return wsuId;
    }
    
    /**
     * The whole string becomes the QName local part. Everything up to and including the first
     * colon is dropped when something follows it. For example, "wsse:X509v3" gives "X509v3", while
     * "abc:" stays unchanged.
     */
    private String getLocalPart(String valueType){
        valueType=new QName(valueType).getLocalPart();
        int pos=valueType==null?-1:valueType.indexOf(':');
        if(pos!=-1){
            pos++;
            if(valueType.length()>pos)
                valueType=valueType.substring(pos);
        }
        return valueType;
    }

    /**
     * A null or empty valueType matches every handler. When localName is non-empty it must also
     * equal the handler's element name. The first match in array order wins. The method returns
     * null only when both arguments are null, and throws wsse:UnsupportedSecurityToken when
     * nothing matches.
     */
    private SecurityTokenHandlerSPI getTokenHandler(String valueType, String localName) throws WSSecurityException {
        if(valueType==null && localName==null)
            return null;
        for(int i=0;i<tokenHandlers.length;i++){
            SecurityTokenHandlerSPI tokenHandler=tokenHandlers[i];
            if((valueType==null || valueType.length()==0 || valueType.equals(tokenHandler.getLocalValueType()))){
                if(localName!=null && localName.length()>0){
                    if(localName.equals(tokenHandler.getLocalElementName()))
                        return tokenHandler;
                }else{
                    return tokenHandler;
                }
            }
        }
        throw WSSecurityHelper.reportWsSecurityException("wsse:UnsupportedSecurityToken",
                "Unable to find handler for security token, valueType: " + valueType+
                ", localName: "+localName, log);
    }

    public SecurityTokenSPI getSecurityToken() {
        return securityToken;
    }

}
