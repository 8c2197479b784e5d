/*
 * Holds the HTTP client transport settings (default timeout, proxy host, proxy port and non-proxy
 * hosts) on top of the client transport fields kept by the parent class. Values arrive from a
 * TaggedStructure, from an HttpClientConfig or from explicit arguments. Each of these constructors
 * ends by validating through checkAllValues, and each setter runs the one check for its field.
 * toTaggedStructure writes the same four tags the structure constructor reads back, so settings
 * round-trip through a TaggedStructure. equals and hashCode extend the parent's versions with
 * these fields.
 */
package com.ixretia.wasp.admin.preferences.transport;

import com.ixretia.wasp.admin.preferences.ConfigurationHelper;

import org.garnetor.transport.config.HttpClientConfig;
import org.ixretia.wasp.admin.preferences.PreferencesException;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.admin.preferences.TaggedValueTempl;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;

public class HttpPrefs extends ClientTransportPrefs {

   /**
    * The four templates are shared by the reading constructor and toTaggedStructure, so each field
    * is stored and read back under one tag.
    */
   public static final TaggedValueTempl tvDEFAULT_TIMEOUT = new TaggedValueTempl("defaultTimeout",3,"Default Timeout",true);

   public static final TaggedValueTempl tvPROXY_HOST = new TaggedValueTempl("proxyHost",6,"Proxy Host",true);

   public static final TaggedValueTempl tvPROXY_PORT = new TaggedValueTempl("proxyPort",3,"Proxy Port",true);

   public static final TaggedValueTempl tvNON_PROXY_HOSTS = new TaggedValueTempl("nonProxyHosts",6,"Non Proxy Hosts",true);




   /**
    * Returned by getInvalidValuePrefix and prepended to the validation messages, so a subclass can
    * relabel errors by overriding that method.
    */
   public static final String INV_VALUE_PREFIX = "Http client transport - ";

   /**
    * Boxed types let an unset value stay null; toTaggedStructure writes it as null.
    */
   Integer defaultTimeout = null;
   String proxyHost;
   Integer proxyPort = null;
   String nonProxyHosts;

   /**
    * Leaves all four fields null and runs no checks, unlike the other constructors.
    */
   public HttpPrefs() {
   }

   /**
    * Each value is cast from the structure, so the timeout and port tags must hold Integer and the
    * host tags String, or a ClassCastException results; validation runs only after all four are
    * assigned.
    */
   public HttpPrefs(TaggedStructure prefs) throws PreferencesException {
      super(prefs);
      this.defaultTimeout = (Integer)prefs.readValue(tvDEFAULT_TIMEOUT);
      this.proxyHost = (String)prefs.readValue(tvPROXY_HOST);
      this.proxyPort = (Integer)prefs.readValue(tvPROXY_PORT);
      this.nonProxyHosts = (String)prefs.readValue(tvNON_PROXY_HOSTS);
      checkAllValues(this.defaultTimeout,this.proxyHost,this.proxyPort,this.nonProxyHosts);
   }

   /**
    * Each numeric getter is boxed inside its own try, so any exception leaves only that field null
    * instead of failing construction; the host strings are copied directly.
    */
   public HttpPrefs(String key, PrefsMetadata md, HttpClientConfig config) throws PreferencesException {
      super(key,md,config);

      try {
         defaultTimeout = new Integer(config.getDefaultTimeout());
      } catch (Exception e) {
      }

      proxyHost = config.getProxyHost();

      try {
         proxyPort = new Integer(config.getProxyPort());
      } catch (Exception e) {
      }

      nonProxyHosts = config.getNonProxyHosts();
      checkAllValues(this.defaultTimeout,this.proxyHost,this.proxyPort,this.nonProxyHosts);
   }

   /**
    * Checks the arguments before storing any of them, and fixes the transport type passed to the
    * parent to "http".
    */
   public HttpPrefs(String key, String className, String classSpace, Integer defaultTimeout, String proxyHost, Integer proxyPort, String nonProxyHosts) throws PreferencesException {
      super(key,"http",className,classSpace);
      checkAllValues(defaultTimeout,proxyHost,proxyPort,nonProxyHosts);
      this.defaultTimeout = defaultTimeout;
      this.proxyHost = proxyHost;
      this.proxyPort = proxyPort;
      this.nonProxyHosts = nonProxyHosts;
   }


   public Integer getDefaultTimeout() {
      return defaultTimeout;
   }

   /**
    * Like the other setters, it assigns only after its check passes, so a rejected value leaves
    * the previous one in place.
    */
   public void setDefaultTimeout(Integer defaultTimeout) throws PreferencesException {
      checkDefaultTimeout(defaultTimeout);
      this.defaultTimeout = defaultTimeout;
   }

