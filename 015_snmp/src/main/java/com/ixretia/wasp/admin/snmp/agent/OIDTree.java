package com.ixretia.wasp.admin.snmp.agent;

/**
 * SNMP object identifiers of the WASP agent MIB.
 */
public class OIDTree
{
    /**
     * All fields are compile-time constants, so classes that use them carry copied values; after
     * changing an OID, recompile every user. Each OID has a leading dot and each appended suffix
     * also starts with one, so this prefix + ".6" gives ".1.3.6.1.4.1.19449.3.1.2.5.3.3.6".
     * Literal OIDs further down repeat this prefix instead of deriving from it, and a change here
     * does not move them.
     */
    public static final String SYSTINETWASPSECPROVIDERSOBJS = ".1.3.6.1.4.1.19449.3.1.2.5.3.3";

    public static final String SYSTINETWASPHTTPDIGESTOBJS = SYSTINETWASPSECPROVIDERSOBJS + ".6";
    /**
     * The UPDPOLICY OIDs below (provider class ".1.0", properties number ".2.0", table ".3") are
     * literals under this prefix.
     */
    public static final String SYSTINETWASPSECUPDPOLICYOBJS = ".1.3.6.1.4.1.19449.3.1.2.5.3.5";
    public static final String SYSTINETWASPKERBEROSOBJS = SYSTINETWASPSECPROVIDERSOBJS + ".7";
    public static final String SYSTINETWASPHTTPSERVEROBJS = ".1.3.6.1.4.1.19449.3.1.2.5.4.4";

    /**
     * Equals SYSTINETMODULES + ".2".
     */
    public static final String SYSTINETWASPMIBMODULE = ".1.3.6.1.4.1.19449.1.1.2";

    public static final String SYSTINETMODULES = ".1.3.6.1.4.1.19449.1.1";
    public static final String SYSTINETWASPGROUPS = ".1.3.6.1.4.1.19449.3.1.1.1";
    public static final String SYSTINETWASPCOMPL = ".1.3.6.1.4.1.19449.3.1.1.2";


    public static final String SYSTINETWASPENVOBJS = ".1.3.6.1.4.1.19449.3.1.2.4";
    /**
     * Gives ".1.3.6.1.4.1.19449.3.1.1.2.1".
     */
    public static final String SYSTINETWASPCOMPLV1 = OIDTree.SYSTINETWASPCOMPL + ".1";

    public static final String SYSTINETWASPEVENTS = ".1.3.6.1.4.1.19449.3.1.3";
    public static final String SYSTINETWASPVERSIONOBJS = ".1.3.6.1.4.1.19449.3.1.2.2";
    public static final String SYSTINETWASPHOTDEPLOYMENTOBJS = ".1.3.6.1.4.1.19449.3.1.2.5.2";
    /**
     * Each object group is SYSTINETWASPGROUPS plus one arc, so ".7" gives
     * ".1.3.6.1.4.1.19449.3.1.1.1.7".
     */
    public static final String ACCESSCONTROLLERGROUP = SYSTINETWASPGROUPS + ".7";
    public static final String SYSTINETWASPJMSOBJS = ".1.3.6.1.4.1.19449.3.1.2.5.4.8";

    public static final String SYSTINETWASPACCESSCONTROLLEROBJS = ".1.3.6.1.4.1.19449.3.1.2.5.3.1";
    public static final String WASPACCESSCTRLPROPERTIESTABLE = SYSTINETWASPACCESSCONTROLLEROBJS + ".3";
    /**
     * Table, then entry ".1", then column ".2", giving ".1.3.6.1.4.1.19449.3.1.2.5.3.1.3.1.2". A
     * row index goes after this column OID.
     */
    public static final String WASPACCESSCTRLPROPERTYNAME = WASPACCESSCTRLPROPERTIESTABLE + ".1.2";


