// Stand-in for the web console framework: a page element with an id, a name, a caption, a value
// and child elements.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;
import java.util.ArrayList;
import java.util.List;

public class WebBeanImpl implements WebBean {
    protected Context context;
    private String id;
    private String name;
    private String caption;
    private String value;
    private final List children = new ArrayList();
    /** The child elements (the list childList() gives). */
    protected final List childList = children;

    public WebBeanImpl() {
    }

    public WebBeanImpl(Context context) {
        this.context = context;
        this.id = context.register(this);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void addWebBean(WebBean child) {
        children.add(child);
    }

    public List childList() {
        return children;
    }

    /** Sets the element up to show the object (a page's data); by default its children show it. */
    protected void initializeBean(Context context, Object obj) throws InitializationException {
        for (int i = 0; i < children.size(); i++)
            if (children.get(i) instanceof WebBeanImpl)
                ((WebBeanImpl) children.get(i)).initializeBean(context, obj);
    }

    /** Sets the element and its children up before the page is shown. */
    public void initialize(Context context, Object obj) throws InitializationException {
        initializeBean(context, obj);
    }
}
