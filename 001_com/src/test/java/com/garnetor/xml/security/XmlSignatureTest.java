/*
 * Checks that the XML-signature engine signs a document so that the signature verifies against
 * that document but not against a changed copy, and that a certificate reached through a binary
 * license counts only once the PStore key store holds it. startServer starts a server and takes
 * the SignatureFactoryImpl it publishes as "XML_SIGNATURE_FACTORY". Each test loads its keys from
 * a PKCS12 store and signs DOC. It writes the resulting signature tokenizer to canonical bytes,
 * then parses those bytes again with a fresh Tokenizer for verify. Certificates that the tests add
 * to the PStore key store stay there until stopServer destroys it.
 */
package com.garnetor.xml.security;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnetor.xml.ReaderTokenizer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.garnetor.security.pstore.PStore;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.security.KeyContent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 6: the XML-signature engine signs and verifies, and trusts only known certificates. */
class XmlSignatureTest {

    /**
     * The W3C Canonical XML 1.0 algorithm URI, added as the signing side's only transform.
     */
    private static final String C14N = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
    /**
     * Verification is handed a new tokenizer over this same string, so any change to its text must
     * make verify return false.
     */
    private static final String DOC = "<doc xmlns=\"urn:test\"><item id=\"a\">hello</item><item>world</item></doc>";

    /**
     * Set once in startServer and shared by both tests; each signing or verifying step still takes
     * its own SignatureImpl from it.
     */
    private static SignatureFactoryImpl factory;

    /** The server with the security module, which publishes the signature factory. */
    @BeforeAll
    static void startServer(@TempDir java.io.File dir) throws Exception {
        com.garnetor.wasp.security.SecurityServer.start(dir, "");
        // The cast needs the object published under this name to be a SignatureFactoryImpl.
        factory = (SignatureFactoryImpl) org.garnetor.wasp.Context.getInstance("XML_SIGNATURE_FACTORY");
    }

    @AfterAll
    static void stopServer() throws Exception {
        // Stops the server before destroying the PStore instance that the tests filled with
        // certificates.
        org.ixretia.wasp.Wasp.destroy();
        PStore.getInstance(null).destroy();
    }

    /**
     * The tokenizer has already been advanced once by next() when it is returned, which is how
     * both createSignature and verify receive it.
     */
    private static Tokenizer tokenizer(String xml) throws Exception {
        Tokenizer t = new ReaderTokenizer(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        t.next();
        return t;
    }

    /**
     * Prefers the classpath resource and falls back to a path relative to the working directory
     * when getResourceAsStream returns null; try-with-resources closes whichever stream was
     * opened.
     */
    private static KeyStore keys() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream resource = XmlSignatureTest.class.getResourceAsStream("/xmlsig-test.p12");
        try (InputStream in = resource != null ? resource
                : new java.io.FileInputStream("001_com/src/test/resources/xmlsig-test.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        return ks;
    }

    @Test
    void signedDocumentVerifiesAndTamperedOneDoesNot() throws Exception {
        KeyStore ks = keys();
        PrivateKey key = (PrivateKey) ks.getKey("signer", "changeit".toCharArray());
        X509Certificate cert = (X509Certificate) ks.getCertificate("signer");
        // Adds the signer's certificate to the PStore key store under "signer" before signing.
        PStore.getInstance(null).getKeyStore().setCertificateEntry("signer", new Certificate[] {cert});

        SignatureImpl signer = factory.newSignature();
        signer.setPrefix("ds");
        signer.addTransformAlgorithm(C14N);
        Tokenizer signature = signer.createSignature(tokenizer(DOC), key, cert);
        // Turns the signature tokenizer into bytes, so each verify below can parse the signature
        // again from text.
        byte[] signatureXml = org.garnetor.xml.TokenizerResolver.toCanonicalForm(signature, true);

        // The same signature must verify against the unchanged DOC and fail once a single
        // character of the signed content differs.
        assertTrue(factory.newSignature().verify(tokenizer(new String(signatureXml, StandardCharsets.UTF_8)), tokenizer(DOC)));
        assertFalse(factory.newSignature().verify(tokenizer(new String(signatureXml, StandardCharsets.UTF_8)),
                tokenizer(DOC.replace("hello", "hellO"))));
    }

    @Test
    void binaryLicenseKeyIsUsedOnlyWhenItsCertificateIsTrusted() throws Exception {
        KeyStore ks = keys();
        PrivateKey key = (PrivateKey) ks.getKey("licensor", "changeit".toCharArray());
        X509Certificate cert = (X509Certificate) ks.getCertificate("licensor");
        // The license document holds the licensor certificate, DER-encoded and then Base64, in a
        // binaryLicense whose id lic1 is the target of the "#lic1" reference.
        String licenses = "<licenses xmlns:wslic=\"http://schemas.xmlsoap.org/ws/2001/10/license\">"
                + "<wslic:binaryLicense id=\"lic1\" wslic:valueType=\"wslic:x509v3\">"
                + Base64.getEncoder().encodeToString(cert.getEncoded()) + "</wslic:binaryLicense></licenses>";

        SignatureImpl signer = factory.newSignature();
        // With LICENSE_LOCATION_KEYCONTENT and the URI "#lic1", the signature's key content points
        // at the license rather than carrying the certificate directly.
        Map location = new HashMap();
        location.put("LICENSE_LOCATION_URI", "#lic1");
        signer.setKeyContentData(KeyContent.LICENSE_LOCATION_KEYCONTENT, location);
        byte[] signatureXml = org.garnetor.xml.TokenizerResolver.toCanonicalForm(
                signer.createSignature(tokenizer(DOC), key, cert), true);

        // At this point "licensor" is not in the PStore key store, so resolving the license must
        // not yield a usable key.
        assertFalse(verifyWithLicenses(signatureXml, licenses), "untrusted license certificate");

        // The same signature bytes and license document now verify; the only change is the trusted
        // certificate entry.
        PStore.getInstance(null).getKeyStore().setCertificateEntry("licensor", new Certificate[] {cert});
        assertTrue(verifyWithLicenses(signatureXml, licenses));
    }

    /**
     * The verifier gets the parsed license document under LICENSE_LOCATION_DEFFAULT_DOCUMENT so
     * that it can resolve the "#lic1" reference; every call builds new tokenizers.
     */
    private static boolean verifyWithLicenses(byte[] signatureXml, String licenses) throws Exception {
        SignatureImpl verifier = factory.newSignature();
        Map data = new HashMap();
        data.put("LICENSE_LOCATION_DEFFAULT_DOCUMENT", tokenizer(licenses));
        verifier.setKeyContentData(KeyContent.LICENSE_LOCATION_KEYCONTENT, data);
        return verifier.verify(tokenizer(new String(signatureXml, StandardCharsets.UTF_8)), tokenizer(DOC));
    }
}
