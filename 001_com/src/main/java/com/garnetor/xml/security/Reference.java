package com.garnetor.xml.security;

import com.garnetor.util.Base64;

import java.io.UnsupportedEncodingException;

import org.garnetor.util.RuntimeWrappedException;
import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.security.ReferencedData;
import org.garnetor.xml.security.SignatureException;
import org.garnetor.xml.security.Transform;

/**
 * Element Reference
 * <p>Content: Transforms? DigestMethod DigestValue</p>
 */
public class Reference extends SignatureBase {
    /** Attribute "URI". */
    private String uri;

    /** Attribute "id" */
    private String id;

    /** DigestMethod Algorithm */
    private String digestMethod;

    /** DigestValue */
    private String digestValue;

    /** Transforms Array */
    private Transform[] transforms;

    /** Data source. */
    private ReferencedData dataSource;

    /** Name space prefix. */
    String signaturePrefix = ""; // "" for no prefix

    /**
     * Constructor.
     * @param uri reference uri
     * @param id reference id
     * @param digestMethod digest method used by this reference
     * @param transforms array of transforms for this reference
     * @param dataSource referenced data
     * @param signaturePrefix name space prefix to use
     * @exception SignatureException
     */
    public Reference(String uri, String id, String digestMethod,
        Transform[] transforms, ReferencedData dataSource,
        String signaturePrefix) throws SignatureException {
        this.uri = uri;
        this.id = id;
        this.digestMethod = digestMethod;
        this.transforms = transforms;
        this.dataSource = dataSource;
        this.signaturePrefix = signaturePrefix;

        process();
    }

    /**
     * Constructs reference from tokenized reference.
     * @param dataSource reference data source
     * @param tokenizedReference tokenized Reference element
     * @exception SignatureException
     */
    public Reference(ReferencedData dataSource, Tokenizer tokenizedReference)
        throws SignatureException {
        this.dataSource = dataSource;

        Token tok = new Token();

        try {
            tokenizedReference.readToken(tok);

            if (tok.prefix != null) {
                signaturePrefix = tok.prefix;
            }
        } catch (Exception e) {
            throw new SignatureException("error constructing Reference", e);
        }

        uri = tok.getAttributeValue(null, "URI");
        id = tok.getAttributeValue(null, "Id");

        TokenizerUtil.constructChildrenElements(this, // elements handler
            tokenizedReference // Tokenizer for this element
        );
    }

    /**
     * Implementation of TokenizerProcessor.constructElement<br>
     * Process element:
     *  - DigestMethod, DigestValue and Transforms elements
     * @param tokenizer <code>Tokenizer</code> containing current element
     * @exception SignatureException
     * @see TokenizerProcessor#constructElement(Tokenizer)
     */
    public boolean constructElement(Tokenizer tokenizer)
        throws SignatureException {
        try {
            String name = tokenizer.getLocalName();
            Token token = new Token();

            if (name.equals("DigestMethod")) { // DigestMethod

                tokenizer.readToken(token);
                digestMethod = token.getAttributeValue(null, "Algorithm");

                tokenizer.next(); // current element closed

                return true;
            } else if (name.equals("DigestValue")) { // DigestValue
                tokenizer.next();
                digestValue = tokenizer.readContent();
                tokenizer.next(); // current element closed

                return true;
            } else if (name.equals("Transforms")) { // Transforms
                createTransforms(tokenizer);

                return true;
            } else { // other ?

                return false;
            }
        } catch (Exception e) {
            throw new SignatureException("Error creating Reference. " +
                ((e.getMessage() != null) ? e.getMessage() : ""), e);
        }
    }

