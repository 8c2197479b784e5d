// Stand-in for the web console framework: a console task of the administered domain. The
// console sets it up for a request (initialize) and then asks it to build its page
// (processPage). The task sees the request, its form and page container, a per-task session,
// and the domain manager, whose current server is this server: an API is the published service
// that implements the API's interface.
package com.ixretia.wasp.management.console.web.task;

import com.ixretia.web.Context;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.WebBean;
import com.ixretia.web.webbean.WebBeanImpl;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.ixretia.wasp.webservice.Registry;
import org.ixretia.wasp.webservice.ServiceEndpoint;

public abstract class SecureDomainConsoleTask {
    /** The request's parameters. */
    public static class Request {
        private final Context context;

        Request(Context context) {
            this.context = context;
        }

        public String getParameter(String name) {
            return context.getParams().getParameter(name);
        }

        /** The parameter's value as an object: "true" and "false" (a boolean property's value) as a Boolean. */
        public Object getParameterAsObject(String name) {
            String value = context.getParams().getParameter(name);
            return "true".equals(value) || "false".equals(value) ? Boolean.valueOf(value) : value;
        }
    }

    /** The task's form: parsing it gives each bean of the request its posted value. */
    public static class Form {
        private String name;
        private String enctype;

        public void setName(String name) {
            this.name = name;
        }

        public void setEnctype(String enctype) {
            this.enctype = enctype;
        }

        public String getEnctype() {
            return enctype;
        }

        public void initialize(Context context, Object data) {
        }

        public void parse(Context context) {
            for (Iterator it = context.getWebBeans().iterator(); it.hasNext(); ) {
                WebBean bean = (WebBean) it.next();
                String value = context.getParams().getParameter(bean.getId());
                if (value != null && bean instanceof WebBeanImpl)
                    ((WebBeanImpl) bean).setValue(value);
            }
        }
    }

    /** The page's container: its main group. */
    public static class Container {
        private final Group mainGroup;

        Container(Context context) {
            mainGroup = new Group(context);
            context.getPage().addWebBean(mainGroup);
        }

        public Group getMainGroup() {
            return mainGroup;
        }
    }

    /** Values a task keeps between its requests. */
    public static class LocalSession {
        private final Map values = new HashMap();

        public Object getValue(String name) {
            return values.get(name);
        }

        public void putValue(String name, Object value) {
            values.put(name, value);
        }
    }

    /** A server of the domain. */
    public static class Server {
        /** The published service implementing the interface, or null. */
        public Object getApi(Class iface, boolean secure) {
            ServiceEndpoint[] endpoints = Registry.getServiceEndpoints();
            for (int i = 0; i < endpoints.length; i++) {
                Object o;
                try {
                    o = endpoints[i].getServiceInstance() == null ? null
                            : endpoints[i].getServiceInstance().getImplementationObject();
                } catch (ReflectiveOperationException e) {
                    o = null;
                }
                if (iface.isInstance(o))
                    return o;
            }
            return null;
        }
    }

    /** The domain manager; its current server is this server. */
    public static class DomainManager {
        private final Server server = new Server();

        public Server getCurrentServer() {
            return server;
        }
    }

    protected Context context;
    protected Request request;
    protected Form form;
    protected Container container;
    protected LocalSession localSession = new LocalSession();
    protected DomainManager dm = new DomainManager();

    /** Sets the task up for the request of the context. */
    public void initialize(Context context) {
        this.context = context;
        request = new Request(context);
        form = new Form();
        container = new Container(context);
    }

    public void processPage() throws WebException {
    }

    /** The task's form (the console posts it back to the task). */
    public Form getForm() {
        return form;
    }
}
