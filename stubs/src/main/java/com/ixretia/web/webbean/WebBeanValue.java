// Stand-in for the web console framework: a labelled value on a console page. In a list row it
// shows the row object's property, converted by its data type.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;
import com.ixretia.web.webbean.datatype.DataType;

public class WebBeanValue extends WebBeanImpl {
    private String propertyName;
    private DataType dataType;

    public WebBeanValue(Context context) {
        super(context);
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }
}
