package com.ixretia.wasp.security.ws.provider;

import com.garnetor.debug.Category;
import com.garnetor.security.client.PrincipalAuthenticatorImpl;
import com.garnetor.wasp.interceptor.InterceptorRepository;
import com.garnetor.wasp.interceptor.InterceptorRepositoryImpl;
import com.garnetor.wasp.security.providerbase.ServerProviderBase;
import com.ixretia.wasp.security.ws.impl.WSSecurityHelper;

import java.util.Map;

import org.garnetor.wasp.Context;
import org.ixretia.wasp.security.ws.conf.MessageConf;
import org.ixretia.wasp.webservice.ServiceClient;

/**
 * Registers one WS-Security interceptor under a single name that both the client side and the
 * server side use.
 */
public class WSSecurityServerProvider extends ServerProviderBase {

   private Category log = Category.getCategory("com.ixretia.wasp.security.ws.provider.WSSecurityServerProvider");

   /**
    * WS-Security provider name.
    */
   public static final String WS_SECURITY_NAMES[] =
      {"WS-Security",};

   /**
    * Interceptor name (both for client and server side).
    */
   protected static final String INTERCEPTOR_NAME = "WSSecurityInterceptor";

   public WSSecurityServerProvider() {
      // The interceptor is registered in the shared repository when the provider is constructed,
      // so setCurrent and unsetCurrent can look it up by name.
      InterceptorRepositoryImpl interceptorRepository = (InterceptorRepositoryImpl) Context.getInstance(InterceptorRepository.class.getName());
      interceptorRepository.addInterceptor(INTERCEPTOR_NAME, new WSSecurityInterceptor(WSSecurityHelper.getGlobalConfiguration()));

      names = WS_SECURITY_NAMES;
      serverInterceptorName = INTERCEPTOR_NAME;
      clientInterceptorName = INTERCEPTOR_NAME;
      authenticator = new PrincipalAuthenticatorImpl("WS-Security", "NamePasswordNoAN");
      
      serverInterceptorDirection = 3;
      clientInterceptorDirection = 3;
   }

   /**
    * Adds the WS-Security interceptor to the client stub's interceptors.
    * 
    * @param parameters
    *           parameters of the current call; the stub is looked up under
    *           "WebServiceStub"
    */
   public void setCurrent(Map parameters) {
      if (parameters == null)
         return;
      ServiceClient sc = (ServiceClient) parameters.get("WebServiceStub");
      if (sc == null) {
         /*
          * If we have no ServiceClient, then we are on server side
          */
         return;
      }

      /*
       * On client side we must modify ServiceClient which is used for
       * invoking services.
       */
      InterceptorRepository ir = (InterceptorRepository) Context.getInstance(InterceptorRepository.class.getName());

      /*
       * Add WS-SECURITY interceptor
       */
      sc.getInterceptors().insert(ir.getInterceptor(clientInterceptorName), clientInterceptorDirection);
   }

   /**
    * Removes the interceptor that setCurrent inserted, looked up by the same name. It does nothing
    * when parameters or the stub are missing.
    */
   public void unsetCurrent(Map parameters) {
      if (parameters == null)
         return;
      ServiceClient sc = (ServiceClient) parameters.get("WebServiceStub");
      if (sc == null) {
         /*
          * If we have no ServiceClient, then we are on server side
          */
         return;
      }
      InterceptorRepository ir = (InterceptorRepository) Context.getInstance(InterceptorRepository.class.getName());
      sc.getInterceptors().remove(ir.getInterceptor(clientInterceptorName));
   }


   /**
    * This provider keeps no per-call context to reset.
    */
   public void resetContexts(Map parameters) {
   }

   /**
    * MessageConf is the type that describes this provider's properties.
    */
   public Class getPropertiesIface() {
      return MessageConf.class;
   }
}
