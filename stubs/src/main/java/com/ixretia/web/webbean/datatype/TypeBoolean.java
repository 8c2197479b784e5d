// Stand-in for the web console framework: a boolean shown as one of two words.
package com.ixretia.web.webbean.datatype;

public class TypeBoolean implements DataType {
    private final String trueText;
    private final String falseText;
    private String nullWebValue = "";
    private Object nullObjectValue;

    public TypeBoolean(String trueText, String falseText) {
        this.trueText = trueText;
        this.falseText = falseText;
    }

    public Object webToObject(String value) {
        return value == null ? nullObjectValue : Boolean.valueOf(trueText.equals(value));
    }

    public String objectToWeb(Object value) {
        return value == null ? nullWebValue : ((Boolean) value).booleanValue() ? trueText : falseText;
    }

    public int getMaxLength() { return 0; }
    public String getCheckerName() { return null; }
    public String getNullWebValue() { return nullWebValue; }
    public void setNullWebValue(String value) { nullWebValue = value; }
    public Object getNullObjectValue() { return nullObjectValue; }
    public void setNullObjectValue(Object value) { nullObjectValue = value; }
}
