// Stand-in for the web console framework: a group of page elements.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

public class Group extends WebBeanImpl {
    public Group(Context context) {
        super(context);
    }
}
