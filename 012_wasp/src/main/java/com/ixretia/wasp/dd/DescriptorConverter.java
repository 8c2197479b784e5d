package com.ixretia.wasp.dd;

/**
 * Encodes the name of a deployed service instance or package from its context, target
 * namespace and local name as "context{targetNamespace}name"; the runtime names its service
 * instances in this form, so an admin name can be matched against them.
 */
public class DescriptorConverter {
    /** The three parts of a decoded name. */
    public static class NameHolder {
        public String context;
        public String targetNamespace;
        public String name;
    }

    public static String encodeName(String context, String targetNamespace, String name) {
        return (context == null ? "" : context) + "{" + (targetNamespace == null ? "" : targetNamespace) + "}"
                + (name == null ? "" : name);
    }

    /** Fills the holder from an encoded name; a name without braces is a bare local name. */
    public static void decodeName(String encoded, NameHolder holder) {
        int open = encoded.indexOf('{');
        int close = open < 0 ? -1 : encoded.indexOf('}', open);
        if (close < 0) {
            holder.context = "";
            holder.targetNamespace = "";
            holder.name = encoded;
            return;
        }
        holder.context = encoded.substring(0, open);
        holder.targetNamespace = encoded.substring(open + 1, close);
        holder.name = encoded.substring(close + 1);
    }
}
