package com.ixretia.wasp.admin.snmp.agent;

/**
 * Public constants that hold SNMP object identifier strings for the agent's tree.
 */
public class OIDTree {

    /**
     * Every OID here is written with a leading dot, so string comparisons or prefix checks against
     * these constants must keep it. All but INTERNET lie under .1.3.6.1.4.1.19449, beneath the
     * standard enterprises arc .1.3.6.1.4.1.
     */
    public static final String SYSTINETREG = ".1.3.6.1.4.1.19449.1";

    /**
     * This is the standard internet arc (iso.org.dod.internet), and every other constant here lies
     * beneath it.
     */
    public static final String INTERNET = ".1.3.6.1";

    public static final String SYSTINETPRODUCTS    = ".1.3.6.1.4.1.19449.3";

    public static final String SYSTINETREQS = ".1.3.6.1.4.1.19449.5";


        public static final String SYSTINETWASPCONF      = ".1.3.6.1.4.1.19449.3.1.1";


                /**
                 * Group OIDs hang under SYSTINETWASPCONF at .1 and carry no .0, since they are not
                 * scalar instances.
                 */
                public static final String VERSIONGROUP                 = ".1.3.6.1.4.1.19449.3.1.1.1.2";

        
                public static final String HOTDELOYMENTGROUP            = ".1.3.6.1.4.1.19449.3.1.1.1.6";

        
                public static final String ENVIRONMENTGROUP             = ".1.3.6.1.4.1.19449.3.1.1.1.4";

        
                public static final String SECUPDPOLICYGROUP      = ".1.3.6.1.4.1.19449.3.1.1.1.14";


                public static final String TRANSHTTPSERVERGROUP         = ".1.3.6.1.4.1.19449.3.1.1.1.18";


                public static final String TRANSPOPCLIENTGROUP          = ".1.3.6.1.4.1.19449.3.1.1.1.24";


                public static final String TRANSJMSGROUP                = ".1.3.6.1.4.1.19449.3.1.1.1.22";


                public static final String SECWSSECURITYGROUP           = ".1.3.6.1.4.1.19449.3.1.1.1.12";


                public static final String SECPROPERTIESGROUP           = ".1.3.6.1.4.1.19449.3.1.1.1.8";


        
        /**
         * Notification OIDs sit one level below a zero sub-identifier, as SNMPv2 does for traps;
         * each event appends its own number, e.g. this prefix plus .8 gives WASPEVENTAUTHFAILED.
         */
        public static final String SYSTINETWASPEVENTSV2                    = ".1.3.6.1.4.1.19449.3.1.3.0";


                public static final String WASPEVENTAUTHFAILED                  = ".1.3.6.1.4.1.19449.3.1.3.0.8";


                public static final String WASPEVENTSERVICESTART                = ".1.3.6.1.4.1.19449.3.1.3.0.4";


                public static final String WASPEVENTSERVERSTART                 = ".1.3.6.1.4.1.19449.3.1.3.0.2";


                public static final String WASPEVENTSERVERLOG                   = ".1.3.6.1.4.1.19449.3.1.3.0.6";


    
    /**
     * A trailing .0 names the single instance of a scalar object, which is what SNMP get requests
     * address; the object itself is the same OID without the .0.
     */
    public static final String WASPVERSIONSTRING           = ".1.3.6.1.4.1.19449.3.1.2.2.10.0";


    public static final String WASPVERSIONDESCRIPTION      = ".1.3.6.1.4.1.19449.3.1.2.2.11.0";


    public static final String WASPIMPLVERSION             = ".1.3.6.1.4.1.19449.3.1.2.2.4.0";



    
        // snmp modul
        public static final String WASPSNMPUPTIME            = ".1.3.6.1.4.1.19449.3.1.2.1.3.0";


        public static final String WASPFREEMEMORY            = ".1.3.6.1.4.1.19449.3.1.2.3.3.0";


        public static final String SYSTINETWASPDEFAULTPROTOCOLOBJS = ".1.3.6.1.4.1.19449.3.1.2.5.1";


