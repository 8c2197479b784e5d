package com.garnetor.wasp.security.kerberos;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is used to read information about default
 * realm, KDC hosts ... from configuration file.
 * <p>
 * Configuration file is searched in the following places:
 * <ol>
 * <li> location taken from java.security.krb5.conf system parameter.
 * <li> default place of configuration file for JDK on that platform  
 * <li>/etc/krb5.conf
 * <li>/etc/krb5/krb5.conf
 * <li>c:\winnt\krb5.ini
 * </ol>
 */
public class KDCConfig {
    private static KDCConfig     instance; // singleton instance of this class

    private Hashtable     propertiesTable; // properties of KDC
                                           // as key-value pairs

    private String        realm; // name of the default realm

    /**
     * Returns the singleton instance of this class.
     * @return singleton instance.
     */
    public static synchronized KDCConfig getInstance() {
        // Created on the first call and kept. If the constructor throws, instance stays null and
        // the next call tries again.
        if (instance != null) { return instance; }
        // Initialize singleton instance.
        instance = new KDCConfig();
        return instance;
    }

    // Constructor is private to force use
    // of getInstance() method.
    private KDCConfig() {
        // Both properties must be set together or both left unset. Setting only one makes the
        // constructor throw a RuntimeException.
        String kdc   = System.getProperty("java.security.krb5.kdc");
        realm        = System.getProperty("java.security.krb5.realm");
        if (realm != null) {
            // if property "java.security.krb5.realm" is set,
            // property "java.security.krb5.kdc" must be set too
            // and configuration file is not used.
            if (kdc == null) {
                throw new RuntimeException(
                       "property java.security.krb5.kdc is not set\n"+
                       "while java.security.krb5.realm is set. You "+
                       "have to set both properties or none of them.");
            }
            // With both properties set, no file is read. A single "libdefaults" section is built
            // holding default_realm and kdc, so lookups work the same as with a file.
            Hashtable libDefaults = new Hashtable();
            libDefaults.put("default_realm", realm);
            libDefaults.put("kdc", kdc);
            propertiesTable = new Hashtable();
            propertiesTable.put("libdefaults", libDefaults);
        } else {
            if (kdc != null) {
                throw new RuntimeException(
                   "System property java.security.krb5.realm is not set."+
                   "while java.security.krb5.kdc is set. You have to set "+
                   "both properties or none of them");
            }
            // KDC configuration properties are taken
            // from configuration file "krb5.conf"
            try {
                // The file is read as trimmed non-comment lines, then parsed into a table that
                // maps each section name to that section's table.
                Vector propertiesVector = configFileToVector();
                propertiesTable = vectorToTable(propertiesVector);
            } catch(IOException ex) {
                // An I/O failure surfaces as an unchecked exception carrying the original message.
                RuntimeException exception = new RuntimeException(
                      " Could not load configuration file "+ex.getMessage());
                throw exception;
            }
        }
    }

    /**
     * Returns the value of the specified property, searched in all sections.
     * @param propertyName the name of the specified property.
     * @return returns the value of the specified property.
     */
    public String getDefault(String propertyName) {
        if (propertiesTable == null) { return null; }
        return getDefault (propertyName, propertiesTable);
    }

    /**
     * Searches nested tables depth first and returns the first key that matches ignoring case.
     * Hashtable enumeration order is unspecified, so a name present in several sections may
     * resolve to any of them.
     */
    private String getDefault(String propertyName, Hashtable h) {
        String valueToReturn = null;
        if (propertiesTable == null) { return null; }
        Enumeration enumer = h.keys();
        String next = null;
        while (enumer.hasMoreElements()) {
            next = (String)enumer.nextElement();
            Object valueObject = h.get(next);
            if (valueObject instanceof Hashtable) {
                valueToReturn = getDefault(propertyName,
                                           (Hashtable)valueObject);
                if (valueToReturn != null) {
                    return valueToReturn;
                }
            } else {
                if (next.equalsIgnoreCase(propertyName)) {
                    if (valueObject instanceof String) {
                        return (String)h.get(next);
                    } else if (valueObject instanceof Vector) {
                        // Multi-valued entries are joined with single spaces: values "kdc1" and
                        // "kdc2" give "kdc1 kdc2".
                        String value = "";
                        int len = ((Vector)valueObject).size();
                        for (int i=0; i < len; i++) {
                            if (i == len-1)
                                value = value+
                                 (String)((Vector)valueObject).elementAt(i);
                            else
                                value = value+
                                 (String)((Vector)valueObject).elementAt(i)+" ";
                        }
                        return value;
                    }
                }
            }
        }
        return valueToReturn;
    }

