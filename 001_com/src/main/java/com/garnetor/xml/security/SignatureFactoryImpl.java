package com.garnetor.xml.security;

/**
 * The factory published as the XML_SIGNATURE_FACTORY initial reference: each call gives a new
 * signature object that can create or verify one signature.
 */
public class SignatureFactoryImpl {

    public SignatureImpl newSignature() {
        return new SignatureImpl();
    }
}
