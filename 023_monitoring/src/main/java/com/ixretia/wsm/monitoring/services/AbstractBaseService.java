/*
 * Supplies the HTML error page written by respond and the history deletion handled by
 * doDeleteHistory for the monitoring services that extend this class. Subclasses call respond for
 * error statuses, and some call doDeleteHistory when a request carries a deleteHistory parameter.
 * Closing the output message is left to the caller in both cases.
 */
package com.ixretia.wsm.monitoring.services;

import com.ixretia.wsm.monitoring.persistence.apis.DbUpdater;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.URI;
import org.garnetor.transport.client.Endpoint;
import org.ixretia.wasp.webservice.RawService;

public abstract class AbstractBaseService
   implements RawService {

   /**
    * Shortcut for an error page with no detail section; it passes a null cause.
    */
   protected void respond(final OutputMessage out, final int statusCode, final String message)
         throws IOException {
      this.respond(out, statusCode, message, null);
   }

   /**
    * Sets status and content type before any body is written, then writes a heading of code and
    * message, so 404 with "Not Found" gives "404 Not Found". The writer is only flushed, so the
    * caller still must close the output message.
    */
   protected void respond(final OutputMessage outMessage, final int statusCode, final String message,
         final Exception cause) throws IOException {

      outMessage.setStatusCode(statusCode);
      outMessage.setContentType("text/html");
      final Writer out = new OutputStreamWriter(outMessage, "UTF-8");
      out.write("<html><body><h1>");
      out.write(statusCode + " " + message);
      out.write("</h1>");

      // The detail block appears only when a cause is given and its message is non-null; otherwise
      // the page holds just the heading.
      if (cause != null) {
         final String detail = cause.getMessage();
         if (detail != null) {
            out.write("<b>Detail: </b>");
            out.write(escapeHtml(detail));
         }
      }

      out.write("</body></html>");
      out.flush();
   }

   // the detail may contain parts of the request, so it is escaped before being written into HTML
   private static String escapeHtml(final String text) {
      // Maps the four characters &, <, > and " to entities and copies every other character
      // unchanged, so "a<b" becomes "a&lt;b".
      final StringBuffer result = new StringBuffer(text.length());
      for (int i = 0; i < text.length(); i++) {
         final char c = text.charAt(i);
         switch (c) {
            case '&':
               result.append("&amp;");
               break;
            case '<':
               result.append("&lt;");
               break;
            case '>':
               result.append("&gt;");
               break;
            case '"':
               result.append("&quot;");
               break;
            default:
               result.append(c);
         }
      }
      return result.toString();
   }

   /**
    * Deletes the stored data for the endpoint path, then answers with a page that redirects at
    * once to the request URI without the deleteHistory parameter. For example
    * ?deleteHistory=1&style=x leads to ?style=x, so the next page keeps the other options but not
    * the deletion request.
    */
   protected void doDeleteHistory(final URI uri, final String endpointPath, final OutputMessage outMessage)
         throws IOException {
      DbUpdater.deleteEndpointData(endpointPath);
      final Endpoint endpoint = new Endpoint(uri);
      // Clears the copied query so that only the parameters re-added below remain.
      endpoint.setQuery("");
      final Iterator iterator = uri.getParameterNames().iterator();
      while (iterator.hasNext()) {
         final String paramName = (String) iterator.next();
         if (!"deleteHistory".equals(paramName)) {
            endpoint.setParameter(paramName, uri.getParameter(paramName));
         }
      }

      outMessage.setStatusCode(200);
      outMessage.setContentType("text/html");
      final Writer out = new OutputStreamWriter(outMessage, "UTF-8");
      out.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\n");
      out.write("<html><head><title>History was deleted</title>");
      out.write("<meta http-equiv=\"REFRESH\" content=\"0;url=" + endpoint.toExternalForm() + "\">");
      out.write("</head><body><b>Messages history and Message statistics have been deleted.</b><br/>");
      out.write("<a href=\"" + endpoint.toExternalForm() + "\">Click here to refresh</a>.");
      out.write("</body></html>");
      out.close();
   }

}
