// Stand-in for the web console framework: a button posting an action.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

public class Control extends WebBeanImpl {
    private String label;
    private String actionName;

    public Control(Context context) {
        super(context);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    private final java.util.Map propertyParameters = new java.util.LinkedHashMap();
    private String propertyLabel;
    private String targetTaskId;
    private int targetDepth = -1;

    /** In a list row, the request parameter set from the row object's property. */
    public void addPropertyParameter(String parameter, String property) {
        propertyParameters.put(parameter, property);
    }

    public java.util.Map getPropertyParameters() {
        return propertyParameters;
    }

    /** In a list row, the label is the row object's property. */
    public void setPropertyLabel(String property) {
        propertyLabel = property;
    }

    public String getPropertyLabel() {
        return propertyLabel;
    }

    /** The console task the control leads to. */
    public void setTargetTaskId(String taskId) {
        targetTaskId = taskId;
    }

    public String getTargetTaskId() {
        return targetTaskId;
    }

    /** The depth of the console's task stack the control returns to. */
    public void setTargetDepth(int depth) {
        targetDepth = depth;
    }

    public int getTargetDepth() {
        return targetDepth;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getActionName() {
        return actionName;
    }
}
