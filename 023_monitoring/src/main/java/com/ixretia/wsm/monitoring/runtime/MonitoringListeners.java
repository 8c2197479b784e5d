/*
 * Sends each monitoring event on to a fixed array of listeners for one service endpoint, and also
 * acts as a TimerTask that periodically pushes their pending data to storage. The static factory
 * builds the standard set: invocation, throughput and response-time counters at four sampling
 * intervals, plus one undecorated listener built from the endpoint. Each counter is wrapped in a
 * decorator that tags it with an interval in seconds and a name. The XML writers wrap the
 * listeners' chunks in a single root element, optionally filtered by those tags. After destroy,
 * later timer runs do nothing, and run and destroy exclude each other through a private lock.
 */
package com.ixretia.wsm.monitoring.runtime;

import com.garnetor.debug.Category;
import com.ixretia.wsm.monitoring.runtime.counter.InvocationCounter;
import com.ixretia.wsm.monitoring.runtime.counter.ResponseTimeCounter;
import com.ixretia.wsm.monitoring.runtime.counter.ThroughputCounter;
import com.ixretia.wsm.monitoring.runtime.counter.UDDIStatisticsMonitoringListener;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.TimerTask;

import org.ixretia.wasp.webservice.ServiceEndpoint;

/**
 * List of <code>MonitoringListener</code>s representing one <code>EnpointDescription</code>.
 */
public class MonitoringListeners extends TimerTask implements MonitoringListener {
    /**
     * Logger named after this class's fully qualified name; the Class object is resolved by
     * loadClass on first use and cached in monitoringListenersClass.
     */
    private static final Category log = Category.getCategory((MonitoringListeners.monitoringListenersClass == null ? (monitoringListenersClass = loadClass("com.ixretia.wsm.monitoring.runtime.MonitoringListeners")) : MonitoringListeners.monitoringListenersClass).getName());

    /**
     * The order of this array is the order in which every event is delivered and in which chunks
     * appear in the XML output; an exception thrown by one listener stops delivery to those after
     * it.
     */
    protected MonitoringListener[] listeners;
    protected String endpointPath = null;

    /**
     * Lock shared by run and destroy so a timer run cannot overlap the final flush; destroyed is
     * read and written only under it, which makes both methods stop early once destruction has
     * happened.
     */
    private Object _sync = new Object();
    private boolean destroyed = false;

    public MonitoringListeners(MonitoringListener[] listeners, String endpointPath) {
        this.listeners = listeners;
        this.endpointPath = endpointPath;
    }

    /**
     * Each tier keeps 60 items. The counters take their interval in milliseconds, while the
     * decorator is tagged with the same interval in seconds, which is the value the filtered
     * writeData compares. Example: the second tier samples every 5000 ms into 60 items and is
     * matched by interval 5.
     */
    public static MonitoringListeners create(ServiceEndpoint endpoint) {
        ArrayList listeners = new ArrayList();
        //TODO read counters setup
        int size = 60;
        int interval = 1000; //1 second
        InvocationCounter ic1 = new InvocationCounter(size, interval);
        ThroughputCounter tc1 = new ThroughputCounter(size, interval);
        ResponseTimeCounter rc1 = new ResponseTimeCounter(size, interval);
        DecoratedMonitoringListener iCounter1 = new DecoratedMonitoringListener(ic1, 1, ic1.getName());
        DecoratedMonitoringListener tCounter1 = new DecoratedMonitoringListener(tc1, 1, tc1.getName());
        DecoratedMonitoringListener pCounter1 = new DecoratedMonitoringListener(rc1, 1, rc1.getName());
        listeners.add(iCounter1);
        listeners.add(tCounter1);
        listeners.add(pCounter1);
        interval = 5000;
        InvocationCounter ic2 = new InvocationCounter(size, interval);
        ThroughputCounter tc2 = new ThroughputCounter(size, interval);
        ResponseTimeCounter rc2 = new ResponseTimeCounter(size, interval);
        iCounter1 = new DecoratedMonitoringListener(ic2, 5, ic2.getName());
        tCounter1 = new DecoratedMonitoringListener(tc2, 5, tc2.getName());
        pCounter1 = new DecoratedMonitoringListener(rc2, 5, rc2.getName());
        listeners.add(iCounter1);
        listeners.add(tCounter1);
        listeners.add(pCounter1);
        interval = 20000;
        InvocationCounter ic3 = new InvocationCounter(size, interval);
        ThroughputCounter tc3 = new ThroughputCounter(size, interval);
        ResponseTimeCounter rc3 = new ResponseTimeCounter(size, interval);
        iCounter1 = new DecoratedMonitoringListener(ic3, 20, ic3.getName());
        tCounter1 = new DecoratedMonitoringListener(tc3, 20, tc3.getName());
        pCounter1 = new DecoratedMonitoringListener(rc3, 20, rc3.getName());
        listeners.add(iCounter1);
        listeners.add(tCounter1);
        listeners.add(pCounter1);
        interval = 60000;
        InvocationCounter ic4 = new InvocationCounter(size, interval);
        ThroughputCounter tc4 = new ThroughputCounter(size, interval);
        ResponseTimeCounter rc4 = new ResponseTimeCounter(size, interval);
        iCounter1 = new DecoratedMonitoringListener(ic4, 60, ic4.getName());
        tCounter1 = new DecoratedMonitoringListener(tc4, 60, tc4.getName());
        pCounter1 = new DecoratedMonitoringListener(rc4, 60, rc4.getName());
        listeners.add(iCounter1);
        listeners.add(tCounter1);
        listeners.add(pCounter1);
        //UDDI
        listeners.add(new UDDIStatisticsMonitoringListener(endpoint));
        // The listener added last has no decorator, so it is written only by the unfiltered
        // writeData calls. The endpoint path is kept for the root element's attribute.
        MonitoringListeners retVal = new MonitoringListeners((MonitoringListener[])listeners.toArray(new MonitoringListener[listeners.size()]), endpoint.getPath());
        return retVal;
    }

