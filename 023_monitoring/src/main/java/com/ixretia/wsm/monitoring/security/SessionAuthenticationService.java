/*
 * Login endpoint that hands out a session for a target URL. It accepts only GET requests with a
 * targetUrl parameter. When authorization is required, it checks invoke permission on the target's
 * path. It then creates a session through SessionManager and points the caller at the target
 * rewritten onto this request's scheme, host and port, with a sessionId parameter added. The reply
 * is a 302 redirect, or a 200 page for callers that pass noRedirect. Each rejection is answered
 * through respond with an HTML error page and ends processing.
 */
package com.ixretia.wsm.monitoring.security;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.garnetor.transport.Connection;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.URI;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.wasp.WaspSecurity;
import org.ixretia.security.perm.WSInvokePermission;
import org.ixretia.wasp.webservice.RawService;

public class SessionAuthenticationService implements RawService {

	/**
	 * SessionSecurityInterceptor builds its login redirects on this path.
	 */
	public static final String LOGIN_SERVICE_PATH = "/governor/management/login";

	private SessionManager sessionManager;
	private boolean authorizationRequired;


	public SessionAuthenticationService(SessionManager sessionManager, boolean authorizationRequired) {
        this.sessionManager = sessionManager;
		this.authorizationRequired = authorizationRequired;
	}

	public void process(Connection connection) throws IOException {
        OutputMessage out = connection.getOutputMessage();
		URI uri = connection.getURI();

		// check http method
		if (!TransportMethod.GET.equals(connection.getMethod())) {
			out.setStringHeader("Allow","GET");
			respond(out, 405, new StringBuffer("Method ")
				.append(connection.getMethod()).append(" is not allowed, use GET!").toString(), null);
			return;
		}

		// get redirect location
		String targetUrl = uri.getParameter("targetUrl");
		if (targetUrl == null || targetUrl.length() == 0) {
			respond(out, 400,"Parameter 'targetUrl' is missing!", null);
			return;
		}
		String noRedirect = uri.getParameter("noRedirect");

		// authorize
		String targetPath = "*";
		Endpoint targetEndpoint = null;
		try {
			targetEndpoint = new Endpoint(targetUrl);
			targetPath = targetEndpoint.getPath();
		} catch (Exception e) {
			respond(out, 400,"Parameter 'targetUrl' is invalid!", e);
			return;
		}

		// When authorization is not required, any caller that reaches this point gets a session.
		if (authorizationRequired) {
			try {
				WaspSecurity.checkPermission(new WSInvokePermission(targetPath, "*"));
			} catch (Exception e) {
				respond(out, 401,new StringBuffer("Access to resource ")
					.append(targetPath).append(" denied!").toString(), e);
				return;
			}
		}

		// everything OK, issue session
		String sessionId = sessionManager.newSession();

		// redirect
		targetEndpoint.setScheme(uri.getScheme());
		targetEndpoint.setHost(uri.getHost());
		targetEndpoint.setPort(uri.getPort());

		// SessionSecurityInterceptor reads this parameter name on the follow-up request.
		targetEndpoint.setParameter("sessionId",sessionId);
		String redirectUrl = targetEndpoint.toExternalForm();
		out.setContentType("text/html");
		// Any value of noRedirect, even an empty one, selects the 200 response for script callers.
		if (noRedirect == null) {
			// do real redirect
			out.setStatusCode(302);
			out.setStringHeader("Location", redirectUrl);
		} else {
			// return content for AJAX caller
			out.setStatusCode(200);
		}
		// no-cache keeps a page carrying a fresh session id from being reused.
		out.setStringHeader("Cache-Control","no-cache");

		// write HTML response
		Writer outM = new OutputStreamWriter(out, "UTF-8");
		outM.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\n");
		outM.write("<html><head><title>Redirected</title>");

		String htmlRedirectUrl = escapeHtml(redirectUrl);
		outM.write("<meta http-equiv=\"REFRESH\" content=\"0;url=");
		outM.write(htmlRedirectUrl);
		outM.write("\"/></head><body>Renewing session, you will be <b>redirected to <a href=\"");
		outM.write(htmlRedirectUrl);
		outM.write("\">");
		outM.write(htmlRedirectUrl);
        outM.write("</a></b>.</body></html>");
        outM.flush();
	}

	/**
	 * Sets the status, a no-cache header and the HTML content type, then writes the escaped
	 * message as both the title and a heading with the status code. The cause's message is added
	 * when present. Closing the writer also closes the output message, so nothing can be written
	 * after this call.
	 */
	protected void respond(
			final OutputMessage outMessage,
			int statusCode,
            String message,
            Exception cause) throws IOException {
        outMessage.setStatusCode(statusCode);
		outMessage.setStringHeader("Cache-Control","no-cache");
        outMessage.setContentType("text/html");

        Writer out = new OutputStreamWriter(outMessage, "UTF-8");
        out.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\n");
        out.write("<html><title>");
        out.write(escapeHtml(message));
        out.write("</title><body><h1>");
		out.write(escapeHtml(new StringBuffer().append(statusCode).append(" ").append(message).toString()));
		out.write("</h1>");
        if (cause != null) {
			String detail = cause.getMessage();
            if (detail != null) {
                out.write("<b>Detail: </b>");
                out.write(escapeHtml(detail));
            }
        }
        out.write("<hr/><a href='javascript:history.back()' title='Back'>Back</a></body></html>");
        out.flush();
        out.close();
    }

	/**
	 * Same entity escaping as the other interceptors, applied to the redirect URL and error texts
	 * before they are embedded in HTML.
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
