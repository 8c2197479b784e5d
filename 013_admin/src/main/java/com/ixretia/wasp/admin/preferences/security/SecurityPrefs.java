/*
 * Keeps the security-module settings that the admin layer edits, and converts them between a
 * tagged preference structure and a SecurityModuleConfig. Each init overload does the same steps
 * in order. It fills the provider set, rebuilds the array and the name-to-provider mapping from
 * that set, and only then resolves the initiating and accepting provider names through the
 * mapping. Because of that order, the providers it resolves are the set's own objects. The
 * optional updateable policy, access controller and pstore parameters are wrapped in their own
 * Prefs classes. toTaggedStructure writes every part back under the tags declared at the top of
 * the class.
 */
package com.ixretia.wasp.admin.preferences.security;

import com.garnetor.wasp.config.SecurityModuleConfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.preferences.TaggedList;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.admin.preferences.TaggedValue;
import org.ixretia.wasp.admin.preferences.TaggedValueTempl;

public class SecurityPrefs
   extends PropertyHolder
   implements Serializable, SecurityModuleConfig
{

   /**
    * Tags for the top level of the tagged form: the provider list and the property list passed to
    * the superclass.
    */
   public static final TaggedValueTempl tvPROVIDERS       = new TaggedValueTempl
      ("providers", 1, "Security Providers");
   public static final TaggedValueTempl tvPROPERTIES      = new TaggedValueTempl
      ("properties", 1, "Properties");

   /**
    * Tags for the three optional nested sections; each is read only when present and is written as
    * null when its field is null.
    */
   public static final TaggedValueTempl tvUPDATEABLE_POLICY  = new TaggedValueTempl
      ("updateablePolicy",
       0,
       "Updateable Policy");
   public static final TaggedValueTempl tvACCESS_CONTROLLER  = new TaggedValueTempl
      ("accessController",
       0,
       "Access Controller");
   public static final TaggedValueTempl tvPSTORE_INIT_PARAMS = new TaggedValueTempl
      ("pstoreInitParams",
       0,
       "PStore Init Parameters");

   /**
    * Tags used inside the lists: one provider structure per entry, the initiating provider's name,
    * the accepting list, and one name per accepting entry.
    */
   public static final TaggedValueTempl tvPROVIDER       = new TaggedValueTempl
      ("provider", 0, "Security Provider");
   public static final TaggedValueTempl tvINITIATING     = new TaggedValueTempl
      ("initiatingSp", 6, "Initiating Security Provider Name");
   public static final TaggedValueTempl tvACCEPTING      = new TaggedValueTempl
      ("acceptingSp", 1, "Accepting Security Providers");
   public static final TaggedValueTempl tvACCEPTING_NAME = new TaggedValueTempl
      ("acceptingSpName", 6, "Accepting Security Provider Name");

   /**
    * securityProviders is the master collection, and array and mapping are views built from it, so
    * replacing the set needs initArray and initMapping again.
    */
   Set securityProviders;
   SecurityProvider array[];
   HashMap mapping;
   /**
    * initiatingSp is null when there is no initiating provider; acceptingNames holds the names of
    * acceptingSp's members and is refilled by initAccpeting.
    */
   SecurityModuleConfig.SecurityProvider initiatingSp;
   Set acceptingSp;
   String acceptingNames[];

   UpdateablePolicyPrefs updateablePolicy;
   AccessControllerPrefs accessController;
   PStoreInitParamsPrefs pstoreInitParams;

   /**
    * Only mapping and the provider set exist after this constructor; array, the accepting fields
    * and initiatingSp stay null until an init or setter fills them.
    */
   public SecurityPrefs() {
      mapping = new HashMap();
      this.securityProviders = new HashSet();
   }

   public SecurityPrefs(TaggedStructure prefs) {
      init(prefs);
   }

   public SecurityPrefs(SecurityModuleConfig config) throws AdminServiceException{
      init(config);
   }

   /**
    * A null accepting set is replaced by an empty one so that initAccpeting can take its size; the
    * initiating provider is stored as given, not looked up by name.
    */
   public SecurityPrefs(Set securityProviders,
                        SecurityProvider initiatingSp,
                        Set acceptingSp)
   {
      this.securityProviders = securityProviders;
      this.initiatingSp = initiatingSp;
      if (acceptingSp == null) {
         this.acceptingSp = new HashSet();
      } else {
         this.acceptingSp = acceptingSp;
      }
      initArray(securityProviders);
      initMapping(securityProviders);
      initAccpeting(this.acceptingSp);
   }

   /**
    * Unknown names are tolerated here. An initiating name missing from the mapping leaves
    * initiatingSp null, and accepting names that do not resolve are dropped without error.
    */
   public void init(TaggedStructure prefs) {
      super.init((TaggedList)prefs.readValue(tvPROPERTIES));
      TaggedStructure tmpS = (TaggedStructure)prefs.readValue(tvUPDATEABLE_POLICY);
      if (tmpS != null) {
         updateablePolicy = new UpdateablePolicyPrefs(tmpS);
      }
      tmpS = (TaggedStructure)prefs.readValue(tvACCESS_CONTROLLER);
      if (tmpS != null) {
         accessController = new AccessControllerPrefs(tmpS);
      }
      tmpS = (TaggedStructure)prefs.readValue(tvPSTORE_INIT_PARAMS);
      if (tmpS != null) {
         pstoreInitParams = new PStoreInitParamsPrefs(tmpS);
      }

      // Each list entry carries one provider structure under tvPROVIDER; entries equal in both
      // name and class collapse into one member of the HashSet.
      TaggedList provs = (TaggedList)prefs.readValue(tvPROVIDERS);
      Iterator it = provs.getList().iterator();
      securityProviders = new HashSet();
      while (it.hasNext()) {
         TaggedValue tmp = (TaggedValue)it.next();
         SecurityProvider prov = new SecurityProviderPrefs((TaggedStructure)tmp.getValue(tvPROVIDER));
         securityProviders.add(prov);
      }
      // Must run before the name lookups below, because those lookups go through mapping.
      initArray(securityProviders);
      initMapping(securityProviders);

      String tmpStr = (String)prefs.readValue(tvINITIATING);
      if (tmpStr == null) {
         initiatingSp = null;
      } else {
         initiatingSp = (SecurityProvider)mapping.get(tmpStr);
      }

      TaggedList acce = (TaggedList)prefs.readValue(tvACCEPTING);
      it = acce.getList().iterator();
      acceptingSp = new HashSet();
      while (it.hasNext()) {
         TaggedValue tmp = (TaggedValue)it.next();
         // Only names found in mapping are kept, so acceptingNames (built next) lists just the
         // resolved providers.
         SecurityProvider prov = (SecurityProvider)mapping.get(tmp.getValue(tvACCEPTING_NAME));
         if (prov != null) {
            acceptingSp.add(prov);
         }
      }
      initAccpeting(acceptingSp);
   }

   /**
    * Unlike the tagged overload, an unresolvable name throws AdminServiceException. If it throws,
    * the properties and providers have already been replaced, and the policy sections are not yet
    * touched.
    */
   public void init(SecurityModuleConfig config) throws AdminServiceException {
      super.init(config.getProperties());
      SecurityProvider provs[] = config.getSecurityProviders();
      securityProviders = new HashSet();
      for (int i=0; i<provs.length; i++) {
         SecurityProvider prov = new SecurityProviderPrefs(provs[i]);
         securityProviders.add(prov);
      }
      initArray(securityProviders);
      initMapping(securityProviders);


      // initiating sp
      String s = config.getInitiatingSecurityProvider();
      // A null name and an empty name both mean there is no initiating provider.
      if ((s== null) || ("".equals(s))) {
         initiatingSp = null;
      } else {
         // The cast holds because every element in the set was built as a SecurityProviderPrefs at
         // the loop above.
         SecurityProvider prov = (SecurityProviderPrefs)mapping.get(s);
         if (prov == null) {
            throw new AdminServiceException
               ("No such provider! initiatingProvide = " + s);
         }
         initiatingSp = prov;
      }

      // accepting sp
      String accSp[] = config.getAcceptingSecurityProviders();
      acceptingSp = new HashSet();
      for (int i=0; i<accSp.length; i++) {
         s = accSp[i];
         SecurityProvider prov = (SecurityProviderPrefs)mapping.get(s);
         if (prov == null) {
            throw new AdminServiceException
               ("No such provider! acceptingProvide = " + s);
         }
         acceptingSp.add(prov);
      }
      initAccpeting(acceptingSp);

      // Each optional section is copied only when the config supplies it; otherwise the field
      // keeps its previous value.
      UpdateablePolicy policyConf = config.getUpdateablePolicy();
      if (policyConf != null) {
         updateablePolicy = new UpdateablePolicyPrefs(policyConf);
      }
      AccessController accConf = config.getAccessController();
      if (accConf != null) {
         accessController = new AccessControllerPrefs(accConf);
      }
      PStoreInitParams psConf = config.getPStoreInitParams();
      if (psConf != null) {
         pstoreInitParams = new PStoreInitParamsPrefs(psConf);
      }
   }

   /**
    * Keys are provider names. If two providers share a name, put keeps the one iterated last, so
    * only one of them can be found by name; a null name is an allowed HashMap key.
    */
   protected void initMapping(Set securityProviders) {
      Iterator it = securityProviders.iterator();
      mapping = new HashMap();
      while (it.hasNext()) {
         SecurityProvider prov = (SecurityProvider)it.next();
         mapping.put(prov.getProviderName(), prov);
      }
   }

   /**
    * The array is sized to the set, so toArray fills it in place; its order is the HashSet's
    * iteration order, not the order in which providers were added.
    */
   protected void initArray(Set securityProviders) {
      array = new SecurityProvider[securityProviders.size()];
      securityProviders.toArray(array);
   }

   /**
    * Sizes the name array from the set and fills it in iteration order; an empty set gives an
    * empty array.
    */
   protected void initAccpeting(Set providers) {
      acceptingNames = new String[providers.size()];
      Iterator it = providers.iterator();
      int i = 0;
      while (it.hasNext()) {
         SecurityProvider prov = (SecurityProvider)it.next();
         acceptingNames[i++] = prov.getProviderName();
      }
   }

   /**
    * Every element of securityProviders and acceptingSp must be a SecurityProviderPrefs; any other
    * implementation fails the cast with ClassCastException. properties is the field inherited from
    * PropertyHolder.
    */
   public TaggedStructure toTaggedStructure(TaggedStructure prefs) {
      TaggedList list =  new TaggedList();
      list = properties.toTaggedList(list);
      prefs.writeValue(tvPROPERTIES, list);

      TaggedList provs = new TaggedList();

      Iterator it = securityProviders.iterator();
      while (it.hasNext()) {
         SecurityProviderPrefs prov = (SecurityProviderPrefs)it.next();
         TaggedStructure tmpPrefs = new TaggedStructure();
         tmpPrefs = prov.toTaggedStructure(tmpPrefs);
         provs.add(tvPROVIDER, tmpPrefs);
      }
      prefs.writeValue(tvPROVIDERS, provs);

      // With no initiating provider, a null name is written, which the tagged init reads back as
      // no initiating provider.
      String name = null;
      if (initiatingSp != null) {
         name = initiatingSp.getProviderName();
      }
      prefs.writeValue(tvINITIATING, name);
      TaggedList acce = new TaggedList();
      prefs.writeValue(tvACCEPTING, acce);
      it = acceptingSp.iterator();
      while (it.hasNext()) {
         SecurityProviderPrefs prov = (SecurityProviderPrefs)it.next();
         // A null element in the accepting set is written as a null name.
         if (prov != null) {
            name = prov.getProviderName();
         } else {
            name = null;
         }
         acce.add(tvACCEPTING_NAME, name);
      }
      
      TaggedStructure tmp;

      if (updateablePolicy != null) {
         tmp = new TaggedStructure();
         tmp = updateablePolicy.toTaggedStructure(tmp);
      } else {
         tmp = null;
      }
      prefs.writeValue(tvUPDATEABLE_POLICY, tmp);

      if (accessController != null) {
         tmp = new TaggedStructure();
         tmp = accessController.toTaggedStructure(tmp);
      } else {
         tmp = null;
      }
      prefs.writeValue(tvACCESS_CONTROLLER, tmp);
      if (pstoreInitParams != null) {
         tmp = new TaggedStructure();
         tmp = pstoreInitParams.toTaggedStructure(tmp);
      } else {
         tmp = null;
      }
      prefs.writeValue(tvPSTORE_INIT_PARAMS, tmp);
      return prefs;
   }


   /**
    * The factory returns an empty provider whose name and class are both null until they are set.
    */
   public SecurityProvider newSecurityProvider() {
      return new SecurityProviderPrefs();
   }

public Set getSecurityProvidersSet() {
      return securityProviders;
   }

   /**
    * Rebuilds the array and the mapping; the initiating and accepting fields are left as they
    * were.
    */
   public void setSecurityProvidersSet(Set securityProviders) {
      this.securityProviders = securityProviders;
      initMapping(securityProviders);
      initArray(securityProviders);
   }
   

   public SecurityProvider[] getSecurityProviders() {
      return array;
   }
   
   /**
    * The caller's array becomes array itself, so later writes to it show through
    * getSecurityProviders. The set and mapping are rebuilt from its elements.
    */
   public void setSecurityProviders(SecurityProvider[] provs) {
      array = provs;
      securityProviders = new HashSet();
      for (int i=0; i<provs.length; i++) {
         securityProviders.add(provs[i]);
      }
      initMapping(securityProviders);
   }

   public SecurityProviderPrefs getInitiatingProvider() {
      return (SecurityProviderPrefs)initiatingSp;
   }

   /**
    * A non-null provider is added to the set, so toTaggedStructure writes it among the providers.
    */
   public void setInitiatingProvider(SecurityProviderPrefs initiatingSp) {
      if (initiatingSp != null) {
         securityProviders.add(initiatingSp);
      }
      this.initiatingSp = initiatingSp;
   }

   public String getInitiatingSecurityProvider() {
      if (initiatingSp != null) {
         return initiatingSp.getProviderName();
      } else {
         return null;
      }
   }

   /**
    * A null name clears the initiating provider. A name not found in mapping leaves the previous
    * provider unchanged.
    */
   public void setInitiatingSecurityProvider(String providerName) {
      if (providerName == null) {
         initiatingSp = null;
         return;
      }
      SecurityProvider prov = (SecurityProvider)mapping.get(providerName);
      if (prov != null) {
         initiatingSp = prov;
      }
   }

   public Set getAcceptingSecurityProvidersSet() {
      return acceptingSp;
   }
   /**
    * The set is taken as given, and its names are recomputed for getAcceptingSecurityProviders.
    */
   public void setAcceptingSecurityProvidersSet(Set acceptingSp) {
      this.acceptingSp = acceptingSp;
      initAccpeting(acceptingSp);
   }
   
   public String[] getAcceptingSecurityProviders() {
      return acceptingNames;
   }
   
   /**
    * The names are stored exactly as passed, but acceptingSp gets only those found in mapping. For
    * example, with only "a" known, passing {"a", "x"} leaves two names and one provider.
    */
   public void setAcceptingSecurityProviders(String[] names) {
      acceptingNames = names;
      acceptingSp = new HashSet();
      for (int i=0; i<names.length; i++) {
         SecurityProvider prov = (SecurityProvider)mapping.get(names[i]);
         if (prov != null) {
            acceptingSp.add(prov);
         }
      }
   }


   /**
    * Throws NullPointerException for a null argument; returns false whenever no initiating
    * provider is set.
    */
   public boolean isInitiating(SecurityProviderPrefs provider) {
      return provider.equals(initiatingSp);
   }

   public boolean isAccepting(SecurityProviderPrefs provider) {
      return acceptingSp.contains(provider);
   }


   public UpdateablePolicy getUpdateablePolicy() {
      return updateablePolicy;
   }

   public UpdateablePolicyPrefs getUpdateablePolicyPrefs() {
      return updateablePolicy;
   }

   public void setUpdateablePolicy(UpdateablePolicyPrefs updateablePolicy) {
      this.updateablePolicy = updateablePolicy;
   }

   /**
    * Always throws; the policy can be set only through the UpdateablePolicyPrefs overload.
    */
   public void setUpdateablePolicy(UpdateablePolicy policy) {
      throw new RuntimeException("Not implemented, unused part of SecurityModuleConfig interface!");
   }

   public AccessController getAccessController() {
      return accessController;
   }

   public AccessControllerPrefs getAccessControllerPrefs() {
      return accessController;
   }

   public void setAccessContorller(AccessControllerPrefs accessController) {
      this.accessController = accessController;
   }

   /**
    * Always throws; use setAccessContorller with an AccessControllerPrefs instead.
    */
   public void setAccessController(AccessController accessController) {
      throw new RuntimeException("Not implemented, unused part of SecurityModuleConfig interface!");
   }

   public PStoreInitParams getPStoreInitParams() {
      return pstoreInitParams;
   }

   public PStoreInitParamsPrefs getPStoreInitParamsPrefs() {
      return pstoreInitParams;
   }

   public void setPStoreInitParams(PStoreInitParamsPrefs pstoreInitParams) {
      this.pstoreInitParams = pstoreInitParams;
   }

   /**
    * Always throws; the pstore parameters can be set only through the PStoreInitParamsPrefs
    * overload.
    */
   public void setPStoreInitParams(PStoreInitParams pStoreInitParams) {
      throw new RuntimeException("Not implemented, unused part of SecurityModuleConfig interface!");
   }

   /**
    * Compares the six configuration fields null-safely and does not call super.equals.
    */
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null) return false;
      if (!(o instanceof SecurityPrefs)) return false;

      final SecurityPrefs securityPrefs = (SecurityPrefs) o;

      if (acceptingSp != null ? !acceptingSp.equals(securityPrefs.acceptingSp) : securityPrefs.acceptingSp != null) return false;
      if (accessController != null ? !accessController.equals(securityPrefs.accessController) : securityPrefs.accessController != null) return false;
      if (initiatingSp != null ? !initiatingSp.equals(securityPrefs.initiatingSp) : securityPrefs.initiatingSp != null) return false;
      if (pstoreInitParams != null ? !pstoreInitParams.equals(securityPrefs.pstoreInitParams) : securityPrefs.pstoreInitParams != null) return false;
      if (securityProviders != null ? !securityProviders.equals(securityPrefs.securityProviders) : securityPrefs.securityProviders != null) return false;
      if (updateablePolicy != null ? !updateablePolicy.equals(securityPrefs.updateablePolicy) : securityPrefs.updateablePolicy != null) return false;

      return true;
   }

   public String toString() {
      return "SecurityPrefs[sp provs=" + securityProviders +
         " initi = " + initiatingSp +
         " accepti = " + acceptingSp + ", "
         + updateablePolicy + " , " + accessController + " , "
         + pstoreInitParams + " sp]";
   }

   /**
    * Hashes only securityProviders, which equals also compares, so equal objects get equal hashes.
    */
   public int hashCode() {
      return (securityProviders == null ? 0 : securityProviders.hashCode());
   }
}