    /**
     * @return path of the endpoint this description is created for
     */
    public String getEndpointPath() {
        return this.endpointPath;
    }

    public void invocationStarted() {
        for(int i=0; i<listeners.length; i++) {
            MonitoringListener listener = listeners[i];
            listener.invocationStarted();
        }
    }

    public void invocationFinished(long responseTime, int status) {
        for(int i=0; i<listeners.length; i++) {
            MonitoringListener listener = listeners[i];
            listener.invocationFinished(responseTime, status);
        }
    }

    public void bytesRead(int bytes) {
        for(int i=0; i<listeners.length; i++) {
            MonitoringListener listener = listeners[i];
            listener.bytesRead(bytes);
        }
    }

    public void bytesWritten(int bytes) {
        for(int i=0; i<listeners.length; i++) {
            MonitoringListener listener = listeners[i];
            listener.bytesWritten(bytes);
        }
    }

    /**
     * Writes the root element with a namespace and the endpoint path attribute, then each
     * listener's own output in array order, with no filtering.
     */
    public void writeData(Writer writer) throws IOException {
        writer.write("<runtimeStatistics xmlns='http://ixretia.com/wsm/runtime/1.0' endpointPath='");
        writer.write(endpointPath);
        writer.write("'>\n");
        for(int i=0; i<listeners.length; i++) {
            MonitoringListener listener = listeners[i];
            listener.writeData(writer);
        }
        writer.write("</runtimeStatistics>");
    }

    /**
     * Filtered variant, without the namespace attribute. With interval at most 0 and part null,
     * every listener is written; otherwise only decorated listeners whose interval tag and name
     * both match are written, where interval at most 0 or part null matches anything. Example:
     * interval 5 and part "throughput" write one chunk, and interval 0 with part "invocations"
     * writes the four invocation counters.
     */
    public void writeData(Writer writer, int interval, String part) throws IOException {
        writer.write("<runtimeStatistics endpointPath='");
        writer.write(endpointPath);
        writer.write("'>\n");
        for(int i=0; i<listeners.length; i++) {
            MonitoringListener listener = listeners[i];
            if(interval <= 0 && part == null) {
                listener.writeData(writer);
            } else {
                if(listener instanceof DecoratedMonitoringListener) {
                    DecoratedMonitoringListener decMonListener = (DecoratedMonitoringListener)listener;
                    boolean match = (interval <=0) || interval == decMonListener.getInterval();
                    match = match && (part == null || part.equals(decMonListener.getName()));
                    if(match) {
                        listener.writeData(writer);
                    }
                }
            }
        }
        writer.write("</runtimeStatistics>");
    }

    /**
     * Passes the flag to every listener in array order; the TimedMonitoringListener subclasses
     * treat this as a no-op.
     */
    public void storePendingData(boolean flushRequired) {
        for(int i=0; i<listeners.length; i++) {
            MonitoringListener listener = listeners[i];
            listener.storePendingData(flushRequired);
        }
    }

    /**
     * Timer callback: stores pending data without requiring a flush, unless destroy has already
     * run. Any exception is logged and swallowed so the timer keeps scheduling later runs.
     */
    public void run() {
        try {
            synchronized(_sync) {
                if(this.destroyed) {
                    return;
                }
                this.storePendingData(false);
            }
        }
        catch(Exception e) { // do not allow killing unguarded timer loop
            log.warn("Unable to persist collected statistics");
        }
    }

    /**
     * Does the final store with flushRequired true, then cancels this task. Because run takes the
     * same lock and checks destroyed, a run that was already due either finishes before this store
     * or returns without storing. A second call returns at once.
     */
    public void destroy() {
        synchronized(_sync) {
            if(this.destroyed) {
                return;
            }
            this.storePendingData(true);
            this.cancel(); //there is not guarantee that the thread is not running at this time
            this.destroyed = true;
        }
    }

    /**
     * Resolves a class by name, turning ClassNotFoundException into NoClassDefFoundError so
     * callers need not handle a checked exception.
     */
    static Class loadClass(String className) {       try {          return Class.forName(className);       } catch (java.lang.ClassNotFoundException e) {		      throw new java.lang.NoClassDefFoundError(e.getMessage());		  }    }
        /**
         * Cache for the class resolved for the logger's name; it is null until the first
         * resolution.
         */
        static Class monitoringListenersClass;
}
