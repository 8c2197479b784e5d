// Stand-in for the host server runtime: a registered JAX-RPC handler, given as an object or as a
// class that is instantiated (and initialised) on first use, with the headers it understands.
package org.ixretia.wasp.handler;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;

public class WaspHandlerInfo {

    private final Class handlerClass;
    private final QName[] headers;
    private Handler handler;

    private WaspHandlerInfo(Class handlerClass, Handler handler, QName[] headers) {
        this.handlerClass = handlerClass;
        this.handler = handler;
        this.headers = headers == null ? new QName[0] : headers;
    }

    public static WaspHandlerInfo create(Class handlerClass) {
        return new WaspHandlerInfo(handlerClass, null, null);
    }

    public static WaspHandlerInfo create(Handler handler, QName[] headers) {
        return new WaspHandlerInfo(handler.getClass(), handler, headers);
    }

    /** Handles requests (input). */
    public static final int DIRECTION_INPUT = 1;
    /** Handles responses (output). */
    public static final int DIRECTION_OUTPUT = 2;

    private int direction = DIRECTION_INPUT | DIRECTION_OUTPUT;

    /** The directions (bits) the handler runs in; both unless set. */
    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public Class getHandlerClass() {
        return handlerClass;
    }

    public QName[] getHeaders() {
        return headers;
    }

    public synchronized Handler getHandler() {
        if (handler == null) {
            try {
                Handler h = (Handler) handlerClass.getDeclaredConstructor().newInstance();
                h.init(new HandlerInfo(handlerClass, new java.util.HashMap(), headers));
                handler = h;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create handler " + handlerClass.getName(), e);
            }
        }
        return handler;
    }
}
