/*
 * Static helpers for the WS-Security layer: namespace-aware lookup of DOM attributes and child
 * elements, resolution of WS-Security configuration, and building of credentials, keys and random
 * bytes. Configuration is found by asking in turn the current call context, the client or endpoint
 * processing context, the local persistent configuration and the global configuration;
 * getSecurityConfiguration layers all of these, while getSenderConf and getRuntimeMessageConf take
 * the first one found. Errors are built by reportWsSecurityException, which logs and fires an
 * authentication-failed monitoring event before returning the exception for the caller to throw.
 * The SecureRandom, the cached global configuration and the cached Class objects are static and
 * shared by every caller.
 */
package com.ixretia.wasp.security.ws.impl;

import com.garnetor.debug.Category;
import com.garnetor.wasp.security.SecurityProvidersConfigs;
import com.ixretia.wasp.monitoring.events.LogEventAuthFailed;
import com.ixretia.wasp.monitoring.events.LogEventAuthSuccess;
import com.ixretia.wasp.security.secext.algorithms.encryption.EncryptionMethod;
import org.apache.xml.security.exceptions.XMLSecurityException;
import com.ixretia.wasp.security.ws.iface.WSSecurity;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.security.Key;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.xml.namespace.QName;

import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.garnetor.security.Credentials;
import org.garnetor.security.jaas.NamePasswordCredential;
import org.garnetor.security.jaas.PrivateKeyCertsCredential;
import org.garnetor.security.pstore.BadPasswordException;
import org.garnetor.security.pstore.KeyStore;
import org.garnetor.security.pstore.KeyStoreException;
import org.garnetor.transport.Connection;
import org.garnetor.transport.URI;
import org.garnetor.transport.server.ServerConnection;
import org.garnetor.wasp.Context;
import org.garnetor.wasp.serialization.xsdbuiltin.DateTime;
import org.garnetor.wasp.serialization.xsdbuiltin.DateTimeException;
import org.ixretia.monitoring.EventManager;
import org.ixretia.wasp.security.ws.IncomingValidator;
import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.conf.ExternalSecurityTokensConf;
import org.ixretia.wasp.security.ws.conf.MessageConf;
import org.ixretia.wasp.security.ws.conf.PropertyConf;
import org.ixretia.wasp.security.ws.conf.SecuredMessage;
import org.ixretia.wasp.security.ws.conf.SecurityTokenConf;
import org.ixretia.wasp.security.ws.conf.WSSEConf;
import org.ixretia.wasp.security.ws.conf.WSSEGlobalConf;
import org.ixretia.wasp.security.ws.conf.WSSEProviderConf;
import org.ixretia.wasp.webservice.CallContext;
import org.ixretia.wasp.webservice.Current;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSSecurityHelper {

  /**
   * Logger passed to reportWsSecurityException by most methods here, so configuration and
   * validation failures are written to the log as errors.
   */
  private final static Category log = Category.getCategory("com.ixretia.wasp.security.ws.impl.WSSecurityHelper");

  /**
   * One generator shared across threads by getRandomBytes.
   */
  private static SecureRandom secureRandom = new SecureRandom();

  /**
   * Cache filled by getGlobalConfiguration; it stays null, and the lookup is retried on each call,
   * until a global configurable is found.
   */
  private static WSSEGlobalConf wsSecurityConf = null;

  /**
   * Gets a property value from property list.
   *
   * @param propertyConfs from wsse configuration
   * @param propertyName name of property
   *
   * @return value of property
   */
  public static String getPropertyValue(
    PropertyConf[] propertyConfs,String propertyName){
    // A missing property list behaves like a list with no match.
    if (propertyConfs == null){
      return null;
    }
    // Scans in array order and returns the first match, so a duplicated property name yields the
    // earlier value; null entries and entries without a name are skipped, and a null propertyName
    // never matches because equals(null) is false.
    for (int i = 0; i < propertyConfs.length; i++){
      PropertyConf propertyConf = propertyConfs[i];
      if (propertyConf != null &&
          propertyConf.getPropertyName() != null &&
          propertyConf.getPropertyName().equals(propertyName)){
        return propertyConf.getPropertyValue();
      }
    }
    return null;
  }

  /**
   * Adds the prefix to namespace in the given DOM tree.
   *
   * @param namespaceURI namespace for the prefix
   * @param namespacePrefix prefix to map to namespace
   * @param element DOM element of signature
   */
  public static void addNamespacePrefix(
    String namespaceURI,
    String namespacePrefix,
    Element element) {

    // The ":dummy" suffix turns the prefix into a qualified name so resolvePrefixNamespaceURI
    // extracts it again; the lookup covers declarations on the element and all its ancestors.
    String definedNamespace = resolvePrefixNamespaceURI(new StringBuffer().append(namespacePrefix).append(":dummy").toString(), element);
    // Prefix not yet bound in scope: declare it on the element itself in the reserved xmlns
    // namespace, as "xmlns:prefix".
    if (definedNamespace == null) {
      element.setAttributeNS(
        "http://www.w3.org/2000/xmlns/",
        new StringBuffer().append("xmlns").append(namespacePrefix == null ? "" : new StringBuffer().append(":").append(namespacePrefix).toString()).toString(),
        namespaceURI);

    } else if (definedNamespace.equals(namespaceURI)) {
      // Already bound to the same URI, so nothing is added and no duplicate declaration appears.
      return;
    } else {

      // Binding the prefix to a second URI would change the meaning of existing qualified names,
      // so the clash is reported instead.
      String msg = new StringBuffer().append("Namespace prefix clash - ").append(namespacePrefix).append(" prefix already defined with namespace ").append(definedNamespace).append(", but namespace ").append(namespaceURI).append(" was required").toString();
      throw reportWsSecurityException(
        "wsse:InvalidSecurity",msg, log);
    }
  }

  /**
   * Returns value of attribute given by its namespace and local name.
   *
   * @param namespaceURI namespace of element
   * @param attributName local name of attibute
   * @param element contains DOM element of signature
   * @return value of attribute
   */
  public static String getAttributeNS(
    String namespaceURI,
    String attributName,
    Element element) {

    // Scans the element's own attributes in map order and returns the first one that matches;
    // attributes of ancestors are not considered.
    NamedNodeMap attrs = element.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr attr = (Attr) attrs.item(i);

      // A match needs the same local name plus either the same namespace URI as the DOM reports
      // it, or the same URI after resolving the attribute's prefix against in-scope xmlns
      // declarations.
      if (attr.getLocalName().equals(attributName)) {
        if (attr.getNamespaceURI() != null && attr.getNamespaceURI().equals(namespaceURI)) {
          return attr.getValue();
        } else {
          String nsURI = resolveNamespaceURI(attr.getPrefix(), element);
          // An unprefixed attribute resolves to null, so it matches only when a null namespace is
          // requested.
          if (nsURI == null && namespaceURI == null) {
            return attr.getValue();
          } else {
            if (nsURI != null && nsURI.equals(namespaceURI)) {
              return attr.getValue();
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Returns value of attribute given by its namespace and local name.
   *
   * @param namespaceURIs namespaces of element
   * @param attributName local name of attibute
   * @param element contains DOM element of signature
   * @return value of attribute
   */
  public static String getAttributeNS(
    String[] namespaceURIs,
    String attributName,
    Element element) {

    // Null or empty array means "no namespace", delegating to the single-URI form with null.
    if (namespaceURIs == null || namespaceURIs.length == 0) {
      return getAttributeNS((String) null, attributName, element);
    } else {
      // URIs are tried in the given order, so the first one with a value wins even if a later URI
      // also matches.
      for (int i = 0; i < namespaceURIs.length; i++) {
        String val = getAttributeNS(namespaceURIs[i], attributName, element);
        if (val != null) {
          return val;
        }
      }
      return null;
    }
  }

  /**
   * Searches only the direct children of parent, not deeper descendants, and returns the first
   * child whose local name and namespace match; non-element children are skipped because their
   * local name is null.
   */
  public static Node getSingleElementNS(
    String namespaceURI,
    String localName,
    Element parent) {

    for (Node child = parent.getFirstChild();
         child != null;
         child = child.getNextSibling()) {
      if (localName.equals(child.getLocalName())) {
        if (child.getNamespaceURI() != null && child.getNamespaceURI().equals(namespaceURI)) {
          return child;
        } else {
          // Fallback when the DOM namespace URI is missing or different: resolve the child's
          // prefix through declarations on the child and its ancestors.
          String foundURI = resolveNamespaceURI(child.getPrefix(), child);
          if (foundURI == null && namespaceURI == null) {
            return child;
          } else {
            if (foundURI != null && foundURI.equals(namespaceURI)) {
              return child;
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Same matching rules as getSingleElementNS, but collects every matching direct child in
   * document order; an empty array, not null, means no match.
   */
  public static Node[] getElementNS(
    String namespaceURI,
    String localName,
    Element parent) {

    ArrayList list = new ArrayList();

    for (Node child = parent.getFirstChild();
         child != null;
         child = child.getNextSibling()) {
      if (localName.equals(child.getLocalName())) {
        if (child.getNamespaceURI() != null && child.getNamespaceURI().equals(namespaceURI)) {
          list.add(child);
        } else {
          String foundURI = resolveNamespaceURI(child.getPrefix(), child);
          if (foundURI == null && namespaceURI == null) {
            list.add(child);
          } else {
            if (foundURI != null && foundURI.equals(namespaceURI)) {
              list.add(child);
            }
          }
        }
      }
    }

    return (Node[]) list.toArray(new Node[0]);
  }

  /**
   * Returns the first hit for the URIs in the given order; a null or empty array searches with a
   * null namespace.
   */
  public static Node getSingleElementNS(
    String[] namespaceURIs,
    String localName,
    Element parent) {

    if (namespaceURIs == null || namespaceURIs.length == 0) {
      return getSingleElementNS((String) null, localName, parent);
    } else {
      for (int i = 0; i < namespaceURIs.length; i++) {
        Node node = getSingleElementNS(namespaceURIs[i], localName, parent);
        if (node != null) {
          return node;
        }
      }
      return null;
    }
  }

  /**
   * Concatenates the per-namespace results in the order of the URIs, so a URI listed twice yields
   * its matching nodes twice.
   */
  public static Node[] getElementNS(
    String[] namespaceURIs,
    String localName,
    Element parent) {

    if (namespaceURIs == null || namespaceURIs.length == 0) {
      return getElementNS((String) null, localName, parent);
    } else {
      ArrayList list = new ArrayList();
      for (int i = 0; i < namespaceURIs.length; i++) {
        Node[] node = getElementNS(namespaceURIs[i], localName, parent);
        list.addAll(Arrays.asList(node));
      }
      return (Node[]) list.toArray(new Node[0]);
    }
  }
  /**
   * Returns string value of namespace by given prefix.
   *
   * @param namespacePrefix namespace prefix (pattern 'xxx:'
   * @param node node with XMLNS declaration
   * @return namespace string
   */
  public static String resolveNamespaceURI(String namespacePrefix,Node node){
    // A null node marks the end of the ancestor walk and a null prefix cannot be resolved; both
    // give null.
    if (node == null || namespacePrefix == null){
      return null;
    }
    NamedNodeMap attrs = node.getAttributes();
    // Document nodes return null from getAttributes, so the loop is skipped for them and the walk
    // moves on to their parent.
    for (int i = 0; attrs != null && i < attrs.getLength(); i++) {
      Attr attr = (Attr) attrs.item(i);
      if ("".equals(attr.getPrefix()) && "xmlns".equals(attr.getLocalName()) && namespacePrefix == null) {
        return attr.getValue();
      }
      // Matches declarations of the form xmlns:prefix="uri", whose DOM prefix is "xmlns" and local
      // name the declared prefix.
      if ("xmlns".equals(attr.getPrefix()) && namespacePrefix != null && namespacePrefix.equals(attr.getLocalName())){
        return attr.getValue();
      }
    }
    // Not declared here, so the nearest ancestor declaration wins; for "ds", an xmlns:ds on the
    // parent is used unless the node itself redeclares it.
    return resolveNamespaceURI(namespacePrefix,node.getParentNode());
  }

  /**
   * Returns string value of namespace by given prefix.
   *
   * @param qname namespace prefix (pattern 'xxx:'
   * @param node node with Namespace declaration
   * @return namespace string
   */
  public static String resolvePrefixNamespaceURI(String qname,Node node){
    // Example: "ds:Signature" resolves prefix "ds"; a name without a colon looks up the empty
    // prefix.
    int i = qname.indexOf(':');
    if (i == -1){
      return resolveNamespaceURI("",node);
    }
    return resolveNamespaceURI(qname.substring(0,i),node);
  }

  /**
   * Find element in DOM by local name and some of namespaces.
   *
   * @param childs list of nodes to find matching element
   * @param nodeName local name of element
   * @param namespaces array of adopted namespaces
   * @return found element or null
   */
  public static Element getElementByName(
    NodeList childs,
    String nodeName,
    List namespaces) {

    // Unlike getSingleElementNS, this checks only the URI the DOM reports and does no prefix
    // resolution, so nodes parsed without namespace awareness never match.
    if (childs == null) {
      return null;
    }
    for (int i = 0; i < childs.getLength(); i++) {
      Node child = childs.item(i);
      String localName = child.getLocalName();
      String namespaceURI = child.getNamespaceURI();
      if (child.getNodeType() == Node.ELEMENT_NODE
          && localName != null
          && localName.equals(nodeName)
          && namespaceURI != null) {
        // The first element whose namespace is in the accepted list is returned, so list order has
        // no effect; document order decides.
        if (namespaces.contains(namespaceURI)) {
          return (Element) child;
        }
      }
    }
    return null;
  }

  /**
   * Processing type 1 is read from the service client context and 2 from the service endpoint
   * context; any other type has no processing context and yields null.
   */
  protected static Map getRuntimeProcessingContext(){
    if (Current.getProcessingType() == 1){
      return Current.getServiceClientContext().getContextData();
    }else{
      if (Current.getProcessingType() == 2){
        return Current.getServiceEndpointContext().getContextData();
      }
    }
    return null;
  }

  protected static MessageConf getRuntimeMessageConf(){
    // The call context entry overrides the client or endpoint context entry of the same key.
    Map callContextData = Current.getCallContext().getContextData();
    Object o = callContextData.get("securityMessageConfiguration");
    if (o == null){
      Map contextData = getRuntimeProcessingContext();
      if (contextData == null) {
        return null;
      }
      o = contextData.get("securityMessageConfiguration");
    }
    // A value of the wrong type is reported rather than ignored, unlike getWSSEConfCallCtx which
    // only warns.
    if (o != null && !(o instanceof MessageConf)){
      throw reportWsSecurityException(
          "wsse:FailedCheck",
          "message configuration set in context data is not type of MessageConf",
          log
      );
    }
    return (MessageConf) o;
  }
  protected static WSSEProviderConf getPersistentConf(){
    // The local configuration of the current client or endpoint takes precedence, and the global
    // one is used only when none is found.
    WSSEProviderConf localConf = getLocalPersistentConfiguration();
    if (localConf != null){
      return localConf;
    }
    WSSEProviderConf globalConf = getGlobalConfiguration();
    return globalConf;
  }

  /**
   * Find message configuration for the sending operation.
   *
   * @return message configuration for given operation
   */
  public static MessageConf getSenderConf() throws WSSecurityException{
    // A message configuration placed at runtime overrides anything in the persistent
    // configuration.
    MessageConf runtimeConf = getRuntimeMessageConf();
    if (runtimeConf != null){
      return runtimeConf;
    }
    WSSEProviderConf wsProvConf = getPersistentConf();
    if (wsProvConf == null){
      return null;
    }

    CallContext callCtx = Current.getCallContext();

    String mtdSignature = null;
    String mtdName = null;

    // The invoked Java method, when the context carries it, provides both a full signature and a
    // plain name to match against.
    Method calledMtd = (Method) callCtx.
      getContextData().get("java.signature");
    if (calledMtd != null) {
      mtdSignature = getMethodSignature(calledMtd);
      mtdName = calledMtd.getName();
    }

    // Without a Java method, the operation's local name from the QName is the only key, and only
    // plain-name entries can match it.
    if (mtdName == null) {
      QName jaxrpcMtd = (QName) callCtx.
        getContextData().get("java.methodName");
      if (jaxrpcMtd != null) {
        mtdName = jaxrpcMtd.getLocalPart();
      }
    }

    SecuredMessage[] msgs = wsProvConf.getSecuredMessages();
    MessageConf mconf = null;
    MessageConf defaultconf = null;
    // Each secured message lists the operations it covers; an empty list marks it as the default
    // for all operations.
    for (int i = 0; i < msgs.length; i++) {
      String[] names = msgs[i].getMethodNames();
      if (names.length == 0 || (names.length == 0 && mtdSignature == null && mtdName == null)) {
        // At most one default may exist; a second one makes the choice ambiguous and is reported.
        if (defaultconf != null) {
          throw reportWsSecurityException(
            "wsse:InvalidSecurity",
            new StringBuffer().append("Multiple definition of default ws-security configuration for operation \"").append(mtdSignature).append("\"").toString(),
            log);
        }
        defaultconf =   msgs[i].getMessageConf();
      } else {
        // The names are sorted first because binarySearch gives defined results only on a sorted
        // array.
        Arrays.sort(names);
        // An entry matches by signature such as "add(ILjava.lang.String;)I" or by plain name such
        // as "add".
        if (
          (mtdSignature != null && Arrays.binarySearch(names,mtdSignature) >= 0) ||
          (mtdName != null && Arrays.binarySearch(names,mtdName) >= 0)) {
          // Two secured messages covering the same operation are ambiguous and reported rather
          // than resolved by order.
          if (mconf != null) {
            throw reportWsSecurityException(
              "wsse:InvalidSecurity",
              new StringBuffer().append("Multiple definition of ws-security configuration for operation \"").append(mtdSignature).append("\"").toString(),
              log);
          }

          mconf = msgs[i].getMessageConf();
        }
      }

    }
    // A configuration naming the operation wins over the default; with neither, null is returned.
    if (mconf != null) {
      return mconf;
    } else if (defaultconf != null) {
      return defaultconf;
    }
    return null;
  }

  /**
   * Class objects are looked up by name on first use and cached for the narrow calls below; a
   * concurrent first use only repeats the same lookup.
   */
  static Class externalSecurityTokensConfClass;
  static Class wsseGlobalConfClass;
  static Class securityProvidersConfigsClass;
  static Class wsseProviderConfClass;
  static Class wsseConfClass;

  /**
   * @return ExternalSecurityTokensConf holding the external security tokens
   *         of all available configurations
   */
  public static ExternalSecurityTokensConf getExternalSecurityTokensConf() {
    // Sources are queued from most specific to least specific, so when the same token object is
    // reachable from several sources it is kept once, at its first position.
    LinkedList list = new LinkedList();

    // reverse order RIC(global),PS,SC,API
    list.addLast(getWSSEConfCallCtx());
    list.addLast(getWSSEConfSrvCltCtx());
    list.addLast(getLocalPersistentConfiguration());
    list.addLast(getGlobalConfiguration());

    // remove(null) removes one null per call and returns false when none remain.
    while (list.remove(null)) {
      ; // removes NULLS
    }

    ArrayList externalTokens = new ArrayList();

    for (int i = 0; i < list.size(); i++) {
      ExternalSecurityTokensConf sectoks =
        ((WSSEConf) list.get(i)).getExternalSecurityTokens();
      if (sectoks != null) {
        SecurityTokenConf[] tokens = sectoks.getSecurityTokens();
        if (tokens != null) {
          for (int j = 0; j < tokens.length; j++) {
            boolean contains = false;
            // A token already collected (same object) is skipped; the loop stops at the identical
            // object, so only the entries before it are checked for a clashing wsu:Id.
            for (Iterator it = externalTokens.iterator(); it.hasNext(); ) {
              SecurityTokenConf secToken = (SecurityTokenConf) it.next();
              contains |= (secToken == tokens[j]);
              if (contains) {
                break;
              }
              // "semantic" check for duplicities
              String wsuId = secToken.getWsuId();
              // Different token objects sharing a wsu:Id could not be told apart by reference, so
              // the duplicate Id is reported.
              if (wsuId != null && wsuId.equals(tokens[j].getWsuId())) {
                throw reportWsSecurityException(
                  "wsse:InvalidSecurity",
                  new StringBuffer().append("There is duplicit external security token wsu:Id=").append(wsuId).toString(), log
                );
              }

            }
            if (!contains) {
              externalTokens.add(tokens[j]);
            }
          }
        }
      }
    }

    // The merged tokens are returned in a new runtime configurable, so the source configurations
    // are not modified by setSecurityTokens.
    ExternalSecurityTokensConf external =
      (ExternalSecurityTokensConf) Configurator.newRuntimeConfigurable().narrow(
        externalSecurityTokensConfClass != null
          ? externalSecurityTokensConfClass
          : (externalSecurityTokensConfClass = classForName("org.ixretia.wasp.security.ws.conf.ExternalSecurityTokensConf"))
      );
    external.setSecurityTokens((SecurityTokenConf[]) externalTokens.toArray(new SecurityTokenConf[0]));

    return external;
  }

  /**
   *  Get an incoming Validator instance.
   * @return IncomingValidator user defined implementation
   */
  public static IncomingValidator getValidatorInstance() {
    // Same lookup order as getRuntimeMessageConf: call context first, then the client or endpoint
    // context.
    Map callContextData = Current.getCallContext().getContextData();
    Object o = callContextData.get("wssecurity_validator_instance_name");
    if (o == null) {
      Map contextData = getRuntimeProcessingContext();
      if (contextData == null) {
        return null;
      }
      o = contextData.get("wssecurity_validator_instance_name");
    }
    // Null, meaning no runtime validator, is returned as is; a wrong type is reported.
    if (o != null && !(o instanceof IncomingValidator)) {
      throw reportWsSecurityException(
        "wsse:FailedCheck",
        "An incoming Validator instance is set in runtime, but the instance is not IncomingValidator", log
        );
    }
    return (IncomingValidator) o;
  }

  public static Class getValidatorClassConf() throws WSSecurityException {
    // Uses the merged configuration, so a validator class set in any layer is found.
    WSSEConf securityConf = getSecurityConfiguration();
    String validatorClassName = securityConf.getValidatorClassName();
    // An empty class name is treated like an unset one, meaning no validator is configured.
    if ("".equals(validatorClassName)){
      return null;
    }
    if (validatorClassName == null){
      return null;
    }
    // May still return null when the class cannot be loaded; findClass only logs that case.
    Class clazz = findClass(validatorClassName);
    return clazz;
  }

  public static Class findClass(String className){
    Class clazz = null;
    // The thread context loader is tried first so classes visible to the running application are
    // found, even if this class's own loader cannot see them.
    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    if (classLoader != null) {
      try {
        clazz = classLoader.loadClass(className);
      } catch (ClassNotFoundException e) {
        clazz = null;
      }
    }
    if (clazz == null) {
      try {
        // Fallback to the loader of this class; an error is logged only when both loaders fail.
        clazz = Class.forName(className);
      } catch (ClassNotFoundException ex) {
        log.error(new StringBuffer().append("Cannot load validator class ").append(className).toString(), ex);
        clazz = null;
      }
    }
    return clazz;
  }

  /**
   * Returns java signature of given method.
   *
   * @param m
   *            method
   * @return string representing method signature
   */
  protected static String getMethodSignature(Method m) {
    // Builds "name(" plus the encoded parameters, ")", and the encoded return type; for int
    // add(int, String[]) this gives "add(I[Ljava.lang.String;)I".
    String sig = new StringBuffer().append(m.getName()).append("(").toString();
    Class[] params = m.getParameterTypes();
    for (int i = 0; i < params.length; i++) {
      sig = new StringBuffer().append(sig).append(type2String(params[i])).toString();
    }
    return new StringBuffer().append(sig).append(")").append(type2String(m.getReturnType())).toString();

  }

  /**
   * Helper method converting java type to string.
   */
  protected static String type2String(Class type) {
    // Encodes primitives with single letters as in JVM descriptors, arrays with "[" before the
    // component type, and classes as "L" + Class.getName() + ";", keeping dots in package names.
    if (type.equals(byte.class)) {
      return "B";
    } else if (type.equals(char.class)) {
      return "C";
    } else if (type.equals(double.class)) {
      return "D";
    } else if (type.equals(float.class)) {
      return "F";
    } else if (type.equals(int.class)) {
      return "I";
    } else if (type.equals(long.class)) {
      return "J";
    } else if (type.equals(short.class)) {
      return "S";
    } else if (type.equals(boolean.class)) {
      return "Z";
    } else if (type.isArray()) {
      return new StringBuffer().append("[").append(type2String(type.getComponentType())).toString();
    }
    return new StringBuffer().append("L").append(type.getName()).append(";").toString();
  }

  public static byte[] getRandomBytes(int length){
    // Fills a fresh array each call; a negative length throws NegativeArraySizeException.
    byte[] rnd = new byte[length];
    secureRandom.nextBytes(rnd);
    return rnd;
  }

  /**
   * Returns the key size in bytes, not bits: AES-128 gives 16, AES-192 and triple DES give 24,
   * AES-256 gives 32; any other URI, or null, gives -1.
   */
  public static int getKeyLength(String algorithm) {
    if ("http://www.w3.org/2001/04/xmlenc#aes128-cbc".equals(algorithm)) {
      return 128 / 8;
    } else if ("http://www.w3.org/2001/04/xmlenc#aes192-cbc".equals(algorithm)) {
      return 192 / 8;
    } else if ("http://www.w3.org/2001/04/xmlenc#aes256-cbc".equals(algorithm)) {
      return 256 / 8;
    } else if ("http://www.w3.org/2001/04/xmlenc#tripledes-cbc".equals(algorithm)) {
      return 192 / 8;
    } else {
      return -1;
    }
  }


  public static Key createKeyFromBytes( byte[] keyBytes, EncryptionMethod encryptionMethod ) throws WSSecurityException {
    // Only the four XML Encryption block ciphers are accepted; any other algorithm falls through
    // to the error below the try block.
    try {
      // Checked first so the final error message can read the algorithm URI.
      if (encryptionMethod == null) throw reportWsSecurityException(
        "wsse:InvalidSecurity", "encryptionMethod is null"
      );
      String algorithmURI = encryptionMethod.getAlgorithmURI();
      if ("http://www.w3.org/2001/04/xmlenc#aes128-cbc".equals(algorithmURI)) {
        return encryptionMethod.createSecretKeyFromBytes(keyBytes);
      } else if ("http://www.w3.org/2001/04/xmlenc#aes192-cbc".equals(algorithmURI)) {
        return encryptionMethod.createSecretKeyFromBytes(keyBytes);
      } else if ("http://www.w3.org/2001/04/xmlenc#aes256-cbc".equals(algorithmURI)) {
        return encryptionMethod.createSecretKeyFromBytes(keyBytes);
      } else if ("http://www.w3.org/2001/04/xmlenc#tripledes-cbc".equals(algorithmURI)) {
        return encryptionMethod.createSecretKeyFromBytes(keyBytes);
      }
    } catch (XMLSecurityException e) {
      // Failures inside the encryption method are rewrapped with only their message, as an
      // InvalidSecurity fault.
      throw reportWsSecurityException(
        "wsse:InvalidSecurity", e.getMessage()
      );
    }
    throw reportWsSecurityException(
      "wsse:InvalidSecurity", new StringBuffer().append("Cannot create key from keyBytes for ").append(encryptionMethod.getAlgorithmURI()).toString()
    );
  }

  public static NamePasswordCredential createNamePasswordCredential(
      String username,String password
  ){
      return new NamePasswordCredential(username,password);
  }

  public static PrivateKeyCertsCredential createPrivateKeyCertsCredentials(
    String username,String password,InternalWSSecurityContext securityContext){
    try {
      // A null alias cannot be looked up in the key store, so it is reported before the store is
      // touched.
      if(username == null){
        throw reportWsSecurityException(
          "wsse:InvalidSecurity",
          "Asked to create PrivateKeyCertCredentail for null username",
          log);
      }
      KeyStore keyStore = securityContext.getPStore().getKeyStore();

      // Only X.509 certificates from the alias's chain are kept, in chain order; other certificate
      // types are dropped.
      Certificate[] certs = keyStore.getCertificateChain(username);
      Vector x509Certs = new Vector();
      for(int j = 0; j < certs.length;j++){
        if(certs[j] instanceof X509Certificate){
          x509Certs.add(certs[j]);
        }
      }
      // An alias with no X.509 certificate cannot produce a credential and is reported.
      if(x509Certs.size() == 0){
        throw reportWsSecurityException(
            "wsse:InvalidSecurity",
            new StringBuffer().append("User (alias) \"").append(username).append("\" has not certificate in KeyStore").toString(),
            log);
      }
      Key privateKey = null;
      // With no password the key is not read and the credential carries certificates and a null
      // private key.
      if(password != null){
        privateKey= keyStore.getKey(username,password);
        // The instanceof test also rejects a null key, so an alias without a key entry fails here.
        if(!(privateKey instanceof PrivateKey)) {
          throw reportWsSecurityException(
              "wsse:InvalidSecurity",
              new StringBuffer().append("User (alias) \"").append(username).append("\"'s key is not PrivateKey").toString(),
              log);
        }
      }
      return new PrivateKeyCertsCredential(
          (PrivateKey) privateKey,
          (X509Certificate[]) x509Certs.toArray(new X509Certificate[0]));
    } catch (BadPasswordException e) {
      throw reportWsSecurityException(
          "wsse:InvalidSecurity", e,log);
    } catch (KeyStoreException e) {
      throw reportWsSecurityException(
          "wsse:InvalidSecurity", e,log);
    }
  }

  public static Object[] getCurrentCredentials(Class clazz){
    org.garnetor.security.client.Current current = org.garnetor.security.client.Current.getInstance();
    Map map = null;
    // Credentials attached to the stub are read from the client context when one exists, otherwise
    // from the endpoint context.
    if(Current.getServiceClientContext() != null){
      map = Current.getServiceClientContext().getContextData();
    }else{
      map = Current.getServiceEndpointContext().getContextData();
    }
    Credentials[] creds = (Credentials[]) map.get("Stub.credentials");
    // Falls back to the credentials of the client security Current when the stub carries none.
    if(creds == null || creds.length == 0){
      creds = current.getCredentials();
    }
    if (creds == null || creds.length == 0){
      String msg = new StringBuffer().append("No Credentials found. Class = ").append((clazz == null ? "" :
                                                                                          clazz.getName())).toString();
      log.debug(msg);
      // The empty result is typed by clazz, so callers can cast it to an array of that class.
      return clazz == null ? new Object[0] : (Object[]) Array.newInstance(clazz,0);
    }
    Set allCreds = new HashSet();
    for (int i = 0;i < creds.length; i++){
      // Only credentials of the WS-Security provider are used, and from each of them only the
      // Subject's private credentials.
      if (creds[i] != null && creds[i].getProviderName().equals("WS-Security")){
        Subject sub = creds[i].getSubject();
        // With a class, only private credentials of that type are taken; without one, all of them.
        Set credSet = (clazz != null ? sub.getPrivateCredentials(clazz)
                      : sub.getPrivateCredentials());
        if (credSet != null && credSet.size() != 0){
          // Gathering into a HashSet drops duplicates across subjects, and the resulting array has
          // no defined order.
          allCreds.addAll(credSet);
        }
      }
    }
    if (clazz == null){
      return allCreds.toArray();
    }else{
      return allCreds.toArray((Object[]) Array.newInstance(clazz,0));
    }
  }

  public static String getTextNodeValue(Element parent){
    if (parent == null){
      return null;
    }
    NodeList childs = parent.getChildNodes();
    for (int i = 0; i < childs.getLength(); i++){
      Node node = childs.item(i);
      // Returns only the first text child; text split around a comment yields just its first part,
      // and CDATA sections, which have their own node type, are not matched.
      if (node.getNodeType() == Node.TEXT_NODE){
        return node.getNodeValue();
      }
    }
    return null;
  }

  /**
   * Synchronized so the lazy initialization of the shared cache runs in one thread at a time.
   */
  public static synchronized WSSEGlobalConf getGlobalConfiguration(){
    if (wsSecurityConf == null){
      Configurator configurator = (Configurator) Context.getInstance("org.garnetor.config.Configurator");
      // The global configuration is the WS-Security entry among the security provider preferences.
      Configurable configurable =
        Configurator.getConfigurable("securityProviderPreferences", "WS-Security");
      if (configurable != null){
        wsSecurityConf =(WSSEGlobalConf) configurable.narrow(
            wsseGlobalConfClass != null
            ? wsseGlobalConfClass
            : (wsseGlobalConfClass = classForName("org.ixretia.wasp.security.ws.conf.WSSEGlobalConf")));
      }
    }
    return wsSecurityConf;
  }

  protected static synchronized WSSEProviderConf getLocalPersistentConfiguration(){
    Configurable cable = null;
    // Type 1 reads the configurable of the service client and type 2 that of the service endpoint;
    // any other processing type has no local configuration.
    if(Current.getProcessingType() == 1){
      cable = Current.getServiceClientContext().getServiceClient().getConfigurable();
    }else if(Current.getProcessingType() == 2){
      cable = Current.getServiceEndpointContext().getServiceEndpoint().getConfigurable();
    }else{
      return null;
    }

    SecurityProvidersConfigs provCfg =
      (SecurityProvidersConfigs) cable.narrow(
        securityProvidersConfigsClass != null
          ? securityProvidersConfigsClass
          : (securityProvidersConfigsClass = classForName("com.garnetor.wasp.security.SecurityProvidersConfigs")));
    // The first provider preference whose local name is "WS-Security" is used; later ones are
    // ignored.
    SecurityProvidersConfigs.ProviderConfigBase[] provBase = provCfg.getSecurityProviderPreferences();
    Configurable foundCable = null;
    for(int i=0; provBase != null && i<provBase.length; i++) {
      if("WS-Security".equals(provBase[i].getLocalName())) {
        foundCable = Configurator.getConfigurable(provBase[i]);
        break;
      }
    }
    if(foundCable == null) {
      return null;
    }
    return
      (WSSEProviderConf) foundCable.narrow(
        wsseProviderConfClass != null
          ? wsseProviderConfClass
          : (wsseProviderConfClass = classForName("org.ixretia.wasp.security.ws.conf.WSSEProviderConf")));
  }

  public static String getWsuIdFromElement(Element element) {
    if (element != null) {
      // Reads the Id attribute in the wsu namespace, accepting either the DOM namespace URI or the
      // one resolved from the attribute's prefix.
      return getAttributeNS(WSSecurityImpl.KNOWN_WSU_URI,"Id",element);
    }
    return null;
  }

  protected static WSSEConf getWSSEConfCallCtx() {
    Map callContextData = Current.getCallContext().getContextData();
    Object val =callContextData.get("securityConfiguration");
    // A value of the wrong type is only warned about and skipped, so a misconfigured runtime entry
    // does not stop processing.
    if (val != null && !(val instanceof WSSEConf)) {
      log.warn(
        "WS-Security's runtime call context configuration in CD_SECURITY_CONFIGURATION does not contain type of WSSEConf - this configuration is not used"
      );
      return null;
    }
    return (WSSEConf) val;
  }

  protected static WSSEConf getWSSEConfSrvCltCtx(){
    Map contextData = getRuntimeProcessingContext();
    // Outside a client or endpoint call there is no context to read, which is logged as a warning
    // and treated as no configuration.
    if(contextData == null){
      log.warn(
          "Unknown processing context! Cannot find runtime configuration of WS-Sec.");
      return null;
    }
    Object val = contextData.get("securityConfiguration");
    if (val != null && !(val instanceof WSSEConf)) {
      log.warn(
        "WS-Security's runtime processing context configuration in CD_SECURITY_CONFIGURATION does not contain type of WSSEConf - this configuration is not used"
      );
      return null;
    } else {
      return (WSSEConf) val;
    }
  }

  public static WSSEConf getSecurityConfiguration(){
    // Layers are queued from most general to most specific, ending with an empty runtime
    // configurable that receives the merged result.
    LinkedList list = new LinkedList();

    // order: global, persistent, service context, call context, runtime
    list.addLast(Configurator.getConfigurable(getGlobalConfiguration()));
    list.addLast(Configurator.getConfigurable(getLocalPersistentConfiguration()));
    list.addLast(Configurator.getConfigurable(getWSSEConfSrvCltCtx()));
    list.addLast(Configurator.getConfigurable(getWSSEConfCallCtx()));
    list.addLast(Configurator.newRuntimeConfigurable());

    // remove(null) removes one null per call, so looping until it returns false drops every
    // missing layer.
    while (list.remove(null)){
      ; // removes NULLS
    }

    // The runtime configurable is always present, so one or fewer entries means none of the four
    // configuration sources exists.
    if (list.size() <=1){
        throw reportWsSecurityException(
            "wsse:InvalidSecurity", "There is not configuration of WS-Security", log);
    }

    // Folds the list left to right: each next configurable is given the result so far as its
    // defaults, so with global and call context present the call context settings take priority
    // over global ones.
    Configurable def = (Configurable) list.removeFirst();

    while (list.size()>0){
      Configurable dummy = (Configurable) list.removeFirst();
      def = Configurator.setDefaultsOnConfigurable(dummy,def);
    }

    // The merged runtime configurable is narrowed to the general WSSEConf view.
    return (WSSEConf) def.
      narrow(wsseConfClass != null
               ? wsseConfClass
               : (wsseConfClass = classForName("org.ixretia.wasp.security.ws.conf.WSSEConf")));
  }

  public static Date parseDate(String createdStr) throws ParseException {
    DateTime dateTime = null;
    try {
      // Parsed as an XML Schema dateTime.
      dateTime = new DateTime(createdStr);
    } catch (DateTimeException e) {
      log.error(new StringBuffer().append("Unable to parse date : ").append(createdStr).toString(), e);
      // The parse failure is logged and rethrown as a ParseException at offset 0, since
      // DateTimeException gives no position.
      throw new ParseException(new StringBuffer().append("Unable to parse date : ").append(createdStr).toString(), 0);
    }
    return dateTime.toJavaUtilDate();
  }

  public static String getFragment(String valueType) {
    // Uses the first '#': "a#b#c" gives "b#c", "ns#Base64Binary" gives "Base64Binary", and a value
    // with no '#' gives null.
    int index = valueType.indexOf('#');
    if (index == -1) {
      return null;
    }
    return valueType.substring(index +1);
  }

  /**
   * @param wsseNamespace
   * @return location of specification for given namespace
   */
  public static String fromNs2SpecLocation(String wsseNamespace) {
    // An unknown namespace is reported as an error instead of returning null, so callers always
    // get a location.
    String location = (String) WSSecurity.NS2LOCATION_MAP.get(wsseNamespace);
    if (location == null) {
      throw reportWsSecurityException(
        "wsse:InvalidSecurity",
        new StringBuffer().append("Unknown specification location for namespace : ").append(wsseNamespace).toString(),
        log);

    } else {
      return location;
    }
  }

  public static WSSecurityException reportWsSecurityException (
    String faultCode,
    Throwable t) {
    // This overload passes no logger, so nothing is logged; the monitoring event is still fired.
    return reportWsSecurityException(faultCode,t,null);
  }

  public static WSSecurityException reportWsSecurityException (
    String faultCode,
    Throwable t,
    Category log) {
    return reportWsSecurityException(faultCode,t,null,log);
  }

  /**
   * Returns the exception instead of throwing it, so callers write "throw
   * reportWsSecurityException(...)" and the compiler knows the path ends there.
   */
  public static WSSecurityException reportWsSecurityException (
    String faultCode,
    Throwable t,
    String userName,
    Category log) {
    if (log != null) {
      log.error(t);
    }

    WSSecurityException ex = new WSSecurityException(faultCode,t);
    //monitoring
    fireLogEventAuthFailed(userName, ex);

    return ex;
  }

  public static WSSecurityException reportWsSecurityException(
    String faultCode,
    String msg) {
    return reportWsSecurityException(faultCode,msg,null);
  }

  public static WSSecurityException reportWsSecurityException(
    String faultCode,
    String msg,
    Category log) {
    // The message is logged only when a logger is given; the monitoring event below is fired in
    // every case.
    if (log != null) {
      log.error(msg);
    }
    WSSecurityException ex = new WSSecurityException(faultCode,msg);
    //monitoring
    fireLogEventAuthFailed(null, ex);
    return ex;
  }

  /**
   * Collects the details for one monitoring event from the current call; each value stays
   * "Unknown" when it cannot be determined.
   */
  private static class EventData {
    String nonNullUserName;
    String clientAddress = "Unknown";
    String uriStr = "Unknown";

    EventData(String userName) {
      CallContext callContext = Current.getCallContext();
      if (callContext != null) {
        // The transport connection is read from the call context data; the client address is known
        // only on a server-side connection.
        Connection connection = (Connection) callContext.getContextData().get("wasp.transport.connection");
        if (connection != null) {
          if (connection instanceof ServerConnection) {
            clientAddress = ((ServerConnection) connection).getClientAddress();
          }
          URI uri = connection.getURI();
          if (uri != null) {
            uriStr = uri.toExternalForm();
          }
        }
      }
      // A null user name is stored as "Unknown" so events always carry a name.
      nonNullUserName = userName == null ? "Unknown" : userName;
    }

    LogEventAuthSuccess toLogEventAuthSuccess() {
      return new LogEventAuthSuccess(nonNullUserName, "WS-Security", clientAddress, uriStr);
    }

    LogEventAuthFailed toLogEventAuthFailed(Exception ex) {
      return new LogEventAuthFailed(nonNullUserName, "WS-Security", clientAddress, uriStr, ex);
    }
  }

  public static void fireLogEventAuthFailed(String username, Exception e) {
    // Gathers connection details from the current call at the time of the failure and publishes
    // the event at once.
    LogEventAuthFailed event = new EventData(username).toLogEventAuthFailed(e);
    EventManager.fireEvent(event);
  }

  public static void fireLogEventAuthSuccess(String username) {
    // Success counterpart of fireLogEventAuthFailed with the same connection details.
    LogEventAuthSuccess event = new EventData(username).toLogEventAuthSuccess();
    EventManager.fireEvent(event);
  }

  /**
   * Turns the checked ClassNotFoundException into an Error, so the lazy cache expressions above
   * need no try block.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
