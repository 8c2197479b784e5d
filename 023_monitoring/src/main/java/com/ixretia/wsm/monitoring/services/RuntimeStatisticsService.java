/*
 * Serves the current runtime statistics held by the monitoring listeners as XML for GET requests.
 * The request can choose an interval and a part and can add an XSL stylesheet reference. An
 * invalid interval is answered with 400, other failures with 500, and the output message is closed
 * in every case.
 */
package com.ixretia.wsm.monitoring.services;

import com.ixretia.wsm.monitoring.persistence.structs.MessageStatistics;
import com.ixretia.wsm.monitoring.runtime.MonitoringListeners;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.garnetor.transport.Connection;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.URI;

public class RuntimeStatisticsService
   extends AbstractBaseService {

   /**
    * Source of the data written for each request.
    */
   private MonitoringListeners listeners = null;

   public RuntimeStatisticsService(final MonitoringListeners listeners) {
      this.listeners = listeners;
   }

   @Override
   public void process(final Connection connection)
         throws IOException {

      final OutputMessage out = connection.getOutputMessage();
      try {
         // Set before the method check, so every response, including 405 and error pages, carries
         // it.
         out.setStringHeader("Cache-Control", "no-cache");
         if (!TransportMethod.GET.equals(connection.getMethod())) {
            out.setStringHeader("Allow", "GET");
            this.respond(out, 405, "Method Not Allowed");
            return;
         }

         try {
            final URI uri = connection.getURI();
            final String style = uri.getParameter("style");
            final String interval = uri.getParameter("interval");
            int intervalNum = 1;
            if (interval != null) {
               try {
                  final int i = Integer.parseInt(interval);
                  // Only 1, 5, 20 and 60 are accepted. Other numbers throw NumberFormatException
                  // so they share the 400 reply with unparsable text: interval=10 and interval=abc
                  // both give 400, while a missing interval keeps 1.
                  switch (i) {
                     case 1:
                     case 5:
                     case 20:
                     case 60:
                        intervalNum = i;
                        break;
                     default:
                        throw new NumberFormatException("Illegal interval specified");
                  }
               } catch (final NumberFormatException e) {
                  this.respond(out, 400,
                        "Bad Request. If parameter interval is specified, it must be 1,5,20 or 60.");
                  return;
               }
            }
            final String part = uri.getParameter("part");
            out.setStatusCode(200);
            out.setContentType("text/xml");
            final Writer writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"), 2000);
            writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            // A missing or empty style adds no stylesheet line; otherwise style=x points to
            // web/x.xsl, with the name escaped for use inside the attribute.
            if (style != null && style.length() > 0) {
               writer.write("<?xml-stylesheet type=\"text/xsl\" href=\"web/");
               writer.write(MessageStatistics.escapeAttribute(style));
               writer.write(".xsl\"?>");
            }
            this.listeners.writeData(writer, intervalNum, part);
            // Pushes the buffered characters into the output message before the outer finally
            // closes it.
            writer.flush();
         } catch (final Exception e) {
            this.respond(out, 500, "Internal Server Error");
         }
      } finally {
         out.close();
      }
   }

}
