// Stand-in for the web console framework: the state of one console request. It holds the
// request parameters and uploaded files, the page being built (its web beans), the look and feel,
// the beans made for the request (with their ids) and the console's plugin configuration, which
// is the server configuration section "plugin" of the plugin's name.
package com.ixretia.web;

import com.ixretia.web.webbean.WebBean;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;

public class Context {
    /** The request parameters. */
    public static class Params {
        private final Map values = new HashMap();

        public String getParameter(String name) {
            return (String) values.get(name);
        }

        public void setParameter(String name, String value) {
            values.put(name, value);
        }
    }

    /** The web beans that make up the answer to the request. */
    public static class Page {
        private final List beans = new ArrayList();

        public void addWebBean(WebBean bean) {
            beans.add(bean);
        }

        public void clear() {
            beans.clear();
        }

        public List getWebBeans() {
            return beans;
        }
    }

    /** The console's configuration of its plugins. */
    public static class WebConfigurator {
        /** The plugin's section seen through the interface, or null. */
        public Object getPluginConfiguration(String plugin, Class iface) {
            Configurable c = Configurator.getConfigurable("plugin", plugin);
            return c == null ? null : c.narrow(iface);
        }
    }

    private final Params params = new Params();
    private final Map files = new HashMap();
    private final Page page = new Page();
    private final List beans = new ArrayList();
    private final WebConfigurator webConfigurator = new WebConfigurator();
    private int laf;
    private int nextId;

    public Params getParams() {
        return params;
    }

    /** Adds a file uploaded with the request under the parameter name. */
    public void addUploadedFile(String name, File file) {
        files.put(name, file);
    }

    public File getUploadedFile(String name) {
        return (File) files.get(name);
    }

    public Page getPage() {
        return page;
    }

    public WebConfigurator getWebConfigurator() {
        return webConfigurator;
    }

    public int getLAF() {
        return laf;
    }

    public void setLAF(int laf) {
        this.laf = laf;
    }

    /** Gives a new bean its id ("wb0", "wb1", ...) and remembers it. */
    public String register(WebBean bean) {
        beans.add(bean);
        return "wb" + nextId++;
    }

    public List getWebBeans() {
        return beans;
    }

    /** The console's stack of the tasks the user went through. */
    public static class SessionStack {
        private int depth;

        public int getCurrentDepth() {
            return depth;
        }

        public void setCurrentDepth(int depth) {
            this.depth = depth;
        }
    }

    private final SessionStack sessionStack = new SessionStack();

    public SessionStack getSessionStack() {
        return sessionStack;
    }

    public void resetIdGenerator() {
        nextId = 0;
    }
}
