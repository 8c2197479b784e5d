/*
 * Holds a property list and a list of property serializers for a
 * SecurityModuleConfig.PStoreInitParams, built from a configuration object or a tagged structure
 * and written back with toTaggedStructure. The serializers are kept twice, as propertySerializers
 * and as the array psArray. The init methods and setPropertySerializersList rebuild the array from
 * the list, while setPropertySerializers rebuilds the list from the array.
 * getPropertySerializersList returns the list itself, so edits made through it do not reach the
 * array that getPropertySerializers returns.
 */
package com.ixretia.wasp.admin.preferences.security;

import com.garnetor.wasp.config.SecurityModuleConfig;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.ixretia.wasp.admin.preferences.TaggedList;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.admin.preferences.TaggedValue;
import org.ixretia.wasp.admin.preferences.TaggedValueTempl;

public class PStoreInitParamsPrefs extends PropertyHolder implements Serializable, SecurityModuleConfig.PStoreInitParams {

    public static final TaggedValueTempl tvPROPERTIES = new TaggedValueTempl("properties", 1, "Properties");
    public static final TaggedValueTempl tvPROPERTY_SERIALIZERS = new TaggedValueTempl("propertySerializers", 1, "Property Serializers");
    public static final TaggedValueTempl tvPROPERTY_SERIALIZER = new TaggedValueTempl("propertySerializer", 0, "Property Serializer");

    List propertySerializers;
    /**
     * Array copy of propertySerializers, returned by getPropertySerializers.
     */
    SecurityModuleConfig.PropertySerializer[] psArray;


    public PStoreInitParamsPrefs() {
        super();
        propertySerializers = new LinkedList();
    }

    /**
     * The implicit superclass constructor first creates empty properties, which init then
     * replaces.
     */
    public PStoreInitParamsPrefs(SecurityModuleConfig.PStoreInitParams conf) {
        init(conf);
    }

    public PStoreInitParamsPrefs(TaggedStructure prefs) {
        init(prefs);
    }

    public void init(SecurityModuleConfig.PStoreInitParams conf) {
        super.init(conf.getProperties());
        SecurityModuleConfig.PropertySerializer[] pSers = conf.getPropertySerializers();
        propertySerializers = new LinkedList();
        // Each entry is wrapped in a PropertySerializerPrefs, so toTaggedStructure can treat every
        // element as that type.
        for (int i=0;i<pSers.length;i++) {
            propertySerializers.add(new PropertySerializerPrefs(pSers[i]));
        }
        initArray(propertySerializers);
    }

    public void init(TaggedStructure prefs) {
        // When the properties key is absent, the empty properties made by the constructor chain
        // are kept.
        TaggedList tmp = (TaggedList)prefs.readValue(tvPROPERTIES);
        if (tmp != null) {
            super.init(tmp);
        }

        TaggedList list = (TaggedList)prefs.readValue(tvPROPERTY_SERIALIZERS);
        Iterator it = list.getList().iterator();
        TaggedStructure tmpS;
        TaggedValue item;

        propertySerializers = new LinkedList();
        while (it.hasNext()) {
            item = (TaggedValue)it.next();
            tmpS = (TaggedStructure)item.getValue(tvPROPERTY_SERIALIZER);
            // Entries without a serializer structure are dropped, so the result can be shorter
            // than the tagged list; for example, three entries with one empty give two
            // serializers.
            if (tmpS != null) {
                propertySerializers.add(new PropertySerializerPrefs(tmpS));
            }
        }
        initArray(propertySerializers);
    }

    protected void initArray(List sers) {
        // The array is sized exactly to the list, so toArray fills it in place. An element that is
        // not a PropertySerializer raises ArrayStoreException.
        psArray = new SecurityModuleConfig.PropertySerializer[sers.size()];
        sers.toArray(psArray);
    }

    public TaggedStructure toTaggedStructure(TaggedStructure prefs) {
        TaggedList list = new TaggedList();
        list = super.toTaggedList(list);
        prefs.writeValue(tvPROPERTIES, list);

        list = new TaggedList();

        Iterator it = propertySerializers.iterator();
        PropertySerializerPrefs item;
        TaggedStructure taggedItem;
        while (it.hasNext()) {
            // Every element must be a PropertySerializerPrefs here, including elements set through
            // setPropertySerializers, or the cast fails.
            item = (PropertySerializerPrefs)it.next();
            taggedItem = new TaggedStructure();
            taggedItem = item.toTaggedStructure(taggedItem);
            list.add(tvPROPERTY_SERIALIZER, taggedItem);
        }
        prefs.writeValue(tvPROPERTY_SERIALIZERS, list);

        return prefs;
    }

    public SecurityModuleConfig.PropertySerializer newPropertySerializer() {
        return new PropertySerializerPrefs();
    }

    public List getPropertySerializersList() {
        return propertySerializers;
    }

    public void setPropertySerializersList(List propertySerializers) {
        this.propertySerializers = propertySerializers;
        initArray(propertySerializers);
    }

    public SecurityModuleConfig.PropertySerializer[] getPropertySerializers() {
        return psArray;
    }

    /**
     * The given array is stored as is, not copied, and its elements are put into a new list in the
     * same order.
     */
    public void setPropertySerializers(SecurityModuleConfig.PropertySerializer[] array) {
        psArray = array;
        propertySerializers = new LinkedList();
        for (int i = 0; i < array.length ; i++) {
            propertySerializers.add(array[i]);
        }
    }

    public String toString() {
        return "PStoreIP(props="+properties+", sers="+propertySerializers+")";
    }

    /**
     * Uses only the serializer list. Objects that are equal under equals have equal lists, so they
     * still get equal hashes.
     */
    public int hashCode() {
        return (propertySerializers == null ? 0 : propertySerializers.hashCode());
    }

    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof PStoreInitParamsPrefs)) {
          return false;
      }
      if (!super.equals(o)) return false;
      final PStoreInitParamsPrefs pStoreInitParamsPrefs = (PStoreInitParamsPrefs)o;
      if (propertySerializers != null ? !propertySerializers.equals(pStoreInitParamsPrefs.propertySerializers) : pStoreInitParamsPrefs.propertySerializers != null) {
          return false;
      }
      return true;
    }

}