    public static final String SYSTINETWASPPACKAGESOBJS = ".1.3.6.1.4.1.19449.3.1.2.6";
    public static final String WASPPACKAGESTABLE = SYSTINETWASPPACKAGESOBJS + ".5";
    public static final String WASPPACKAGETIMESTAMP = WASPPACKAGESTABLE + ".1.6";
    public static final String WASPSERVICEPERFORMANCETABLE = ".1.3.6.1.4.1.19449.3.1.2.7.3";
    public static final String WASPTHREADSTABLE = ".1.3.6.1.4.1.19449.3.1.2.3.9";
    /**
     * Column 5 of the performance entry, ".1.3.6.1.4.1.19449.3.1.2.7.3.1.5". The hits, slowest,
     * fastest and state columns below are literals under the same entry.
     */
    public static final String WASPSERVICEPERFTIMESTAMP = WASPSERVICEPERFORMANCETABLE + ".1.5";
    public static final String WASPPACKAGESCONTEXTSTABLE = SYSTINETWASPPACKAGESOBJS + ".3";
    /**
     * Column 4 of the packages table entry, ".1.3.6.1.4.1.19449.3.1.2.6.5.1.4". It is not in
     * WASPPACKAGESCONTEXTSTABLE; WASPPACKAGESCONTEXT, whose name differs by one letter, is the
     * column in that table.
     */
    public static final String WASPPACKAGECONTEXT = WASPPACKAGESTABLE + ".1.4";
    public static final String WASPSERVICESINDEX = ".1.3.6.1.4.1.19449.3.1.2.7.2.1.1";


    /**
     * The ".0" is the instance suffix, not a column, giving the scalar
     * ".1.3.6.1.4.1.19449.3.1.2.5.3.1.2.0".
     */
    public static final String WASPACCESSCTRLPROPERTIESNUMBER = SYSTINETWASPACCESSCONTROLLEROBJS + ".2" + ".0";

    public static final String SECPROVIDERSGROUP = SYSTINETWASPGROUPS + ".9";

    public static final String SECPSTOREGROUP = SYSTINETWASPGROUPS + ".13";

    public static final String WASPIFACEVERSION = ".1.3.6.1.4.1.19449.3.1.2.2.3.0";
    public static final String WASPSNMPMAJORVERSION = ".1.3.6.1.4.1.19449.3.1.2.1.1.0";
    public static final String WASPSNMPMINORVERSION = ".1.3.6.1.4.1.19449.3.1.2.1.2.0";
    public static final String WASPBUILD = ".1.3.6.1.4.1.19449.3.1.2.2.1.0";


    /**
     * The entry is ".1.3.6.1.4.1.19449.3.1.2.3.9.1". Thread name is column 2 and priority is
     * column 4.
     */
    public static final String WASPTHREADSENTRY = WASPTHREADSTABLE + ".1";

    /**
     * A trailing ".0" marks a scalar instance, giving ".1.3.6.1.4.1.19449.3.1.2.3.8.0". Names
     * without it, such as table columns, need a row index appended before use.
     */
    public static final String WASPTHREADSINTERRUPTEDNUMBER = ".1.3.6.1.4.1.19449.3.1.2.3.8" + ".0";
    public static final String WASPTHREADNAME = WASPTHREADSENTRY + ".2";

    public static final String WASPTHREADPRIORITY = WASPTHREADSENTRY + ".4";

    public static final String WASPTHREADSDAEMONNUMBER = ".1.3.6.1.4.1.19449.3.1.2.3.7" + ".0";

    public static final String WASPCOPYRIGHT = ".1.3.6.1.4.1.19449.3.1.2.2.9.0";

    /**
     * Equals SYSTINETWASPSECPROVIDERSOBJS + ".3.0" but is written out, so it does not follow a
     * change of that prefix.
     */
    public static final String WASPSECINITIATINGPROVIDER = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.3.0";
    public static final String WASPSECACCEPTINGPROVIDER = SYSTINETWASPSECPROVIDERSOBJS + ".5.1.2";
    public static final String WASPSECACCEPTINGPROVIDERSENTRY = SYSTINETWASPSECPROVIDERSOBJS + ".5.1";

    //  Security provider entry
    public static final String WASPSECPROVIDERSINDEX = SYSTINETWASPSECPROVIDERSOBJS + ".2.1.1";