    /**
     * Returns the specified property value in specified section
     * @param propertyName the name of property (display name)
     * @param section the name of the section
     * @return returns the requested property value
     */
    public String getPropertyValue(String propertyName, String section) {
        // Special case of kdc property in libdefaults, it has always
        // higher priority.
        String forReturn = null;
        // When the java.security.krb5.kdc property is set, a kdc lookup in any other section is
        // redirected to libdefaults, so the property overrides realm entries.
        if ( propertyName.equalsIgnoreCase("kdc") && 
             !section.equalsIgnoreCase("libdefaults") && 
             System.getProperty("java.security.krb5.kdc")!= null) {
            forReturn = getPropertyValue("kdc", "libdefaults");
            return forReturn;
        } 
        // Ends special case    

        if (propertiesTable == null) { return null; }
        // Two shapes are handled: a top-level section whose name equals the section argument, or a
        // nested table (such as a realm under "realms") stored under the section argument as a
        // key.
        Enumeration enumer = propertiesTable.keys();
        String str_section = null;
        while (enumer.hasMoreElements()) {
            str_section = (String)enumer.nextElement();
            Hashtable sectionHashtable =
                         (Hashtable) propertiesTable.get(str_section);
            // determine which section of table are we in
            if (str_section.equalsIgnoreCase(section)) {
                // The section name is compared ignoring case, but the property name must match
                // exactly.
                if (sectionHashtable.containsKey(propertyName)) {
                    return (String) sectionHashtable.get(propertyName);
                }
            } else if (sectionHashtable.containsKey(section)) {
                // Realm entries come from createNestedRealmProperties and hold Vectors, one
                // element per line of the same key.
                Object valueObject = sectionHashtable.get(section);
                if (valueObject instanceof Hashtable) {
                    Hashtable valueHashtable = (Hashtable)valueObject;
                    if (valueHashtable.containsKey (propertyName)) {
                        valueObject = valueHashtable.get (propertyName);
                        // valueObject can be a Vector or a String
                        // depands on the Configuration file
                        if (valueObject instanceof Vector) {
                            // Values are joined with single spaces. getMasterKDC relies on this to
                            // take the first host.
                            String value = "";
                            int len = ((Vector)valueObject).size();
                            for (int i=0; i < len; i++) {
                                if( i == len-1)
                                    value = value+
                                      (String)((Vector) valueObject).
                                                       elementAt(i);
                                else 
                                    value = value+
                                      (String)((Vector) valueObject).
                                                       elementAt(i)+" ";
                            }
                            forReturn = value;
                        } else {
                            forReturn = (String) valueObject;
                        }
                    }
                }

            }
        }
        // A nested match does not end the loop, so a later match may overwrite it. The result is
        // null if nothing matched.
        return forReturn;
    }

    // Returns configuration file as vector, each vector element
    // represents one line from configuration file.
    private Vector configFileToVector() throws IOException {
        String fileName = getConfigFileName(); // name of KDC configuration file
        // A null or empty name yields null, which vectorToTable reports as a RuntimeException.
        if (fileName == null || fileName.length() == 0) { return null; }
        BufferedReader reader = new BufferedReader(
                               new InputStreamReader(
                               new FileInputStream(fileName)));
        Vector stream = new Vector();
        String tmp_stream = null;
        // read configuration file line by line.
        // ignore lines starting with character '#' and then
        // put these lines as vector's elements.

        while ( (tmp_stream = reader.readLine()) != null ) {
            // Only lines whose first character is '#' are dropped. Indented comments are kept
            // because the check runs before trim, and blank lines stay as empty strings.
            if (!tmp_stream.startsWith("#")) {
                stream.addElement(tmp_stream.trim());
            }
        }
        reader.close();
        return stream;
    }

