package com.garnetor.wasp.security.ca;

/**
 * The CA service: issues an X.509 certificate for a PKCS#10 request, and renews one when the
 * request comes with a proof of possession signed by the key of the certificate issued before.
 */
public interface CAIface {
    byte[] requestCertificate(byte[] request) throws CAException;

    byte[] updateKey(byte[] request, byte[] signaturePOP) throws CAException;
}
