package com.garnetor.wasp.security.providerbase;

import com.garnetor.wasp.interceptor.InterceptorRepository;
import com.garnetor.wasp.security.util.ServerProviderHelper;

import org.garnetor.security.spi.ServerSecurityProvider;
import org.ixretia.wasp.webservice.ServiceEndpointContext;

/**
 * This is class contains referece to ServiceComponents specific for implementaion of the server
 * side of the security provider.
 */
public abstract class ServerProviderBase
    extends ClientProviderBase
    implements ServerSecurityProvider {

  /**
   * Category for logging output.
   */
  private static final com.garnetor.debug.Category log = com.garnetor.debug.Category.getCategory(
      "com.garnetor.wasp.security.providerbase.ServerProviderBase");

  /**
   * A string specifying name of the interceptor related to this provider record on the server side.
   */
  protected String serverInterceptorName = null;

  /**
   * An int specifying direction to which the Interceptor on the serverside should be added. (0 or 1
   * -- see ServiceEndpoint.getInterceptors().insert())
   */
  protected int serverInterceptorDirection = 0;

  /**
   * These are repository names of the built-in server interceptors, in the form
   * [system][namespace][name]. A subclass assigns one to serverInterceptorName, which stays null
   * otherwise.
   */
  public final static String SSL_SERVER_INTERCEPTOR_NAME =
      "[system][http://ixretia.com/wasp/app/security_providers]" +
      "[SSLInterceptor]";
  public final static String[] SSL_SERVER_NAMES = new String[]{"SSL"};
  public final static String KERBEROS_SERVER_INTERCEPTOR_NAME =
      "[system][http://ixretia.com/wasp/app/security_providers]" +
      "[KerberosServerInterceptor]";
  public final static String[] KERBEROS_SERVER_NAMES = new String[]{"Kerberos"};
  public final static String HTTP_BASIC_SERVER_INTERCEPTOR_NAME =
      "[system][http://ixretia.com/wasp/app/security_providers]" +
      "[HttpBasicServerInterceptor]";
  public final static String[] HTTP_BASIC_SERVER_NAMES = new String[]{"HttpBasic"};
  public final static String HTTP_DIGEST_SERVER_INTERCEPTOR_NAME =
      "[system][http://ixretia.com/wasp/app/security_providers]" +
      "[HttpDigestServerInterceptor]";
  public final static String[] HTTP_DIGEST_SERVER_NAMES = new String[]{"HttpDigest"};
  public final static String SPKM_SERVER_INTERCEPTOR_NAME =
      "[system][http://ixretia.com/wasp/app/security_providers]" +
      "[GSSServerInterceptor]";
  public final static String[] SPKM_SERVER_NAMES = new String[]{"SPKM"};

  /**
   * Adds the server and client interceptor classes to the interceptor repository under
   * serverInterceptorName and clientInterceptorName, unless those names are taken.
   */
  protected void registerInterceptors(Class server, Class client) {
    InterceptorRepository ir = (InterceptorRepository) org.garnetor.wasp.Context.getInstance(
        "com.garnetor.wasp.interceptor.InterceptorRepository");
    try {
      ir.addInterceptorIfNotExists(serverInterceptorName, server);
      ir.addInterceptorIfNotExists(clientInterceptorName, client);
    } catch (Exception e) {
      throw new org.garnetor.util.RuntimeWrappedException(e);
    }
  }

  // ServerSecurityProvider implementation --------------------------

  //implement ServerSecurityProvider.setCurrentInitiating()
  public void setCurrentInitiating(java.util.Map params) {
    // Initiating on the server side reuses setCurrent inherited from ClientProviderBase.
    setCurrent(params);
  }

  //implement ServerSecurityProvider.unsetCurrentInitiating()
  public void unsetCurrentInitiating(java.util.Map params) {
    unsetCurrent(params);
  }

  //implement ServerSecurityProvider.setCurrentAccepting()
  public void setCurrentAccepting(java.util.Map params) {
    //insert interceptor to the interceptor queue
    InterceptorRepository ir = (InterceptorRepository) org.garnetor.wasp.Context.getInstance(
        "com.garnetor.wasp.interceptor.InterceptorRepository");
    // Inserts the interceptor registered under serverInterceptorName into this endpoint's queue at
    // serverInterceptorDirection. It should be paired with unsetCurrentAccepting for the same
    // params.
    ServiceEndpointContext seCtx = ServerProviderHelper.getServiceEndpointContext(params);
    seCtx.getServiceEndpoint().getInterceptors().insert(
        ir.getInterceptor(serverInterceptorName), serverInterceptorDirection);

  }

  //implement ServerSecurityProvider.unsetCurrentAccepting()
  public void unsetCurrentAccepting(java.util.Map params) {
    //remove interceptor from the interceptor queue
    InterceptorRepository ir = (InterceptorRepository) org.garnetor.wasp.Context.getInstance(
        "com.garnetor.wasp.interceptor.InterceptorRepository");
    ServiceEndpointContext seCtx = ServerProviderHelper.getServiceEndpointContext(params);
    // Removal looks the interceptor up by name only and ignores the direction. Changing
    // serverInterceptorName between set and unset would remove a different interceptor.
    seCtx.getServiceEndpoint().getInterceptors().remove(ir.getInterceptor(serverInterceptorName));

  }

}
