/*
 * Certification authority service that issues X.509 certificates from PKCS certification requests
 * and keeps them in a file-based Database keyed by subject name. init resolves the working
 * directory under the service root and loads the CA's private key and subject name from the
 * protected store. requestCertificate issues a certificate only for a subject that has none yet.
 * updateKey reissues a certificate only for a subject that already has one, and only if the
 * request is signed with the key of the stored certificate. Both methods build the certificate
 * through generateCertificate, which signs it with the CA key and uses the CA name as issuer.
 */
package com.garnetor.wasp.security.ca;

import com.garnetor.debug.Category;
import com.garnetor.security.asn1.Asn1Exception;
import com.garnetor.security.pkcs.CertificationRequest;
import com.garnetor.security.x509.Certificate;
import com.garnetor.security.x509.SubjectPublicKeyInfo;
import com.garnetor.security.x509.TBSCertificate;
import com.garnetor.security.x509.Validity;
import com.garnetor.security.x509.X500Name;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.garnetor.config.Configurable;
import org.garnetor.security.pstore.KeyStore;
import org.garnetor.security.pstore.PStore;
import org.garnetor.util.RuntimeWrappedException;
import org.garnetor.webservice.server.Initializable;
import org.garnetor.webservice.server.WebServiceContext;

/**
 * Certification Authority.
 */
public class CAImpl implements Initializable, CAIface {

    // implementation related constants
    private static final int CERTIFICATE_VALIDITY = 365;
    /**
     * Signature algorithm name placed in every issued certificate; the CA private key must be
     * usable with it.
     */
    private static final String SIG_ALG_NAME = "SHA256WithRSA";
    private static final Category dbg = Category.getCategory("com.garnetor.wasp.security.ca.CAImpl");

    /**
     * Set once in init; holds one certificate file per subject.
     */
    private Database db;

    /**
     * caKey stays null when init finds no store entry, and the issuing methods check that first.
     */
    private PrivateKey caKey;
    /**
     * Subject of the CA's own certificate, used as the issuer name of every certificate issued.
     */
    private X500Name caName;


    //--- Helpers for Initializable interface ---


    public void destroy() {
    }

    public void init(WebServiceContext serviceContext) {
        Configurable c = serviceContext.getServiceConfigurable();
        // Resolves the CAConfig class lazily through class$ and caches it in the static field.
        CAConfig config = ( CAConfig )c.narrow(class$com$garnetor$wasp$security$ca$CAConfig == null ? class$com$garnetor$wasp$security$ca$CAConfig = class$("com.garnetor.wasp.security.ca.CAConfig") : class$com$garnetor$wasp$security$ca$CAConfig);

        String path = config.getCaWorkDir();
        URL rootPath;
        try {
            rootPath = new URL(serviceContext.getRootPath());
        } catch ( MalformedURLException e ) {
            throw new RuntimeException("Cannot get service root path");
        }
        // The work directory is always relative to the root URL's file part, and the configured
        // path is appended without a separator. For example, a root of file:/srv/app/ gives
        // /srv/app/ca/ when none is configured, and /srv/app/certs/ for "certs/". Database appends
        // file names directly, so the path needs a trailing separator.
        if ( path == null ) {
            path = rootPath.getFile() + "ca/";
        } else {
            path = rootPath.getFile() + path;
        }
        db = new Database(path);

        String caAlias = config.getCaAlias();
        if ( caAlias == null ) {
            // Missing alias and password fall back to built-in defaults.
            caAlias = "CA";
        }
        String caPassword = config.getCaPassword();
        if ( caPassword == null ) {
            caPassword = "abcd";
        }

        try {
            PStore pstore = PStore.getInstance(null);
            KeyStore keyStore = pstore.getKeyStore();
            // A missing entry is not fatal: the service starts but leaves caKey null, so every
            // request fails with CAException.
            if ( !keyStore.containsAlias(caAlias) ) {
                dbg.error("Protected store " +
                "entry '" + caAlias + "' does not " +
                "exists, CA will not be able to issue certificates");
                return;
            }

            caKey = ( PrivateKey )keyStore.getKey(caAlias, caPassword);
            // Element 0 of the chain is taken as the CA's own certificate.
            X509Certificate caCert = ( X509Certificate )keyStore.getCertificateChain(caAlias)[0];
            Certificate cert;
            // The certificate is re-parsed into this library's Certificate type to obtain its
            // subject as an X500Name.
            cert = new Certificate(caCert.getEncoded());
            caName = cert.getTBSCertificate().getSubject();
        } catch ( Exception e ) {
            throw new RuntimeWrappedException("Cannot get CA private key", e);
        }
    }


    //--- Implementation ---


