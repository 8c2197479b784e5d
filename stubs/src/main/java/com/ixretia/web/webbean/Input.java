// Stand-in for the web console framework: a text field; its value is the request parameter of
// its id.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

public class Input extends WebBeanImpl {
    public Input(Context context) {
        super(context);
    }
}