    public static final String WASPSECPROVIDERCLASS = SYSTINETWASPSECPROVIDERSOBJS + ".2.1.3";

    //  Java Keystore entry     
    public static final String WASPKEYSTORESERIALIZERSINDEX = ".1.3.6.1.4.1.19449.3.1.2.5.3.4.4.1.1";

    public static final String WASPKEYSTORESERIALIZERCLASS = ".1.3.6.1.4.1.19449.3.1.2.5.3.4.4.1.3";

    public static final String WASPWSSECTOKENHANDLERSINDEX = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.15.1.1";

    /**
     * Notification OIDs sit under the ".0" arc of the events node (".0.1", ".0.3", ".0.11"). Event
     * variables sit under ".1" as scalars ending in ".0".
     */
    public static final String WASPGENERICEVENT = SYSTINETWASPEVENTS + ".0.1";

    /**
     * Same value as SYSTINETWASPEVENTVARS + ".3.0", built here from SYSTINETWASPEVENTS.
     */
    public static final String WASPEVENTSEVERITY = SYSTINETWASPEVENTS + ".1.3.0";

    public static final String WASPFILECLIENTNAME = ".1.3.6.1.4.1.19449.3.1.2.5.4.1.1.0";

    public static final String WASPSERVICECLASS = ".1.3.6.1.4.1.19449.3.1.2.7.2.1.4";

    public static final String WASPSERVICEURL = ".1.3.6.1.4.1.19449.3.1.2.7.2.1.3";
    public static final String EVENTGROUP = SYSTINETWASPGROUPS + ".31";

    public static final String TRANSJDKCLIENTGROUP = SYSTINETWASPGROUPS + ".21";
    /**
     * Written out, but equals SYSTINETWASPGROUPS + ".23".
     */
    public static final String TRANSMAILGROUP = ".1.3.6.1.4.1.19449.3.1.1.1.23";
    public static final String TRANSHTTPSCLIENTGROUP = SYSTINETWASPGROUPS + ".17";
    public static final String SERVICESGROUP = SYSTINETWASPGROUPS + ".27";
    public static final String SECKERBEROSGROUP = SYSTINETWASPGROUPS + ".11";
    public static final String TRANSSMTPCLIENTGROUP = SYSTINETWASPGROUPS + ".25";

    public static final String TRANSFILECLIENTGROUP = SYSTINETWASPGROUPS + ".15";
    public static final String WASPEVENTSERVERSTOP = SYSTINETWASPEVENTS + ".0.3";

    public static final String SYSTINETWASPEVENTVARS = SYSTINETWASPEVENTS + ".1";
    public static final String WASPEVENTPROVIDER = SYSTINETWASPEVENTVARS + ".13.0";
    public static final String WASPEVENTLOGSOURCE = SYSTINETWASPEVENTVARS + ".9.0";
    public static final String WASPEVENTAZSUCCESS = SYSTINETWASPEVENTS + ".0.11";

    public static final String WASPEVENTLOGEVENT = SYSTINETWASPEVENTVARS + ".10.0";
    public static final String WASPEVENTTHROWABLE = SYSTINETWASPEVENTVARS + ".5.0";
    public static final String WASPEVENTCLIENT = SYSTINETWASPEVENTVARS + ".14.0";

    public static final String WASPKERBEROSSERVICEREALM = SYSTINETWASPKERBEROSOBJS + ".1.0";
    public static final String WASPKERBEROSPRIVATESTATE = SYSTINETWASPKERBEROSOBJS + ".2.0";

    public static final String WASPKERBEROSIDENTITYURI = SYSTINETWASPKERBEROSOBJS + ".4.1.2";

    public static final String WASPWSSECVALIDATORCLASS = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.1.0";

    public static final String WASPWSSECTOKENHANDLERSNUMBER = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.14.0";

