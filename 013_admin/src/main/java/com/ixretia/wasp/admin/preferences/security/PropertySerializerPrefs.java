/*
 * Describes one property serializer: a provider class and properties inherited from
 * PropertyProviderHolder, plus a serializer name. It is built from a
 * SecurityModuleConfig.PropertySerializer or from a tagged structure. PStoreInitParamsPrefs
 * creates its list of these objects through the constructors and serializes each one with
 * toTaggedStructure.
 */
package com.ixretia.wasp.admin.preferences.security;

import com.garnetor.wasp.config.SecurityModuleConfig;

import java.io.Serializable;

import org.ixretia.wasp.admin.preferences.TaggedList;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.admin.preferences.TaggedValueTempl;

public class PropertySerializerPrefs extends PropertyProviderHolder implements Serializable, SecurityModuleConfig.PropertySerializer {

    public static final TaggedValueTempl tvSERIALIZER_NAME = new TaggedValueTempl("serializerName", 6, "Name of the Serializer");

    String serializerName;

    public PropertySerializerPrefs() {
        super();
    }

    public PropertySerializerPrefs(SecurityModuleConfig.PropertySerializer conf) {
        init(conf);
    }

    public PropertySerializerPrefs(TaggedStructure prefs) {
        init(prefs);
    }

    public void init(SecurityModuleConfig.PropertySerializer conf) {
        super.init(conf.getProviderClass(), conf.getProperties());
        serializerName = conf.getSerializerName();
    }

    public void init(TaggedStructure prefs) {
        // The parent reads the properties and provider class; only the name is read here.
        super.init(prefs);
        serializerName = (String)prefs.readValue(tvSERIALIZER_NAME);
    }

    /**
     * Writes the same two keys as the parent's toTaggedStructure and adds the serializer name, so
     * init(TaggedStructure) can read the result back.
     */
    public TaggedStructure toTaggedStructure(TaggedStructure prefs) {
        TaggedList list = new TaggedList();
        list = super.toTaggedList(list);
        prefs.writeValue(tvPROPERTIES, list);
        prefs.writeValue(tvPROVIDER_CLASS, providerClass);
        prefs.writeValue(tvSERIALIZER_NAME, serializerName);
        return prefs;
    }

    public String getSerializerName() {
        return serializerName;
    }

    public void setSerializerName(String serializerName) {
        this.serializerName = serializerName;
    }

    public String toString() {
        return "PropSer[ps sname="+serializerName+", "+super.toString()+" ps]";
    }

    /**
     * The hash uses only the name, and equals also compares the name, so equal objects keep equal
     * hashes.
     */
    public int hashCode() {
      return (serializerName == null ? 0 : serializerName.hashCode());
    }

    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null) return false;
      if (!(o instanceof PropertySerializerPrefs)) {
              return false;
      }
      // The parent check compares properties and provider class, so all three fields must match.
      if (!super.equals(o)) return false;
      final PropertySerializerPrefs propertySerializerPrefs = (PropertySerializerPrefs) o;
      if (serializerName != null ? !serializerName.equals(propertySerializerPrefs.serializerName) : propertySerializerPrefs.serializerName != null) {
         return false;
      }
      return super.equals(o);
    }
}
