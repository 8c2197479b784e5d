/*
 * Checks the certificate-authority service end to end in one process: the server starts with a
 * section naming the CA alias, password and work folder, a self-signed CA key is stored under that
 * alias, the service is published, and PKCS#10 requests are posted in SOAP. The issued certificate
 * must chain to the CA key, and a repeat for the same subject or an empty request must be refused.
 */
package com.garnetor.wasp.security.ca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnetor.wasp.security.SecurityServer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.webservice.Registry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CATest {
    /**
     * A new folder per test holds the configuration and, as the final checks expect, the CA's
     * issued/ work folder.
     */
    @TempDir
    File dir;

    /**
     * Destroying after each test shuts the runtime down even when an assertion failed, so the next
     * start does not find this instance running.
     */
    @AfterEach
    void stop() {
        Wasp.destroy();
    }

    /** A PKCS#10 request for the subject, signed with its key. */
    private static byte[] request(String subject, KeyPair kp) throws Exception {
        CertificationRequestInfo info = new CertificationRequestInfo(new X500Name(subject),
                SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()), new DERSet());
        // The DER form of the request info is signed with the subject's own key, and the algorithm
        // identifier names the same SHA-256 with RSA scheme.
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(kp.getPrivate());
        s.update(info.getEncoded(ASN1Encoding.DER));
        return new CertificationRequest(info, new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption),
                new DERBitString(s.sign())).getEncoded(ASN1Encoding.DER);
    }

    private static SecurityServer.Reply call(byte[] request) throws Exception {
        // The path /ca matches the published service; the request bytes travel Base64-encoded
        // inside the request element, and an empty array yields an empty element.
        return new SecurityServer.Request("http://localhost/ca", "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><ca:requestCertificate xmlns:ca=\"urn:ca\"><request>" + Base64.getEncoder().encodeToString(request)
                + "</request></ca:requestCertificate></soap:Body></soap:Envelope>").send();
    }

    @Test
    void issuesACertificateForAPkcs10RequestOncePerSubject() throws Exception {
        SecurityServer.start(dir, "<ServiceInstance name=\"{}/ca\" caAlias=\"CA\" caPassword=\"capw\" caWorkDir=\"issued/\"/>");
        Object[] caKey = SecurityServer.selfSigned("Test CA");
        // Alias and password must match caAlias and caPassword in the section given to start so
        // the service finds this key.
        SecurityServer.storeKey("CA", "capw", caKey);
        Registry.publish("/ca", new CAImpl());   // deployed: initialized with its section and the server's folder

        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        KeyPair alice = g.generateKeyPair();
        SecurityServer.Reply reply = call(request("CN=alice,O=Test", alice));
        assertEquals(200, reply.status, reply.text());
        // The regex keeps what lies between the return tags; the dot does not match line breaks,
        // so the reply must be on one line or decoding the leftover text fails.
        String b64 = reply.text().replaceAll(".*<return>(.*)</return>.*", "$1");
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(b64)));
        cert.verify(((X509Certificate) caKey[1]).getPublicKey());
        assertEquals(((X509Certificate) caKey[1]).getSubjectX500Principal(), cert.getIssuerX500Principal());
        // getName prints RDNs in reverse of their encoded order, so a subject requested with CN
        // first and O second prints with O first when copied unchanged.
        assertEquals("O=Test,CN=alice", cert.getSubjectX500Principal().getName());
        assertEquals(alice.getPublic(), cert.getPublicKey());
        // One issued certificate leaves exactly one file in the work folder.
        assertTrue(new File(dir, "issued").list().length == 1);

        SecurityServer.Reply again = call(request("CN=alice,O=Test", alice));
        assertEquals(500, again.status);
        assertTrue(again.text().contains("already issued"), again.text());
        assertTrue(call(new byte[0]).text().contains("Bad certification request"));
    }
}
