package com.garnetor.wasp.interceptor;

import com.garnetor.debug.Category;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.garnetor.config.Configurable;
import org.garnetor.transport.Connection;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.InputMessageWrapper;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.OutputMessageWrapper;
import org.garnetor.wasp.WaspInternalException;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.TransportInterceptor;
import org.garnetor.webservice.CallContext;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.ServiceInstance;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The class is responsible for invocation of xsl transformations on client or server.
 * The incoming message is transformed by the input stylesheet before it is read and
 * the outgoing message is transformed by the output stylesheet before it is written
 * to the transport. The stylesheets are taken from the constructor, from the
 * interceptor configuration available in <code>load(Configurable)</code>, from the
 * service package (server) or from the classpath (client).
 * @see com.garnetor.wasp.interceptor.XSLTInterceptorConfig
 */
public class XSLTInterceptor implements TransportInterceptor
{
   private static final String className =
      "com.garnetor.wasp.interceptor.XSLTInterceptor";
   private static final Category log = Category.getCategory(className);
   /**
   * The factory.
   */
   private TransformerFactory tFactory = TransformerFactory.newInstance();
   /**
   * The cache of compiled stylesheets, that was read from packages.
   */
   private Map transformers = new HashMap();
   /**
   * The file name for incoming operation stylesheet.
   */
   private static final String IN_XSL_FILE = "in.xsl";
   /**
   * The file name for outgoing operation stylesheet.
   */
   private static final String OUT_XSL_FILE = "out.xsl";
   /**
   * The paramater name to receive actual uri in stylesheet
   */
   private static final String URI = "PARAM_URI";
   /**
   * The paramater name to receive actual path in stylesheet
   */
   private static final String PATH = "PARAM_PATH";
   /**
   * The paramater name to receive actual context path in stylesheet
   */
   private static final String CONTEXT_PATH = "PARAM_CONTEXT_PATH";
   /**
   * The paramater name to receive actual location in stylesheet
   */
   private static final String LOCATION = "PARAM_LOCATION";

   /**
   * The compiled stylesheet to use when stylesheets where loaded from runtime configuration.
   */
   private Templates runtimeInTransformer = null;
   /**
   * The compiled stylesheet to use when stylesheets where loaded from runtime configuration.
   */
   private Templates runtimeOutTransformer = null;
   /**
   * The flag indicating that stylesheets were loaded from runtime configuration.
   */
   private boolean useRuntimeConfiguration = false;

   /**
   * The compiled stylesheet to use when stylesheets where loaded from interceptor configuration.
   */
   private Templates configInTransformer = null;
   /**
   * The compiled stylesheet to use when stylesheets where loaded from interceptor configuration.
   */
   private Templates configOutTransformer = null;
   /**
   * The flag indicating that stylesheets were loaded from configuration.
   */
   private boolean useConfigConfiguration = false;

   /**
   * The compiled stylesheet to use when stylesheets where loaded from classpath configuration.
   */
   private Templates classpathInTransformer = null;
   /**
   * The compiled stylesheet to use when stylesheets where loaded from classpath configuration.
   */
   private Templates classpathOutTransformer = null;
   /**
   * The flag indicating that stylesheets were loaded from classpath configuration.
   */
   private boolean useClasspathConfiguration = false;

