/*
 * Holds named properties as an insertion-ordered name-to-value map and converts them to and from
 * Property arrays and the 4.x tagged list, where each entry is a structure holding a name and a
 * value. Equality and hash come from the map alone.
 */
package com.ixretia.wasp.admin.preferences;

import com.garnetor.wasp.config.Property;
import com.ixretia.wasp.admin.preferences.dispatch.security.PropertiesFactory;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import org.ixretia.wasp.admin.preferences.TaggedList;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.admin.preferences.TaggedValue;
import org.ixretia.wasp.admin.preferences.TaggedValueTempl;

/** Named properties (name to value, in order) and their 4.x list form. */
public class PropertiesPrefs implements Serializable {
    /**
     * The same templates serve reading and writing, so a list written by toTaggedList reads back
     * through the list constructor.
     */
    public static final TaggedValueTempl tvPROPERTY = new TaggedValueTempl("property", 0, "Property");
    public static final TaggedValueTempl tvNAME = new TaggedValueTempl("name", 6, "Name", true);
    public static final TaggedValueTempl tvVALUE = new TaggedValueTempl("value", 6, "Value", true);

    /**
     * Insertion order is kept; putting a name again replaces its value but keeps its first
     * position.
     */
    private Map properties = new LinkedHashMap();

    public PropertiesPrefs() {
    }

    public PropertiesPrefs(Property[] props) {
        setProperties(props);
    }

    public PropertiesPrefs(TaggedList list) {
        // Each entry must hold a property structure; for a repeated name the later value wins.
        for (Iterator it = list.getList().iterator(); it.hasNext(); ) {
            TaggedStructure s = (TaggedStructure) ((TaggedValue) it.next()).getValue(tvPROPERTY);
            properties.put(s.readValue(tvNAME), s.readValue(tvVALUE));
        }
    }

    /** Adds each property to the list as a structure of name and value. */
    public TaggedList toTaggedList(TaggedList list) {
        for (Iterator it = properties.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            TaggedStructure s = new TaggedStructure();
            s.writeValue(tvNAME, e.getKey());
            s.writeValue(tvVALUE, e.getValue());
            // Appends to the given list without clearing it, and returns that same list.
            list.add(tvPROPERTY, s);
        }
        return list;
    }

    public Map getPropertiesMap() {
        // Returns the live map, so changes to it change this object.
        return properties;
    }

    public void setPropertiesMap(Map properties) {
        // Copies the argument; null gives an empty map.
        this.properties = properties == null ? new LinkedHashMap() : new LinkedHashMap(properties);
    }

    public Property[] getProperties() {
        Property[] result = new Property[properties.size()];
        int i = 0;
        for (Iterator it = properties.entrySet().iterator(); it.hasNext(); i++) {
            Map.Entry e = (Map.Entry) it.next();
            // Keys and values are cast to String, so a map holding other types fails here with
            // ClassCastException.
            result[i] = new PropertyPrefs((String) e.getKey(), (String) e.getValue());
        }
        return result;
    }

    public void setProperties(Property[] props) {
        properties = new LinkedHashMap();
        // Null gives no properties; a repeated name keeps the last value.
        if (props != null)
            for (int i = 0; i < props.length; i++)
                properties.put(props[i].getName(), props[i].getValue());
    }

    /** The properties of the map made by the factory for the configuration section conf. */
    public static Property[] toConfigProperties(PropertiesFactory factory, Object conf, Map props) {
        // Null gives an empty array without calling the factory.
        if (props == null)
            return new Property[0];
        Property[] result = new Property[props.size()];
        int i = 0;
        for (Iterator it = props.entrySet().iterator(); it.hasNext(); i++) {
            Map.Entry e = (Map.Entry) it.next();
            result[i] = factory.createProperty(conf, (String) e.getKey(), (String) e.getValue());
        }
        return result;
    }

    public boolean equals(Object o) {
        // Map equality ignores order: {a=1, b=2} equals {b=2, a=1}.
        return o instanceof PropertiesPrefs && properties.equals(((PropertiesPrefs) o).properties);
    }

    public int hashCode() {
        return properties.hashCode();
    }

    public String toString() {
        return properties.toString();
    }
}
