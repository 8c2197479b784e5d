// Stand-in for the host security API: credentials that an authentication produced.
package org.garnetor.security;

import javax.security.auth.Subject;

public interface Credentials {
    String getName();
    String getProviderName();
    Subject getSubject();
}
