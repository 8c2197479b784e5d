package com.garnetor.wasp.server;

import java.net.MalformedURLException;

import org.garnetor.transport.client.Endpoint;
import org.garnetor.webservice.server.Initializable;
import org.garnetor.webservice.server.WebServiceContext;
import org.ixretia.wasp.Version;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.admin.BasicServerInfo;

/**
 * Reports some basic information about WASP server.
 */
public class PingService implements PingInterface, Initializable {
    
    /**
     * A system property contaning debug properties for remote debug:
     *  -Dwasp.debug.remote=runjdwp:transport=dt_socket,server=y,suspend=n,address=<pport>
     */
    public static final String DEBUG_PARAM_NAME = "wasp.debug.remote";
    
    /**
     * The string that must be found inside the remote debug property.
     */
    public static final String DEBUG_PARAM_STRING = 
        "runjdwp:transport=dt_socket,server=y,suspend=n,address=";
    
    /**
     * The marker inside the remote debug property that precedes the port number.
     */
    public static final String DEBUG_PARAM_ADDRESS = "address=";
    
    /**
     * The url of the admin console relative to the server root.
     */
    public static final String ADMIN_CONSOLE_URI = "admin/console";
    
    private BasicServerInfo basicServerInfo = null;

    /**
     * @see PingInterface#getVersion() 
     */
    public String getVersion() {
        return Version.getVersionDescription();
    }

    /**
     * @see PingInterface#isAlive() 
     */
    public boolean isAlive() {
        return true;
    }

    /**
     * @see PingInterface#getServerInfo() 
     */
    public BasicServerInfo getServerInfo() {
        return basicServerInfo;
    }

    // javadoc on Initializable
    public void init(WebServiceContext container) {
        String end;
        
        // Each init builds a fresh object, so a repeated init discards earlier values.
        basicServerInfo = new BasicServerInfo();
        
        // Retrieve version of WASP
        basicServerInfo.version = getVersion();
        
        // Retrieve data for admin console
        basicServerInfo.adminConsole = true;
        basicServerInfo.adminConsoleURI = null;
        basicServerInfo.adminConsolePort = 0;
        // The flag was set to true just above, so this block always runs. The flag ends up false
        // only when neither protocol yields a path.
        if (basicServerInfo.adminConsole) {
            try {
                end = Wasp.getAbsolutePath("http", ADMIN_CONSOLE_URI);
                // HTTP is preferred, and HTTPS is used only when no HTTP path exists for the
                // console.
                if (end == null) end = Wasp.getAbsolutePath("https", ADMIN_CONSOLE_URI);
                if (end == null) {
                    basicServerInfo.adminConsole = false;
                } else {
                    basicServerInfo.adminConsoleURI = end;
                    // If the URL cannot be parsed, the URI set above stays and the port stays 0.
                    basicServerInfo.adminConsolePort = new Endpoint(end).getPort();
                }
            
            } catch (MalformedURLException e) {
            }
        }
        
        // Check if JPDA debugger can be attached
        String debugParams = System.getProperty(DEBUG_PARAM_NAME);
        if (debugParams != null &&
                debugParams.indexOf(DEBUG_PARAM_STRING) > -1) {
            String number = debugParams.substring(
                    debugParams.indexOf(DEBUG_PARAM_ADDRESS) + DEBUG_PARAM_ADDRESS.length());
            // Only the text after the first "address=" counts and must be a bare integer. For
            // example "...,address=8000" gives 8000, but "address=8000,x" fails to parse and
            // reports debugging as off.
            try {
                basicServerInfo.remoteDebugPort = Integer.parseInt(number);
                // A zero or negative port is stored as parsed but does not turn remote debugging
                // on here.
                if ( basicServerInfo.remoteDebugPort > 0 )
                    basicServerInfo.remoteDebug = true;
            } catch (Exception e) {
                basicServerInfo.remoteDebugPort = 0;
                basicServerInfo.remoteDebug = false;
            }
        }
    }

    // javadoc on Initializable
    public void destroy() {
        // Until init runs again, getServerInfo returns null.
        basicServerInfo = null;
        
    }

}
