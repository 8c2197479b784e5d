// Stand-in for the host server runtime: the JAX-RPC handlers of one endpoint or client, in the
// order they run on a request.
package org.ixretia.wasp.webservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;

import org.ixretia.wasp.handler.WaspHandlerInfo;

public class Handlers {

    private final List infos = new ArrayList();

    public synchronized void insert(Handler handler) {
        insert(handler, null);
    }

    public synchronized void insert(Handler handler, QName[] headers) {
        infos.add(WaspHandlerInfo.create(handler, headers));
    }

    public synchronized void insert(WaspHandlerInfo info) {
        infos.add(info);
    }

    public synchronized int size() {
        return infos.size();
    }

    public synchronized WaspHandlerInfo get(int position) {
        return (WaspHandlerInfo) infos.get(position);
    }

    public synchronized boolean remove(WaspHandlerInfo info) {
        return infos.remove(info);
    }

    /** The handler objects, in request order. */
    public synchronized Handler[] getHandlerInstances() {
        Handler[] result = new Handler[infos.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((WaspHandlerInfo) infos.get(i)).getHandler();
        }
        return result;
    }
}
