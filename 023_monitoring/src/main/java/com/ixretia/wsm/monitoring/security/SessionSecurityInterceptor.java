/*
 * Extends the HTTP basic-authentication server interceptor with session-id authentication. A
 * request with a sessionId parameter and no Authorization header is checked against
 * SessionManager. If the session is valid, it is refreshed and the call context is marked with
 * CALLCONTEXT_SESSION_AUTHETICATION_KEY, which AuthorizationInterceptor reads to skip its
 * permission check. If the session is unknown or expired, the request gets either a 400 page or a
 * redirect to the login service, and the chain stops. All other requests go through the inherited
 * basic-authentication handling.
 */
package com.ixretia.wsm.monitoring.security;

import com.garnetor.wasp.security.http.basic.ServerInterceptor;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.garnetor.transport.Connection;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.URI;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.StopProcessingException;
import org.ixretia.wasp.webservice.Current;

public class SessionSecurityInterceptor extends ServerInterceptor {

	/**
	 * A plain Object is used as the key, so it is matched by identity and cannot collide with any
	 * string key in the context data.
	 */
	public static final Object CALLCONTEXT_SESSION_AUTHETICATION_KEY = new Object();
	public static final String REQUEST_SESSION_PARAMETER_NAME = "sessionId";

	private SessionManager sessionManager;

	public SessionSecurityInterceptor(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public void intercept(Connection connection, InterceptorChain interceptorChain, int position) throws StopProcessingException, IOException {
		URI uri = connection.getURI();
		String sessionId = uri.getParameter(REQUEST_SESSION_PARAMETER_NAME);
		String authorization = connection.getInputMessage().getStringHeader("Authorization");

		// An Authorization header takes precedence. When one is present, the session id is ignored
		// and basic authentication runs.
		if (authorization == null && sessionId != null) {
			// updateSession both validates the session and extends its expiry in one locked step.
			if (!sessionManager.updateSession(sessionId)) {
				// invalid sessionId expired and such
				String sessionRecovery = uri.getParameter("sessionRecovery");
				// equalsIgnoreCase returns false for null, so a missing sessionRecovery parameter
				// leads to the login redirect.
				if ("false".equalsIgnoreCase(sessionRecovery)) {
					connection.getInputMessage().close();
					OutputMessage out = connection.getOutputMessage();
					out.setStatusCode(400);
					out.setContentType("text/html");
					out.setStringHeader("Cache-Control","no-cache");
					Writer outM = new OutputStreamWriter(out, "UTF-8");
					outM.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\n");
					outM.write("<html><head><title>Session Expired</title>");
					outM.write("</head><body><b>Current session did expire</b>.</body></html>");
					outM.flush();
					throw new StopProcessingException();
				} else {
					// The login URL is built on this request's scheme, host, port and context
					// path. The current request's URL becomes targetUrl, so after login the caller
					// returns here.
					Endpoint redirectEndpoint = new Endpoint(uri.getScheme(),null,uri.getHost(),uri.getPort(),uri.getContextPath(),SessionAuthenticationService.LOGIN_SERVICE_PATH);
					redirectEndpoint.setParameter("targetUrl", uri.toExternalForm());
					String redirectUrl = redirectEndpoint.toExternalForm();

					// redirect
					// reset input and setup output message
					connection.getInputMessage().close();
					OutputMessage out = connection.getOutputMessage();
					out.setStatusCode(302);
					out.setContentType("text/html");
					out.setStringHeader("Cache-Control","no-cache");
					out.setStringHeader("Location",redirectUrl);

					Writer outM = new OutputStreamWriter(out, "UTF-8");
					outM.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\n");
					outM.write("<html><head><title>Redirected</title>");

					String htmlRedirectUrl = escapeHtml(redirectUrl);
					outM.write("<meta http-equiv=\"REFRESH\" content=\"0;url=");
					outM.write(htmlRedirectUrl);
					outM.write("\"></head><body><b>Redirected to <a href=\"");
					outM.write(htmlRedirectUrl);
					outM.write("\">");
					outM.write(htmlRedirectUrl);
					outM.write("</a></b></body></html>");
					outM.flush();
					throw new StopProcessingException();
				}
			} else {
				// On success the superclass is not called, so basic authentication is bypassed and
				// the chain continues.
				Current.getCallContext().getContextData().put(CALLCONTEXT_SESSION_AUTHETICATION_KEY,Boolean.TRUE);
			}
		} else {
			super.intercept(connection, interceptorChain, position);
		}
	}

	/**
	 * Escapes the redirect URL before it is placed in the meta refresh, the href and the body
	 * text.
	 */
	private static String escapeHtml(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
