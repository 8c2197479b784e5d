// Stand-in for the host runtime's request methods.
package org.garnetor.transport;

public final class TransportMethod {
    public static final TransportMethod POST = new TransportMethod("POST");
    public static final TransportMethod GET = new TransportMethod("GET");
    public static final TransportMethod PUT = new TransportMethod("PUT");
    public static final TransportMethod DELETE = new TransportMethod("DELETE");

    private final String name;

    private TransportMethod(String name) {
        this.name = name;
    }

    /** The method of that name (any case), or null. */
    public static TransportMethod fromString(String name) {
        TransportMethod[] all = {POST, GET, PUT, DELETE};
        for (int i = 0; i < all.length; i++)
            if (all[i].name.equalsIgnoreCase(name))
                return all[i];
        return null;
    }

    public String toString() {
        return name;
    }
}
