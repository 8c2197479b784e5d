/*
 * Builds enveloping XML digital signatures over a tokenized XML source and checks them. Creation
 * runs initCreate, which stores the key and picks a default signature method from the key type,
 * then createSignedInfo, then createKeyInfo (asymmetric keys only), then createSignatureValue, and
 * finally serializes a Signature element that is read back as a Tokenizer. Verification parses a
 * Signature element through TokenizerUtil.constructChildrenElements, which calls back
 * constructElement to fill signedInfo, signatureValue and keyInfo. It then checks the reference
 * digests before the signature value. Fields set by one run stay set for the next (a defaulted
 * signatureMethod, a secretKey), and newInstance gives an instance with fresh state.
 */
package com.garnetor.xml.security;

import com.garnetor.xml.ReaderTokenizer;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.xml.namespace.QName;

import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.security.KeyContentFactory;
import org.garnetor.xml.security.ReferencedData;
import org.garnetor.xml.security.SignatureCreator;
import org.garnetor.xml.security.SignatureException;
import org.garnetor.xml.security.SignatureVerifier;
import org.garnetor.xml.security.Transform;

public class SignatureImpl extends SignatureBase implements SignatureCreator, SignatureVerifier
{
    private SignedInfo signedInfo;
    private KeyInfo keyInfo;
    /**
     * Transform identifiers in the order they were added; createSignedInfo resolves each one
     * through Transform.getInstance, in this order, for the single Reference it builds.
     */
    private Vector transformAlgorithms = new Vector();
    /**
     * Defaults for the Reference digest and the SignedInfo canonicalization, used unless the
     * setters replace them.
     */
    private String digestMethod = "http://www.w3.org/2000/09/xmldsig#sha1";
    private String canonicalizationMethod = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
    /**
     * Stays null until set explicitly or defaulted by an initCreate overload from the key type.
     */
    private String signatureMethod = null;
    private PrivateKey privateKey = null;
    private PublicKey publicKey = null;
    private SecretKey secretKey = null;
    private X509Certificate certificate = null;
    private String referenceURI = null;
    /**
     * QName to data map, handed to KeyInfo both when building it for creation and when parsing it
     * for verification.
     */
    private Map keyContents = new HashMap();
    private String keyName = null;
    private String signatureValue = null;
    /**
     * Set before parsing by verify(signature, source) and verifyEnvelopedSignature, because
     * constructElement passes it to SignedInfo so its References can digest this data.
     */
    private ReferencedData dataSource = null;
    /**
     * Empty means the signature namespace is declared as the default namespace; otherwise every
     * signature element is written as prefix:Name.
     */
    private String prefix = "";
    /**
     * Passed to SignedInfo, which writes these declarations into the bytes it signs only under
     * inclusive canonicalization.
     */
    private Map ancestorNamespaces = new HashMap();
    private static boolean initialized = false;

    /**
     * The static initializer registers the handlers when the class loads; the flag makes any later
     * explicit call to initSignature return at once.
     */
    static
    {
        initSignature();
    }

    public static void initSignature()
    {
        if(initialized == true)
        {
            return;
        }
        // Registers transforms under their identifiers so Transform.getInstance can resolve the
        // names used in createSignedInfo and in parsed References.
        Transform.addTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315", new C14nTransform());
        Transform.addTransform("http://www.w3.org/2000/09/xmldsig#base64", new Base64Transform());
        Transform.addTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature", new EnvelopedTransform());
        Transform.addTransform("http://www.w3.org/2001/10/xml-exc-c14n#", new C14nExcTransform());
        // Registers the key content handlers with KeyContentFactory, which KeyInfo can then draw
        // on.
        KeyContentFactory.registerKeyContent(new RSAKeyContent());
        KeyContentFactory.registerKeyContent(new DSAKeyContent());
        KeyContentFactory.registerKeyContent(new X509CertificateContent());
        KeyContentFactory.registerKeyContent(new LicenseLocation());
        initialized = true;
    }

    public void addTransformAlgorithm(String transformAlgorithm)
    {
        transformAlgorithms.add(transformAlgorithm);
    }

