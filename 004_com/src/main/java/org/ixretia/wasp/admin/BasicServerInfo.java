package org.ixretia.wasp.admin;

/**
 * Basic information about server.
 * 
 */
public class BasicServerInfo {
    
    public BasicServerInfo() {
        
    }
    
    /**
     * Creates String representation of this object.
     * 
     * @return String representation of this object
     */
    public String toString() {
        // Default layout: the opening tag starts at column 0 and each child line is indented by
        // two spaces.
        return toString(0, 2);
    }
    
    /**
     * Creates String representation of this object.
     * 
     * @param firstIndent number of initial spaces
     * @param indent number of spaces added to each level of indendation

     * @return String representation of this object
     */
    public String toString(int firstIndent, int indent) {
        // Negative counts skip the loops, so they act like 0. Example: toString(4, 2) puts both
        // serverInfo tags at 4 spaces and the children at 6.
        String IND = "";
        
        for (int i = 0; i < indent; i++) IND += " ";
        
        String actInd = "";
        
        for (int i = 0; i < firstIndent; i++) actInd += " ";
        
        String str = actInd + "<serverInfo>\n";
        
        actInd += IND;
        
        str += actInd + "<version>" + version + "</version>\n";
        str += actInd + "<remoteDebug>" + remoteDebug + "</remoteDebug>\n";
        str += actInd + "<remoteDebugPort>" + remoteDebugPort + "</remoteDebugPort>\n";
        str += actInd + "<adminConsole>" + adminConsole + "</adminConsole>\n";
        str += actInd + "<adminConsolePort>" + adminConsolePort + "</adminConsolePort>\n";
        
        // The URI is the only optional child. The other fields are always written, and a null
        // version appears as the text "null".
        if (adminConsoleURI != null) 
            str += actInd + "<adminConsoleURI>" + adminConsoleURI + "</adminConsoleURI>\n";
            
        // Removes the last added level so the closing tag lines up with the opening one. With
        // indent 0, IND is empty, lastIndexOf returns the full length, and the string stays the
        // same.
        actInd = actInd.substring(0, actInd.lastIndexOf(IND));     
        
        str += actInd + "</serverInfo>\n";        
        return str;
    }    
    
    /**
     * Version number.
     */ 
    public String version;
    
    /**
     * If remote debugger is enabled.
     */ 
    public boolean remoteDebug;
    
    /**
     * Port for remote debugging.
     */ 
    public int remoteDebugPort;
    
    /**
     * If admin console has been started.
     */ 
    public boolean adminConsole;
    
    /**
     * Port used by admin console.
     */ 
    public int adminConsolePort;
    
    /**
     * Admin console URI.
     */ 
    public String adminConsoleURI; 
        
}
