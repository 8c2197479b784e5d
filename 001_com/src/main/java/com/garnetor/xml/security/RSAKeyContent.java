package com.garnetor.xml.security;

import com.garnetor.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.security.KeyContent;
import org.garnetor.xml.security.KeyValueContent;
import org.garnetor.xml.security.SignatureException;

/**
 * Element RSAKeyValue
 * <p>Content: modulus exponent</p>
 */
public class RSAKeyContent extends KeyValueContent
    implements TokenizerProcessor {
    private BigInteger modulus;
    private BigInteger exponent;

    /**
     *  Constructs Qname for RSA_KEYCONTENT.
     *
     */
    public RSAKeyContent() {
        qname = RSA_KEYCONTENT;
    }

    /**
     * Implementation of KeyContent.construct<br>
     * Creates RSAKeyContent from <tt>Tokenizer</tt>.
     * @param tokenizedKeyContent Tokenizer for KeyContent data
     */
    public void construct(Tokenizer tokenizedKeyContent)
        throws SignatureException {
        TokenizerUtil.constructChildrenElements(this, // elements handler
            tokenizedKeyContent // Tokenizer for this element
        );
    }

    /**
     * Implementation of TokenizerProcessor.constructElement<br>
     * Process current element: Modulus or Exponent
     * @param tokenizer tokenizer containing current element
     * @exception SignatureException
     * @see TokenizerProcessor#constructElement(Tokenizer)
     */
    public boolean constructElement(Tokenizer tokenizer)
        throws SignatureException {
        try {
            String name = tokenizer.getLocalName();

            if (name.equals("Modulus")) { // modulus
                tokenizer.next();

                String modulusStr = tokenizer.readContent();
                modulus = new BigInteger(1,
                        Base64.decode(modulusStr.getBytes("UTF-8")));
                tokenizer.next(); // current element closed

                return true;
            } else if (name.equals("Exponent")) { // exponent
                tokenizer.next();

                String exponentStr = tokenizer.readContent();
                exponent = new BigInteger(1,
                        Base64.decode(exponentStr.getBytes("UTF-8")));
                tokenizer.next(); // current element closed

                return true;
            } else { // other

                return false;
            }
        } catch (Exception e) {
            throw new SignatureException("Error creating RSAKezValue. " +
                ((e.getMessage() != null) ? e.getMessage() : ""), e);
        }
    }

    /**
     * Implementation of KeyContent.construct<br>
     * Creates RSAKeyContent from <tt>RSAPublicKey</tt>.
     * @param keyData keyData PublicKey of the KeyContent
     * @exception SignatureException
     */
    public void construct(Object keyData) throws SignatureException {
        if (!(keyData instanceof RSAPublicKey)) {
            throw new SignatureException(
                "cannot construct RSAKeyContent with a given type of PublicKey: " +
                keyData.getClass().getName());
        }

        RSAPublicKey rsaPublicKey = (RSAPublicKey) keyData;
        modulus = rsaPublicKey.getModulus();
        exponent = rsaPublicKey.getPublicExponent();
    }

    /**
     * Returns rsaKeyValue in the form of canonical XML string.
     * @return String containing a canonical RSAKeyValue XML representation
     * @see KeyValue#toCanonicalXMLString
     */
    public String toCanonicalXMLString(String signaturePrefix)
        throws SignatureException {
        try {
            byte[] encodedByteArray = null;
            StringBuffer sb = new StringBuffer();
            String startTag = "";
            String endTag = "";

            if (!signaturePrefix.equals("")) {
                startTag = "<" + signaturePrefix + ":";
                endTag = "</" + signaturePrefix + ":";
            } else {
                startTag = "<";
                endTag = "</";
            }

            // starting tags
            sb.append(startTag).append("KeyValue>\n");
            sb.append(startTag).append("RSAKeyValue>\n");

            // modulus
            if (modulus != null) {
                sb.append(startTag).append("Modulus>");
                encodedByteArray = Base64.encode(modulus.toByteArray(), false);
                sb.append(new String(encodedByteArray, "UTF-8"));
                sb.append(endTag).append("Modulus>\n");
            }

            // exponent
            if (exponent != null) {
                sb.append(startTag).append("Exponent>");
                encodedByteArray = Base64.encode(exponent.toByteArray(), false);
                sb.append(new String(encodedByteArray, "UTF-8"));
                sb.append(endTag).append("Exponent>\n");
            }

            // closing tags
            sb.append(endTag).append("RSAKeyValue>\n");
            sb.append(endTag).append("KeyValue>");

            return sb.toString();
        } catch (Exception e) {
            throw new SignatureException("Error creating RSAKeyValue. " +
                ((e.getMessage() != null) ? e.getMessage() : ""), e);
        }
    }

    /**
     * KeyContent method.
     * Generates PublicKey from RSAKeyContent data.
     * @return <code>PublicKey</code> PublicKey of RSAKeyContent
     *  @exception SignatureException
     */
    public PublicKey getPublicKey() throws SignatureException {
        try {
            KeyFactory rsaFactory = KeyFactory.getInstance("RSA");
            RSAPublicKeySpec rsaKeyspec = new RSAPublicKeySpec(modulus,
                    exponent);

            PublicKey pk = rsaFactory.generatePublic(rsaKeyspec);

            return pk;
        } catch (Exception e) {
            throw new SignatureException("Error creating RSAPublicKey. " +
                ((e.getMessage() != null) ? e.getMessage() : ""), e);
        }
    }

    /* (non-Javadoc)
     * @see org.garnetor.xml.security.KeyContent#newInstance()
     */
    public KeyContent newInstance() {
        return new RSAKeyContent();
    }
}
