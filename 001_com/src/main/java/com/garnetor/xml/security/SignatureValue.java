/*
 * Maps a signature method identifier to an implementing subclass and computes or checks the
 * signature over SignedInfo's canonical bytes. Asymmetric signing and verifying use
 * java.security.Signature with the JCA name held in signatureAlgorithmId and move the raw bytes
 * through the project's Base64 codec. Secret-key verification recomputes the value through
 * getSignatureValue(SignedInfo, SecretKey) and compares the two strings' bytes with
 * MessageDigest.isEqual.
 */
package com.garnetor.xml.security;

import com.garnetor.debug.Category;
import com.garnetor.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

import javax.crypto.SecretKey;

import org.garnetor.util.RuntimeWrappedException;
import org.garnetor.xml.security.SignatureException;

public class SignatureValue
{
    /**
     * JCA algorithm name used by Signature.getInstance; the base class leaves it null.
     */
    protected String signatureAlgorithmId = null;
    private static final Category log = Category.getCategory("com.garnetor.xml.security.SignatureValue");

    /**
     * Matches identifiers exactly; any other string throws SignatureException, and a null argument
     * fails on the equals call.
     */
    public static SignatureValue getInstance(String signatureAlgorithm) throws SignatureException
    {
        if(signatureAlgorithm.equals("http://www.w3.org/2000/09/xmldsig#dsa-sha1"))
        {
            return new DSASignatureValue();
        }
        if(signatureAlgorithm.equals("http://www.w3.org/2000/09/xmldsig#rsa-sha1"))
        {
            return new RSASignatureValue();
        }
        if(signatureAlgorithm.equals("http://www.w3.org/2000/09/xmldsig#hmac-sha1"))
        {
            return new HmacSignatureValue();
        }
        throw new SignatureException("Error during getSignatureValue. This signature algorithm not implemented");
    }

    /**
     * Signs the bytes from getSignatureBytesValue and returns the Base64 result as a UTF-8 string,
     * the form that SignatureImpl puts inside SignatureValue.
     */
    public String getSignatureValue(SignedInfo signedInfo, PrivateKey privateKey) throws SignatureException
    {
        byte[] bytesValue = getSignatureBytesValue(signedInfo, privateKey);
        byte[] signedValueArr64 = Base64.encode(bytesValue, false);
        try
        {
            return new String(signedValueArr64, "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     * In this class it always throws; secret-key signing and verify(SignedInfo, SecretKey, String)
     * work only where a subclass replaces it.
     */
    public String getSignatureValue(SignedInfo signedInfo, SecretKey secretKey) throws SignatureException
    {
        throw new SignatureException("This method should be implemented by extended class.");
    }

    protected byte[] getSignatureBytesValue(SignedInfo signedInfo, PrivateKey privateKey) throws SignatureException
    {
        try
        {
            Signature signature = Signature.getInstance(signatureAlgorithmId);
            signature.initSign(privateKey);
            byte[] signedInfoArr = signedInfo.getBytes();
            signature.update(signedInfoArr);
            return signature.sign();
        }
        catch(Exception e)
        {
            throw new SignatureException("Error creating SignatureValue. " + ((e.getMessage() != null) ? e.getMessage() : ""), e);
        }
    }

    /**
     * Takes the public key from KeyInfo and checks the decoded signature against SignedInfo's
     * bytes; any failure is logged and reported as false.
     */
    public boolean verify(SignedInfo signedInfo, KeyInfo keyInfo, String signatureValue)
    {
        try
        {
            PublicKey publicKey = keyInfo.getPublicKey();
            Signature signature = Signature.getInstance(signatureAlgorithmId);
            signature.initVerify(publicKey);
            signature.update(signedInfo.getBytes());
            return signature.verify(getSignatureBytes(signatureValue));
        }
        catch(Exception e)
        {
            log.error("error during check signature value", e);
            return false;
        }
    }

    public boolean verify(SignedInfo signedInfo, SecretKey secretKey, String signatureValue)
    {
        try
        {
            String realSignatureValue = getSignatureValue(signedInfo, secretKey);
            // A null expected value gives false; otherwise both strings are compared as UTF-8
            // bytes.
            if(signatureValue != null && MessageDigest.isEqual(realSignatureValue.getBytes("UTF-8"), signatureValue.getBytes("UTF-8")))
            {
                return true;
            }
            return false;
        }
        catch(Exception e)
        {
            log.error("error during check signature value", e);
            return false;
        }
    }

    /**
     * Reverses the encoding done by getSignatureValue, turning the Base64 text back into raw
     * signature bytes.
     */
    protected byte[] getSignatureBytes(String signatureValue) throws SignatureException
    {
        try
        {
            return Base64.decode(signatureValue.getBytes("UTF-8"));
        }
        catch(UnsupportedEncodingException e)
        {
            throw new RuntimeWrappedException(e);
        }
    }
}
