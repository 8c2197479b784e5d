/*
 * Adds a provider class name to the inherited properties, giving the provider-plus-properties
 * shape that the access controller and serializer preferences share. It can be filled from a class
 * name and a Property array or from a tagged structure. toTaggedStructure writes both values back
 * under tvPROPERTIES and tvPROVIDER_CLASS.
 */
package com.ixretia.wasp.admin.preferences.security;

import com.garnetor.wasp.config.Property;
import com.garnetor.wasp.config.SecurityModuleConfig;

import java.io.Serializable;

import org.ixretia.wasp.admin.preferences.TaggedList;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.admin.preferences.TaggedValueTempl;

public class PropertyProviderHolder extends PropertyHolder implements Serializable, SecurityModuleConfig.UpdateablePolicy {

    public static final TaggedValueTempl tvPROVIDER_CLASS = new TaggedValueTempl("providerClass", 6, "Implementation of the Provider (class)");
    /**
     * Same key string as the one PStoreInitParamsPrefs uses for its properties.
     */
    public static final TaggedValueTempl tvPROPERTIES = new TaggedValueTempl("properties", 1, "Properties");

    String providerClass;

    public PropertyProviderHolder() {
        super();
    }

    public PropertyProviderHolder(String providerClass, Property[] props) {
        init(providerClass, props);
    }

    /**
     * The implicit no-argument superclass constructor runs first, so the properties start empty
     * before init reads the structure.
     */
    public PropertyProviderHolder (TaggedStructure prefs) {
        init(prefs);
    }

    public void init(String providerClass, Property[] props) {
        super.init(props);
        this.providerClass = providerClass;
    }

    public void init(TaggedStructure prefs) {
        TaggedList tmp = (TaggedList)prefs.readValue(tvPROPERTIES);
        // Properties are optional in the structure, and without them the current properties stay.
        if (tmp != null) {
            super.init(tmp);
        }
        // Read on every call, whether or not properties were present, so it always overwrites the
        // previous provider class.
        providerClass = (String)prefs.readValue(tvPROVIDER_CLASS);
    }

    public TaggedStructure toTaggedStructure(TaggedStructure prefs) {
        TaggedList list = new TaggedList();
        list = super.toTaggedList(list);
        prefs.writeValue(tvPROPERTIES, list);
        prefs.writeValue(tvPROVIDER_CLASS, providerClass);
        return prefs;
    }

    public String getProviderClass() {
        return providerClass;
    }

    public void setProviderClass(String providerClass) {
        this.providerClass = providerClass;
    }

    public String toString() {
        return "P&P(props="+properties+", class="+providerClass+")";
    }

    /**
     * Uses only providerClass, which equals also compares, so equal objects share a hash.
     */
    public int hashCode() {
      return (providerClass == null ? 0 : providerClass.hashCode());
    }

    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof PropertyProviderHolder)) {
          return false;
       }
       // The parent comparison checks the properties before the provider class is compared.
       if (!super.equals(o)) return false;

      final PropertyProviderHolder propertyProviderHolder = (PropertyProviderHolder) o;

      if (providerClass != null ? !providerClass.equals(propertyProviderHolder.providerClass) : propertyProviderHolder.providerClass != null) return false;

      return true;
    }
}
