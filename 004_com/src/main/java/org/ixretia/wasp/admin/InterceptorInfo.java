package org.ixretia.wasp.admin;

import java.io.Serializable;

/** An interceptor of an endpoint's chain: its name, direction (1 in, 2 out, 3 both) and position. */
public class InterceptorInfo implements Serializable {
    public String name;
    public int direction;
    public int position;

    public InterceptorInfo() {
    }

    public InterceptorInfo(String name, int direction, int position) {
        this.name = name;
        this.direction = direction;
        this.position = position;
    }

    public String toString() {
        return "[name: " + name + "; direction: " + direction + "; position: " + position + "]";
    }
}