    // Reads vector's element and construct a tree-like 
    // hashtable structure from them.    
    private Hashtable vectorToTable(Vector KDCConfigVector) {
        if (KDCConfigVector == null) {
            throw new RuntimeException("I/O error while reading configuration file.");
        }
        Hashtable returnTable = new Hashtable(); // tree structure with properties.

        // A section runs from its header up to the next line starting with "[" or to the end. i is
        // set to j-1 so the loop's increment lands on that next header. Lines before the first
        // header are ignored.
        for (int i = 0; i < KDCConfigVector.size(); i++) {
            String line = ((String)KDCConfigVector.elementAt(i)).trim();

            if (line.equalsIgnoreCase("[realms]") ) {
                // j may reach size() so the last section ends at end of file. The size check comes
                // first, so elementAt is never called at that index.
                for (int j = i+1; j < KDCConfigVector.size()+1; j++) {
                    if (j == KDCConfigVector.size() ||
                        ((String)KDCConfigVector.elementAt(j)).startsWith("[") ) {
                        Hashtable realmsHashtable = new Hashtable();
                        realmsHashtable = createRealmProperties(KDCConfigVector, i+1, j);
                        returnTable.put("realms",realmsHashtable);
                        i = j-1;
                        break;
                    }
                    
                }
            } else if (line.equalsIgnoreCase("[capaths]")) {
                // capaths reuses the realm block parser because its entries are also NAME = { ...
                // } blocks.
                for (int j = i+1; j < KDCConfigVector.size()+1; j++) {
                    if (j == KDCConfigVector.size() ||
                        ((String)KDCConfigVector.elementAt(j)).startsWith("[")) {
                        Hashtable capathsHastable = new Hashtable();
                        capathsHastable = createRealmProperties(KDCConfigVector, i+1, j);
                        returnTable.put("capaths", capathsHastable);
                        i=j-1;
                        break;
                    }
                    
                }
            } else if (line.startsWith("[") && line.endsWith("]")) {
                // Strips the brackets: "[libdefaults]" becomes "libdefaults". The name keeps its
                // case, and lookups compare ignoring case.
                String section = line.substring(1,line.length()-1 );
                for (int j=i+1; j < KDCConfigVector.size()+1; j++) {
                    if (j == KDCConfigVector.size() ||
                        ((String)KDCConfigVector.elementAt(j)).startsWith("[")) {
                        Hashtable hashtable = createSectionProperties(KDCConfigVector, i+1, j);
                        returnTable.put(section, hashtable);
                        i=j-1;
                        break;
                    }
                }
            }

        }
        return returnTable;
    }

    // Returns name (as String) of Kerberos 5 configuration file.
    // File is searched for in next order:
    // - location given by java.security.krb5.conf system property
    // - in default libary directory
    // - /etc/krb5.conf (for Linux)
    // - /etc/krb5/krb5.conf (for Solaris)
    // - c:\winnt\krb5.ini (for Windows)
    //
    private String getConfigFileName() {
        String ret;
        ret = System.getProperty("java.security.krb5.conf");
        if (ret != null && new File(ret).exists())
            return ret;
        ret = System.getProperty("java.home")+File.separator+"lib"+
              File.separator+"security"+File.separator
              +"krb5.conf";
        if (ret != null && new File(ret).exists())
            return ret;
        // The platform paths are returned without an existence check. If the OS name matches no
        // prefix, ret keeps the java.home path even though it was not found, and opening it fails
        // with an IOException.
        String osName = System.getProperty("os.name");
        if (osName.startsWith("Windows")) { // Windows
            ret = "c:\\winnt\\krb5.ini";
        } else if (osName.startsWith("SunOS")) {
            ret = "/etc/krb5/krb5.conf";
        } else if (osName.startsWith("Linux")) {
            ret = "/etc/krb5.conf";
        }
        return ret;
    }

    // Creates hashtable with call parameters.
    private Hashtable createSectionProperties (Vector kdcVector, int start, int end) {
        // Each line is split at its first '=' only, so values may contain '='. Lines without '='
        // are skipped, and a repeated key keeps its last value.
        Hashtable keyValueTable = new Hashtable();
        for (int i=start; i < end; i++) {
            String nextLine = (String) kdcVector.elementAt(i);
            for (int j=0; j < nextLine.length(); j++) {
                if (nextLine.charAt(j) == '=') {
                    String key = nextLine.substring(0,j).trim();
                    String value = nextLine.substring(j+1).trim();
                    keyValueTable.put(key,value);
                    break;
                }
            }
        }
        return keyValueTable;
    }