    /**
     * Returns a new array in insertion order; with no transforms it is empty, so the Reference
     * gets a zero-length transform list.
     */
    public String[] getTransformAlgorithms()
    {
        if(transformAlgorithms.size() == 0)
        {
            return new String[0];
        }
        String[] result = new String[transformAlgorithms.size()];
        transformAlgorithms.toArray(result);
        return result;
    }

    public void setDigestMethod(String digestMethod)
    {
        this.digestMethod = digestMethod;
    }

    public String getDigestMethod()
    {
        return digestMethod;
    }

    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    public void setCanonicalizationMethod(String canonicalizationMethod)
    {
        this.canonicalizationMethod = canonicalizationMethod;
    }

    public String getCanonicalizationMethod()
    {
        return canonicalizationMethod;
    }

    public void setSignatureMethod(String signatureMethod)
    {
        this.signatureMethod = signatureMethod;
    }

    public String getSignatureMethod()
    {
        return signatureMethod;
    }

    public void setKeyName(String keyName)
    {
        this.keyName = keyName;
    }

    public String getKeyName()
    {
        return keyName;
    }

    public void setReferenceURI(String referenceURI)
    {
        this.referenceURI = referenceURI;
    }

    public String getReferenceURI()
    {
        return referenceURI;
    }

    /**
     * A second call with the same QName replaces the earlier data.
     */
    public void setKeyContentData(QName keyContentName, Map keyContentData)
    {
        keyContents.put(keyContentName, keyContentData);
    }

    public void addAncestorNamespace(String prefix, String value)
    {
        ancestorNamespaces.put(prefix, value);
    }

    public void addAncestorNamespaces(Map namespaces)
    {
        ancestorNamespaces.putAll(namespaces);
    }

    /**
     * The public key is stored for KeyInfo. The order matters because createSignatureValue signs
     * the signedInfo built just before it. The returned tokenizer has been advanced once, so it
     * sits on the Signature element's first token.
     */
    public Tokenizer createSignature(Tokenizer source, PrivateKey privateKey, PublicKey publicKey) throws SignatureException
    {
        try
        {
            initCreate(privateKey, publicKey);
            createSignedInfo(source);
            createKeyInfo();
            createSignatureValue();
            Tokenizer tok = new ReaderTokenizer(new StringReader(toCanonicalXMLString()));
            tok.next();
            return tok;
        }
        catch(Exception e)
        {
            throw new SignatureException("Error creating Signature. " + ((e.getMessage() != null) ? e.getMessage() : ""), e);
        }
    }

    /**
     * Same steps as the public-key variant, but KeyInfo is built from the certificate.
     */
    public Tokenizer createSignature(Tokenizer source, PrivateKey privateKey, X509Certificate certificate) throws SignatureException
    {
        try
        {
            initCreate(privateKey, certificate);
            createSignedInfo(source);
            createKeyInfo();
            createSignatureValue();
            Tokenizer tok = new ReaderTokenizer(new StringReader(toCanonicalXMLString()));
            tok.next();
            return tok;
        }
        catch(Exception e)
        {
            throw new SignatureException("Error creating Signature. " + ((e.getMessage() != null) ? e.getMessage() : ""), e);
        }
    }

    /**
     * No createKeyInfo step here, so the verifier must already hold the same secret key.
     */
    public Tokenizer createSignature(Tokenizer source, SecretKey secretKey) throws SignatureException
    {
        try
        {
            initCreate(secretKey);
            createSignedInfo(source);
            createSignatureValue();
            Tokenizer tok = new ReaderTokenizer(new StringReader(toCanonicalXMLString()));
            tok.next();
            return tok;
        }
        catch(Exception e)
        {
            throw new SignatureException("Error creating Signature. " + ((e.getMessage() != null) ? e.getMessage() : ""), e);
        }
    }

    /**
     * The private key takes precedence when both key fields are set; SignatureValue.getInstance
     * picks the implementation from the method recorded in signedInfo.
     */
    private void createSignatureValue() throws SignatureException
    {
        if(privateKey != null)
        {
            signatureValue = SignatureValue.getInstance(signedInfo.getSignatureMethod()).getSignatureValue(signedInfo, privateKey);
        }
        else if(secretKey != null)
        {
            signatureValue = SignatureValue.getInstance(signedInfo.getSignatureMethod()).getSignatureValue(signedInfo, secretKey);
        }
    }

