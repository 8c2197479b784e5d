// Stand-in for the host security API: the identity a server received with a request.
package org.garnetor.security.server;

import javax.security.auth.Subject;

public interface ReceivedCredentials {
    String getName();
    String getProviderName();
    Subject getSubject();
}