    // Creates hashtable of hashtables with parameters of 
    // all Kerberos realms suppored.
    private Hashtable createRealmProperties (Vector kdcVector, int start, int end) {

        // A block header must end with "{". The realm name is the text before the first '=':
        // "EXAMPLE.COM = {" gives "EXAMPLE.COM". Without '=', the name is "".
        Hashtable realmsTable = new Hashtable();
        for (int i= start; i < end; i++) {
            String nextLine = ((String) kdcVector.elementAt(i)).trim();
            if (nextLine.endsWith("{")) {
                String realmName = "";
                for (int index = 0; index < nextLine.length(); index++) {
                    if (nextLine.charAt(index) == '=') {
                        realmName = nextLine.substring(0,index).trim();
                        break;
                    }
                }
                // The block ends at the first later line containing '}' anywhere, since nested
                // braces are not tracked. Setting i=j resumes after that line. A block with no
                // closing line before end is dropped.
                for (int j=i+1; j < end; j++) {
                    boolean stop = false;
                    String nextLine2 = ((String) kdcVector.elementAt(j)).trim();
                    for (int l=0; l < nextLine2.length(); l++) {
                        if (nextLine2.charAt(l) == '}') {
                            stop = true;
                            break;
                        }
                    }
                    if (stop) {
                        Hashtable tmp_table = createNestedRealmProperties(kdcVector, i+1, j);
                        realmsTable.put(realmName, tmp_table);
                        i=j;
                        stop = false;
                        break;
                    }
                }
            }
        }
        return realmsTable;
    }

    // Creates hashtable with nested elements of realms from
    // Kerberos 5 configuration file.
    private Hashtable createNestedRealmProperties (Vector realmVector, int start, int end) {
            // Every key maps to a Vector, even a single-valued one. Repeated keys append in file
            // order: two "kdc =" lines give a two-element Vector.
            Hashtable keyValueTable = new Hashtable();
            Vector keyVector = new Vector();
            for (int s=start; s < end; s++) {
                String nextLine = (String) realmVector.elementAt(s);
                for (int r=0; r < nextLine.length(); r++) {
                    if (nextLine.charAt(r) == '=') {
                        String keyOfProperty = nextLine.substring(0,r).trim();
                        Vector forKeyVector = null ;
                        if (!keyVector.contains(keyOfProperty)) {
                            keyVector.addElement(keyOfProperty);
                            forKeyVector = new Vector();
                        } else {
                            forKeyVector = (Vector) keyValueTable.get(keyOfProperty);
                        }
                        forKeyVector.addElement(nextLine.substring(r+1).trim());
                        keyValueTable.put(keyOfProperty, forKeyVector);
                        break;
                    }
                }
            }
            return keyValueTable;
        }

    /**
     * Returns the name of the default realm.
     * @return Returns the name of the default realm.
     */
    public String getDefaultRealm() {
        // Cached after the first successful lookup. A null result is not cached, so the lookup
        // repeats on the next call.
        if (realm == null) {
            realm = getPropertyValue("default_realm", "libdefaults");
        }
        return realm;
    }

    /**
     * Returns the name of the default KDC host. If no section
     * is specified then it uses the default realm name which
     * is returned by getDefautlRealm().
     * @param section the specified realm.
     * @return Returns the name of the default KDC host.
     */
    public String getMasterKDC(String section) {
        // A null section means the default realm.
        if (section == null) {
            section = getDefaultRealm();
            if (section == null) { return null; }
        }
        String kdc = getPropertyValue("kdc", section);
        if (kdc == null) { return null; }
        // Only the first host of a space-joined list is returned: "kdc1 kdc2" gives "kdc1".
        int index = kdc.indexOf(' ');
        if (index != -1) { // there can be more than one host
            return kdc.substring(0, index);
        } else {// there is only one host of KDC for this realm
            return kdc;
        }
    }
}
