// Stand-in for the host server runtime: configuration view of a name/value property.
package com.garnetor.wasp.config;

public interface Property {
    String getName();

    void setName(String name);

    String getValue();

    void setValue(String value);
}
