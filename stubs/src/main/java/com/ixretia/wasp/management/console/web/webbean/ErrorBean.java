// Stand-in for the web console framework: an error message shown on a console page.
package com.ixretia.wasp.management.console.web.webbean;

import com.ixretia.web.Context;
import com.ixretia.web.webbean.WebBeanImpl;

public class ErrorBean extends WebBeanImpl {
    private String errorMessage;
    private Exception exception;

    public ErrorBean(Context context) {
        super(context);
    }

    public void setErrorMessage(String message) {
        errorMessage = message;
    }

    public String getErrorMessage() {
        return errorMessage != null ? errorMessage : exception == null ? null : exception.getMessage();
    }

    public void setException(Exception e) {
        exception = e;
    }

    public Exception getException() {
        return exception;
    }
}