   /**
    * Wraps the input and output messages of the connection so that they are
    * transformed by the selected stylesheets. When a package stylesheet cannot be
    * loaded, the interceptor removes itself from the chain.
    * @see org.garnetor.wasp.interceptor.TransportInterceptor#intercept(Connection, InterceptorChain, int)
    * @throws IOException
    */
   public void intercept(Connection connection, InterceptorChain chain,
      int position) throws IOException
   {
      Templates inputTransformer = null;
      Templates outputTransformer = null;

      // Precedence is runtime (constructor), then interceptor configuration, then service package
      // (server only), then classpath (client only). A constructor-built interceptor never
      // consults the other sources, even when both of its streams were null.
      if (useRuntimeConfiguration)
      {
         inputTransformer = runtimeInTransformer;
         outputTransformer = runtimeOutTransformer;
      }
      else if (useConfigConfiguration)
      {
         inputTransformer = configInTransformer;
         outputTransformer = configOutTransformer;
      }
      else if (Current.getProcessingType() == 2)
      {
         // server side: get transformers from the service package
         try
         {
            // Failing to build a package stylesheet removes this interceptor from the chain at the
            // given position and leaves the connection unwrapped. A missing resource is not a
            // failure: it returns null and that direction simply passes through.
            inputTransformer = getPackageTransformer(IN_XSL_FILE);
         }
         catch (MalformedURLException me)
         {
            log.error("Cannot find input stylesheet", me);
            chain.remove(position);
            return;
         }
         catch (TransformerConfigurationException te)
         {
            log.error("Cannot create input transformer", te);
            chain.remove(position);
            return;
         }
         // The output lookup runs only after the input one succeeded. A failure here also discards
         // the input transformer already obtained, so neither direction is transformed.
         try
         {
            outputTransformer = getPackageTransformer(OUT_XSL_FILE);
         }
         catch (MalformedURLException me)
         {
            log.error("Cannot find output stylesheet", me);
            chain.remove(position);
            return;
         }
         catch (TransformerConfigurationException te)
         {
            log.error("Cannot create output transformer", te);
            chain.remove(position);
            return;
         }
      }
      else if (useClasspathConfiguration)
      {
         inputTransformer = classpathInTransformer;
         outputTransformer = classpathOutTransformer;
      }

      // Each direction is wrapped only if both its message and its transformer are present.
      if (connection.getInputMessage() != null && inputTransformer != null)
      {
         // Stylesheets can declare PARAM_URI, PARAM_PATH, PARAM_CONTEXT_PATH and PARAM_LOCATION to
         // receive these values. The input side gets the URI object, while the output side gets
         // its external form as a string. Each connection has transformers of its own, because a
         // transformer is not thread-safe.
         Transformer transformer = newTransformer(inputTransformer);
         transformer.setParameter(URI, connection.getURI());
         transformer.setParameter(PATH, connection.getURI().getPath());
         transformer.setParameter(CONTEXT_PATH,
                                       connection.getURI().getContextPath());
         transformer.setParameter(LOCATION, connection.getURI().getLocation());

         // The wrapper transforms lazily, on the first read of the first part.
         connection.setInputMessage(new XSLTInputMessage(this,
                                                         connection.getInputMessage(),
                                                         transformer));
      }

      if (connection.getOutputMessage() != null && outputTransformer != null)
      {
         Transformer transformer = newTransformer(outputTransformer);
         transformer.setParameter(URI, connection.getURI().toExternalForm());
         transformer.setParameter(PATH, connection.getURI().getPath());
         transformer.setParameter(CONTEXT_PATH,
                                        connection.getURI().getContextPath());
         transformer.setParameter(LOCATION,connection.getURI().getLocation());
         connection.setOutputMessage(new XSLTOutputMessage(this,
                                                           connection.getOutputMessage(),
                                                           transformer));
      }

   }

   /**
    * Default constructor creates interceptor that transformer use stylesheets configured by
    * available configuration
    */
   public XSLTInterceptor()
   {}

   /**
    * create interceptor that transformer use provided stylesheets
    * @param inputXSL InputStream
    * @param outputXSL InputStream
    * @throws TransformerConfigurationException
    */
   public XSLTInterceptor(InputStream inputXSL, InputStream outputXSL)
      throws TransformerConfigurationException
   {
      // The flag is set before compiling, so a constructor with two null streams yields an
      // interceptor that transforms nothing.
      useRuntimeConfiguration = true;
      if (inputXSL != null)
      {
         runtimeInTransformer = tFactory.newTemplates(new StreamSource(inputXSL));
         log.info("Input XSL Transformer is initialized from constructor at runtime");
      }
      if (outputXSL != null)
      {
         runtimeOutTransformer = tFactory.newTemplates(new StreamSource(
            outputXSL));
         log.info("Output XSL Transformer is initialized from constructor at runtime");
      }
   }


