// Stand-in for the host runtime's block of "Name: value" header lines ended by an empty line.
// Names are kept in lower case.
package com.garnetor.transport.util;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Headers {
    private final Map headers;

    public Headers(int capacity) {
        headers = new LinkedHashMap(capacity);
    }

    public Headers(Map headers) {
        this.headers = new LinkedHashMap();
        for (Iterator i = headers.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry) i.next();
            this.headers.put(String.valueOf(e.getKey()).toLowerCase(), e.getValue());
        }
    }

    public String get(String name) {
        return (String) headers.get(name.toLowerCase());
    }

    public void put(String name, String value) {
        headers.put(name.toLowerCase(), value);
    }

    public Set getNames() {
        return headers.keySet();
    }

    public void read(ReadLine in) throws IOException {
        String line;
        while ((line = in.readLine()) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0)
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
    }

    public void write(WriteLine out) throws IOException {
        for (Iterator i = headers.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry) i.next();
            out.writeLine(e.getKey() + ": " + e.getValue());
        }
        out.writeLine("");
    }
}