    /**
     * Only fills in HMAC-SHA1 when no signature method was set, so an explicit method survives.
     */
    private void initCreate(SecretKey secretKey)
    {
        this.secretKey = secretKey;
        if(signatureMethod == null)
        {
            signatureMethod = "http://www.w3.org/2000/09/xmldsig#hmac-sha1";
        }
    }

    /**
     * With no explicit method, a DSA key gives DSA-SHA1 and an RSA key gives RSA-SHA1; any other
     * key class throws, and it is rejected only in that case.
     */
    private void initCreate(PrivateKey privateKey, PublicKey publicKey) throws SignatureException
    {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        if(signatureMethod == null)
        {
            if(privateKey instanceof DSAPrivateKey)
            {
                signatureMethod = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
            }
            else
            {
                if(privateKey instanceof RSAPrivateKey)
                {
                    signatureMethod = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
                }
                else
                {
                    throw new SignatureException("implementation for the given key not implemented yet");
                }
            }
        }
    }

    private void initCreate(PrivateKey privateKey, X509Certificate certificate) throws SignatureException
    {
        this.privateKey = privateKey;
        this.certificate = certificate;
        // An explicitly set method is kept as is, and the key type is not checked against it.
        if(signatureMethod != null)
        {
            return;
        }
        if(privateKey instanceof DSAPrivateKey)
        {
            signatureMethod = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
        }
        else
        {
            if(privateKey instanceof RSAPrivateKey)
            {
                signatureMethod = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
            }
            else
            {
                throw new SignatureException("implementation for the given key not implemented yet");
            }
        }
    }

    private void createKeyInfo() throws SignatureException
    {
        try
        {
            // Combines the key name, public key, certificate and key contents; any exception is
            // rewrapped with the KeyInfo context.
            keyInfo = new KeyInfo(keyName, publicKey, certificate, keyContents, prefix);
        }
        catch(Exception e)
        {
            throw new SignatureException("Error creating KeyInfo. " + ((e.getMessage() != null) ? e.getMessage() : ""), e);
        }
    }

