/*
 * Enforces a maximum message size as a policy assertion by installing one transport interceptor
 * that buffers and limits incoming messages. The constructor builds that interceptor from the
 * MessageSize element, so a missing maxSize makes construction fail. The nested Provider turns XML
 * into the element and then into the assertion.
 */
package com.ixretia.wsm.assertions.impl.msgsize;

import com.ixretia.schemas.ws.x2005.x04.policy.GovernanceAssertionBase;
import com.ixretia.schemas.ws.x2005.x04.policy.MessageSize;
import com.ixretia.schemas.ws.x2005.x04.policy.MessageSizeDocument;
import com.ixretia.wsm.assertions.Assertion;
import com.ixretia.wsm.assertions.AssertionApplyException;
import com.ixretia.wsm.assertions.ConfigDataFormatException;
import com.ixretia.wsm.assertions.impl.AssertionProviderSkelet;
import com.ixretia.wsm.assertions.impl.InterceptorAssertionSkelet;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.garnetor.wasp.interceptor.Interceptor;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceEndpoint;

public class MsgSizeAssertion extends InterceptorAssertionSkelet {

    public static final QName NAME = new QName("http://schemas.ixretia.com/ws/2005/04/policy", "MessageSize");
    public static final int PRIORITY=1;

    private Interceptor msgSizeInterceptor;
    
	public MsgSizeAssertion(MessageSize messageSizeXmlBean) throws ConfigDataFormatException {
        super(NAME, PRIORITY, messageSizeXmlBean);
        msgSizeInterceptor=new MsgSizeInterceptor((MessageSize)getAssertionAsXmlBean());
    }
    
	public ApplyResult applyToEmplacementUnspecified(ServiceEndpoint clientProxyProcessing, ServiceClient proxyUltimateWsProcessing) throws AssertionApplyException {
	   // When no emplacement is specified, the client-proxy endpoint is treated as service
	   // endpoint processing.
	   return applyTo(clientProxyProcessing, true);
	}

	/**
	 * The flag is ignored, so the endpoint and client paths share one interceptor and its buffer
	 * pool.
	 */
	public Interceptor getInterceptorForProcessing(boolean serviceEndpointProcessing) {
	    return msgSizeInterceptor;
	}
	
    public boolean isEquivalent(Assertion assertion) {
        // Compares only maxSize. getMaxSize is non-null here because construction would otherwise
        // have failed, and the argument must be a MsgSizeAssertion or the cast throws.
        return ((MessageSize)getAssertionAsXmlBean()).getMaxSize().equals(((MessageSize)((MsgSizeAssertion)assertion).getAssertionAsXmlBean()).getMaxSize());
    }
	
	public static class Provider extends AssertionProviderSkelet{
		public Provider() {
			super(MessageSize.type, MsgSizeAssertion.class, NAME);
		}
	
		public Assertion createAssertion(GovernanceAssertionBase assertionAsXmlBean) throws ConfigDataFormatException {
			return new MsgSizeAssertion((MessageSize)assertionAsXmlBean);
		}
	
		public GovernanceAssertionBase createAssertion(XmlObject generalXmlObject) throws XmlException {
			return MessageSizeDocument.Factory.parse(generalXmlObject.newDomNode()).getMessageSize();
		}
	}

}
