/*
 * Holds one security provider's name and implementation class. The values are copied from a
 * SecurityModuleConfig provider, passed directly, or read from a tagged structure, and
 * toTaggedStructure writes both back under the two tags. equals compares both fields and hashCode
 * uses only the class, which keeps the pair consistent for the HashSets in SecurityPrefs.
 */
package com.ixretia.wasp.admin.preferences.security;

import com.garnetor.wasp.config.SecurityModuleConfig;

import java.io.Serializable;

import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.admin.preferences.TaggedValueTempl;

public class SecurityProviderPrefs implements Serializable, SecurityModuleConfig.SecurityProvider
{
   public static final TaggedValueTempl tvPROVIDER_NAME  = new TaggedValueTempl
      ("providerName", 6, "Name");
   public static final TaggedValueTempl tvPROVIDER_CLASS = new TaggedValueTempl
      ("providerClass", 6, "Implementation Class");

   /**
    * Both fields are public. Changing providerClass while the object is in a HashSet changes its
    * hash, so the set would no longer find it.
    */
   public String providerName;
   public String providerClass;
   
   public SecurityProviderPrefs() {
   }

   /**
    * Copies the two strings from the source provider, so later changes to this object do not reach
    * the source.
    */
   public SecurityProviderPrefs(SecurityModuleConfig.SecurityProvider prov) {
      this.providerName = prov.getProviderName();
      this.providerClass = prov.getProviderClass();
   }

   public SecurityProviderPrefs(String providerName, String providerClass) {
      this.providerName = providerName;
      this.providerClass = providerClass;
   }

   public SecurityProviderPrefs(TaggedStructure prefs) {
      providerName = (String)prefs.readValue(tvPROVIDER_NAME);
      providerClass = (String)prefs.readValue(tvPROVIDER_CLASS);
   }

   /**
    * Writes the two fields into the given structure and returns that same structure, so callers
    * can chain or reassign it.
    */
   public TaggedStructure toTaggedStructure(TaggedStructure prefs) {
      prefs.writeValue(tvPROVIDER_NAME, providerName);
      prefs.writeValue(tvPROVIDER_CLASS, providerClass);
      return prefs;
   }

   public String getProviderName() {
      return providerName;
   }

   public void setProviderName(String providerName) {
      this.providerName = providerName;
   }

   public String getProviderClass() {
      return providerClass;
   }

   public void setProviderClass(String providerClass) {
      this.providerClass = providerClass;
   }

   public String toString() {
      return "SecProv(" + providerName + ":" + providerClass + ")"; 
   }

   /**
    * Two providers are equal only when both name and class match, with null matching null.
    */
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null) return false;
      if (!(o instanceof SecurityProviderPrefs)) return false;

      final SecurityProviderPrefs securityProviderPrefs = (SecurityProviderPrefs) o;

      if (providerClass != null ? !providerClass.equals(securityProviderPrefs.providerClass) : securityProviderPrefs.providerClass != null) return false;
      if (providerName != null ? !providerName.equals(securityProviderPrefs.providerName) : securityProviderPrefs.providerName != null) return false;

      return true;
   }

   /**
    * Providers with the same class but different names share a hash yet stay distinct set members,
    * because equals also checks the name.
    */
   public int hashCode() {
      return (providerClass == null ? 0 : providerClass.hashCode());
   }
}
