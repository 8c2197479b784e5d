package org.garnetor.xml.security;

import java.security.cert.Certificate;

/**
 * Key content that carries certificates.
 */
public interface CertificateContent {

    Certificate[] getCertificates();
}
