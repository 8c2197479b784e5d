// Stand-in for the host security runtime's X.509 validity: from now for the given days.
package com.garnetor.security.x509;

import java.util.Date;

public class Validity {
    final Date notBefore;
    final Date notAfter;

    public Validity(int days) {
        long now = System.currentTimeMillis();
        notBefore = new Date(now - 60000L);
        notAfter = new Date(now + days * 24L * 3600L * 1000L);
    }
}