   /**
    * create interceptor that transformer use provided stylesheets. In addition the classes
    * of transformer, SAX parser and document builder factories could be specified.
    * @param inputXSL InputStream
    * @param outputXSL InputStream
    * @param transformerFactory String
    * @param parserFactory String
    * @param documentBuilderFactory String
    * @throws TransformerConfigurationException
    */
   public XSLTInterceptor(InputStream inputXSL, InputStream outputXSL,
                          String transformerFactory, String parserFactory,
                          String documentBuilderFactory)
      throws TransformerConfigurationException
   {
      // These are JVM-wide system properties. They are overridden only around
      // TransformerFactory.newInstance() and written back in the finally block.
      boolean newFactory = false;
      String originalTransformerFactory = null;
      String originalParserFactory = null;
      String originalDocumentBuilderFactory = null;
      try
      {

         if (transformerFactory != null)
         {
            // System.setProperty returns the previous value, which is null when the property was
            // unset.
            originalTransformerFactory = System.setProperty(
               "javax.xml.transform.TransformerFactory", transformerFactory);
            newFactory = true;
         }
         else
         {
            // When no override is given, the current value is captured so the finally block
            // rewrites the same value.
            originalTransformerFactory = System.getProperty(
               "javax.xml.transform.TransformerFactory");
         }
         if (parserFactory != null)
         {
            originalParserFactory = System.setProperty(
               "javax.xml.parsers.SAXParserFactory", parserFactory);
            newFactory = true;
         }
         else
         {
            originalParserFactory = System.getProperty(
               "javax.xml.parsers.SAXParserFactory");
         }
         if (documentBuilderFactory != null)
         {
            originalDocumentBuilderFactory = System.setProperty(
               "javax.xml.parsers.DocumentBuilderFactory", documentBuilderFactory);
            newFactory = true;
         }
         else
         {
            originalDocumentBuilderFactory = System.getProperty(
               "javax.xml.parsers.DocumentBuilderFactory");
         }

         // recreate transformer factory so that the new properties are used
         if (newFactory)
         {
            // The field initializer already created a factory with the default properties. It is
            // replaced only when at least one override was supplied.
            tFactory = TransformerFactory.newInstance();
         }
      }
      finally
      {
         // restore original system properties
         if (originalTransformerFactory != null)
         {
            System.setProperty("javax.xml.transform.TransformerFactory",
                               originalTransformerFactory);
         }
         else if (transformerFactory != null)
         {
            System.clearProperty("javax.xml.transform.TransformerFactory");
         }
         if (originalParserFactory != null)
         {
            System.setProperty("javax.xml.parsers.SAXParserFactory",
                               originalParserFactory);
         }
         else if (parserFactory != null)
         {
            System.clearProperty("javax.xml.parsers.SAXParserFactory");
         }
         if (originalDocumentBuilderFactory != null)
         {
            System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
                               originalDocumentBuilderFactory);
         }
         else if (documentBuilderFactory != null)
         {
            System.clearProperty("javax.xml.parsers.DocumentBuilderFactory");
         }
      }

