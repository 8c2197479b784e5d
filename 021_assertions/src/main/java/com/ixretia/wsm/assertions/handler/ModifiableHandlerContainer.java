/*
 * Runs an ordered, changeable list of JAX-RPC handlers as if it were one handler: requests pass
 * through them first to last, while responses and faults pass last to first. A handler returning
 * false stops that pass, and the container then returns false. Each pass walks a copy of the list,
 * so appending or removing handlers during a pass does not disturb that pass. appendHandler
 * returns the handler itself as the key that removeHandler later matches.
 */
package com.ixretia.wsm.assertions.handler;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.soap.SOAPFaultException;

public class ModifiableHandlerContainer implements Handler{
	
	public static final String HANDLER_KEY = 
		ModifiableHandlerContainer.class.getName();
	
	private Vector handlerChain = new Vector(); 
	
	public boolean handleRequest(MessageContext messageContext)
		throws SOAPFaultException	{
		
		Iterator iter = new Vector(handlerChain).iterator();
		while (iter.hasNext()){
			Handler handler = (Handler) iter.next();
			if (!handler.handleRequest(messageContext))
				return false;
		}
		return true;
	}
	
	public boolean handleResponse(MessageContext messageContext)	{
		Vector chain = new Vector(handlerChain);
		// Starting the iterator at size() puts the cursor past the last element, so previous()
		// walks from the last handler back to the first.
		ListIterator iter = chain.listIterator(chain.size());
		while (iter.hasPrevious()){
			Handler handler = (Handler) iter.previous();
			if (!handler.handleResponse(messageContext))
				return false;
		}
		return true;
	}
	
	public boolean handleFault(MessageContext messageContext) {
		Vector chain = new Vector(handlerChain);
		ListIterator iter = chain.listIterator(chain.size());
		while (iter.hasPrevious()){
			Handler handler = (Handler) iter.previous();
			if (!handler.handleFault(messageContext))
				return false;
		}
		return true;
	}
	
	/**
	 * Contained handlers are not initialized here; each must be ready before it is appended.
	 */
	public void init(HandlerInfo handlerInfo) {
	}
	
	public void destroy() {
		// Unlike the message passes, this walks the live list rather than a copy.
		Iterator iter = handlerChain.iterator();
		while (iter.hasNext()){
			Handler handler = (Handler) iter.next();
			handler.destroy();
		}
	}
	
	public QName[] getHeaders() {
		// Always declares no headers, whatever the contained handlers would report.
		return new QName[0];
	}
	
	public Object appendHandler(Handler newHandler){
		handlerChain.add(newHandler);
		return newHandler;
	}
	
	public boolean removeHandler(Object handlerKey){
		// Matches by equals and removes only the first match; returns false when the key is not
		// present.
		return handlerChain.remove(handlerKey);
	}
	
	public void clearHandlers(){
		handlerChain.clear();
	}
	
}
