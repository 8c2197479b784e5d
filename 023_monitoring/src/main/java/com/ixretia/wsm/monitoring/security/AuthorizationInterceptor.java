/*
 * Transport interceptor that checks WSInvokePermission for its configured endpoint path with the
 * "*" action. The check is skipped when SessionSecurityInterceptor has marked the call context as
 * authenticated by session. It is also skipped when no service endpoint is bound to the current
 * context. Any failure of the check is passed on as an IOException carrying the original message.
 */
package com.ixretia.wsm.monitoring.security;

import java.io.IOException;

import org.garnetor.config.Configurable;
import org.garnetor.transport.Connection;
import org.garnetor.wasp.WaspInternalException;
import org.garnetor.wasp.WaspSecurity;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.StopProcessingException;
import org.garnetor.wasp.interceptor.TransportInterceptor;
import org.ixretia.security.perm.WSInvokePermission;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.ServiceEndpoint;

public class AuthorizationInterceptor implements TransportInterceptor {

	/**
	 * Built once in the constructor and reused for every request.
	 */
	WSInvokePermission perm;

	public AuthorizationInterceptor (String endpointPath) {
		perm = new WSInvokePermission(endpointPath, "*");
	}

	public void intercept(Connection connection, InterceptorChain interceptorChain, int position) throws StopProcessingException, IOException {
		// authentication by session id overrides following
		Object sessionAuthentication = Current.getCallContext().getContextData().get(SessionSecurityInterceptor.CALLCONTEXT_SESSION_AUTHETICATION_KEY);
		// Boolean.TRUE.equals also handles a missing entry, since null is simply treated as not
		// authenticated.
		if (!Boolean.TRUE.equals(sessionAuthentication))	{
			// bypass security on static pages
			ServiceEndpoint serviceEndpoint = Current.getServiceEndpointContext().getServiceEndpoint();
			if (serviceEndpoint != null) {
				// check permission
				try {
					WaspSecurity.checkPermission(perm);
				} catch (Exception se) {
					// Only the message is kept. The original exception and its type are not
					// attached to the IOException.
					throw new IOException(se.getMessage());
				}
			}
		}

	}

	public void load(Configurable configurable) throws WaspInternalException {
	}

	public void destroy() {
	}

}