   public String getProxyHost() {
      return proxyHost;
   }

   public void setProxyHost(String proxyHost) throws PreferencesException {
      checkProxyHost(proxyHost);
      this.proxyHost = proxyHost;
   }

   public Integer getProxyPort() {
      return proxyPort;
   }

   public void setProxyPort(Integer proxyPort) throws PreferencesException {
      checkPort(proxyPort);
      this.proxyPort = proxyPort;
   }

   public String getNonProxyHosts() {
      return nonProxyHosts;
   }

   public void setNonProxyHosts(String nonProxyHosts) throws PreferencesException {
      checkNonProxyHosts(nonProxyHosts);
      this.nonProxyHosts = nonProxyHosts;
   }


   /**
    * The parent writes its fields first, and the four HTTP tags are added to the structure it
    * returns rather than to the argument.
    */
   public TaggedStructure toTaggedStructure(TaggedStructure prefs) {
      prefs = super.toTaggedStructure(prefs);

      prefs.writeValue(tvDEFAULT_TIMEOUT,defaultTimeout);
      prefs.writeValue(tvPROXY_HOST,proxyHost);
      prefs.writeValue(tvPROXY_PORT,proxyPort);
      prefs.writeValue(tvNON_PROXY_HOSTS,nonProxyHosts);

      return prefs;
   }

   public String toString() {
      return "Http[" + super.toString() + " tout:" + defaultTimeout + " proxyP:" + proxyPort + " proxyH:" + proxyHost + " nonPH:" + nonProxyHosts + "]";
   }


   /**
    * Equal only when the parent fields match and each of the four fields is equal or null on both
    * sides.
    */
   public boolean equals(Object o) {
      if (this == o) return true;
      if  (null == o) {
         return false;
      }
      if (!(o instanceof HttpPrefs)) {
         return false;
      }
      if (!super.equals(o) ) {
         return false;
      }

      final HttpPrefs httpPrefs = (HttpPrefs)o;
      if (defaultTimeout != null ? !defaultTimeout.equals(httpPrefs.defaultTimeout) : httpPrefs.defaultTimeout != null)
         return false;
      if (nonProxyHosts != null ? !nonProxyHosts.equals(httpPrefs.nonProxyHosts) : httpPrefs.nonProxyHosts != null)
         return false;
      if (proxyHost != null ? !proxyHost.equals(httpPrefs.proxyHost) : httpPrefs.proxyHost != null)
         return false;
      if (proxyPort != null ? !proxyPort.equals(httpPrefs.proxyPort) : httpPrefs.proxyPort != null)
         return false;
      return true;
   }

   /**
    * Only port and timeout are added to the parent hash; equal objects share them, so this stays
    * consistent with equals. Example: port 8080 and timeout 30000 add 38080.
    */
   public int hashCode() {
      return super.hashCode() + (proxyPort==null?0:proxyPort.intValue()) + (defaultTimeout==null?0:defaultTimeout.intValue());
   }


   /**
    * The checks run in a fixed order, so the first failing field decides the exception message.
    */
   protected void checkAllValues(Integer defaultTimeout, String proxyHost, Integer proxyPort, String nonProxyHosts) throws PreferencesException {
      checkDefaultTimeout(defaultTimeout);
      checkProxyHost(proxyHost);
      checkPort(proxyPort);
      checkNonProxyHosts(nonProxyHosts);
   }

   protected void checkDefaultTimeout(Integer defaultTimeout) throws PreferencesException {
      if (!ConfigurationHelper.positiveOrZeroValueChecker.check(defaultTimeout))  {
         throw new PreferencesException(getInvalidValuePrefix() + "value of default timeout must be greater or equal to zero: supplied value='" + defaultTimeout + "'");
      }
   }

   protected void checkProxyHost(String proxyHost) throws PreferencesException {
      // OK everything allowed
   }

   /**
    * The message states 0 to 65535, but the bound actually enforced is whatever
    * ConfigurationHelper.portValueChecker accepts.
    */
   protected void checkPort(Integer proxyPort) throws PreferencesException {
      if (!ConfigurationHelper.portValueChecker.check(proxyPort)) {
         throw new PreferencesException(getInvalidValuePrefix() + "value of proxy port must be between 0 and 65535: supplied value='" + proxyPort + "'");
      }

   }

   protected void checkNonProxyHosts(String nonProxyHosts) throws PreferencesException {
      // OK everything allowed
   }



   protected String getInvalidValuePrefix() {
      return INV_VALUE_PREFIX;
   }


}