      // Transformers are built after the properties are restored, but from the factory created
      // while the overrides were in effect.
      useRuntimeConfiguration = true;
      if (inputXSL != null)
      {
         runtimeInTransformer = tFactory.newTemplates(new StreamSource(inputXSL));
         log.info("Input XSL Transformer is initialized from constructor at runtime");
      }
      if (outputXSL != null)
      {
         runtimeOutTransformer = tFactory.newTemplates(new StreamSource(
            outputXSL));
         log.info("Output XSL Transformer is initialized from constructor at runtime");
      }
   }

   /**
    * Load the interceptor by configuration. Stylesheets named in the interceptor
    * configuration are looked up at the service package (server) or at the client
    * configuration location (client). If none are configured and we're running at
    * client, stylesheets are looked up in the classpath.
    * @see org.garnetor.wasp.interceptor.TransportInterceptor#load(Configurable)
    * @throws WaspInternalException
    */
   public void load(Configurable c) throws WaspInternalException
   {
       try
       {
         // When the configuration cannot be narrowed, only the client classpath lookup below can
         // apply.
         XSLTInterceptorConfig config =
            (XSLTInterceptorConfig)c.narrow(XSLTInterceptorConfig.class);
         if (config != null)
         {
            boolean newFactory = false;
            String originalTransformerFactory = null;
            String originalParserFactory = null;
            String originalDocumentBuilderFactory = null;
            try
            {
               String transformerFactory = null;
               // Any exception from a configuration getter is treated the same as "not
               // configured".
               try
               {
                  transformerFactory = config.getTransformerFactory();
               }
               catch (Exception ce)
               {
                  transformerFactory = null;
               }
               if (transformerFactory != null)
               {
                  originalTransformerFactory = System.setProperty(
                     "javax.xml.transform.TransformerFactory", transformerFactory);
                  newFactory = true;
               }
               else
               {
                  originalTransformerFactory = System.getProperty(
                     "javax.xml.transform.TransformerFactory");
               }
               String parserFactory = null;
               try
               {
                  parserFactory = config.getParserFactory();
               }
               catch (Exception ce)
               {
                  parserFactory = null;
               }
               if (parserFactory != null)
               {
                  originalParserFactory = System.setProperty(
                     "javax.xml.parsers.SAXParserFactory", parserFactory);
                  newFactory = true;
               }
               else
               {
                  originalParserFactory = System.getProperty(
                     "javax.xml.parsers.SAXParserFactory");
               }
               String documentBuilderFactory = null;
               try
               {
                  documentBuilderFactory = config.getDocumentBuilderFactory();
               }
               catch (Exception ce)
               {
                  documentBuilderFactory = null;
               }
               if (documentBuilderFactory != null)
               {
                  originalDocumentBuilderFactory = System.setProperty(
                     "javax.xml.parsers.DocumentBuilderFactory", documentBuilderFactory);
                  newFactory = true;
               }
               else
               {
                  originalDocumentBuilderFactory = System.getProperty(
                     "javax.xml.parsers.DocumentBuilderFactory");
               }

               // recreate transformer factory so that the new properties are used
               if (newFactory)
               {
                  tFactory = TransformerFactory.newInstance();
               }
            }
            finally
            {
               // restore original system properties
               if (originalTransformerFactory != null)
               {
                  System.setProperty("javax.xml.transform.TransformerFactory",
                                     originalTransformerFactory);
               }
               else
               {
                  System.clearProperty("javax.xml.transform.TransformerFactory");
               }
               if (originalParserFactory != null)
               {
                  System.setProperty("javax.xml.parsers.SAXParserFactory",
                                     originalParserFactory);
               }
               else
               {
                  System.clearProperty("javax.xml.parsers.SAXParserFactory");
               }
               if (originalDocumentBuilderFactory != null)
               {
                  System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
                                     originalDocumentBuilderFactory);
               }
               else
               {
                  System.clearProperty("javax.xml.parsers.DocumentBuilderFactory");
               }
            }

            String inputXSL = null;
            try
            {
               inputXSL = config.getInputXSL();
            }
            catch (Exception ce)
            {
               inputXSL = null;
            }
            // The flag is set as soon as a name is configured, even if the file is later not found
            // and the transformer stays null. That direction is then left untransformed, and the
            // package and classpath lookups are skipped.
            if (inputXSL != null)
            {
               useConfigConfiguration = true;
               // processing type 2 is the server side
               if (Current.getProcessingType() == 2)
               {
                  configInTransformer = getConfigTransformer(inputXSL, "Input");
               }
               else
               {
                  configInTransformer = getClientConfigTransformer(inputXSL, "Input");
               }
            }
            String outputXSL = null;
            try
            {
               outputXSL = config.getOutputXSL();
            }
            catch (Exception ce)
            {
               outputXSL = null;
            }
            if (outputXSL != null)
            {
               useConfigConfiguration = true;
               if (Current.getProcessingType() == 2)
               {
                  configOutTransformer = getConfigTransformer(outputXSL, "Output");
               }
               else
               {
                  configOutTransformer = getClientConfigTransformer(outputXSL, "Output");
               }
            }

         }
         // processing type 1 is the client side
         if (!useConfigConfiguration && Current.getProcessingType() == 1)
         {
            ClassLoader classLoader = getClass().getClassLoader();
            InputStream inputXSL = classLoader.getResourceAsStream(IN_XSL_FILE);
            if (inputXSL != null)
            {
               useClasspathConfiguration = true;
               try
               {
                  classpathInTransformer = tFactory.newTemplates(new StreamSource(
                     inputXSL));
               }
               finally
               {
                  closeQuietly(inputXSL);
               }
               // getResource is called again only to name the location in the log.
               log.info(
                  "Input XSL Transformer is initialized from classpath by "
                  + classLoader.getResource(IN_XSL_FILE).toExternalForm());
            }
            InputStream outputXSL = classLoader.getResourceAsStream(OUT_XSL_FILE);
            if (outputXSL != null)
            {
               useClasspathConfiguration = true;
               try
               {
                  classpathOutTransformer = tFactory.newTemplates(new StreamSource(
                     outputXSL));
               }
               finally
               {
                  closeQuietly(outputXSL);
               }
               log.info(
                  "Output XSL Transformer is initialized from classpath by "
                  + classLoader.getResource(OUT_XSL_FILE).toExternalForm());
            }
         }
      }
      catch (TransformerConfigurationException te)
      {
         // Only stylesheet compilation errors are turned into WaspInternalException.
         throw new WaspInternalException(te);
      }
   }

   /**
    * do nothing
    * @see org.garnetor.wasp.interceptor.TransportInterceptor#destroy()
    */
   public void destroy()
   {}

   /**
    * A new transformer of the compiled stylesheet.
    * @param templates Templates
    * @return Transformer
    * @throws IOException
    */
   private static Transformer newTransformer(Templates templates) throws IOException
   {
      try
      {
         return templates.newTransformer();
      }
      catch (TransformerConfigurationException te)
      {
         throw new IOException(te.toString());
      }
   }

   /**
    * Closes the stream, ignoring errors on close.
    * @param in InputStream
    */
   private static void closeQuietly(InputStream in)
   {
      try
      {
         in.close();
      }
      catch (IOException e)
      {
         // ignored
      }
   }

   /**
    * reads configuration file for given package. Build transformer on base of file with
    * given name.
    * @param file Name of stylesheet
    * @param direction Incoming or outgoing message
    * @return Compiled stylesheet
    * @throws TransformerConfigurationException
    */
   private Templates getConfigTransformer(String file, String direction)
      throws
      TransformerConfigurationException
   {
      Templates transformer = null;
      ServiceInstance serviceInstance =
         Current.getServiceInstanceContext().getServiceInstance();
      // The service instance resolves the stylesheet name to a URL string; null means the package
      // has no such resource.
      String filePath = serviceInstance.getResource(file);
      if (filePath == null)
      {
         return null;
      }
      try
      {
         // Only the file part of the URL is kept as a local path, e.g. "file:/srv/pkg/in.xsl"
         // becomes "/srv/pkg/in.xsl". A malformed URL or a missing file falls back to the
         // configured name used as a plain path.
         URL url = new URL(filePath);
         filePath = url.getFile();
         File xslFile = new File(filePath);
         if (!xslFile.exists())
         {
            filePath = null;
         }
      }
      catch (MalformedURLException me)
      {
         filePath = null;
      }
      if (filePath == null)
      {
         // try original file anyway
         filePath = file;
      }
      File xslFile = new File(filePath);
      // A stylesheet that cannot be found yields null rather than an exception.
      if (xslFile.exists())
      {
         transformer = tFactory.newTemplates(new StreamSource(xslFile));
         log.info(direction + " XSL Transformer is initialized from configuration by " +
                  xslFile.getAbsolutePath());
      }
      return transformer;
   }

   /**
    * Builds transformer for the stylesheet found relative to the location of the
    * client configuration.
    * @param file Name of stylesheet
    * @param direction Incoming or outgoing message
    * @return Compiled stylesheet or null
    * @throws TransformerConfigurationException
    */
   private Templates getClientConfigTransformer(String file, String direction)
      throws
      TransformerConfigurationException
   {
      Templates transformer = null;
      CallContext context = CallContext.getInstance();
      if (context == null)
      {
         return null;
      }
      Configurable configurable =
         (Configurable)context.get("wasp.client.configurable");
      if (configurable == null)
      {
         return null;
      }
      // The name is resolved against the client configuration location, e.g. "file:/home/u/conf" +
      // "/" + "in.xsl" gives "file:/home/u/conf/in.xsl", whose file part is "/home/u/conf/in.xsl".
      String filePath = configurable.getReferenceLocation() + "/" + file;
      try
      {
         URL url = new URL(filePath);
         filePath = url.getFile();
         File xslFile = new File(filePath);
         if (!xslFile.exists())
         {
            filePath = null;
         }
      }
      catch (MalformedURLException me)
      {
         filePath = null;
      }
      if (filePath == null)
      {
         // try original file anyway
         filePath = file;
      }
      File xslFile = new File(filePath);
      if (xslFile.exists())
      {
         transformer = tFactory.newTemplates(new StreamSource(xslFile));
         log.info(direction + " XSL Transformer is initialized from configuration by " +
                  xslFile.getAbsolutePath());
      }
      return transformer;
   }

   /**
    * Getting URL of stylesheet at server. At once try tp find it at cache.
    * @param file Name of the stylesheet
    * @return Tranformation stream of given file or null if file are not availbale or whas removed.
    * @exception TransformerConfigurationException,MalformedURLException
    */
   private Templates getPackageTransformer(String file)
      throws TransformerConfigurationException, MalformedURLException
   {
      Templates transformer = null;
      ServiceInstance serviceInstance =
         Current.getServiceInstanceContext().getServiceInstance();
      String filePath = serviceInstance.getResource(file);
      if (filePath == null)
      {
         return null;
      }
      // Unlike the configuration lookup, a malformed URL is propagated here, and intercept then
      // removes the interceptor.
      URL url = new URL(filePath);
      filePath = url.getFile();
      File xslFile = new File(filePath);
      // The cache is keyed by local file path. A cached stylesheet is reused as long as the file
      // exists, so edits to an existing file are not picked up. A null entry lets the next call
      // rebuild it once the file reappears.
      transformer = (Templates)transformers.get(filePath);
      if (transformer == null)
      {
         if (xslFile.exists())
         {
            // first invocation create a new transformer
            transformer = tFactory.newTemplates(new StreamSource(xslFile));
         }
      }
      else
      {
         if (!xslFile.exists())
         {
            // stylesheet was removed, stop transforming
            transformer = null;
         }
      }
      // update cache
      transformers.put(filePath, transformer);
      return transformer;
   }

   /**
    * Creates a source for the message data that does not resolve external entities.
    * @param in InputStream
    * @return Source
    * @throws IOException
    */
   private static Source createMessageSource(InputStream in) throws IOException
   {
      try
      {
         SAXParserFactory spf = SAXParserFactory.newInstance();
         // XSLT matching on namespaced elements needs a namespace-aware parser.
         spf.setNamespaceAware(true);
         // External general and parameter entities in incoming message data are not resolved.
         spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
         spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         try
         {
            // This feature is parser-specific, so a parser that rejects it is tolerated.
            spf.setFeature(
               "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         }
         catch (SAXException se)
         {
            // feature not supported by this parser
         }
         XMLReader reader = spf.newSAXParser().getXMLReader();
         return new SAXSource(reader, new InputSource(in));
      }
      catch (ParserConfigurationException pe)
      {
         // Parser setup errors are reported as IOException carrying only the message text.
         throw new IOException(pe.getMessage());
      }
      catch (SAXException se)
      {
         throw new IOException(se.getMessage());
      }
   }

   /**
    * Wrapper responsible to transform SOAP response message to previous format of web service
    * operation.
    */

   private static class XSLTOutputMessage
      extends OutputMessageWrapper
   {
      /**
       * Only the first message part is buffered, fully in memory, because the transformation needs
       * the whole document.
       */
      boolean firstPart;
      ByteArrayOutputStream bufferedStream;
      ByteArrayOutputStream transformedStream;
      Transformer transformer;
      private final XSLTInterceptor interceptor;

      /**
       * Create message that buffers output stream until next message part will be
       * created or the message is closed. The buffered data are transformed at once,
       * because the transformation needs the end of the stream.
       * @param interceptor XSLTInterceptor
       * @param message OutputMessage
       * @param transformer Transformer
       */
      public XSLTOutputMessage(XSLTInterceptor interceptor, OutputMessage message,
                               Transformer transformer)
      {
         super(message);
         this.interceptor = interceptor;
         this.firstPart = true;
         this.bufferedStream = new ByteArrayOutputStream();
         this.transformedStream = new ByteArrayOutputStream();
         this.transformer = null;
         this.transformer = transformer;
      }

      /**
       * Writes bytes into buffer if it is first part of message.
       * Otherwise the output stream pass this calls to original method.
       * @param b byte[]
       * @param off int
       * @param len int
       * @throws IOException
       */
      public void write(byte[] b, int off, int len) throws IOException
      {
         // Without a transformer, or after the first part, writes go straight to the wrapped
         // message.
         if (firstPart && transformer != null)
         {
            bufferedStream.write(b, off, len);
         }
         else
         {
            super.write(b, off, len);
         }
      }

      /**
       * Writes bytes into buffer if it is first part of message.
       * Otherwise the output stream pass this calls to original method.
       * @param b int
       * @throws IOException
       */
      public void write(int b) throws IOException
      {
         if (firstPart && transformer != null)
         {
            bufferedStream.write(b);
         }
         else
         {
            super.write(b);
         }
      }

      /**
       * Writes bytes into buffer if it is first part of message.
       * Otherwise the output stream pass this calls to original method.
       * @param b byte[]
       * @throws IOException
       */
      public void write(byte[] b) throws IOException
      {
         if (firstPart && transformer != null)
         {
            bufferedStream.write(b);
         }
         else
         {
            super.write(b);
         }
      }

      /**
       * Transforms the buffered data into the transformed stream.
       * @throws IOException
       */
      private void transform() throws IOException
      {
         try
         {
            // sometimes stream is empty
            if (bufferedStream.size() > 0)
            {
               StreamResult result = new StreamResult(transformedStream);
               transformer.transform(new StreamSource(new ByteArrayInputStream(
                  bufferedStream.toByteArray())), result);
            }
         }
         catch (TransformerException te)
         {
            throw new IOException(te.getMessage());
         }
      }

      /**
       * Make a sure that transformation process was finished
       * @throws IOException
       */
      public void close() throws IOException
      {
         if (firstPart && transformer != null)
         {
            // The flag is cleared before transforming, so if transform throws, a second close does
            // not transform again and only closes the wrapped message.
            firstPart = false;
            transform();
            // The whole transformed document is written to the wrapped message in a single call.
            super.write(transformedStream.toByteArray());
         }
         super.close();
      }

      /**
       * Make a sure that transformation process was finished and stream for next part
       * is opened.
       * @throws IOException
       */
      public void nextPart() throws IOException
      {
         if (firstPart && transformer != null)
         {
            firstPart = false;
            transform();
            super.write(transformedStream.toByteArray());
         }
         // Later parts pass through untransformed.
         super.nextPart();
      }
   }

   /**
    * Wrapper responsible to transform SOAP request message from previous format
    * to the new format of web service operation.
    */
   private static class XSLTInputMessage extends InputMessageWrapper
   {
      private boolean firstPart;
      private boolean transformed;
      private ByteArrayInputStream transformedStream;
      private Transformer transformer;
      private final XSLTInterceptor interceptor;

      /**
       * Create message that transforms the first part of the wrapped message
       * when it is read for the first time.
       * @param interceptor XSLTInterceptor
       * @param message InputMessage
       * @param transfomer Transformer
       */
      public XSLTInputMessage(XSLTInterceptor interceptor, InputMessage message,
                              Transformer transfomer)
      {
         super(message);
         this.interceptor = interceptor;
         this.firstPart = true;
         this.transformed = false;
         this.transformedStream = null;
         this.transformer = null;
         this.transformer = transfomer;
      }

      /**
       * Reads bytes as much is accepted. If it is not first part of message
       * use original method of input stream otherway transform it before
       * request any data
       * @param b byte[]
       * @param off int
       * @param len int
       * @throws IOException
       */
      public int read(byte[] b, int off, int len) throws IOException
      {
         // On the first read, the whole first part of the wrapped message is consumed and
         // transformed into memory. The flag is set only after that succeeds.
         if (firstPart && transformer != null)
         {
            if (!transformed)
            {
               transform();
               transformed = true;
            }
            // Once the transformed data is exhausted, -1 is returned instead of continuing with
            // the wrapped message.
            if (transformedStream != null)
            {
               return transformedStream.read(b, off, len);
            }
         }
         return super.read(b, off, len);
      }

      /**
       * Reads byte as accepted. If it is not first part of message
       * use original method of input stream otherway transform it before
       * request any data
       * @return int
       * @throws IOException
       */
      public int read() throws IOException
      {
         if (firstPart && transformer != null)
         {
            if (!transformed)
            {
               transform();
               transformed = true;
            }
            if (transformedStream != null)
            {
               return transformedStream.read();
            }
         }
         return super.read();
      }

      /**
       * Reads bytes as accepted. If it is not first part of message
       * use original method of input stream otherway transform it before
       * request any data
       * @param b byte[]
       * @return int
       * @throws IOException
       */
      public int read(byte[] b) throws IOException
      {
         if (firstPart && transformer != null)
         {
            if (!transformed)
            {
               transform();
               transformed = true;
            }
            if (transformedStream != null)
            {
               return transformedStream.read(b);
            }
         }
         return super.read(b);
      }

      /**
       * Stops transforming and moves to the next part of the wrapped message.
       * @throws IOException
       */
      public boolean nextPart() throws IOException
      {
         // After this, reads go to the wrapped message, and any unread transformed bytes are
         // discarded.
         firstPart = false;
         return super.nextPart();
      }

      /**
       * Start the transformation process and wait, until all data will be transformed.
       * @throws IOException
       */
      private void transform() throws IOException
      {
         try
         {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(outputStream);
            // Reading goes through the wrapped message directly, so this wrapper's own read
            // methods are not re-entered.
            transformer.transform(createMessageSource(getWrappedMessage()), result);
            transformedStream = new ByteArrayInputStream(outputStream.toByteArray());
         }
         catch (TransformerException te)
         {
            throw new IOException(te.getMessage());
         }
      }
   }
}
