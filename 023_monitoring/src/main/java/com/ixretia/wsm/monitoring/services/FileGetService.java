/*
 * Serves static files from a content root directory for GET requests, mapping the part of the
 * request path after a configured prefix onto a file under that root. process checks the method,
 * derives the relative name, checks that the file exists and lies inside the root, and answers 304
 * when the client's copy is current. Otherwise it streams the file with length, type and
 * modification headers. Failures become 403, 404 or 500 pages through respond, and the output
 * message is closed in every case.
 */
package com.ixretia.wsm.monitoring.services;

import com.garnetor.debug.Category;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.MimetypesFileTypeMap;

import org.garnetor.transport.Connection;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.URI;

public class FileGetService
   extends AbstractBaseService {

   private static final String DEFAULT_FILE_NAME = "index.html";

   @SuppressWarnings("unused")
   static final Category log = Category.getCategory(FileGetService.class.getName());

   /**
    * Shared by all instances; the static block maps xml/xsl/xslt, js, css and html extensions,
    * while other extensions get the map's default type.
    */
   static final MimetypesFileTypeMap mimeMap = new MimetypesFileTypeMap();
   static {
      mimeMap.addMimeTypes("text/xml xml xsl xslt");
      mimeMap.addMimeTypes("application/x-javascript js");
      mimeMap.addMimeTypes("text/css css");
      mimeMap.addMimeTypes("text/html html");
   }

   private final File contentRoot;
   private final String requestPartPath;

   /**
    * Both arguments are required; beforePath is the prefix searched for in the request path, and
    * everything after its first occurrence names the file.
    */
   public FileGetService(final File contentRoot, final String beforePath) {
      if (contentRoot == null) {
         throw new IllegalArgumentException("Content root is null, it must be specified!");
      }
      if (beforePath == null) {
         throw new IllegalArgumentException("File prefix is null, it must be specified!");
      }
      this.contentRoot = contentRoot;
      this.requestPartPath = beforePath;

   }

   @Override
   public void process(final Connection connection)
         throws IOException {

      final OutputMessage out = connection.getOutputMessage();
      final URI uri = connection.getURI();
      try {
         if (!TransportMethod.GET.equals(connection.getMethod())) {
            out.setStringHeader("Allow", "GET");
            this.respond(out, 405, "Method Not Allowed");
            return;
         }

         String fileName = uri.getPath();

         // Example: with prefix "/web", the path "/monitor/web/css/a.css" yields "/css/a.css"; a
         // path without the prefix is answered with 404.
         int pos = fileName.indexOf(this.requestPartPath);
         if (pos < 0) {
            throw new FileNotFoundException(uri.getPath());
         }

         fileName = fileName.substring(pos + this.requestPartPath.length());

         // OS independent path separator
         fileName = fileName.replace('\\', '/');

         // to prevent passing query string or anchor, if any
         final String endStrings = "#?";
         // Cuts at '#' and then at '?', so "/a.html?x#y" becomes "/a.html?x" and then "/a.html".
         for (int i = 0; i < endStrings.length(); i++) {
            pos = fileName.indexOf(endStrings.charAt(i));
            if (pos >= 0) {
               fileName = fileName.substring(0, pos);
            }
         }

         // An empty, blank or bare "/" name serves the default page.
         if ((fileName.trim().length() == 0) || fileName.equals("/")) {
            fileName = "index.html";
         }

         // The existence check runs before the root check, so a name outside the root that does
         // not exist is reported as 404 and one that exists as 403.
         final File file = new File(this.contentRoot, fileName);
         if (!file.exists() || !file.isFile() || !file.canRead()) {
            throw new FileNotFoundException(fileName);
         }

         // DIRT: prevent crossing boundary of root
         String rootPath = this.contentRoot.getCanonicalPath();
         // The trailing separator keeps a sibling directory such as "/data/root2" from matching
         // the root "/data/root".
         if (!rootPath.endsWith(File.separator)) {
            rootPath = rootPath + File.separator;
         }
         if (!file.getCanonicalPath().startsWith(rootPath)) {
            throw new SecurityException("Access not allowed for the \"" + fileName + "\" file.");
         }

         // the timestamp is truncated to whole seconds before comparing with the If-Modified-Since header
         final long modified = file.lastModified() / 1000 * 1000;
         try {
            final long modifiedSince = connection.getInputMessage().getDateHeader("If-Modified-Since");
            // -1 means the header is absent. The 304 is sent with no body, and the outer finally
            // still closes the output.
            if (modifiedSince != -1 && modified <= modifiedSince) {
               out.setStatusCode(304);
               return;
            }
         } catch (final Exception e) {
            // If date is not specified or it is in wrong format, it will be ignored, and file content will be returned.
         }
         out.setDateHeader("Last-Modified", modified);
         out.setStringHeader("Content-Length", String.valueOf(file.length()));
         out.setContentType(mimeMap.getContentType(file));

         // a FileNotFoundException while opening is reported with the requested file name only
         InputStream in = null;
         try {
            in = new FileInputStream(file);
            int read = 0;
            // Copies the file in 8192-byte chunks, writing only the count actually read each time.
            final byte[] bytes = new byte[8192];
            while ((read = in.read(bytes)) != -1) {
               out.write(bytes, 0, read);
            }
         } catch (final FileNotFoundException e) {
            throw new FileNotFoundException(fileName);
         } finally {
            if (in != null) {
               in.close();
            }
         }

      } catch (final SecurityException e) {
         // SecurityException and FileNotFoundException pass their message as the page detail; any
         // other failure gives a 500 with no detail.
         this.respond(out, 403, "Forbidden", e);

      } catch (final FileNotFoundException e) {
         this.respond(out, 404, "Not Found", e);

      } catch (final Exception e) {
         this.respond(out, 500, "Internal Server Error");
      } finally {
         out.close();
      }
   }

}
