/*
 * Wraps one PropertiesPrefs object and forwards every property accessor to it. The constructors
 * and init methods build that object as an empty set, from a configuration Property array, or from
 * a tagged list. Subclasses reach the same object through the protected properties field and
 * serialize it with toTaggedList.
 */
package com.ixretia.wasp.admin.preferences.security;

import com.garnetor.wasp.config.Property;
import com.ixretia.wasp.admin.preferences.PropertiesPrefs;
import com.ixretia.wasp.admin.preferences.PropertyPrefs;

import java.io.Serializable;
import java.util.Map;

import org.ixretia.wasp.admin.preferences.TaggedList;

public class PropertyHolder implements Serializable {

    protected PropertiesPrefs properties;

    public PropertyHolder() {
        properties = new PropertiesPrefs();
    }

    public PropertyHolder(Property[] props) {
        init(props);
    }

    public PropertyHolder(TaggedList list) {
        init(list);
    }

    public void init(Property[] props) {
        // init replaces the whole properties object, whereas setPropertiesMap and setProperties
        // change the existing one.
        properties = new PropertiesPrefs(props);
    }

    public void init(TaggedList list) {
        properties = new PropertiesPrefs(list);
    }

    protected TaggedList toTaggedList(TaggedList list) {
        return properties.toTaggedList(list);
    }


    public Property newProperty() {
        return new PropertyPrefs();
    }


    public Map getPropertiesMap() {
        return properties.getPropertiesMap();
    }

    public void setPropertiesMap(Map properties) {
        this.properties.setPropertiesMap(properties);
    }

    public Property[] getProperties() {
        return properties.getProperties();
    }

    public void setProperties(Property[] properties) {
        this.properties.setProperties(properties);
    }


    public boolean equals(Object o) {
      if (this == o) return true;
      if (this == null) return false;
      if (!(o instanceof PropertyHolder)) return false;

      final PropertyHolder propertyHolder = (PropertyHolder) o;

      // Two holders are equal when both properties are null or their PropertiesPrefs are equal.
      if (properties != null ? !properties.equals(propertyHolder.properties) : propertyHolder.properties != null) return false;

      return true;
    }

    public int hashCode() {
      int result;
      result = (properties != null ? properties.hashCode() : 0);
      return result;
    }
}
