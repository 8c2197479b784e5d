// Stand-in for the host runtime's address of a request: scheme://[user@]host:port, then the
// context path (where the server is deployed), the path within it, the query and parameters.
package org.garnetor.transport;

import java.util.Map;

public interface URI {
    String getScheme();
    String getUser();
    String getHost();
    int getPort();
    String getContextPath();
    String getPath();
    String getQuery();
    /** The context path, the path and the query: what a request line names. */
    String getLocation();
    String getParameter(String name);
    String[] getParameters(String name);
    Map getParameters();
    String toExternalForm();
    /** The names of the parameters. */
    default java.util.Collection getParameterNames() {
        return getParameters().keySet();
    }
}