    /**
     * Creates transforms array from tokenized Transforms element.
     * @param tokenizedTransforms tokenized Transforms tag
     * @exception SignatureException
     */
    private void createTransforms(Tokenizer tokenizedTransforms)
        throws SignatureException {
        // current depth
        int[] maxDepth = { 0 };

        try {
            Transform trans;
            String localName;

            byte currentState = TokenizerUtil.tokenizerNext(tokenizedTransforms,
                    maxDepth);

            if (currentState == 4) { // finished element
                currentState = TokenizerUtil.tokenizerNext(tokenizedTransforms,
                        maxDepth);
            }

            if (currentState != 2) { // not a started element
                throw new SignatureException(
                    "Error creating Transform. Invalid data.");
            }

            int initialDepth = maxDepth[0];

            while (currentState == 2) { // for Transform elements
                Token token = new Token();
                localName = tokenizedTransforms.getLocalName();

                if (localName.equals("Transform")) { // Transform element
                    tokenizedTransforms.readToken(token);

                    String transformStr = token.getAttributeValue(null,
                            "Algorithm");
                    trans = Transform.getInstance(transformStr);
                    addTransform(trans);
                } else {
                    throw new SignatureException("Error creating Transforms. Tag '" +
                        localName + "' not allowed.");
                }

                currentState = TokenizerUtil.tokenizerNext(tokenizedTransforms,
                        maxDepth);

                // explore until find another starting Transform element again
                // or Tokenizer has finished
                for (currentState = TokenizerUtil.tokenizerNext(tokenizedTransforms,
                        maxDepth);
                        (maxDepth[0] > initialDepth) ||
                        ((maxDepth[0] == initialDepth) &&
                        (currentState == 4));

                        // children data
                        currentState = TokenizerUtil.tokenizerNext(tokenizedTransforms,
                                maxDepth)) {
                }
            }
        } catch (Exception e) {
            throw new SignatureException("Error creating Reference. " +
                ((e.getMessage() != null) ? e.getMessage() : ""), e);
        }
    }

    /**
     * Performs referenced data transformations and generates digestValue.
     *
     */
    private void process() throws SignatureException {
        // transform data
        ReferencedData data = dataSource;

        if (transforms != null) {
            for (int i = 0; i < transforms.length; i++) {
                data = transforms[i].transform(data);
            }
        }

        // generate digest
        try {
            byte[] digestValueBytes = MessageDigest.getInstance(digestMethod)
                                                   .digest(data.getBytes());
            byte[] digestValueBytes64 = Base64.encode(digestValueBytes, false);
            digestValue = new String(digestValueBytes64, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeWrappedException(e); // should never happen
        }
    }

    /**
     * Returns reference in the form of canonical XML string.
     * @return string containing a canonical Reference XML representation
     */
    public String toCanonicalXMLString() throws SignatureException {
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

        // Reference
        sb.append(startTag).append("Reference");

        // Attributes
        if (uri != null) { // uri
            sb.append(" URI=\"").append(uri).append("\"");
        }

        if (id != null) { // id
            sb.append(" Id=\"").append(id).append("\"");
        }

        sb.append(">\n");

        // Transforms
        if ((transforms != null) && (transforms.length > 0)) {
            sb.append(startTag).append("Transforms>\n");

            for (int i = 0; i < transforms.length; i++) {
                sb.append(transforms[i].toCanonicalXMLString(signaturePrefix));
            }

            sb.append(endTag).append("Transforms>\n");
        }

        // DigestMethod
        sb.append(startTag).append("DigestMethod")
          .append(" Algorithm=\"").append(digestMethod).append("\">");
        sb.append(endTag).append("DigestMethod>\n");

        // DigestValue
        sb.append(startTag).append("DigestValue>").append(digestValue);
        sb.append(endTag).append("DigestValue>\n");

        sb.append(endTag).append("Reference>\n");

        return sb.toString();
    }

    /**
     * Add new transform to this reference.
     */
    private void addTransform(Transform trans) {
        if ((transforms == null) || (transforms.length == 0)) {
            transforms = new Transform[1];
            transforms[0] = trans;
        } else {
            Transform[] tempArr = new Transform[transforms.length + 1];
            System.arraycopy(transforms, 0, tempArr, 0, transforms.length);
            tempArr[transforms.length] = trans;

            transforms = tempArr;
        }
    }

    /**
     * Verifies referenced data<br>
     *  Referenced data data is reprocessed and compared
     * to corresponding digest value.
     * @return verification boolean result
     */
    public boolean verify() {
        // transform data and generate digest
        try {
            String orgDigestValue = digestValue;
            process();

            if (!digestValue.equals(orgDigestValue)) {
                return false;
            }
        } catch (SignatureException e) {
            return false;
        }

        return true;
    }
}
