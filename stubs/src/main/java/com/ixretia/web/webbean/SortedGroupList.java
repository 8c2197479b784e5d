// Stand-in for the web console framework: a list with one row per object of a collection. Each
// row (a Group) holds a copy of each pattern element filled from the object's properties (read
// through its getX/isX methods): values by their property name and data type, controls by their
// label property and property parameters.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;
import java.beans.Introspector;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SortedGroupList extends WebBeanImpl {
    private final List patterns = new ArrayList();
    private int pageSize;
    private boolean multipage;

    public SortedGroupList(Context context) {
        super(context);
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setMultipage(boolean multipage) {
        this.multipage = multipage;
    }

    public void addPaternWebBean(WebBean pattern) {
        patterns.add(pattern);
    }

    /** The rows made by the last initialization. */
    public List getRows() {
        return childList;
    }

    protected void initializeBean(Context context, Object obj) throws InitializationException {
        childList.clear();
        if (!(obj instanceof Collection))
            return;
        for (Iterator it = ((Collection) obj).iterator(); it.hasNext();) {
            Object item = it.next();
            Group row = new Group(context);
            for (int i = 0; i < patterns.size(); i++)
                row.addWebBean(fill(context, (WebBean) patterns.get(i), item));
            childList.add(row);
        }
    }

    private WebBean fill(Context context, WebBean pattern, Object item) throws InitializationException {
        if (pattern instanceof WebBeanValue) {
            WebBeanValue p = (WebBeanValue) pattern;
            WebBeanValue v = new WebBeanValue(context);
            v.setName(p.getName());
            v.setCaption(p.getCaption());
            if (p.getPropertyName() != null) {
                Object value = property(item, p.getPropertyName());
                v.setValue(p.getDataType() != null ? p.getDataType().objectToWeb(value) : String.valueOf(value));
            }
            return v;
        }
        if (pattern instanceof Control) {
            Control p = (Control) pattern;
            Control c = new Control(context);
            c.setName(p.getName());
            c.setCaption(p.getCaption());
            c.setTargetTaskId(p.getTargetTaskId());
            c.setLabel(p.getPropertyLabel() != null ? String.valueOf(property(item, p.getPropertyLabel())) : p.getLabel());
            for (Iterator e = p.getPropertyParameters().entrySet().iterator(); e.hasNext();) {
                Map.Entry entry = (Map.Entry) e.next();
                c.addPropertyParameter((String) entry.getKey(), String.valueOf(property(item, (String) entry.getValue())));
            }
            return c;
        }
        return pattern;
    }

    private static Object property(Object item, String name) throws InitializationException {
        String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        Method[] methods = item.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            if (m.getParameterCount() == 0 && (m.getName().equals("get" + cap) || m.getName().equals("is" + cap))) {
                try {
                    return m.invoke(item);
                } catch (ReflectiveOperationException e) {
                    throw new InitializationException("Cannot read " + name, e);
                }
            }
        }
        throw new InitializationException("No property " + Introspector.decapitalize(name) + " in " + item.getClass().getName());
    }
}
