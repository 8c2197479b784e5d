package com.garnetor.wasp.security.ca;

import com.garnetor.security.util.Base64;
import com.garnetor.security.x509.X500Name;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.garnetor.util.RuntimeWrappedException;

/**
 * Internal helper class. Certificates database for CA.
 * <code>Database</code> keeps all the issued certificates as files.
 */
public class Database {

    /** Root directory for all keeped certificates. */
    private String workdir;


    /**
     * Constuctor. Parameter <code>workdir</code> may be either relative or absolute path.
     */
    public Database(String workdir) {
        this.workdir = workdir;
    }


    /** Determines if certificate to given <code>subject</code> was issued. */
    public boolean containsSubject(X500Name subject) {
        // workdir is joined without adding a separator, so it must already end with one.
        File file = new File(workdir + constructFileName(subject));

        return file.exists();
    }


    /** Retrieves certificate to given <code>subject</code>. */
    public X509Certificate getCertificate(X500Name subject) throws DBException {
        String filename = workdir + constructFileName(subject);
        File file = new File(filename);
        if ( !file.exists() ) {
            throw new DBException("Certificate does not exist for: " + subject.getName());
        }

        try {
            FileInputStream fin = new FileInputStream(filename);
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X509");

                X509Certificate retval = ( X509Certificate )cf.generateCertificate(fin);

                return retval;
            } finally {
                fin.close();
            }
        } catch ( Exception e ) {
            throw new DBException(e.getMessage());
        }
    }


    /**
     * Stores certificate in database. If certificate already exists, it may be
     * replaced only if <code>replace</code> argument is set to <code>true</code>.
     * If replacement is not allowed, an DBException is thrown.
     */
    public void storeCertificate(X500Name subject, X509Certificate cert, boolean replace) throws DBException {
        String filename = workdir + constructFileName(subject);
        File file = new File(filename);
        // Without replace, an existing file is an error. With replace, the file is overwritten.
        if ( file.exists() && !replace ) {
            throw new DBException("Certificate already exists for: " + subject.getName());
        }

        // Parent directories are created first. This also covers the nested directories produced
        // for long names.
        file = file.getParentFile();
        if ( file != null ) {
            file.mkdirs();
        }

        try {
            FileOutputStream fout = new FileOutputStream(filename);
            try {
                fout.write(cert.getEncoded());
            } finally {
                fout.close();
            }
        } catch ( Exception e ) {
            throw new DBException(e.getMessage());
        }
    }

    /** Constructs valid filesystem path name for given x500 names. */
    private String constructFileName(X500Name subject) {
        // The file name is the Base64 form of the subject's encoding, so equal subject encodings
        // map to the same file.
        byte[] encoded = Base64.encode(subject.encode(), false);

        String retval;
        // Most file systems have a 255 char limitation on a file name
        if ( encoded.length > 250 ) {
            // construct a hierachy of dir-s
            int count = (encoded.length + 249) / 250;

            // The capacity covers every encoded character plus count - 1 single-character
            // separators.
            StringBuffer sb = new StringBuffer(encoded.length + count - 1);
            String fileSep = System.getProperty("file.separator");
            for ( int i = 0; i < count; ++i ) {
                if ( i != 0 ) {
                    sb.append(fileSep);
                }

                int length;
                length = (i + 1 != count ? 250 : encoded.length - i * 250);

                byte[] part = new byte[length];

                System.arraycopy(encoded, i * 250, part, 0, length);
                try {
                    // Base64 output is ASCII, so decoding as UTF-8 gives one character per byte.
                    sb.append(new String(part, "UTF-8"));
                } catch ( UnsupportedEncodingException e ) {
                    throw new RuntimeWrappedException(e);
                }
            }
            retval = new String(sb);
        } else {
            try {
                retval = new String(encoded, "UTF-8");
            } catch ( UnsupportedEncodingException e ) {
                throw new RuntimeWrappedException(e);
            }
        }

        return retval;
    }

}
