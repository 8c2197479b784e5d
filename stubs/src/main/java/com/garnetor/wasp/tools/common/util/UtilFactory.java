// Stand-in for the host's tool library: makes the collections the tools use.
package com.garnetor.wasp.tools.common.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UtilFactory {
    public static Map getMap() {
        return new HashMap();
    }

    public static Set getSet() {
        return new HashSet();
    }
}
