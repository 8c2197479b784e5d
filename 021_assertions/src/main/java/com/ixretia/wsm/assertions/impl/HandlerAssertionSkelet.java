/*
 * Applies an assertion by appending the handler from getHandlerForProcessing to the
 * ModifiableHandlerContainer stored under HANDLER_KEY in one side's context data.
 * HandlerAssertionEliminator undoes this by finding the same container and removing the handler by
 * the key appendHandler returned. Both steps expect the container to be in the context data
 * already. The boolean flag picks the ServiceEndpoint side when true and the ServiceClient side
 * when false, and it must match the processing object's type, because applyTo casts by it.
 */
package com.ixretia.wsm.assertions.impl;

import com.ixretia.schemas.ws.x2005.x04.policy.GovernanceAssertionBase;
import com.ixretia.wsm.assertions.Assertion;
import com.ixretia.wsm.assertions.AssertionApplyException;
import com.ixretia.wsm.assertions.handler.ModifiableHandlerContainer;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;

import org.garnetor.wasp.WaspInternalException;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceEndpoint;

/**
 * Helper class for assertions that can be described by chained SOAP message handlers. 
 */
public abstract class HandlerAssertionSkelet extends AssertionSkelet {
	
	public class HandlerAssertionEliminator implements Assertion.Eliminator {
		private final boolean serviceEndpointProcessing;
		
		private Object handlerKey;
		
		public HandlerAssertionEliminator(boolean processing, Object handlerKey) {
			serviceEndpointProcessing = processing;
			this.handlerKey = handlerKey;
		}
		
		public boolean removeAssertion(
			ServiceEndpoint clientProxyProcessing,
			ServiceClient proxyUltimateWsProcessing)
				throws WaspInternalException
		{
			
			Map contextData;
			// The side is fixed by the flag saved at apply time; the other argument is ignored.
			if (serviceEndpointProcessing) 
				contextData = clientProxyProcessing.getContext().getContextData();
			else 
				contextData = proxyUltimateWsProcessing.getContext().getContextData();
			
			ModifiableHandlerContainer modifiableHandler = 
					(ModifiableHandlerContainer) contextData.get(
						ModifiableHandlerContainer.HANDLER_KEY);
			// Returns false when the key is no longer in the container, for example on a second
			// removal.
			return modifiableHandler.removeHandler(handlerKey);
		}
	}
	
	public HandlerAssertionSkelet(QName name, int priority,
			GovernanceAssertionBase assertionAsXmlBean){
		super(name, priority, assertionAsXmlBean);
	}
	
	public abstract Handler getHandlerForProcessing(boolean serviceEndpointProcessing);
		
	protected ApplyResult applyTo(Processing processing, 
			boolean serviceEndpointProcessing )
		throws AssertionApplyException	{
		
		Handler handler = getHandlerForProcessing(serviceEndpointProcessing );
		
		Map contextData;
		if (serviceEndpointProcessing) 
			contextData = ((ServiceEndpoint)processing).getContext().getContextData();
		else 
			contextData = ((ServiceClient)processing).getContext().getContextData();
		
		ModifiableHandlerContainer modifiableHandler = (ModifiableHandlerContainer) 
				contextData.get(ModifiableHandlerContainer.HANDLER_KEY);
		
		// The key is the handler itself, so removal matches by the handler's equals. If one
		// instance was appended twice, each removal takes out only the first occurrence.
		Object handlerKey = modifiableHandler.appendHandler(handler);
		
		return new ApplyResultImpl(
			new HandlerAssertionEliminator(serviceEndpointProcessing, handlerKey),
			null, null);
	}
	
}
