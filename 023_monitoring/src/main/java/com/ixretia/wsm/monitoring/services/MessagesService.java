/*
 * Answers GET requests for the stored messages of one endpoint, choosing what to return from the
 * query parameters. Without an id it writes a filtered message list as XML. With ids it writes a
 * single part, a plain-text dump, a conversation or an XML message view, depending on part and
 * type. A deleteHistory parameter instead clears the endpoint's history. IllegalArgumentException
 * becomes a 400 page, IllegalStateException is logged and becomes 503, and the output message is
 * closed in the outer finally.
 */
package com.ixretia.wsm.monitoring.services;

import com.garnetor.debug.Category;
import com.ixretia.wsm.monitoring.persistence.apis.DbReader;
import com.ixretia.wsm.monitoring.services.query.AbstractBaseQuery;
import com.ixretia.wsm.monitoring.services.query.MessageListFilter;
import com.ixretia.wsm.monitoring.services.query.MessagesQuery;
import com.ixretia.wsm.monitoring.services.query.WlmConversation;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.garnetor.transport.Connection;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.URI;

public class MessagesService
   extends AbstractBaseService {

   static final Category log = Category.getCategory(MessagesService.class.getName());

   /**
    * Accepted values of the type parameter; the first entry is the default.
    */
   private static final String TYPES[] = {"all", "soap", "text", "wlm"};

   private String endpointPath;

   public MessagesService(final String endpointPath) {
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
            final String[] ids = uri.getParameters("id");
            final String style = uri.getParameter("style");
            // Only the presence of deleteHistory matters; its value is ignored, and it takes
            // precedence over every other parameter.
            final boolean deleteHistory = uri.getParameter("deleteHistory") != null;

            if (!deleteHistory) {
               if (null == ids || ids.length == 0) {
                  final MessageListFilter filter = this.toFilter(uri);
                  final AbstractBaseQuery messages = DbReader.getMessageListQuery(filter, style);

                  out.setStatusCode(200);
                  out.setContentType("text/xml");
                  final Writer writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"), 2048);
                  messages.toXML(writer);
               } else {
                  // type and part are parsed before the 200 status is set, so an invalid value is
                  // reported as a 400.
                  final String type = this.getType(uri.getParameter("type"));
                  final int part = this.getPart(uri.getParameter("part"));
                  out.setStatusCode(200);
                  // A part of 0 or more takes priority over type and uses only the first id; a
                  // negative part such as -2 parses but falls through to the type checks.
                  if (part >= 0) {
                     DbReader.processPart(ids[0], part, out);
                  } else if ("text".equals(type)) {
                     out.setContentType("text/plain");
                     final Writer writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"), 2048);
                     DbReader.processMessagesQuery(ids, writer);
                  } else if ("wlm".equals(type)) {
                     out.setContentType("text/xml");
                     DbReader.processConversation(ids[0], new WlmConversation(style, out));

                  } else {
                     out.setContentType("text/xml");
                     DbReader.processMessagesQuery(ids, type, style, new MessagesQuery(this.endpointPath, out));
                  }
               }
            } else {
               this.doDeleteHistory(uri, this.endpointPath, out);
            }
         } catch (final IllegalArgumentException e) {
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
    * Returns "all" for a missing value and the value itself when it matches an entry exactly. The
    * match is case-sensitive, so "SOAP" is rejected with a 400.
    */
   String getType(final String type) {
      if (null == type) {
         return TYPES[0];
      }
      for (int i = 0; i < TYPES.length; i++) {
         if (TYPES[i].equals(type)) {
            return type;
         }
      }
      throw new IllegalArgumentException("The \"type\" parameter value not recognized.");
   }

   /**
    * Returns -1 for a missing value, meaning no part was requested; "3" gives 3, and "x" gives a
    * 400.
    */
   int getPart(final String part) {
      if (null == part) {
         return -1;
      }
      try {
         return Integer.parseInt(part);
      } catch (final NumberFormatException e) {
         throw new IllegalArgumentException("The \"part\" parameter must be a number.");
      }
   }

   /**
    * option tracks the parameter being parsed, so before=abc yields the message "The "before"
    * parameter must be a number.". A missing before or after becomes -1, and status and type are
    * copied as given.
    */
   MessageListFilter toFilter(final URI uri) {
      String option = "before";
      try {
         final MessageListFilter result = new MessageListFilter(this.endpointPath);
         String value = uri.getParameter(option);
         result.before = null == value ? -1 : Long.parseLong(value);

         option = "after";
         value = uri.getParameter(option);
         result.after = null == value ? -1 : Long.parseLong(value);

         result.status = uri.getParameter("status");
         result.outputType = uri.getParameter("type");

         return result;
      } catch (final NumberFormatException e) {
         throw new IllegalArgumentException("The \"" + option + "\" parameter must be a number.");
      }
   }

}
