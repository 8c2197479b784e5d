/*
 * Wraps the updateable-policy section, a provider class plus properties held by
 * PropertyProviderHolder. It is filled from a SecurityModuleConfig policy or from a tagged
 * structure.
 */
package com.ixretia.wasp.admin.preferences.security;

import com.garnetor.wasp.config.SecurityModuleConfig;

import java.io.Serializable;

import org.ixretia.wasp.admin.preferences.TaggedStructure;

public class UpdateablePolicyPrefs
   extends PropertyProviderHolder
   implements Serializable, SecurityModuleConfig.UpdateablePolicy
{

   public UpdateablePolicyPrefs() {
   }

   public UpdateablePolicyPrefs(SecurityModuleConfig.UpdateablePolicy conf) {
      init(conf);
   }

   public UpdateablePolicyPrefs(TaggedStructure prefs) {
      init(prefs);
   }

   /**
    * Passes the policy's class and properties to the superclass together.
    */
   public void init(SecurityModuleConfig.UpdateablePolicy conf) {
      super.init(conf.getProviderClass(), conf.getProperties());
   }

   public String toString() {
      return "UpdPolicy[u " + super.toString()  + " u]";
   }

   /**
    * Defers to the superclass comparison only for instances of this class; null and any other type
    * are never equal.
    */
   public boolean equals(Object o) {
      if (o == null) {
         return false;
      }
      if (o instanceof UpdateablePolicyPrefs) {
         return super.equals(o);
      }
      return false;
   }
}