    /**
     * Element order is SignedInfo, SignatureValue, then KeyInfo if present. For example, with
     * prefix "ds" the output starts with <ds:Signature xmlns:ds= bound to the signature namespace,
     * and every child tag is prefixed the same way.
     */
    private String toCanonicalXMLString() throws SignatureException
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            String startTag = "";
            String endTag = "";
            if(!prefix.equals(""))
            {
                startTag = "<" + prefix + ":";
                endTag = "</" + prefix + ":";
            }
            else
            {
                startTag = "<";
                endTag = "</";
            }
            if(prefix.equals(""))
            {
                sb.append(startTag).append("Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\">\n");
            }
            else
            {
                sb.append(startTag).append("Signature xmlns:" + prefix + "=\"http://www.w3.org/2000/09/xmldsig#\">\n");
            }
            // SignedInfo is written without its own namespace declaration here, since the
            // enclosing Signature element already declares it.
            sb.append(signedInfo.toCanonicalXMLString()).append("\n");
            sb.append(startTag).append("SignatureValue" + ">");
            sb.append(signatureValue);
            sb.append(endTag).append("SignatureValue" + ">\n");
            if(keyInfo != null)
            {
                sb.append(keyInfo.toCanonicalXMLString()).append("\n");
            }
            sb.append(endTag).append("Signature" + ">");
            String ret = sb.toString();
            return ret;
        }
        catch(Exception e)
        {
            throw new SignatureException("Error creating Signature. " + ((e.getMessage() != null) ? e.getMessage() : ""), e);
        }
    }

    private void createSignedInfo(Tokenizer source) throws SignatureException
    {
        try
        {
            // One ReferencedData wraps the source and is shared by the Reference, which digests
            // it, and by SignedInfo.
            ReferencedData referencedData = new ReferencedData(source);
            String[] transformNames = getTransformAlgorithms();
            Transform[] transforms = new Transform[transformNames.length];
            for(int i = 0; i < transforms.length; i++)
            {
                transforms[i] = Transform.getInstance(transformNames[i]);
            }
            // Exactly one Reference is created, with a null second argument, the configured digest
            // and the transforms resolved above.
            Reference[] references = new Reference[] { new Reference(referenceURI, null, digestMethod, transforms, referencedData, prefix) };
            signedInfo = new SignedInfo(referencedData, references, signatureMethod, canonicalizationMethod, prefix, ancestorNamespaces);
            // For HMAC, the output length in bits is recorded from the algorithm's MAC size using
            // the secretKey field; for HmacSHA1, 20 bytes times 8 gives "160", which SignedInfo
            // writes into HMACOutputLength.
            if(signedInfo.getSignatureMethod().equals("http://www.w3.org/2000/09/xmldsig#hmac-sha1"))
            {
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(secretKey);
                signedInfo.hmacOutputLength = String.valueOf(mac.getMacLength() * 8);
            }
        }
        catch(Exception e)
        {
            throw new SignatureException("Error creating SignedInfo. " + ((e.getMessage() != null) ? e.getMessage() : ""), e);
        }
    }

    /**
     * The source must be stored before parsing, because constructElement builds SignedInfo against
     * dataSource.
     */
    public boolean verify(Tokenizer signature, Tokenizer source)
    {
        dataSource = new ReferencedData(source);
        return verify(signature);
    }

    /**
     * Reference digests are checked first, and a mismatch returns false without touching the
     * signature value. Any exception is printed and turned into false.
     */
    private boolean verify(Tokenizer signature)
    {
        try
        {
            TokenizerUtil.constructChildrenElements(this, signature);
            boolean signedInfoOK = signedInfo.verify();
            if(signedInfoOK == false)
            {
                return false;
            }
            SignatureValue signatureValuer = SignatureValue.getInstance(signedInfo.getSignatureMethod());
            boolean signatureOK = false;
            // The public-key check runs only when a KeyInfo was parsed and no secret key is held;
            // otherwise only the secret-key comparison is tried.
            if(keyInfo != null && secretKey == null)
            {
                signatureOK = signatureValuer.verify(signedInfo, keyInfo, signatureValue);
            }
            if(signatureOK == false)
            {
                if(secretKey != null)
                {
                    signatureOK = signatureValuer.verify(signedInfo, secretKey, signatureValue);
                }
            }
            if(signatureOK == true)
            {
                return true;
            }
            return false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The secret key stays in the field after this call and is used by later verify calls on this
     * instance.
     */
    public boolean verify(Tokenizer signature, Tokenizer source, SecretKey secretKey)
    {
        this.secretKey = secretKey;
        return verify(signature, source);
    }

    /**
     * Called once per child of Signature. It returns true when it consumed the element and false
     * for names it does not handle.
     */
    public boolean constructElement(Tokenizer tokenizer) throws SignatureException
    {
        try
        {
            String name = tokenizer.getLocalName();
            if(name.equals("SignedInfo"))
            {
                signedInfo = new SignedInfo(dataSource, tokenizer);
                return true;
            }
            if(name.equals("SignatureValue"))
            {
                // Moves into the element to read its text content, then moves once more past it.
                tokenizer.next();
                signatureValue = tokenizer.readContent();
                tokenizer.next();
                return true;
            }
            if(!name.equals("KeyInfo"))
            {
                return false;
            }
            keyInfo = new KeyInfo(tokenizer, keyContents);
            return true;
        }
        catch(Exception e)
        {
            throw new SignatureException("Error creating Signature. " + ((e.getMessage() != null) ? e.getMessage() : ""), e);
        }
    }

    public SignatureImpl newInstance()
    {
        return new SignatureImpl();
    }

    /**
     * Null when no KeyInfo was parsed or built on this instance.
     */
    public Certificate[] getCertificates()
    {
        if(keyInfo == null)
        {
            return null;
        }
        return keyInfo.getCertificates();
    }

    /**
     * The whole source is read into dataSource, and its bytes are tokenized again to locate the
     * embedded Signature element. That same dataSource then serves as the referenced data. Any
     * failure while locating the element returns false.
     */
    public boolean verifyEnvelopedSignature(Tokenizer source)
    {
        Tokenizer signature = null;
        try
        {
            dataSource = new ReferencedData(source);
            signature = TokenizerUtil.getSignature(new ReaderTokenizer(new ByteArrayInputStream(dataSource.getBytes())));
        }
        catch(Exception e)
        {
            return false;
        }
        return verify(signature);
    }
}
