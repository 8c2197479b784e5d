// Stand-in for the web console framework: a choice of one of several values.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

public class SelectOne extends WebBeanImpl {
    private String[] labels;
    private String[] values;
    private String defaultValue;

    public SelectOne(Context context) {
        super(context);
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    public String[] getLabels() {
        return labels;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public String[] getValues() {
        return values;
    }

    public void setDefaultValue(String value) {
        defaultValue = value;
    }

    public String getValue() {
        return super.getValue() != null ? super.getValue() : defaultValue;
    }
}