        /**
         * This is column 6 of the entry ...3.9.1, used with a row index appended, unlike the .0
         * scalars beside it.
         */
        public static final String WASPTHREADISDAEMON = ".1.3.6.1.4.1.19449.3.1.2.3.9.1.6";


        public static final String WASPSERVICESTHROUGHPUTENTRY  = ".1.3.6.1.4.1.19449.3.1.2.7.4.1";


        // SECURITY

        public static final String SYSTINETWASPSECURITYOBJS             = ".1.3.6.1.4.1.19449.3.1.2.5.3";


        //  secProperties - properties providing information about wasp server security

        public static final String WASPSECPROPERTIESTABLE               = ".1.3.6.1.4.1.19449.3.1.2.5.3.2.2";


        /**
         * A table entry is the table OID plus .1 (...5.3.2.2 becomes ...5.3.2.2.1). Columns append
         * their number to the entry, and a row index follows the column.
         */
        public static final String WASPSECPROPERTIESENTRY               = ".1.3.6.1.4.1.19449.3.1.2.5.3.2.2.1";


        /**
         * This is a scalar under the sibling arc .2.1, hence the .0, not a column of the table
         * above.
         */
        public static final String WASPSECPROPERTIESNUMBER              = ".1.3.6.1.4.1.19449.3.1.2.5.3.2.1.0";


        /**
         * This is column 1 of WASPUSERSTOREPROPERTIESENTRY; a single cell is this OID followed by
         * a row index.
         */
        public static final String WASPUSERSTOREPROPERTIESINDEX                 = ".1.3.6.1.4.1.19449.3.1.2.5.3.4.2.1.1";


        public static final String WASPUSERSTOREPROPERTIESENTRY         = ".1.3.6.1.4.1.19449.3.1.2.5.3.4.2.1";


        //  WEBSERVICE DOMAIN

        public static final String SYSTINETWASPWSSECURITYOBJS                  = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.8";


        public static final String WASPWSSECTOKENHANDLERSENTRY                  = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.15.1";


    //  JMS DOMAIN
    public static final String WASPJMSDESTINATIONSENTRY          =   ".1.3.6.1.4.1.19449.3.1.2.5.4.8.19.1";


    public static final String SYSTINETWASPPOPCLIENTOBJS   =  ".1.3.6.1.4.1.19449.3.1.2.5.4.10";


    
    public static final String WASPPOPCLIENTNAME           =  ".1.3.6.1.4.1.19449.3.1.2.5.4.10.1.0";


    // HTTPS
    public static final String SYSTINETWASPHTTPSSERVEROBJS         =  ".1.3.6.1.4.1.19449.3.1.2.5.4.5";


    public static final String WASPHTTPSSERVERHOSTNAME             =  ".1.3.6.1.4.1.19449.3.1.2.5.4.5.8.0";


    public static final String WASPHTTPSSERVERMAXREADTIME          =  ".1.3.6.1.4.1.19449.3.1.2.5.4.5.10.0";


    public static final String WASPHTTPSSERVERCLASSSPACE          =  ".1.3.6.1.4.1.19449.3.1.2.5.4.5.3.0";


    
    // HTTP
    public static final String WASPHTTPSERVERSCHEMA      =  ".1.3.6.1.4.1.19449.3.1.2.5.4.4.4.0";


    public static final String WASPHTTPSERVERISDEFAULTSERVER      =  ".1.3.6.1.4.1.19449.3.1.2.5.4.4.6.0";


    public static final String WASPHTTPSERVERPORT                 =  ".1.3.6.1.4.1.19449.3.1.2.5.4.4.7.0";


    public static final String WASPHTTPSERVERISPRELOADED          = ".1.3.6.1.4.1.19449.3.1.2.5.4.4.5.0";


    // HTTPS client
    public static final String SYSTINETWASPHTTPSCLIENTOBJS         =  ".1.3.6.1.4.1.19449.3.1.2.5.4.3";