    public static final String WASPDEFAULTUSENILLABLE = ".1.3.6.1.4.1.19449.3.1.2.5.1.4.0";
    public static final String WASPPOPCLIENTCLASS = ".1.3.6.1.4.1.19449.3.1.2.5.4.10.2.0";
    public static final String WASPDEFAULTXMLPROTOCOL = ".1.3.6.1.4.1.19449.3.1.2.5.1.5.0";
    public static final String SYSTINETWASPJARCLIENTOBJS = ".1.3.6.1.4.1.19449.3.1.2.5.4.6";
    public static final String WASPHTTPSSERVERMINTHREADS = ".1.3.6.1.4.1.19449.3.1.2.5.4.5.12.0";
    public static final String WASPHOTDEPLENABLED = ".1.3.6.1.4.1.19449.3.1.2.5.2.1.0";
    public static final String WASPHTTPSSERVERCLIENTAUTH = ".1.3.6.1.4.1.19449.3.1.2.5.4.5.15.0";
    public static final String SYSTINETWASPSMTPCLIENTOBJS = ".1.3.6.1.4.1.19449.3.1.2.5.4.11";
    public static final String WASPJMSTYPE = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.16.0";
    public static final String WASPMAILINPSERVER = ".1.3.6.1.4.1.19449.3.1.2.5.4.9.7.0";
    public static final String WASPJMSDURABLEID = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.10.0";
    public static final String WASPSYSTEMPROPERTIESINDEX = ".1.3.6.1.4.1.19449.3.1.2.4.5.1.1";
    public static final String WASPJARCLIENTISDEFAULTSERVER = ".1.3.6.1.4.1.19449.3.1.2.5.4.6.6.0";
    public static final String WASPJMSSERVERID = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.15.0";
    public static final String WASPHTTPCLIENTPROXYHOST = ".1.3.6.1.4.1.19449.3.1.2.5.4.2.8.0";
    /**
     * Equals WASPPACKAGESTABLE + ".1". The package index, display name, namespace and version
     * columns below are literals under this entry.
     */
    public static final String WASPPACKAGESENTRY = ".1.3.6.1.4.1.19449.3.1.2.6.5.1";
    public static final String WASPHTTPCLIENTCHUNKING = ".1.3.6.1.4.1.19449.3.1.2.5.4.2.11.0";
    public static final String WASPWSSECTOKENEXPIRATION = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.4.0";
    public static final String WASPHTTPSCLIENTPROXYHOST = ".1.3.6.1.4.1.19449.3.1.2.5.4.3.8.0";
    public static final String WASPHTTPCLIENTNONPROXYHOSTS = ".1.3.6.1.4.1.19449.3.1.2.5.4.2.10.0";
    /**
     * The throughput columns share the prefix ".1.3.6.1.4.1.19449.3.1.2.7.4.1", which has no table
     * constant of its own.
     */
    public static final String WASPSERVICETHROUGHHITS = ".1.3.6.1.4.1.19449.3.1.2.7.4.1.3";
    public static final String WASPJMSCLIENTTIMEOUT = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.8.0";
    public static final String WASPPACKAGESCONTEXT = ".1.3.6.1.4.1.19449.3.1.2.6.3.1.2";
    public static final String WASPUSERSTOREPROPERTYVALUE = ".1.3.6.1.4.1.19449.3.1.2.5.3.4.2.1.3";
    public static final String WASPHTTPSERVERCLASS = ".1.3.6.1.4.1.19449.3.1.2.5.4.4.2.0";
    public static final String WASPWSSECCLOCKSKEW = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.2.0";
    public static final String WASPJMSDESTFACTORY = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.11.0";
    public static final String WASPHTTPSSERVERCONTEXTPATH = ".1.3.6.1.4.1.19449.3.1.2.5.4.5.9.0";
    public static final String WASPHTTPSERVERMAXTHREADS = ".1.3.6.1.4.1.19449.3.1.2.5.4.4.13.0";
    public static final String WASPHTTPSSERVERCLASS = ".1.3.6.1.4.1.19449.3.1.2.5.4.5.2.0";
    public static final String WASPSERVICETHROUGHSHORTESTOUT = ".1.3.6.1.4.1.19449.3.1.2.7.4.1.10";
    public static final String WASPWSSECIGNORETIMESTAMPHDREXP = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.5.0";
    public static final String WASPHTTPSSERVERALIAS = ".1.3.6.1.4.1.19449.3.1.2.5.4.5.14.0";
    public static final String WASPJDKCLIENTISDEFAULTSERVER = ".1.3.6.1.4.1.19449.3.1.2.5.4.7.6.0";
    public static final String WASPHTTPCLIENTCHUNKSIZE = ".1.3.6.1.4.1.19449.3.1.2.5.4.2.12.0";
    public static final String WASPKEYSTORESERIALIZERSNUMBER = ".1.3.6.1.4.1.19449.3.1.2.5.3.4.3.0";
    /**
     * This lies under SYSTINETWASPHTTPDIGESTOBJS (".6" of the security providers node) with sub-id
     * ".4.0". The algorithm OID is ".1.0" of the same node.
     */
    public static final String WASPHTTPDIGESTWSEEPINTERVAL = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.6.4.0";
    public static final String WASPPACKAGESINDEX = ".1.3.6.1.4.1.19449.3.1.2.6.5.1.1";
    public static final String WASPHTTPSSERVERISPRELOADED = ".1.3.6.1.4.1.19449.3.1.2.5.4.5.5.0";
    public static final String WASPMAILNAME = ".1.3.6.1.4.1.19449.3.1.2.5.4.9.1.0";
    public static final String WASPJMSDESTINATIONFACTORY = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.19.1.3";
    public static final String WASPHTTPSERVERNAME = ".1.3.6.1.4.1.19449.3.1.2.5.4.4.1.0";
    public static final String WASPPOPCLIENTUPDATEINTERVAL = ".1.3.6.1.4.1.19449.3.1.2.5.4.10.8.0";
    public static final String WASPUPDPOLICYPROPERTIESNUMBER = ".1.3.6.1.4.1.19449.3.1.2.5.3.5.2.0";
    public static final String WASPHTTPCLIENTNAME = ".1.3.6.1.4.1.19449.3.1.2.5.4.2.1.0";
    public static final String WASPHOTDEPLSCANPERIOD = ".1.3.6.1.4.1.19449.3.1.2.5.2.2.0";
    public static final String WASPJMSDESTINATIONSINDEX = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.19.1.1";
    public static final String WASPWSSECWSUPREFIX = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.13.0";
    public static final String WASPSMTPCLIENTDEFAULTTIMEOUT = ".1.3.6.1.4.1.19449.3.1.2.5.4.11.7.0";
    /**
     * Equals SYSTINETWASPJMSOBJS + ".19". Destination columns add entry ".1" and a column number,
     * so the index is ".1.3.6.1.4.1.19449.3.1.2.5.4.8.19.1.1".
     */
    public static final String WASPJMSDESTINATIONSTABLE = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.19";
    public static final String WASPSERVICEPERFHITS = ".1.3.6.1.4.1.19449.3.1.2.7.3.1.3";
    public static final String WASPUPDPOLICYPROPERTYVALUE = ".1.3.6.1.4.1.19449.3.1.2.5.3.5.3.1.3";
    public static final String WASPHTTPSCLIENTCHECKCERT = ".1.3.6.1.4.1.19449.3.1.2.5.4.3.13.0";
    public static final String WASPSECPROPERTIESINDEX = ".1.3.6.1.4.1.19449.3.1.2.5.3.2.2.1.1";
    public static final String WASPHTTPSCLIENTISPRELOADED = ".1.3.6.1.4.1.19449.3.1.2.5.4.3.5.0";
    /**
     * Equals SYSTINETWASPKERBEROSOBJS + ".3.0". The identity URI column is ".4.1.2" under the same
     * node.
     */
    public static final String WASPKERBEROSIDENTITIESNUMBER = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.7.3.0";
    public static final String WASPUPDPOLICYPROPERTIESINDEX = ".1.3.6.1.4.1.19449.3.1.2.5.3.5.3.1.1";
    public static final String WASPHTTPSCLIENTNAME = ".1.3.6.1.4.1.19449.3.1.2.5.4.3.1.0";
    public static final String WASPOSNAME = ".1.3.6.1.4.1.19449.3.1.2.2.6.0";
    public static final String WASPHTTPDIGESTALGORITHM = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.6.1.0";
    public static final String WASPJMSDEST = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.12.0";
    public static final String WASPSERVICETHROUGHLONGESTOUT = ".1.3.6.1.4.1.19449.3.1.2.7.4.1.12";
    public static final String WASPSERVICEPERFSLOWEST = ".1.3.6.1.4.1.19449.3.1.2.7.3.1.7";
    public static final String WASPHTTPSSERVERNAME = ".1.3.6.1.4.1.19449.3.1.2.5.4.5.1.0";
    public static final String WASPSERVICEPERFSTATE = ".1.3.6.1.4.1.19449.3.1.2.7.3.1.1";
    public static final String WASPJMSDELIVERYMODE = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.9.0";
    public static final String WASPHTTPSCLIENTPROXYPORT = ".1.3.6.1.4.1.19449.3.1.2.5.4.3.9.0";
    public static final String WASPHTTPSSERVERSCHEMA = ".1.3.6.1.4.1.19449.3.1.2.5.4.5.4.0";
    public static final String WASPSERVICETHROUGHSTATE = ".1.3.6.1.4.1.19449.3.1.2.7.4.1.1";
    public static final String WASPUPDPOLICYPROVIDERCLASS = ".1.3.6.1.4.1.19449.3.1.2.5.3.5.1.0";
    public static final String WASPHTTPCLIENTCLASS = ".1.3.6.1.4.1.19449.3.1.2.5.4.2.2.0";
    public static final String WASPSERVICEPERFFASTEST = ".1.3.6.1.4.1.19449.3.1.2.7.3.1.9";
    public static final String WASPWSSECWSSEPREFIX = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.12.0";
    public static final String WASPJMSDESTINATIONUSER = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.19.1.5";
    public static final String WASPPACKAGEDISPLAYNAME = ".1.3.6.1.4.1.19449.3.1.2.6.5.1.8";
    public static final String WASPMAILSCHEMA = ".1.3.6.1.4.1.19449.3.1.2.5.4.9.4.0";
    public static final String WASPPACKAGETARGETNAMESPACE = ".1.3.6.1.4.1.19449.3.1.2.6.5.1.3";
    public static final String WASPUPDPOLICYPROPERTIESTABLE = ".1.3.6.1.4.1.19449.3.1.2.5.3.5.3";
    public static final String WASPSERVICEAUTHREQUIRED = ".1.3.6.1.4.1.19449.3.1.2.7.2.1.9";
    public static final String WASPSERVICETHROUGHLASTOUT = ".1.3.6.1.4.1.19449.3.1.2.7.4.1.8";
    public static final String WASPPACKAGESCONTEXTSENTRY = ".1.3.6.1.4.1.19449.3.1.2.6.3.1";
    public static final String WASPWSSECTIMESTAMPHDREXP = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.6.0";
    public static final String WASPPACKAGEVERSION = ".1.3.6.1.4.1.19449.3.1.2.6.5.1.5";
    public static final String WASPSERVICETHROUGHTIMESTAMP = ".1.3.6.1.4.1.19449.3.1.2.7.4.1.6";
    public static final String WASPHTTPCLIENTCLASSSPACE = ".1.3.6.1.4.1.19449.3.1.2.5.4.2.3.0";
    public static final String WASPHTTPSERVERCLASSSPACE = ".1.3.6.1.4.1.19449.3.1.2.5.4.4.3.0";
    public static final String WASPJDKCLIENTSCHEMA = ".1.3.6.1.4.1.19449.3.1.2.5.4.7.4.0";
    public static final String WASPFILECLIENTSCHEMA = ".1.3.6.1.4.1.19449.3.1.2.5.4.1.4.0";
    public static final String WASPHTTPSSERVERPORT = ".1.3.6.1.4.1.19449.3.1.2.5.4.5.7.0";
    public static final String WASPHTTPSCLIENTISDEFAULTSERVER = ".1.3.6.1.4.1.19449.3.1.2.5.4.3.6.0";
    public static final String WASPACCESSCTRLPROVIDER = ".1.3.6.1.4.1.19449.3.1.2.5.3.1.1.0";
}
