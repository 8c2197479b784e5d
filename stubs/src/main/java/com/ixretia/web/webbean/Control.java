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

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getActionName() {
        return actionName;
    }
}