    public static final String WASPHTTPCLIENTISDEFAULTSERVER       =  ".1.3.6.1.4.1.19449.3.1.2.5.4.2.6.0";


    //SECURITY
    public static final String WASPSECACCEPTINGPROVIDERSNUMBER      =  ".1.3.6.1.4.1.19449.3.1.2.5.3.3.4.0";


    public static final String WASPSECPROVIDERSENTRY                =  ".1.3.6.1.4.1.19449.3.1.2.5.3.3.2.1";


    /**
     * This is column 2 of WASPSECPROVIDERSENTRY; append a row index to address one row's value.
     */
    public static final String WASPSECPROVIDERNAME                  =  ".1.3.6.1.4.1.19449.3.1.2.5.3.3.2.1.2";


    // JDK CLIENT
    public static final String WASPJDKCLIENTNAME                  =  ".1.3.6.1.4.1.19449.3.1.2.5.4.7.1.0";


    // SERVER INFORMATION (SYSPROP)
    public static final String WASPSYSTEMPROPERTIESTABLE            = ".1.3.6.1.4.1.19449.3.1.2.4.5";


    /**
     * This is column 2 of entry .4.5.1 inside WASPSYSTEMPROPERTIESTABLE, so it needs a row index
     * appended.
     */
    public static final String WASPSYSTEMPROPERTIESKEY                 = ".1.3.6.1.4.1.19449.3.1.2.4.5.1.2";


    public static final String WASPJMSNAME                = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.1.0";


    public static final String WASPJMSCLASSSPACE                = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.3.0";


    public static final String WASPJMSBASECONTEXT                = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.7.0";


    public static final String WASPFILECLIENTCLASS                = ".1.3.6.1.4.1.19449.3.1.2.5.4.1.2.0";


    public static final String WASPFILECLIENTISDEFAULTSERVER                = ".1.3.6.1.4.1.19449.3.1.2.5.4.1.6.0";


    public static final String WASPFILECLIENTISPRELOADED                = ".1.3.6.1.4.1.19449.3.1.2.5.4.1.5.0";


    /**
     * Subtree roots named ...OBJS have no instance suffix. Their objects lie beneath them, e.g.
     * WASPFILECLIENTCLASS is this OID plus .2.0.
     */
    public static final String SYSTINETWASPFILECLIENTOBJS                = ".1.3.6.1.4.1.19449.3.1.2.5.4.1";


    public static final String WASPHTTPSERVERMINTHREADS                 = ".1.3.6.1.4.1.19449.3.1.2.5.4.4.12.0";


    public static final String WASPSMTPCLIENTCLASSSPACE                 = ".1.3.6.1.4.1.19449.3.1.2.5.4.11.3.0";


    public static final String WASPSMTPCLIENTNAME                 = ".1.3.6.1.4.1.19449.3.1.2.5.4.11.1.0";


    public static final String WASPKEYSTORESERIALIZERSTABLE                 = ".1.3.6.1.4.1.19449.3.1.2.5.3.4.4";


    //SERVER INFORMATION

    public static final String WASPPACKAGESCONTEXTSINDEX                    = ".1.3.6.1.4.1.19449.3.1.2.6.3.1.1";


    public static final String WASPPACKAGESSYSTEMCONTEXT      = ".1.3.6.1.4.1.19449.3.1.2.6.1.0";


    public static final String WASPHTTPDIGESTCONTEXTTTL       = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.6.3.0";


    public static final String WASPJARCLIENTCLASS       = ".1.3.6.1.4.1.19449.3.1.2.5.4.6.2.0";


    public static final String WASPMAILCLASS       = ".1.3.6.1.4.1.19449.3.1.2.5.4.9.2.0";


    public static final String WASPMAILCLASSSPACE       = ".1.3.6.1.4.1.19449.3.1.2.5.4.9.3.0";


    public static final String WASPMAILOUTSERVER        = ".1.3.6.1.4.1.19449.3.1.2.5.4.9.10.0";


    public static final String WASPMAILOUTFROM          = ".1.3.6.1.4.1.19449.3.1.2.5.4.9.9.0";
}
