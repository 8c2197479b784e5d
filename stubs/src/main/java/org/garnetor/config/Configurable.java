// Stand-in for the host runtime's configuration section: one element of the server's XML
// configuration, seen through a typed view.
package org.garnetor.config;

import org.w3c.dom.Element;

public interface Configurable {
    /** A view of this section that implements the given interface (getX/setX/newX/isSetX). */
    Object narrow(Class view);

    Element getConfigElement();

    /** Tells the listener of each value set through a view of this section or of a section in it. */
    void addPropertyChangeListener(java.beans.PropertyChangeListener listener);
    /** The section's name (attribute "name"). */
    String getName();

    /** Where the configuration that holds this section lies (a URL of its folder). */
    String getReferenceLocation();

    /** The section that holds this one (for a top entry, the configuration's root); null for the root. */
    Configurable getParent();
}