    public byte[] requestCertificate(byte[] request) throws CAException {
        // Fails at once when init could not load the CA key.
        if ( caKey == null ) {
            throw new CAException("Cannot issue certificates");
        }

        try {
            CertificationRequest req = new CertificationRequest(request);

            // get subjectName
            X500Name subj = req.getRequestInfo().getSubject();

            // test if cert already exists
            if ( db.containsSubject(subj) ) {
                // One certificate per subject name; a replacement must go through updateKey.
                throw new CAException("A Certificate for the requested subject name was already issued");
            }

            // construct certificate
            X509Certificate cert = generateCertificate(req);

            // save certificate
            db.storeCertificate(subj, cert, false);

            // Stored with replace false, so the store also refuses to overwrite if the same
            // subject was stored after the containsSubject check.
            return cert.getEncoded();
        } catch ( Asn1Exception e ) {
            throw new CAException(e.getMessage());
        } catch ( DBException e ) {
            throw new CAException(e.getMessage());
        } catch ( CertificateEncodingException e ) {
            throw new CAException(e.getMessage());
        }
    }


    /**
     * Proof of possession means the new request must be signed with the private key belonging to
     * the subject's current certificate. The algorithm comes from the SignaturePOP and the data
     * signed is the DER encoding of the request.
     */
    public byte[] updateKey(byte[] request, byte[] signaturePOP) throws CAException {
        if ( caKey == null ) {
            throw new CAException("Cannot issue certificate updates");
        }

        try {
            CertificationRequest req = new CertificationRequest(request);

            // get subjectName
            X500Name subj = req.getRequestInfo().getSubject();

            // test if cert already exists
            if ( !db.containsSubject(subj) ) {
                throw new CAException("No certificate for requested subject name was issued");
            }

            // The stored certificate's public key is the only key accepted for verifying the
            // update.
            X509Certificate oldCert = db.getCertificate(subj);

            // get signature (proof of possesion parameter) and verify it
            SignaturePOP pop = new SignaturePOP(signaturePOP);

            Signature sig = Signature.getInstance(pop.getSigAlgName());
            sig.initVerify(oldCert.getPublicKey());
            sig.update(req.encode());
            // A bad signature rejects the update before anything is issued or overwritten.
            if ( !sig.verify(pop.getSignature()) ) {
                throw new CAException("Invalid signature in proof of possession parameter");
            }

            // construct certificate
            X509Certificate newCert = generateCertificate(req);

            // save certificate
            db.storeCertificate(subj, newCert, true);

            return newCert.getEncoded();
        } catch ( Asn1Exception e ) {
            throw new CAException(e.getMessage());
        } catch ( DBException e ) {
            throw new CAException(e.getMessage());
        } catch ( CertificateEncodingException e ) {
            throw new CAException(e.getMessage());
        } catch ( InvalidKeyException e ) {
            throw new CAException(e.getMessage());
        } catch ( NoSuchAlgorithmException e ) {
            throw new CAException(e.getMessage());
        } catch ( SignatureException e ) {
            throw new CAException(e.getMessage());
        }
    }


    //--- Helpers ---


    // construct certificate from request
    private X509Certificate generateCertificate(final CertificationRequest request) throws CAException {
        // build TBSCertificate
        X500Name subject = request.getRequestInfo().getSubject();
        SubjectPublicKeyInfo spki = request.getRequestInfo().getSubjectPKInfo();
        Validity validity = new Validity(CERTIFICATE_VALIDITY);
        // Version argument 0, a serial number taken from the current time in milliseconds, the CA
        // name as issuer, CERTIFICATE_VALIDITY passed to Validity, and the requester's subject and
        // public key copied from the request.
        TBSCertificate tbsCert = new TBSCertificate(0,
        BigInteger.valueOf(System.currentTimeMillis()),
        SIG_ALG_NAME,
        caName,
        validity,
        subject,
        spki,
        null,
        null,
        null);

        // build Certificate
        Certificate cert = new Certificate(tbsCert, caKey);

        // convert it to X509Certificate object
        try {
            // Re-parses the signed encoding with the standard X.509 CertificateFactory to obtain a
            // java.security.cert.X509Certificate that the Database and callers can use.
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            ByteArrayInputStream bin = new ByteArrayInputStream(cert.encode());

            X509Certificate retval = ( X509Certificate )cf.generateCertificate(bin);

            return retval;
        } catch ( CertificateException e ) {
            // The parse failure's details are dropped; only a generic CAException is raised.
            throw new CAException("Cannot generate requested certificate");
        }
    }


    /**
     * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch ( ClassNotFoundException e ) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    static Class class$com$garnetor$wasp$security$ca$CAConfig;

}
