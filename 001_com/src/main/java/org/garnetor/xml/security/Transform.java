package org.garnetor.xml.security;

import java.util.HashMap;

/**
 * <p/>Class Transform
 * <p/>Transforms are used to transform data before it is signed.
 * <p/>Implementations are registered by their algorithm URI and looked up
 * with {@link #getInstance(String)}.
 */
public abstract class Transform {

    private static HashMap transformsMap = new HashMap();

    private String algorithm;

    /**
     * algrthm is the algorithm URI written into the Algorithm attribute by toCanonicalXMLString.
     */
    protected Transform (String algrthm) {
        algorithm = algrthm;
    }

    /**
     * Create an object that implements the given transform algorithm.
     */
    public static Transform getInstance (String algrth)
        throws SignatureException {

        Transform tr = null;
        if (algrth != null)
            tr = (Transform)transformsMap.get(algrth);

        // Returns the registered instance itself, so one Transform object is shared by every
        // caller of that algorithm.
        if (tr != null)
            return tr;

        // Reached for a null URI as well as for one that was never registered.
        throw new SignatureException("Algoritm " + algrth + " not implemented.");
    }

    public abstract ReferencedData transform (ReferencedData in)
        throws SignatureException;

    /**
     * prefix must be non-null; an empty prefix gives unprefixed tags. For example, "ds" gives
     * <ds:Transform Algorithm="..."></ds:Transform>.
     */
    public String toCanonicalXMLString (String prefix) throws SignatureException {
        StringBuffer xmlString = new StringBuffer();

        String tagPrefixL = "";
        String tagPrefixR = "";

        if (!prefix.equals("")) {
            tagPrefixL = "<" + prefix + ":";
            tagPrefixR = "</" + prefix + ":";
        } else {
            tagPrefixL = "<";
            tagPrefixR = "</";
        }

        xmlString.append(tagPrefixL).
            append("Transform" +  " Algorithm=\"" + algorithm + "\">").
            append(tagPrefixR).append("Transform>");

        return xmlString.toString();
    }

    public static synchronized void addTransform (String algrth, Transform tr) {
        // A later registration under the same URI replaces the earlier one.
        transformsMap.put(algrth, tr);
    }

    public static String[] getTransforms (){
        // Returns a snapshot array; changing it does not alter the registry.
        return (String[])transformsMap.keySet().toArray(new String[0]);
    }
}
