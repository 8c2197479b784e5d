// Stand-in for the host security runtime: copies configured properties into a map, with
// ${name} replaced by the system property (or else the map's own value) of that name.
package com.garnetor.wasp.security.util;

import com.garnetor.wasp.config.Property;
import java.util.Map;

public class PropertyUtils {
    public static void loadPropertiesWithExpand(Property[] properties, Map target) {
        if (properties == null)
            return;
        for (int i = 0; i < properties.length; i++) {
            if (properties[i] == null || properties[i].getName() == null)
                continue;
            String v = properties[i].getValue();
            target.put(properties[i].getName(), v == null ? "" : expand(v, target));
        }
    }

    static String expand(String value, Map map) {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (true) {
            int start = value.indexOf("${", i);
            int end = start < 0 ? -1 : value.indexOf('}', start);
            if (end < 0) {
                sb.append(value.substring(i));
                return sb.toString();
            }
            String name = value.substring(start + 2, end);
            Object v = System.getProperty(name);
            if (v == null)
                v = map.get(name);
            sb.append(value, i, start).append(v == null ? "" : v);
            i = end + 1;
        }
    }
}
