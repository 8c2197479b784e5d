/*
 * Redirects every request whose URI scheme does not start with "https" to the same path and query
 * under the configured HTTPS base URL. It sends a 302 with a Location header and a short HTML
 * link, then stops the interceptor chain. With a null base URL, every request passes through
 * unchanged.
 */
package com.ixretia.wsm.monitoring.security;

import java.io.IOException;

import org.garnetor.config.Configurable;
import org.garnetor.transport.Connection;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.URI;
import org.garnetor.wasp.WaspInternalException;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.StopProcessingException;
import org.garnetor.wasp.interceptor.TransportInterceptor;

public class HttpsRedirectInterceptor implements TransportInterceptor {

	private String httpsBaseUrl;

	public HttpsRedirectInterceptor(String httpsBaseUrl) {
		this.httpsBaseUrl = httpsBaseUrl;
	}

	public void intercept(Connection connection, InterceptorChain interceptorChain, int position) throws StopProcessingException, IOException {
		URI uri = connection.getURI();
		if (!uri.getScheme().startsWith("https") && httpsBaseUrl != null) {
			OutputMessage out = connection.getOutputMessage();

			// For example, a base B, path /a and query x=1 give B/a?x=1. The scheme, host and port
			// of the request are replaced by those in the base.
			String redirectUrl = new StringBuffer()
				.append(httpsBaseUrl)
				.append(uri.getPath()).toString();
			if (uri.getQuery() != null && uri.getQuery().length() > 0) {
				redirectUrl = new StringBuffer(redirectUrl).append("?").append(uri.getQuery()).toString();
			}
			out.setStatusCode(302);
			out.setContentType("text/html");
			out.setStringHeader("Location", redirectUrl);
			// The URL is escaped because it lands inside a single-quoted href and in body text.
			// Quotes or angle brackets from the query would otherwise break the markup.
			String htmlRedirectUrl = escapeHtml(redirectUrl);
			out.write(new StringBuffer("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\n")
					.append("<html><body>Redirected to <a href='")
					.append(htmlRedirectUrl).append("'>").append(htmlRedirectUrl).append("</a>.</body></html>").toString().getBytes("UTF-8"));
			out.flush();
			// Throwing here ends the chain, so no later interceptor or service handles the plain
			// request.
			throw new StopProcessingException();
		}
	}

	public void load(Configurable configurable) throws WaspInternalException {

	}

	public void destroy() {

	}

	/**
	 * Replaces the five HTML-special characters with entities. For example, a'b<c becomes
	 * a&#39;b&lt;c.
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
