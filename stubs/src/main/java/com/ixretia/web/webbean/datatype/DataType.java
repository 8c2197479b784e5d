// Stand-in for the web console framework: converts a value between its object and its text shown.
package com.ixretia.web.webbean.datatype;

public interface DataType {
    Object webToObject(String value);

    String objectToWeb(Object value);

    int getMaxLength();

    String getCheckerName();

    String getNullWebValue();

    void setNullWebValue(String value);

    Object getNullObjectValue();

    void setNullObjectValue(Object value);
}
