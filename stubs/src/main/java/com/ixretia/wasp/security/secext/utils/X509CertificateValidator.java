// Stand-in for the vendor's secext.utils.X509CertificateValidator (Apache XML Security 1.2.x had
// it; 1.3.0, the version in use, does not): rejects a certificate outside its validity period.
package com.ixretia.wasp.security.secext.utils;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

public class X509CertificateValidator {

    public static void validate(X509Certificate certificate)
            throws CertificateNotYetValidException, CertificateExpiredException {
        certificate.checkValidity();
    }
}
