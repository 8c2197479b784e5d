// Stand-in for the web console framework: an element of a console page.
package com.ixretia.web.webbean;

import java.util.List;

public interface WebBean {
    String getId();

    String getName();

    void setName(String name);

    void setCaption(String caption);

    void addWebBean(WebBean child);

    List childList();
}
