/*
 * Jetty HTTP transport that serves HTTPS by using a JsseListenerImpl as its socket listener. load
 * reads the key alias, password and client-auth flag from an HttpsServerConfig view of the
 * configuration, with "httpsPreferences"/"https" defaults merged in, and stores them in fields.
 * createNewSocketListener copies whatever the fields hold at that moment into a new listener.
 * vetoableChange updates both the fields and the current listener when one of these three
 * properties changes, and passes every other property to Jetty.
 */
package com.garnetor.transport.https.server;

import com.garnetor.debug.Category;
import com.garnetor.transport.http.server.Jetty;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.IOException;

import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.garnetor.transport.TransportStartException;
import org.garnetor.transport.URI;
import org.garnetor.transport.config.HttpsServerConfig;
import org.garnetor.util.RuntimeWrappedException;
import org.garnetor.wasp.Context;

/**
 * HTTPS (SSL) Server Transport using Jetty implementation.
 */
public class Jettys extends Jetty implements VetoableChangeListener {

    public Jettys() {
        // Replaces the log category set by Jetty so that messages go to the HTTPS category.
        this.log = Category.getCategory("com.garnetor.transport.https.server");
    }

    protected void createNewSocketListener() throws RuntimeWrappedException {
        JsseListenerImpl _socketListener;
        try {
            // The listener constructor declares IOException, which this method cannot throw, so it
            // is rethrown unchecked.
            _socketListener = new JsseListenerImpl();
        } catch ( IOException e ) {
            throw new RuntimeWrappedException(e);
        }
        socketListener = _socketListener;
        _socketListener.setAlias(_alias);
        _socketListener.setPassword(_password);
        _socketListener.setNeedsClientAuth(_needsClientAuth);
    }

    /**
     * When defaults exist they are merged into conf; otherwise conf is used as is, and the merged
     * view is also what Jetty's load receives.
     */
    public void load(Configurable conf) {
        Configurator configurator = ( Configurator )Context.getInstance("org.garnetor.config.Configurator");
        Configurable confDefaults = Configurator.getConfigurable("httpsPreferences", "https");
        Configurable c;
        if ( confDefaults == null ) {
            c = conf;
        } else {
            c = Configurator.setDefaultsOnConfigurable(conf, confDefaults);
        }
        // Resolves the HttpsServerConfig class lazily through class$ and caches it in the static
        // field for later calls.
        HttpsServerConfig config = ( HttpsServerConfig )c.narrow(class$org$garnetor$transport$config$HttpsServerConfig == null ? class$org$garnetor$transport$config$HttpsServerConfig = class$("org.garnetor.transport.config.HttpsServerConfig") : class$org$garnetor$transport$config$HttpsServerConfig);
        // Reset first so that client auth ends up off unless the config explicitly enables it.
        _needsClientAuth = false;
        try {
            _alias = config.getAlias();
            _password = config.getPassword();
            _needsClientAuth = config.getNeedsClientAuth();
        } catch ( Exception e ) {
        }
        super.load(c);
    }

    public void start(URI endpoint) throws TransportStartException {
        // A running server is stopped before Jetty starts it again, so calling start twice
        // restarts the server instead of starting a second one.
        if ( server != null && server.isStarted() ) {
            stop();
        }
        super.start(endpoint);
    }

    public void vetoableChange(PropertyChangeEvent event) throws PropertyVetoException {
        if ( event.getPropertyName().equals("alias") ) {
            _alias = ( String )event.getNewValue();
            ((JsseListenerImpl)socketListener).setAlias(_alias);
        } else if ( event.getPropertyName().equals("password") ) {
            _password = ( String )event.getNewValue();
            ((JsseListenerImpl)socketListener).setPassword(_password);
        } else if ( event.getPropertyName().equals("needsClientAuth") ) {
            Object newValue = event.getNewValue();
            // The new value must be a Boolean; any other type raises ClassCastException.
            _needsClientAuth = ((Boolean)newValue).booleanValue();
            ((JsseListenerImpl)socketListener).setNeedsClientAuth(_needsClientAuth);
        } else {
            super.vetoableChange(event);
        }
    }

    /**
     * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError, so callers
     * need not handle a checked exception.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch ( ClassNotFoundException e ) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private String _alias;
    private String _password;
    private boolean _needsClientAuth;
    static Class class$org$garnetor$transport$config$HttpsServerConfig;

}
