/*
 * Base for transport-specific dispatchers. The no-argument constructor, which the newInstance
 * calls in TransportPrefsDispatcher rely on, gives each instance its own ConfigurationHelper, and
 * clone makes a shallow copy that shares that helper.
 */
package com.ixretia.wasp.admin.preferences.dispatch.transport.dispatch;

import com.ixretia.wasp.admin.preferences.ConfigurationHelper;

/**
 * Abstract class for Transport specific preferences dispatchers
 */
public abstract class TransportSpecificPrefsDispatcherImpl implements TransportSpecificPrefsDispatcher {

    protected ConfigurationHelper confHelper;
    protected String name = null;


    public TransportSpecificPrefsDispatcherImpl() {
        confHelper = new ConfigurationHelper();
    }
    
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("Unable to clone:" + getClass().getName());
        }
    }


}
