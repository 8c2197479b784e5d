/*
 * Answers GET requests for an endpoint's summary statistics as XML, filtered by optional before
 * and after parameters, or clears the endpoint's history when a deleteHistory parameter is
 * present. Bad parameters map to 400, IllegalStateException to 503 with a logged warning, and
 * anything else to 500. The output message is closed in the outer finally.
 */
package com.ixretia.wsm.monitoring.services;

import com.garnetor.debug.Category;
import com.ixretia.wsm.monitoring.persistence.apis.DbReader;
import com.ixretia.wsm.monitoring.services.query.Filter;
import com.ixretia.wsm.monitoring.services.query.SimpleStatisticsQuery;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.garnetor.transport.Connection;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.URI;

/**
 * Service returning SimpleStatistics (summary) data
 */
public class SimpleStatisticsService
   extends AbstractBaseService {

   static final Category log = Category.getCategory(SimpleStatisticsService.class.getName());

   private String endpointPath;

   public SimpleStatisticsService(final String endpointPath) {
      if (endpointPath == null) {
         throw new IllegalArgumentException("Endpoint path is null");
      }
      this.endpointPath = endpointPath;
   }

   @Override
   public void process(final Connection connection)
         throws IOException {

      final OutputMessage out = connection.getOutputMessage();
      try {
         if (!TransportMethod.GET.equals(connection.getMethod())) {
            out.setStringHeader("Allow", "GET");
            this.respond(out, 405, "Method Not Allowed");
            return;
         }

         try {
            final URI uri = connection.getURI();
            final String style = uri.getParameter("style");
            // Presence alone triggers deletion; the value is not read.
            final boolean deleteHistory = uri.getParameter("deleteHistory") != null;

            if (!deleteHistory) {
               // The filter is built before the 200 status is set, so a bad before or after value
               // still yields a 400 page.
               final Filter filter = this.toFilter(uri);
               final SimpleStatisticsQuery query = DbReader.getSimpleStatisticsQuery(filter, style);

               out.setStatusCode(200);
               out.setContentType("text/xml");
               final Writer writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"), 2048);
               query.toXML(writer);
            } else {
               this.doDeleteHistory(uri, this.endpointPath, out);
            }
         } catch (final IllegalArgumentException e) {
            // The parsing message becomes the page detail, so after=x gives a 400 page reading
            // that the "after" parameter must be a number.
            this.respond(out, 400, "Bad Request", e);
         } catch (final IllegalStateException e) {
            log.warn(e.getMessage());
            this.respond(out, 503, "Service Unavailable");
         } catch (final Exception e) {
            this.respond(out, 500, "Internal Server Error");
         }
      } finally {
         out.close();
      }
   }

   /**
    * Parses before and then after, each -1 when absent; option holds the name being parsed so the
    * error message names the bad parameter.
    */
   Filter toFilter(final URI uri) {
      String option = "before";
      try {
         final Filter result = new Filter(this.endpointPath);
         String value = uri.getParameter(option);
         result.before = null == value ? -1 : Long.parseLong(value);

         option = "after";
         value = uri.getParameter(option);
         result.after = null == value ? -1 : Long.parseLong(value);

         return result;
      } catch (final NumberFormatException e) {
         throw new IllegalArgumentException("The \"" + option + "\" parameter must be a number.");
      }
   }

}
