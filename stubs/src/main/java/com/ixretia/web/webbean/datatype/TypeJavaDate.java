// Stand-in for the web console framework: a java.util.Date shown as "yyyy-MM-dd HH:mm:ss".
package com.ixretia.web.webbean.datatype;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TypeJavaDate implements DataType {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    private String nullWebValue = "";
    private Object nullObjectValue;

    public Object webToObject(String value) {
        if (value == null || value.length() == 0)
            return nullObjectValue;
        try {
            return new SimpleDateFormat(PATTERN).parse(value);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a date: " + value);
        }
    }

    public String objectToWeb(Object value) {
        return value == null ? nullWebValue : new SimpleDateFormat(PATTERN).format((Date) value);
    }

    public int getMaxLength() { return 19; }
    public String getCheckerName() { return null; }
    public String getNullWebValue() { return nullWebValue; }
    public void setNullWebValue(String value) { nullWebValue = value; }
    public Object getNullObjectValue() { return nullObjectValue; }
    public void setNullObjectValue(Object value) { nullObjectValue = value; }
}
