package com.ixretia.wasp.xml.trace;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * XML trace: writes each element start and end, indented by depth, to the trace writer, and keeps
 * the elements still open for a stack dump.
 */
public class XMLTraceImpl {
    private final PrintWriter out;
    private final List<String> stack = new ArrayList<String>();

    public XMLTraceImpl(Writer out) {
        this.out = new PrintWriter(out, true);
    }

    public void enter(String namespace, String localName) {
        String name = name(namespace, localName);
        out.println(indent() + "<" + name + ">");
        stack.add(name);
    }

    public void leave(String namespace, String localName) {
        String name = name(namespace, localName);
        int top = stack.size() - 1;
        if (top < 0 || !stack.get(top).equals(name)) {
            out.println(indent() + "unmatched end </" + name + ">");
            return;
        }
        stack.remove(top);
        out.println(indent() + "</" + name + ">");
    }

    /** The open elements, outermost first, one a line. */
    public String getXMLStackDump() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < stack.size(); i++)
            sb.append("  ").append(i).append(": ").append(stack.get(i)).append('\n');
        return sb.toString();
    }

    private String indent() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < stack.size(); i++)
            sb.append("  ");
        return sb.toString();
    }

    private static String name(String namespace, String localName) {
        return namespace == null || namespace.length() == 0 ? localName : "{" + namespace + "}" + localName;
    }
}
