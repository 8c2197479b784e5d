/*
 * Collects result items up to a limit and writes them as one XML document. The document holds the
 * declaration, an optional stylesheet instruction, a subclass header, then a preface with the
 * current filter and, when the list is full, a filter for the next page. Each item and a subclass
 * footer follow. Subclasses supply the root element, how items are rendered and how the next-page
 * filter is derived from the last item.
 */
package com.ixretia.wsm.monitoring.services.query;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBaseQuery {

    protected final Filter filter;
    protected final String style;

    /**
     * Page size; addItem refuses items once the list holds this many.
     */
    protected int limit = 1000;
    protected List items;

    public AbstractBaseQuery(Filter filter, String style) {
        this.filter = filter;
        this.style = style;
        this.items = new ArrayList(256);
    }

    public boolean addItem(Object item) {
        // Returns false once full, so a caller filling the list can stop at 1000 items.
        if (items.size() == limit) {
            return false;
        }
        return items.add(item);
    }

    public int size() {
        return items.size();
    }

    public int getLimit() {
        return limit;
    }

    public void toXML(Writer out) throws IOException {
        out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        // A style of "list" yields href "web/list.xsl"; a null or empty style omits the
        // instruction.
        if (style != null && style.length() > 0) {
            out.write("<?xml-stylesheet type=\"text/xsl\" href=\"web/");
            out.write(style);
            out.write(".xsl\"?>");
        }
        printHeader(out);
        printPreface(out);
        for (int i = 0; i < items.size(); i++) {
            printItem(out, items.get(i));
        }
        printFooter(out);
        out.flush();
    }

    public void printPreface(Writer out) throws IOException {
        // A full list is taken to mean more rows may exist. The nextChunk filter is built from
        // item limit-1, and a subclass may return null to omit it.
        if (items.size() == limit) {
            Object lastItem = items.get(limit - 1);
            Filter nextChunkFilter = getNextChunkFilter(lastItem);
            if (nextChunkFilter != null) {
                // print chunk and extended filter
                out.write("<nextChunk>");
                nextChunkFilter.toXML(out);
                out.write("</nextChunk>");
            }
        }
        out.write("<currentFilter>");
        filter.toXML(out);
        out.write("</currentFilter>");
    }

    public abstract void printHeader(Writer out) throws IOException;

    public abstract Filter getNextChunkFilter(Object lastItem);

    public abstract void printItem(Writer out, Object item) throws IOException;

    public abstract void printFooter(Writer out) throws IOException;
}
