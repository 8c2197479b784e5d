/*
 * Provides static factories for the WSRM version of ContextHolder, built either from a CallContext
 * plus a message property map or from an existing ContextHolder. Each factory forwards to a
 * superclass constructor with a boolean flag: the createClone variants pass true and the create
 * variants pass false.
 */
package com.ixretia.wasp.wsrm.feb2005.provider;

import java.util.Map;

import org.ixretia.wasp.rpc.handler.ContextHolder;
import org.ixretia.wasp.webservice.CallContext;

public class WsrmContextHolder extends ContextHolder {
   static final long serialVersionUID = 2411773770212589992L;

   /**
    * Public no-argument constructor, the only way to build an instance apart from the static
    * factories.
    */
   public WsrmContextHolder() {}

   private WsrmContextHolder(CallContext callContext, Map messageProperties, boolean cloneMessageProperties) {
      super(callContext, messageProperties, cloneMessageProperties);
   }

   private WsrmContextHolder(ContextHolder contextHolder, boolean cloneMessageProperties) {
      super(contextHolder, cloneMessageProperties);
   }

   public static WsrmContextHolder createClone(CallContext callContext, Map messageProperties) {
      return new WsrmContextHolder(callContext, messageProperties, true);
   }

   public static WsrmContextHolder createClone(ContextHolder properties) {
      return new WsrmContextHolder(properties, true);
   }

   public static WsrmContextHolder create(CallContext callContext, Map messageProperties) {
      return new WsrmContextHolder(callContext, messageProperties, false);
   }

   public static WsrmContextHolder create(ContextHolder properties) {
      return new WsrmContextHolder(properties, false);
   }
}
