package com.ixretia.wasp.admin.preferences.dispatch.transport.dispatch;

import com.garnetor.debug.Category;
import com.ixretia.wasp.admin.preferences.transport.ServerTransportPrefs;
import com.ixretia.wasp.admin.preferences.transport.TransportPrefs;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;

/**
 * Abstract class for WASP Server transports
 */
public abstract class ServerTransportSpecificPrefsDispatcher extends TransportSpecificPrefsDispatcherImpl {

    private static final Category cat = Category.getCategory("com.ixretia.wasp.admin.preferences.dispatch.transport.dispatch.ServerTransportSpecificPrefsDispatcher");

    /**
     * Only a state of true is accepted, and then nothing is applied. A false state is first set to
     * true on the prefs object, then rejected with an exception.
     */
    public void setTransportPrefs(TransportPrefs tPrefs, PrefsMetadata md) throws AdminServiceException {

        ServerTransportPrefs prefs = (ServerTransportPrefs)tPrefs;
        
        if ( prefs.getState() ) {
            return;
        }
        prefs.setState(true);

        //prevent change and throw exception
        //although it was changing of "state" property
        //which was not changed

        throw new AdminServiceException("Transport started/stopped feature is not supported in WASP 6.5.4");
    }

}
