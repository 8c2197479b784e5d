/*
 * Holds the object identifiers of the agent's private MIB as string constants and builds an
 * in-memory tree of the SNMP library's OIDTreeNode objects that mirrors that MIB. getTree starts
 * at the standard iso, org, dod, internet, private and enterprises arcs and walks down the
 * enterprise subtree. It creates each node under its parent from the node's full dotted OID, marks
 * it as a group, scalar, table or column, and sets its MIB name, syntax code, access code and, for
 * scalars and tables, an object name. Private helpers each add one table subtree under a parent
 * node that getTree passes in. They are called between the scalar additions so that the arcs go in
 * in ascending order. The finished root is kept in a static field, and later calls return it; the
 * constants use the same leading-dot form as the OIDs in the tree.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;

/**
 * SNMP object identifiers of the WASP agent MIB.
 */
public class OIDTree
{
    /**
     * Security providers container, which getTree builds as a group node. Several constants below
     * are formed by appending arcs to it, so it must stay declared above them: Java rejects a
     * static initializer that refers by simple name to a field declared later. Every operand in
     * those concatenations is a compile-time constant, so each result is folded into a single
     * string literal at compile time.
     */
    public static final String SYSTINETWASPSECPROVIDERSOBJS = ".1.3.6.1.4.1.19449.3.1.2.5.3.3";

    /**
     * Appends arc 6 to the security providers prefix, giving .1.3.6.1.4.1.19449.3.1.2.5.3.3.6.
     * That is the OID of the HTTP digest group node, which getTree flags as a group and under
     * which it hangs four digest scalars at arcs 1 to 4, each with the instance arc .0.
     */
    public static final String SYSTINETWASPHTTPDIGESTOBJS = SYSTINETWASPSECPROVIDERSOBJS + ".6";
    /**
     * Update policy group node, arc 5 of the security subtree. getTree adds the provider class
     * instance (.1.0) and the property count instance (.2.0) beneath it, and the properties table
     * helper then adds the table at arc 3.
     */
    public static final String SYSTINETWASPSECUPDPOLICYOBJS = ".1.3.6.1.4.1.19449.3.1.2.5.3.5";
    /**
     * Kerberos group OID, the providers prefix plus arc 7, i.e. .1.3.6.1.4.1.19449.3.1.2.5.3.3.7.
     * The realm (.1.0), private state (.2.0) and identity URI constants further down extend this
     * value, and the identities table sits at arc 4 of it.
     */
    public static final String SYSTINETWASPKERBEROSOBJS = SYSTINETWASPSECPROVIDERSOBJS + ".7";
    /**
     * HTTP server transport group. getTree places thirteen scalars under it at arcs 1 to 13, from
     * the name through the maximum thread count, each instance ending in .0.
     */
    public static final String SYSTINETWASPHTTPSERVEROBJS = ".1.3.6.1.4.1.19449.3.1.2.5.4.4";

    /**
     * Module identity node for the MIB itself. It is the second of three module arcs that getTree
     * adds under the modules node, and unlike its parent it gets only a MIB name and no group
     * flag.
     */
    public static final String SYSTINETWASPMIBMODULE = ".1.3.6.1.4.1.19449.1.1.2";

    /**
     * Modules node at arc 1 of the registration branch. getTree flags it as a group, and the three
     * module identities sit one arc below it.
     */
    public static final String SYSTINETMODULES = ".1.3.6.1.4.1.19449.1.1";
    /**
     * Conformance groups container. The group constants add their arc to this prefix, for example
     * .7 for access control, .9 for security providers and .31 for events. getTree creates
     * thirty-one nodes under it, arcs 1 to 31.
     */
    public static final String SYSTINETWASPGROUPS = ".1.3.6.1.4.1.19449.3.1.1.1";
    /**
     * Compliance container, the sibling of the groups node under the conformance arc. getTree
     * flags it as a group and adds one child at arc 1, the OID that the V1 compliance constant
     * holds.
     */
    public static final String SYSTINETWASPCOMPL = ".1.3.6.1.4.1.19449.3.1.1.2";


    /**
     * Environment group. Its scalars sit at arcs 1 to 4 (server time, default locale, default file
     * encoding and the system properties count), and the system properties table follows at arc 5,
     * built by its helper.
     */
    public static final String SYSTINETWASPENVOBJS = ".1.3.6.1.4.1.19449.3.1.2.4";
    /**
     * Appends arc 1 to the compliance prefix, which is referenced through the class name, giving
     * .1.3.6.1.4.1.19449.3.1.1.2.1. That is the single child that getTree adds under the
     * compliance node.
     */
    public static final String SYSTINETWASPCOMPLV1 = OIDTree.SYSTINETWASPCOMPL + ".1";

    /**
     * Events branch, arc 3 of the MIB; it is not flagged in the tree. Notification OIDs add .0 and
     * an event number, so .0.3 gives the server stop event .1.3.6.1.4.1.19449.3.1.3.0.3. Event
     * variable instances add .1, a variable number and .0.
     */
    public static final String SYSTINETWASPEVENTS = ".1.3.6.1.4.1.19449.3.1.3";
    public static final String SYSTINETWASPVERSIONOBJS = ".1.3.6.1.4.1.19449.3.1.2.2";
    /**
     * Hot deployment group with two scalars: the enabled flag at .1.0 with syntax code 2, and the
     * scan period at .2.0 with syntax code 3.
     */
    public static final String SYSTINETWASPHOTDEPLOYMENTOBJS = ".1.3.6.1.4.1.19449.3.1.2.5.2";
    /**
     * Access controller conformance group, the groups prefix plus arc 7, which is
     * .1.3.6.1.4.1.19449.3.1.1.1.7. Conformance arcs and object arcs are separate numberings: the
     * access controller objects live under .3.1.2.5.3.1.
     */
    public static final String ACCESSCONTROLLERGROUP = SYSTINETWASPGROUPS + ".7";
    /**
     * JMS transport group. It holds scalars at arcs 1 to 18 and the destinations table at arc 19,
     * which has six columns.
     */
    public static final String SYSTINETWASPJMSOBJS = ".1.3.6.1.4.1.19449.3.1.2.5.4.8";

    /**
     * Access controller objects group, the parent of the provider instance (.1.0), the property
     * count (.2.0) and the properties table (.3). The table, property name column and property
     * count constants below all derive from it.
     */
    public static final String SYSTINETWASPACCESSCONTROLLEROBJS = ".1.3.6.1.4.1.19449.3.1.2.5.3.1";
    /**
     * Properties table node, the controller prefix plus arc 3. The access control table helper
     * creates this node with the table flag and then adds its entry at .1 and the index, name and
     * value columns at .1.1 to .1.3.
     */
    public static final String WASPACCESSCTRLPROPERTIESTABLE = SYSTINETWASPACCESSCONTROLLEROBJS + ".3";
    /**
     * Property name column: table, entry arc 1, column arc 2, which gives
     * .1.3.6.1.4.1.19449.3.1.2.5.3.1.3.1.2. Column constants have no trailing .0, because under
     * SNMP table conventions a cell's OID is the column OID followed by the row index.
     */
    public static final String WASPACCESSCTRLPROPERTYNAME = WASPACCESSCTRLPROPERTIESTABLE + ".1.2";


    /**
     * Packages group. Under it sit the system context instance at .1.0, the context count at .2.0,
     * the contexts table at .3, the package count at .4.0 and the packages table at .5. The two
     * table constants below extend this prefix.
     */
    public static final String SYSTINETWASPPACKAGESOBJS = ".1.3.6.1.4.1.19449.3.1.2.6";
    /**
     * Packages table, the packages prefix plus arc 5. Its entry has nine columns, from the index
     * through the description.
     */
    public static final String WASPPACKAGESTABLE = SYSTINETWASPPACKAGESOBJS + ".5";
    /**
     * Timestamp column of the packages table: table, entry 1, column 6, which is
     * .1.3.6.1.4.1.19449.3.1.2.6.5.1.6. The tree gives this column syntax code 1, the same as the
     * text columns beside it, whereas the two services timestamp columns use code 7.
     */
    public static final String WASPPACKAGETIMESTAMP = WASPPACKAGESTABLE + ".1.6";
    /**
     * Services performance table at arc 3 of the services group. It lies between the services
     * table at arc 2 and the throughput table at arc 4.
     */
    public static final String WASPSERVICEPERFORMANCETABLE = ".1.3.6.1.4.1.19449.3.1.2.7.3";
    /**
     * Threads table at arc 9 of the runtime group, which comes after the eight runtime scalars at
     * arcs 1 to 8. The threads entry constant below derives from it.
     */
    public static final String WASPTHREADSTABLE = ".1.3.6.1.4.1.19449.3.1.2.3.9";
    /**
     * Performance timestamp column: performance table, entry 1, column 5, which gives
     * .1.3.6.1.4.1.19449.3.1.2.7.3.1.5. It depends on the table constant two lines above, so that
     * constant must stay declared first.
     */
    public static final String WASPSERVICEPERFTIMESTAMP = WASPSERVICEPERFORMANCETABLE + ".1.5";
    /**
     * Packages contexts table, the packages prefix plus arc 3. It is a two-column table holding an
     * index and a context string.
     */
    public static final String WASPPACKAGESCONTEXTSTABLE = SYSTINETWASPPACKAGESOBJS + ".3";
    /**
     * Context column of the packages table, .6.5.1.4. It is a different OID from the contexts
     * table's own context column at .6.3.1.2, which a separate constant holds further down. The
     * two names differ by one letter, so check the OID before using either.
     */
    public static final String WASPPACKAGECONTEXT = WASPPACKAGESTABLE + ".1.4";
    /**
     * Index column of the services table, .7.2.1.1. Of the three tables under the services group,
     * only the services table has an index column; the performance and throughput entries start
     * with a state column at arc 1.
     */
    public static final String WASPSERVICESINDEX = ".1.3.6.1.4.1.19449.3.1.2.7.2.1.1";


    /**
     * Property count instance: controller prefix, object arc .2, then the instance arc .0, which
     * gives .1.3.6.1.4.1.19449.3.1.2.5.3.1.2.0. The scalar constants here end in .0 like the
     * scalar nodes getTree creates, while the column constants stop at the column arc.
     */
    public static final String WASPACCESSCTRLPROPERTIESNUMBER = SYSTINETWASPACCESSCONTROLLEROBJS + ".2" + ".0";

    /**
     * Security providers conformance group, the groups prefix plus arc 9, which is
     * .1.3.6.1.4.1.19449.3.1.1.1.9.
     */
    public static final String SECPROVIDERSGROUP = SYSTINETWASPGROUPS + ".9";

    /**
     * Protected store conformance group, the groups prefix plus arc 13. It pairs with the
     * protected store objects group at .3.1.2.5.3.4, which holds two tables.
     */
    public static final String SECPSTOREGROUP = SYSTINETWASPGROUPS + ".13";

    /**
     * Interface version instance, arc 3 of the version group plus .0. The tree gives it syntax
     * code 1 like the other version scalars.
     */
    public static final String WASPIFACEVERSION = ".1.3.6.1.4.1.19449.3.1.2.2.3.0";
    /**
     * SNMP major version instance under the SNMP objects group at .3.1.2.1. It is the first scalar
     * getTree creates, and it has syntax code 3 rather than the code 1 used by the version group's
     * scalars.
     */
    public static final String WASPSNMPMAJORVERSION = ".1.3.6.1.4.1.19449.3.1.2.1.1.0";
    /**
     * Minor version instance, the sibling at arc 2 of the major version. It also has syntax code
     * 3.
     */
    public static final String WASPSNMPMINORVERSION = ".1.3.6.1.4.1.19449.3.1.2.1.2.0";
    /**
     * Build instance, arc 1 of the version group followed by the instance arc .0.
     */
    public static final String WASPBUILD = ".1.3.6.1.4.1.19449.3.1.2.2.1.0";


    /**
     * Threads entry, the table plus .1. The thread name and priority column constants are built on
     * it, so it must stay above them.
     */
    public static final String WASPTHREADSENTRY = WASPTHREADSTABLE + ".1";

    /**
     * Interrupted thread count instance. It is written as runtime arc 8 with .0 appended as a
     * separate literal, which compiles to .1.3.6.1.4.1.19449.3.1.2.3.8.0.
     */
    public static final String WASPTHREADSINTERRUPTEDNUMBER = ".1.3.6.1.4.1.19449.3.1.2.3.8" + ".0";
    /**
     * Thread name column, the entry plus .2, which is .1.3.6.1.4.1.19449.3.1.2.3.9.1.2. The cell
     * for one thread is this value followed by that row's index.
     */
    public static final String WASPTHREADNAME = WASPTHREADSENTRY + ".2";

    /**
     * Thread priority column at arc 4 of the threads entry. The tree gives it syntax code 2, as it
     * does the hash code and the alive, daemon and interrupted columns.
     */
    public static final String WASPTHREADPRIORITY = WASPTHREADSENTRY + ".4";

    /**
     * Daemon thread count instance, runtime arc 7 plus .0, which folds to
     * .1.3.6.1.4.1.19449.3.1.2.3.7.0.
     */
    public static final String WASPTHREADSDAEMONNUMBER = ".1.3.6.1.4.1.19449.3.1.2.3.7" + ".0";

    public static final String WASPCOPYRIGHT = ".1.3.6.1.4.1.19449.3.1.2.2.9.0";

    /**
     * Initiating provider instance, written out in full although it equals the security providers
     * prefix plus .3.0. Changing that prefix would not change this literal.
     */
    public static final String WASPSECINITIATINGPROVIDER = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.3.0";
    /**
     * Accepting provider column: providers prefix, table arc 5, entry 1, column 2, which gives
     * .1.3.6.1.4.1.19449.3.1.2.5.3.3.5.1.2.
     */
    public static final String WASPSECACCEPTINGPROVIDER = SYSTINETWASPSECPROVIDERSOBJS + ".5.1.2";
    /**
     * Accepting providers entry, the prefix plus .5.1. It is the parent of the index column at .1
     * and the provider column at .2, the only two columns that table has.
     */
    public static final String WASPSECACCEPTINGPROVIDERSENTRY = SYSTINETWASPSECPROVIDERSOBJS + ".5.1";

    //  Security provider entry
    public static final String WASPSECPROVIDERSINDEX = SYSTINETWASPSECPROVIDERSOBJS + ".2.1.1";

    /**
     * Provider class column: prefix, table 2, entry 1, column 3, which is
     * .1.3.6.1.4.1.19449.3.1.2.5.3.3.2.1.3. The providers table has index, name and class columns.
     */
    public static final String WASPSECPROVIDERCLASS = SYSTINETWASPSECPROVIDERSOBJS + ".2.1.3";

    //  Java Keystore entry     
    public static final String WASPKEYSTORESERIALIZERSINDEX = ".1.3.6.1.4.1.19449.3.1.2.5.3.4.4.1.1";

    /**
     * Key store serializer class column, column 3 of the serializers entry under arc 4 of the
     * protected store group.
     */
    public static final String WASPKEYSTORESERIALIZERCLASS = ".1.3.6.1.4.1.19449.3.1.2.5.3.4.4.1.3";

    /**
     * Index column of the token handlers table. That table sits at arc 15 of the web services
     * security group, after the fourteen scalars at arcs 1 to 14.
     */
    public static final String WASPWSSECTOKENHANDLERSINDEX = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.15.1.1";

    /**
     * Generic event notification, the events prefix plus .0.1. In the tree, notification nodes
     * under the .0 arc get only a MIB name: no scalar flag, syntax code, access code or object
     * name.
     */
    public static final String WASPGENERICEVENT = SYSTINETWASPEVENTS + ".0.1";

    /**
     * Event severity variable, the events prefix plus .1.3.0, which is
     * .1.3.6.1.4.1.19449.3.1.3.1.3.0. It is the only event variable with syntax code 2; the other
     * thirteen event variables use code 1.
     */
    public static final String WASPEVENTSEVERITY = SYSTINETWASPEVENTS + ".1.3.0";

    /**
     * File client name instance, arc 1 of the file client transport group at .5.4.1.
     */
    public static final String WASPFILECLIENTNAME = ".1.3.6.1.4.1.19449.3.1.2.5.4.1.1.0";

    /**
     * Service class column, arc 4 of the services entry at .7.2.1. It is declared before the URL
     * column at arc 3; declaration order has no effect on the values.
     */
    public static final String WASPSERVICECLASS = ".1.3.6.1.4.1.19449.3.1.2.7.2.1.4";

    /**
     * Service URL column, arc 3 of the services entry, with syntax code 1 in the tree.
     */
    public static final String WASPSERVICEURL = ".1.3.6.1.4.1.19449.3.1.2.7.2.1.3";
    /**
     * Event conformance group, arc 31, the last of the conformance group arcs.
     */
    public static final String EVENTGROUP = SYSTINETWASPGROUPS + ".31";

    /**
     * JDK client conformance group, the groups prefix plus arc 21.
     */
    public static final String TRANSJDKCLIENTGROUP = SYSTINETWASPGROUPS + ".21";
    /**
     * Mail conformance group, written as a full literal. It equals the groups prefix plus .23,
     * although the neighbouring group constants are built by concatenation.
     */
    public static final String TRANSMAILGROUP = ".1.3.6.1.4.1.19449.3.1.1.1.23";
    /**
     * HTTPS client conformance group, the groups prefix plus arc 17.
     */
    public static final String TRANSHTTPSCLIENTGROUP = SYSTINETWASPGROUPS + ".17";
    /**
     * Services conformance group, arc 27. Arcs 28 and 29 are the performance and throughput
     * groups, which have no constants here.
     */
    public static final String SERVICESGROUP = SYSTINETWASPGROUPS + ".27";
    /**
     * Kerberos conformance group, arc 11, between HTTP digest (10) and web services security (12).
     */
    public static final String SECKERBEROSGROUP = SYSTINETWASPGROUPS + ".11";
    /**
     * SMTP client conformance group, arc 25, the last of the transport groups.
     */
    public static final String TRANSSMTPCLIENTGROUP = SYSTINETWASPGROUPS + ".25";

    /**
     * File client conformance group, arc 15, the first of the transport groups.
     */
    public static final String TRANSFILECLIENTGROUP = SYSTINETWASPGROUPS + ".15";
    /**
     * Server stop notification, the events prefix plus .0.3. It is the third of the eleven
     * notification arcs that getTree adds under the .0 node.
     */
    public static final String WASPEVENTSERVERSTOP = SYSTINETWASPEVENTS + ".0.3";

    /**
     * Event variables container, the events prefix plus .1. The provider, log source, log event,
     * throwable and client constants build on it, so it must stay declared above them.
     */
    public static final String SYSTINETWASPEVENTVARS = SYSTINETWASPEVENTS + ".1";
    /**
     * Provider variable: arc 13 plus the instance arc .0 gives .1.3.6.1.4.1.19449.3.1.3.1.13.0.
     */
    public static final String WASPEVENTPROVIDER = SYSTINETWASPEVENTVARS + ".13.0";
    /**
     * Log source variable, arc 9 of the event variables plus .0.
     */
    public static final String WASPEVENTLOGSOURCE = SYSTINETWASPEVENTVARS + ".9.0";
    /**
     * Authorization success notification, the events prefix plus .0.11. Arc 11 is the highest
     * notification arc in the tree.
     */
    public static final String WASPEVENTAZSUCCESS = SYSTINETWASPEVENTS + ".0.11";

    /**
     * Log event variable, arc 10 of the event variables plus .0, which is
     * .1.3.6.1.4.1.19449.3.1.3.1.10.0.
     */
    public static final String WASPEVENTLOGEVENT = SYSTINETWASPEVENTVARS + ".10.0";
    /**
     * Throwable variable, arc 5 of the event variables plus .0.
     */
    public static final String WASPEVENTTHROWABLE = SYSTINETWASPEVENTVARS + ".5.0";
    /**
     * Client variable, arc 14, the last event variable the tree defines.
     */
    public static final String WASPEVENTCLIENT = SYSTINETWASPEVENTVARS + ".14.0";

    /**
     * Kerberos realm instance, the Kerberos prefix plus .1.0. The Kerberos prefix is itself
     * derived from the providers prefix, so this is a chain of two concatenations, both folded at
     * compile time to .1.3.6.1.4.1.19449.3.1.2.5.3.3.7.1.0.
     */
    public static final String WASPKERBEROSSERVICEREALM = SYSTINETWASPKERBEROSOBJS + ".1.0";
    /**
     * Kerberos private state instance, the Kerberos prefix plus .2.0. The tree gives it syntax
     * code 2.
     */
    public static final String WASPKERBEROSPRIVATESTATE = SYSTINETWASPKERBEROSOBJS + ".2.0";

    /**
     * Identity URI column: Kerberos prefix, table arc 4, entry 1, column 2, which gives
     * .1.3.6.1.4.1.19449.3.1.2.5.3.3.7.4.1.2.
     */
    public static final String WASPKERBEROSIDENTITYURI = SYSTINETWASPKERBEROSOBJS + ".4.1.2";

    /**
     * Validator class instance, the first scalar of the web services security group at .5.3.3.8.
     */
    public static final String WASPWSSECVALIDATORCLASS = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.1.0";

    /**
     * Token handler count instance, arc 14 of the web services security group. The table it counts
     * follows at arc 15.
     */
    public static final String WASPWSSECTOKENHANDLERSNUMBER = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.14.0";

    /**
     * Use-nillable instance, arc 4 of the default protocol group. It is the only scalar in that
     * group with syntax code 2; the other four use code 1.
     */
    public static final String WASPDEFAULTUSENILLABLE = ".1.3.6.1.4.1.19449.3.1.2.5.1.4.0";
    /**
     * POP client class instance, arc 2 of the POP client group at .5.4.10.
     */
    public static final String WASPPOPCLIENTCLASS = ".1.3.6.1.4.1.19449.3.1.2.5.4.10.2.0";
    /**
     * Default XML protocol instance, arc 5, the last scalar of the default protocol group.
     */
    public static final String WASPDEFAULTXMLPROTOCOL = ".1.3.6.1.4.1.19449.3.1.2.5.1.5.0";
    /**
     * JAR client transport group at arc 6 of the transport subtree. It has only the six scalars
     * shared by all transport groups.
     */
    public static final String SYSTINETWASPJARCLIENTOBJS = ".1.3.6.1.4.1.19449.3.1.2.5.4.6";
    /**
     * HTTPS server minimum threads instance, arc 12 of group .5.4.5. The HTTP server has the same
     * arc under .5.4.4; the two OIDs differ only in that group arc.
     */
    public static final String WASPHTTPSSERVERMINTHREADS = ".1.3.6.1.4.1.19449.3.1.2.5.4.5.12.0";
    /**
     * Hot deployment enabled instance, arc 1 of the hot deployment group, with syntax code 2 in
     * the tree.
     */
    public static final String WASPHOTDEPLENABLED = ".1.3.6.1.4.1.19449.3.1.2.5.2.1.0";
    /**
     * HTTPS server client authentication instance, arc 15, the last scalar of that group. The HTTP
     * server group has no equivalent and stops at arc 13.
     */
    public static final String WASPHTTPSSERVERCLIENTAUTH = ".1.3.6.1.4.1.19449.3.1.2.5.4.5.15.0";
    /**
     * SMTP client transport group at arc 11 of the transport subtree. It has seven scalars, ending
     * with the default timeout.
     */
    public static final String SYSTINETWASPSMTPCLIENTOBJS = ".1.3.6.1.4.1.19449.3.1.2.5.4.11";
    /**
     * JMS type instance, arc 16 of the JMS group.
     */
    public static final String WASPJMSTYPE = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.16.0";
    /**
     * Mail input server instance, arc 7 of the mail group at .5.4.9.
     */
    public static final String WASPMAILINPSERVER = ".1.3.6.1.4.1.19449.3.1.2.5.4.9.7.0";
    /**
     * JMS durable id scalar at arc 10. The destinations table also has a durable id column, at
     * .8.19.1.6.
     */
    public static final String WASPJMSDURABLEID = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.10.0";
    /**
     * Index column of the system properties table, entry .4.5.1, column 1.
     */
    public static final String WASPSYSTEMPROPERTIESINDEX = ".1.3.6.1.4.1.19449.3.1.2.4.5.1.1";
    /**
     * JAR client default server flag, arc 6 of group .5.4.6, with syntax code 2.
     */
    public static final String WASPJARCLIENTISDEFAULTSERVER = ".1.3.6.1.4.1.19449.3.1.2.5.4.6.6.0";
    /**
     * JMS server id instance, arc 15 of the JMS group.
     */
    public static final String WASPJMSSERVERID = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.15.0";
    /**
     * HTTP client proxy host instance, arc 8 of group .5.4.2. The HTTPS client keeps its own proxy
     * host at .5.4.3.8.0.
     */
    public static final String WASPHTTPCLIENTPROXYHOST = ".1.3.6.1.4.1.19449.3.1.2.5.4.2.8.0";
    /**
     * Packages entry, the packages table plus .1. Its columns run from the index at .1 to the
     * description at .9.
     */
    public static final String WASPPACKAGESENTRY = ".1.3.6.1.4.1.19449.3.1.2.6.5.1";
    /**
     * HTTP client chunking flag, arc 11, with syntax code 2.
     */
    public static final String WASPHTTPCLIENTCHUNKING = ".1.3.6.1.4.1.19449.3.1.2.5.4.2.11.0";
    /**
     * Token expiration instance, arc 4 of the web services security group, with syntax code 2.
     */
    public static final String WASPWSSECTOKENEXPIRATION = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.4.0";
    /**
     * HTTPS client proxy host instance, arc 8 of group .5.4.3.
     */
    public static final String WASPHTTPSCLIENTPROXYHOST = ".1.3.6.1.4.1.19449.3.1.2.5.4.3.8.0";
    /**
     * HTTP client non-proxy hosts instance, arc 10, with syntax code 1.
     */
    public static final String WASPHTTPCLIENTNONPROXYHOSTS = ".1.3.6.1.4.1.19449.3.1.2.5.4.2.10.0";
    /**
     * Throughput hits column, entry .7.4.1, column 3, with syntax code 2.
     */
    public static final String WASPSERVICETHROUGHHITS = ".1.3.6.1.4.1.19449.3.1.2.7.4.1.3";
    /**
     * JMS client timeout instance, arc 8 of the JMS group. It has syntax code 3 in the tree, while
     * most other JMS numeric scalars use 2.
     */
    public static final String WASPJMSCLIENTTIMEOUT = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.8.0";
    /**
     * Context column of the contexts table, entry .6.3.1, column 2. It is not the packages table's
     * context column at .6.5.1.4.
     */
    public static final String WASPPACKAGESCONTEXT = ".1.3.6.1.4.1.19449.3.1.2.6.3.1.2";
    /**
     * Value column of the user store properties table, entry .5.3.4.2.1, column 3.
     */
    public static final String WASPUSERSTOREPROPERTYVALUE = ".1.3.6.1.4.1.19449.3.1.2.5.3.4.2.1.3";
    /**
     * HTTP server class instance, arc 2 of group .5.4.4.
     */
    public static final String WASPHTTPSERVERCLASS = ".1.3.6.1.4.1.19449.3.1.2.5.4.4.2.0";
    /**
     * Clock skew instance, arc 2 of the web services security group, with syntax code 2.
     */
    public static final String WASPWSSECCLOCKSKEW = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.2.0";
    /**
     * JMS destination factory scalar at .8.11.0. The destinations table's factory column is a
     * separate constant at .8.19.1.3.
     */
    public static final String WASPJMSDESTFACTORY = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.11.0";
    /**
     * HTTPS server context path instance, arc 9 of group .5.4.5.
     */
    public static final String WASPHTTPSSERVERCONTEXTPATH = ".1.3.6.1.4.1.19449.3.1.2.5.4.5.9.0";
    /**
     * HTTP server maximum threads instance, arc 13, the last scalar of the HTTP server group.
     */
    public static final String WASPHTTPSERVERMAXTHREADS = ".1.3.6.1.4.1.19449.3.1.2.5.4.4.13.0";
    /**
     * HTTPS server class instance, arc 2 of group .5.4.5.
     */
    public static final String WASPHTTPSSERVERCLASS = ".1.3.6.1.4.1.19449.3.1.2.5.4.5.2.0";
    /**
     * Throughput shortest-out column, column 10 of entry .7.4.1, with syntax code 4.
     */
    public static final String WASPSERVICETHROUGHSHORTESTOUT = ".1.3.6.1.4.1.19449.3.1.2.7.4.1.10";
    /**
     * Ignore-timestamp-header-expiry instance, arc 5 of the web services security group.
     */
    public static final String WASPWSSECIGNORETIMESTAMPHDREXP = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.5.0";
    /**
     * HTTPS server alias instance, arc 14 of group .5.4.5.
     */
    public static final String WASPHTTPSSERVERALIAS = ".1.3.6.1.4.1.19449.3.1.2.5.4.5.14.0";
    /**
     * JDK client default server flag, arc 6 of group .5.4.7.
     */
    public static final String WASPJDKCLIENTISDEFAULTSERVER = ".1.3.6.1.4.1.19449.3.1.2.5.4.7.6.0";
    /**
     * HTTP client chunk size instance, arc 12, the last scalar of the HTTP client group.
     */
    public static final String WASPHTTPCLIENTCHUNKSIZE = ".1.3.6.1.4.1.19449.3.1.2.5.4.2.12.0";
    /**
     * Serializer count instance, arc 3 of the protected store group. It lies between the user
     * store table at arc 2 and the serializers table at arc 4.
     */
    public static final String WASPKEYSTORESERIALIZERSNUMBER = ".1.3.6.1.4.1.19449.3.1.2.5.3.4.3.0";
    /**
     * Digest sweep interval instance, arc 4 of the digest group, with syntax code 3.
     */
    public static final String WASPHTTPDIGESTWSEEPINTERVAL = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.6.4.0";
    /**
     * Packages index column, entry .6.5.1, column 1, with syntax code 3 like the other index
     * columns.
     */
    public static final String WASPPACKAGESINDEX = ".1.3.6.1.4.1.19449.3.1.2.6.5.1.1";
    /**
     * HTTPS server preloaded flag, arc 5 of group .5.4.5.
     */
    public static final String WASPHTTPSSERVERISPRELOADED = ".1.3.6.1.4.1.19449.3.1.2.5.4.5.5.0";
    /**
     * Mail name instance, arc 1 of the mail group.
     */
    public static final String WASPMAILNAME = ".1.3.6.1.4.1.19449.3.1.2.5.4.9.1.0";
    /**
     * Factory column of the JMS destinations table, entry .8.19.1, column 3.
     */
    public static final String WASPJMSDESTINATIONFACTORY = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.19.1.3";
    /**
     * HTTP server name instance, arc 1 of group .5.4.4.
     */
    public static final String WASPHTTPSERVERNAME = ".1.3.6.1.4.1.19449.3.1.2.5.4.4.1.0";
    /**
     * POP client update interval instance, arc 8, the last scalar of the POP group.
     */
    public static final String WASPPOPCLIENTUPDATEINTERVAL = ".1.3.6.1.4.1.19449.3.1.2.5.4.10.8.0";
    /**
     * Update policy property count instance, arc 2 of the update policy group.
     */
    public static final String WASPUPDPOLICYPROPERTIESNUMBER = ".1.3.6.1.4.1.19449.3.1.2.5.3.5.2.0";
    /**
     * HTTP client name instance, arc 1 of group .5.4.2.
     */
    public static final String WASPHTTPCLIENTNAME = ".1.3.6.1.4.1.19449.3.1.2.5.4.2.1.0";
    /**
     * Hot deployment scan period instance, arc 2 of the hot deployment group.
     */
    public static final String WASPHOTDEPLSCANPERIOD = ".1.3.6.1.4.1.19449.3.1.2.5.2.2.0";
    /**
     * JMS destinations index column, entry .8.19.1, column 1.
     */
    public static final String WASPJMSDESTINATIONSINDEX = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.19.1.1";
    /**
     * Wsu prefix instance, arc 13 of the web services security group.
     */
    public static final String WASPWSSECWSUPREFIX = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.13.0";
    /**
     * SMTP client default timeout instance, arc 7 of group .5.4.11, with syntax code 2.
     */
    public static final String WASPSMTPCLIENTDEFAULTTIMEOUT = ".1.3.6.1.4.1.19449.3.1.2.5.4.11.7.0";
    /**
     * JMS destinations table, arc 19 of the JMS group, following the destination count at .18.0.
     */
    public static final String WASPJMSDESTINATIONSTABLE = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.19";
    /**
     * Performance hits column, entry .7.3.1, column 3.
     */
    public static final String WASPSERVICEPERFHITS = ".1.3.6.1.4.1.19449.3.1.2.7.3.1.3";
    /**
     * Update policy property value column, entry .5.3.5.3.1, column 3.
     */
    public static final String WASPUPDPOLICYPROPERTYVALUE = ".1.3.6.1.4.1.19449.3.1.2.5.3.5.3.1.3";
    /**
     * HTTPS client certificate check flag, arc 13, the only scalar the HTTPS client has beyond the
     * twelve it shares in layout with the HTTP client.
     */
    public static final String WASPHTTPSCLIENTCHECKCERT = ".1.3.6.1.4.1.19449.3.1.2.5.4.3.13.0";
    /**
     * Security properties index column, entry .5.3.2.2.1, column 1.
     */
    public static final String WASPSECPROPERTIESINDEX = ".1.3.6.1.4.1.19449.3.1.2.5.3.2.2.1.1";
    /**
     * HTTPS client preloaded flag, arc 5 of group .5.4.3.
     */
    public static final String WASPHTTPSCLIENTISPRELOADED = ".1.3.6.1.4.1.19449.3.1.2.5.4.3.5.0";
    /**
     * Kerberos identity count instance, arc 3 of the Kerberos group.
     */
    public static final String WASPKERBEROSIDENTITIESNUMBER = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.7.3.0";
    /**
     * Update policy properties index column, entry .5.3.5.3.1, column 1.
     */
    public static final String WASPUPDPOLICYPROPERTIESINDEX = ".1.3.6.1.4.1.19449.3.1.2.5.3.5.3.1.1";
    /**
     * HTTPS client name instance, arc 1 of group .5.4.3.
     */
    public static final String WASPHTTPSCLIENTNAME = ".1.3.6.1.4.1.19449.3.1.2.5.4.3.1.0";
    /**
     * OS name instance, arc 6 of the version group.
     */
    public static final String WASPOSNAME = ".1.3.6.1.4.1.19449.3.1.2.2.6.0";
    /**
     * Digest algorithm instance, arc 1 of the digest group, with syntax code 1.
     */
    public static final String WASPHTTPDIGESTALGORITHM = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.6.1.0";
    /**
     * JMS destination scalar, arc 12 of the JMS group.
     */
    public static final String WASPJMSDEST = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.12.0";
    /**
     * Throughput longest-out column, column 12, the last column of the throughput entry.
     */
    public static final String WASPSERVICETHROUGHLONGESTOUT = ".1.3.6.1.4.1.19449.3.1.2.7.4.1.12";
    /**
     * Performance slowest column, column 7, with syntax code 4.
     */
    public static final String WASPSERVICEPERFSLOWEST = ".1.3.6.1.4.1.19449.3.1.2.7.3.1.7";
    /**
     * HTTPS server name instance, arc 1 of group .5.4.5.
     */
    public static final String WASPHTTPSSERVERNAME = ".1.3.6.1.4.1.19449.3.1.2.5.4.5.1.0";
    /**
     * Performance state column, column 1 of entry .7.3.1. The performance entry has no index
     * column, so arc 1 holds the state.
     */
    public static final String WASPSERVICEPERFSTATE = ".1.3.6.1.4.1.19449.3.1.2.7.3.1.1";
    /**
     * JMS delivery mode instance, arc 9, with syntax code 1.
     */
    public static final String WASPJMSDELIVERYMODE = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.9.0";
    /**
     * HTTPS client proxy port instance, arc 9 of group .5.4.3, with syntax code 2.
     */
    public static final String WASPHTTPSCLIENTPROXYPORT = ".1.3.6.1.4.1.19449.3.1.2.5.4.3.9.0";
    /**
     * HTTPS server schema instance, arc 4 of group .5.4.5.
     */
    public static final String WASPHTTPSSERVERSCHEMA = ".1.3.6.1.4.1.19449.3.1.2.5.4.5.4.0";
    /**
     * Throughput state column, column 1 of entry .7.4.1. Like the performance entry, it has no
     * index column.
     */
    public static final String WASPSERVICETHROUGHSTATE = ".1.3.6.1.4.1.19449.3.1.2.7.4.1.1";
    /**
     * Update policy provider class instance, arc 1 of the update policy group.
     */
    public static final String WASPUPDPOLICYPROVIDERCLASS = ".1.3.6.1.4.1.19449.3.1.2.5.3.5.1.0";
    /**
     * HTTP client class instance, arc 2 of group .5.4.2.
     */
    public static final String WASPHTTPCLIENTCLASS = ".1.3.6.1.4.1.19449.3.1.2.5.4.2.2.0";
    /**
     * Performance fastest column, column 9, the last column of the performance entry.
     */
    public static final String WASPSERVICEPERFFASTEST = ".1.3.6.1.4.1.19449.3.1.2.7.3.1.9";
    /**
     * Wsse prefix instance, arc 12 of the web services security group.
     */
    public static final String WASPWSSECWSSEPREFIX = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.12.0";
    /**
     * User column of the JMS destinations table, column 5.
     */
    public static final String WASPJMSDESTINATIONUSER = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.19.1.5";
    /**
     * Package display name column, column 8 of entry .6.5.1.
     */
    public static final String WASPPACKAGEDISPLAYNAME = ".1.3.6.1.4.1.19449.3.1.2.6.5.1.8";
    /**
     * Mail schema instance, arc 4 of the mail group.
     */
    public static final String WASPMAILSCHEMA = ".1.3.6.1.4.1.19449.3.1.2.5.4.9.4.0";
    /**
     * Package target namespace column, column 3 of entry .6.5.1.
     */
    public static final String WASPPACKAGETARGETNAMESPACE = ".1.3.6.1.4.1.19449.3.1.2.6.5.1.3";
    /**
     * Update policy properties table, arc 3 of the update policy group.
     */
    public static final String WASPUPDPOLICYPROPERTIESTABLE = ".1.3.6.1.4.1.19449.3.1.2.5.3.5.3";
    /**
     * Authentication-required column, column 9, the last column of the services entry, with syntax
     * code 2.
     */
    public static final String WASPSERVICEAUTHREQUIRED = ".1.3.6.1.4.1.19449.3.1.2.7.2.1.9";
    /**
     * Throughput last-out column, column 8 of entry .7.4.1.
     */
    public static final String WASPSERVICETHROUGHLASTOUT = ".1.3.6.1.4.1.19449.3.1.2.7.4.1.8";
    /**
     * Contexts entry, the contexts table plus .1.
     */
    public static final String WASPPACKAGESCONTEXTSENTRY = ".1.3.6.1.4.1.19449.3.1.2.6.3.1";
    /**
     * Timestamp header expiry instance, arc 6 of the web services security group.
     */
    public static final String WASPWSSECTIMESTAMPHDREXP = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.6.0";
    /**
     * Package version column, column 5 of entry .6.5.1.
     */
    public static final String WASPPACKAGEVERSION = ".1.3.6.1.4.1.19449.3.1.2.6.5.1.5";
    /**
     * Throughput timestamp column, column 6, with syntax code 7.
     */
    public static final String WASPSERVICETHROUGHTIMESTAMP = ".1.3.6.1.4.1.19449.3.1.2.7.4.1.6";
    /**
     * HTTP client class space instance, arc 3 of group .5.4.2.
     */
    public static final String WASPHTTPCLIENTCLASSSPACE = ".1.3.6.1.4.1.19449.3.1.2.5.4.2.3.0";
    /**
     * HTTP server class space instance, arc 3 of group .5.4.4.
     */
    public static final String WASPHTTPSERVERCLASSSPACE = ".1.3.6.1.4.1.19449.3.1.2.5.4.4.3.0";
    /**
     * JDK client schema instance, arc 4 of group .5.4.7.
     */
    public static final String WASPJDKCLIENTSCHEMA = ".1.3.6.1.4.1.19449.3.1.2.5.4.7.4.0";
    /**
     * File client schema instance, arc 4 of group .5.4.1.
     */
    public static final String WASPFILECLIENTSCHEMA = ".1.3.6.1.4.1.19449.3.1.2.5.4.1.4.0";
    /**
     * HTTPS server port instance, arc 7 of group .5.4.5, with syntax code 2.
     */
    public static final String WASPHTTPSSERVERPORT = ".1.3.6.1.4.1.19449.3.1.2.5.4.5.7.0";
    /**
     * HTTPS client default server flag, arc 6 of group .5.4.3.
     */
    public static final String WASPHTTPSCLIENTISDEFAULTSERVER = ".1.3.6.1.4.1.19449.3.1.2.5.4.3.6.0";
    /**
     * Access controller provider instance, arc 1 of group .5.3.1. The controller prefix constant
     * declared above it is not used to build this literal.
     */
    public static final String WASPACCESSCTRLPROVIDER = ".1.3.6.1.4.1.19449.3.1.2.5.3.1.1.0";

    /**
     * Registration branch, arc 1 of the enterprise. In the tree it holds only the modules node.
     */
    public static final String SYSTINETREG = ".1.3.6.1.4.1.19449.1";

    /**
     * Standard internet arc. It is the only constant here that lies outside the enterprise
     * subtree.
     */
    public static final String INTERNET = ".1.3.6.1";

    /**
     * Products branch, arc 3 of the enterprise. The MIB sits at .3.1 under it.
     */
    public static final String SYSTINETPRODUCTS    = ".1.3.6.1.4.1.19449.3";

    /**
     * Arc 5 of the enterprise, which the tree adds as a named leaf with no children.
     */
    public static final String SYSTINETREQS = ".1.3.6.1.4.1.19449.5";


        /**
         * Conformance container, arc 1 of the MIB. It is the parent of the groups (.1) and
         * compliance (.2) nodes.
         */
        public static final String SYSTINETWASPCONF      = ".1.3.6.1.4.1.19449.3.1.1";


                /**
                 * Version conformance group, arc 2.
                 */
                public static final String VERSIONGROUP                 = ".1.3.6.1.4.1.19449.3.1.1.1.2";

        
                /**
                 * Hot deployment conformance group, arc 6.
                 */
                public static final String HOTDELOYMENTGROUP            = ".1.3.6.1.4.1.19449.3.1.1.1.6";

        
                /**
                 * Environment conformance group, arc 4.
                 */
                public static final String ENVIRONMENTGROUP             = ".1.3.6.1.4.1.19449.3.1.1.1.4";

        
                /**
                 * Update policy conformance group, arc 14.
                 */
                public static final String SECUPDPOLICYGROUP      = ".1.3.6.1.4.1.19449.3.1.1.1.14";


                /**
                 * HTTP server conformance group, arc 18.
                 */
                public static final String TRANSHTTPSERVERGROUP         = ".1.3.6.1.4.1.19449.3.1.1.1.18";


                /**
                 * POP client conformance group, arc 24.
                 */
                public static final String TRANSPOPCLIENTGROUP          = ".1.3.6.1.4.1.19449.3.1.1.1.24";


                /**
                 * JMS conformance group, arc 22.
                 */
                public static final String TRANSJMSGROUP                = ".1.3.6.1.4.1.19449.3.1.1.1.22";


                /**
                 * Web services security conformance group, arc 12.
                 */
                public static final String SECWSSECURITYGROUP           = ".1.3.6.1.4.1.19449.3.1.1.1.12";


                /**
                 * Security properties conformance group, arc 8.
                 */
                public static final String SECPROPERTIESGROUP           = ".1.3.6.1.4.1.19449.3.1.1.1.8";


        
        /**
         * Notifications container, arc 0 of the events branch. getTree flags it as a group and
         * adds eleven notification nodes under it.
         */
        public static final String SYSTINETWASPEVENTSV2                    = ".1.3.6.1.4.1.19449.3.1.3.0";


                /**
                 * Authentication failure notification, arc 8 of the notifications container.
                 */
                public static final String WASPEVENTAUTHFAILED                  = ".1.3.6.1.4.1.19449.3.1.3.0.8";


                /**
                 * Service start notification, arc 4 of the notifications container.
                 */
                public static final String WASPEVENTSERVICESTART                = ".1.3.6.1.4.1.19449.3.1.3.0.4";


                /**
                 * Server start notification, arc 2 of the notifications container.
                 */
                public static final String WASPEVENTSERVERSTART                 = ".1.3.6.1.4.1.19449.3.1.3.0.2";


                /**
                 * Server log notification, arc 6 of the notifications container.
                 */
                public static final String WASPEVENTSERVERLOG                   = ".1.3.6.1.4.1.19449.3.1.3.0.6";


    
    /**
     * Version string instance, arc 10 of the version group.
     */
    public static final String WASPVERSIONSTRING           = ".1.3.6.1.4.1.19449.3.1.2.2.10.0";


    /**
     * Version description instance, arc 11, the last version scalar.
     */
    public static final String WASPVERSIONDESCRIPTION      = ".1.3.6.1.4.1.19449.3.1.2.2.11.0";


    /**
     * Implementation version instance, arc 4 of the version group.
     */
    public static final String WASPIMPLVERSION             = ".1.3.6.1.4.1.19449.3.1.2.2.4.0";



    
        // snmp modul
        public static final String WASPSNMPUPTIME            = ".1.3.6.1.4.1.19449.3.1.2.1.3.0";


        /**
         * Free memory instance, arc 3 of the runtime group, with syntax code 4 like total and
         * maximum memory.
         */
        public static final String WASPFREEMEMORY            = ".1.3.6.1.4.1.19449.3.1.2.3.3.0";


        /**
         * Default protocol group, arc 1 of the preferences subtree.
         */
        public static final String SYSTINETWASPDEFAULTPROTOCOLOBJS = ".1.3.6.1.4.1.19449.3.1.2.5.1";


        /**
         * Daemon flag column, column 6 of the threads entry.
         */
        public static final String WASPTHREADISDAEMON = ".1.3.6.1.4.1.19449.3.1.2.3.9.1.6";


        /**
         * Throughput entry, the throughput table plus .1.
         */
        public static final String WASPSERVICESTHROUGHPUTENTRY  = ".1.3.6.1.4.1.19449.3.1.2.7.4.1";


        // SECURITY

        public static final String SYSTINETWASPSECURITYOBJS             = ".1.3.6.1.4.1.19449.3.1.2.5.3";


        //  secProperties - properties providing information about wasp server security

        public static final String WASPSECPROPERTIESTABLE               = ".1.3.6.1.4.1.19449.3.1.2.5.3.2.2";


        /**
         * Security properties entry, the table plus .1.
         */
        public static final String WASPSECPROPERTIESENTRY               = ".1.3.6.1.4.1.19449.3.1.2.5.3.2.2.1";


        /**
         * Security property count instance, arc 1 of the group, which comes before the table at
         * arc 2.
         */
        public static final String WASPSECPROPERTIESNUMBER              = ".1.3.6.1.4.1.19449.3.1.2.5.3.2.1.0";


        /**
         * User store properties index column, entry .5.3.4.2.1, column 1.
         */
        public static final String WASPUSERSTOREPROPERTIESINDEX                 = ".1.3.6.1.4.1.19449.3.1.2.5.3.4.2.1.1";


        /**
         * User store properties entry, table .5.3.4.2 plus .1.
         */
        public static final String WASPUSERSTOREPROPERTIESENTRY         = ".1.3.6.1.4.1.19449.3.1.2.5.3.4.2.1";


        //  WEBSERVICE DOMAIN

        public static final String SYSTINETWASPWSSECURITYOBJS                  = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.8";


        /**
         * Token handlers entry, table .8.15 plus .1. It has only an index and a handler column.
         */
        public static final String WASPWSSECTOKENHANDLERSENTRY                  = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.15.1";


    //  JMS DOMAIN
    public static final String WASPJMSDESTINATIONSENTRY          =   ".1.3.6.1.4.1.19449.3.1.2.5.4.8.19.1";


    /**
     * POP client transport group at arc 10 of the transport subtree.
     */
    public static final String SYSTINETWASPPOPCLIENTOBJS   =  ".1.3.6.1.4.1.19449.3.1.2.5.4.10";


    
    /**
     * POP client name instance, arc 1 of the POP group.
     */
    public static final String WASPPOPCLIENTNAME           =  ".1.3.6.1.4.1.19449.3.1.2.5.4.10.1.0";


    // HTTPS
    public static final String SYSTINETWASPHTTPSSERVEROBJS         =  ".1.3.6.1.4.1.19449.3.1.2.5.4.5";


    /**
     * HTTPS server host name instance, arc 8 of group .5.4.5.
     */
    public static final String WASPHTTPSSERVERHOSTNAME             =  ".1.3.6.1.4.1.19449.3.1.2.5.4.5.8.0";


    /**
     * HTTPS server maximum read time instance, arc 10, with syntax code 2.
     */
    public static final String WASPHTTPSSERVERMAXREADTIME          =  ".1.3.6.1.4.1.19449.3.1.2.5.4.5.10.0";


    /**
     * HTTPS server class space instance, arc 3 of group .5.4.5.
     */
    public static final String WASPHTTPSSERVERCLASSSPACE          =  ".1.3.6.1.4.1.19449.3.1.2.5.4.5.3.0";


    
    // HTTP
    public static final String WASPHTTPSERVERSCHEMA      =  ".1.3.6.1.4.1.19449.3.1.2.5.4.4.4.0";


    /**
     * HTTP server default server flag, arc 6 of group .5.4.4.
     */
    public static final String WASPHTTPSERVERISDEFAULTSERVER      =  ".1.3.6.1.4.1.19449.3.1.2.5.4.4.6.0";


    /**
     * HTTP server port instance, arc 7, with syntax code 2.
     */
    public static final String WASPHTTPSERVERPORT                 =  ".1.3.6.1.4.1.19449.3.1.2.5.4.4.7.0";


    /**
     * HTTP server preloaded flag, arc 5 of group .5.4.4.
     */
    public static final String WASPHTTPSERVERISPRELOADED          = ".1.3.6.1.4.1.19449.3.1.2.5.4.4.5.0";


    // HTTPS client
    public static final String SYSTINETWASPHTTPSCLIENTOBJS         =  ".1.3.6.1.4.1.19449.3.1.2.5.4.3";


    /**
     * Default server flag whose OID has transport arc 2, the HTTP client group. The HTTPS client's
     * equivalent flag is under transport arc 3.
     */
    public static final String WASPHTTPCLIENTISDEFAULTSERVER       =  ".1.3.6.1.4.1.19449.3.1.2.5.4.2.6.0";


    //SECURITY
    public static final String WASPSECACCEPTINGPROVIDERSNUMBER      =  ".1.3.6.1.4.1.19449.3.1.2.5.3.3.4.0";


    /**
     * Security providers entry, table .5.3.3.2 plus .1.
     */
    public static final String WASPSECPROVIDERSENTRY                =  ".1.3.6.1.4.1.19449.3.1.2.5.3.3.2.1";


    /**
     * Provider name column, column 2 of entry .5.3.3.2.1.
     */
    public static final String WASPSECPROVIDERNAME                  =  ".1.3.6.1.4.1.19449.3.1.2.5.3.3.2.1.2";


    // JDK CLIENT
    public static final String WASPJDKCLIENTNAME                  =  ".1.3.6.1.4.1.19449.3.1.2.5.4.7.1.0";


    // SERVER INFORMATION (SYSPROP)
    public static final String WASPSYSTEMPROPERTIESTABLE            = ".1.3.6.1.4.1.19449.3.1.2.4.5";


    /**
     * System properties key column, column 2 of entry .4.5.1.
     */
    public static final String WASPSYSTEMPROPERTIESKEY                 = ".1.3.6.1.4.1.19449.3.1.2.4.5.1.2";


    /**
     * JMS name instance, arc 1 of the JMS group.
     */
    public static final String WASPJMSNAME                = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.1.0";


    /**
     * JMS class space instance, arc 3 of the JMS group.
     */
    public static final String WASPJMSCLASSSPACE                = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.3.0";


    /**
     * JMS base context instance, arc 7 of the JMS group.
     */
    public static final String WASPJMSBASECONTEXT                = ".1.3.6.1.4.1.19449.3.1.2.5.4.8.7.0";


    /**
     * File client class instance, arc 2 of group .5.4.1.
     */
    public static final String WASPFILECLIENTCLASS                = ".1.3.6.1.4.1.19449.3.1.2.5.4.1.2.0";


    /**
     * File client default server flag, arc 6, with syntax code 2.
     */
    public static final String WASPFILECLIENTISDEFAULTSERVER                = ".1.3.6.1.4.1.19449.3.1.2.5.4.1.6.0";


    /**
     * File client preloaded flag, arc 5 of group .5.4.1.
     */
    public static final String WASPFILECLIENTISPRELOADED                = ".1.3.6.1.4.1.19449.3.1.2.5.4.1.5.0";


    /**
     * File client transport group, arc 1 of the transport subtree.
     */
    public static final String SYSTINETWASPFILECLIENTOBJS                = ".1.3.6.1.4.1.19449.3.1.2.5.4.1";


    /**
     * HTTP server minimum threads instance, arc 12 of group .5.4.4.
     */
    public static final String WASPHTTPSERVERMINTHREADS                 = ".1.3.6.1.4.1.19449.3.1.2.5.4.4.12.0";


    /**
     * SMTP client class space instance, arc 3 of group .5.4.11.
     */
    public static final String WASPSMTPCLIENTCLASSSPACE                 = ".1.3.6.1.4.1.19449.3.1.2.5.4.11.3.0";


    /**
     * SMTP client name instance, arc 1 of group .5.4.11.
     */
    public static final String WASPSMTPCLIENTNAME                 = ".1.3.6.1.4.1.19449.3.1.2.5.4.11.1.0";


    /**
     * Key store serializers table, arc 4 of the protected store group.
     */
    public static final String WASPKEYSTORESERIALIZERSTABLE                 = ".1.3.6.1.4.1.19449.3.1.2.5.3.4.4";


    //SERVER INFORMATION

    public static final String WASPPACKAGESCONTEXTSINDEX                    = ".1.3.6.1.4.1.19449.3.1.2.6.3.1.1";


    /**
     * Packages system context instance, arc 1 of the packages group.
     */
    public static final String WASPPACKAGESSYSTEMCONTEXT      = ".1.3.6.1.4.1.19449.3.1.2.6.1.0";


    /**
     * Digest context time-to-live instance, arc 3 of the digest group, with syntax code 3.
     */
    public static final String WASPHTTPDIGESTCONTEXTTTL       = ".1.3.6.1.4.1.19449.3.1.2.5.3.3.6.3.0";


    /**
     * JAR client class instance, arc 2 of group .5.4.6.
     */
    public static final String WASPJARCLIENTCLASS       = ".1.3.6.1.4.1.19449.3.1.2.5.4.6.2.0";


    /**
     * Mail class instance, arc 2 of group .5.4.9.
     */
    public static final String WASPMAILCLASS       = ".1.3.6.1.4.1.19449.3.1.2.5.4.9.2.0";


    /**
     * Mail class space instance, arc 3 of the mail group.
     */
    public static final String WASPMAILCLASSSPACE       = ".1.3.6.1.4.1.19449.3.1.2.5.4.9.3.0";


    /**
     * Mail output server instance, arc 10, the last mail scalar.
     */
    public static final String WASPMAILOUTSERVER        = ".1.3.6.1.4.1.19449.3.1.2.5.4.9.10.0";


    /**
     * Mail sender instance, arc 9 of the mail group.
     */
    public static final String WASPMAILOUTFROM          = ".1.3.6.1.4.1.19449.3.1.2.5.4.9.9.0";

    /**
     * Cache for the built tree. It is null until the first getTree call completes, set once at the
     * end of that build, and never assigned anywhere else in the class.
     */
    private static OIDTreeNode _root = null;

    /**
     * Builds the SNMP object tree of the Wasp MIB on first use and returns the cached root afterwards.
     */
    public static OIDTreeNode getTree() {
        // A non-null cache means a previous build ran to its end, because the assignment is the
        // last step of the build. The call then returns the same root object without creating any
        // nodes.
        if (_root != null) {
            return _root;
        }

        // Top of the tree, which carries only a MIB name. Each node below is created by addChild
        // on its parent with the node's full dotted OID rather than a relative arc. Each addChild
        // result is cast to OIDTreeNode so that the setters can be called on it.
        OIDTreeNode node_IXRETIA_GLOBAL_REG_0 = new OIDTreeNode("");
        node_IXRETIA_GLOBAL_REG_0.setMibNodeName("IXRETIA_GLOBAL_REG");
        // The six nodes from here down to enterprises follow the standard SMI path
        // iso(1).org(3).dod(6).internet(1).private(4).enterprises(1). Each gets a MIB name and
        // nothing else.
        OIDTreeNode node_iso_1 = (OIDTreeNode) node_IXRETIA_GLOBAL_REG_0.addChild(".1");
        node_iso_1.setMibNodeName("Iso");
        OIDTreeNode node_org_2 = (OIDTreeNode) node_iso_1.addChild(".1.3");
        node_org_2.setMibNodeName("Org");
        OIDTreeNode node_dod_3 = (OIDTreeNode) node_org_2.addChild(".1.3.6");
        node_dod_3.setMibNodeName("Dod");
        OIDTreeNode node_internet_4 = (OIDTreeNode) node_dod_3.addChild(".1.3.6.1");
        node_internet_4.setMibNodeName("Internet");
        OIDTreeNode node_private_5 = (OIDTreeNode) node_internet_4.addChild(".1.3.6.1.4");
        node_private_5.setMibNodeName("Private");
        OIDTreeNode node_enterprises_6 = (OIDTreeNode) node_private_5.addChild(".1.3.6.1.4.1");
        node_enterprises_6.setMibNodeName("Enterprises");
        // Enterprise arc for this MIB. Every constant in the class starts with this OID except the
        // internet constant.
        OIDTreeNode node_ixretiaRoot_7 = (OIDTreeNode) node_enterprises_6.addChild(".1.3.6.1.4.1.19449");
        node_ixretiaRoot_7.setMibNodeName("IxretiaRoot");
        // Only some branches get the group flag: this node, the modules node, the conformance
        // groups node, the compliance node, the notifications node, and every node that directly
        // holds scalars. Iso through Enterprises, IxretiaReg, IxretiaGeneric, IxretiaProducts,
        // IxretiaWaspMIB, IxretiaWaspConf, IxretiaWaspObjs, the preferences, security and
        // transport containers, IxretiaWaspEvents and arcs 4 to 6 are left unflagged.
        node_ixretiaRoot_7.setGroupNode(true);
        // Registration branch at arc 1. It holds the modules node, which holds three module
        // identity nodes; no scalars sit under this branch.
        OIDTreeNode node_ixretiaReg_8 = (OIDTreeNode) node_ixretiaRoot_7.addChild(".1.3.6.1.4.1.19449.1");
        node_ixretiaReg_8.setMibNodeName("IxretiaReg");
        OIDTreeNode node_ixretiaModules_9 = (OIDTreeNode) node_ixretiaReg_8.addChild(".1.3.6.1.4.1.19449.1.1");
        node_ixretiaModules_9.setMibNodeName("IxretiaModules");
        node_ixretiaModules_9.setGroupNode(true);
        // The three module identities at arcs 1 to 3 of the modules node each get a name only. The
        // MIB module constant refers to the second.
        OIDTreeNode node_ixretiaGlobalRegModule_10 = (OIDTreeNode) node_ixretiaModules_9.addChild(".1.3.6.1.4.1.19449.1.1.1");
        node_ixretiaGlobalRegModule_10.setMibNodeName("IxretiaGlobalRegModule");
        OIDTreeNode node_ixretiaWaspMibModule_11 = (OIDTreeNode) node_ixretiaModules_9.addChild(".1.3.6.1.4.1.19449.1.1.2");
        node_ixretiaWaspMibModule_11.setMibNodeName("IxretiaWaspMibModule");
        OIDTreeNode node_ixretiaWaspCapModule_12 = (OIDTreeNode) node_ixretiaModules_9.addChild(".1.3.6.1.4.1.19449.1.1.3");
        node_ixretiaWaspCapModule_12.setMibNodeName("IxretiaWaspCapModule");
        // Arc 2 of the enterprise gets a named node with no children.
        OIDTreeNode node_ixretiaGeneric_13 = (OIDTreeNode) node_ixretiaRoot_7.addChild(".1.3.6.1.4.1.19449.2");
        node_ixretiaGeneric_13.setMibNodeName("IxretiaGeneric");
        // Products branch at arc 3. The MIB at .3.1 splits into conformance (.1), objects (.2) and
        // events (.3), and the rest of the method builds them in that order.
        OIDTreeNode node_ixretiaProducts_14 = (OIDTreeNode) node_ixretiaRoot_7.addChild(".1.3.6.1.4.1.19449.3");
        node_ixretiaProducts_14.setMibNodeName("IxretiaProducts");
        OIDTreeNode node_ixretiaWaspMIB_15 = (OIDTreeNode) node_ixretiaProducts_14.addChild(".1.3.6.1.4.1.19449.3.1");
        node_ixretiaWaspMIB_15.setMibNodeName("IxretiaWaspMIB");
        OIDTreeNode node_ixretiaWaspConf_16 = (OIDTreeNode) node_ixretiaWaspMIB_15.addChild(".1.3.6.1.4.1.19449.3.1.1");
        node_ixretiaWaspConf_16.setMibNodeName("IxretiaWaspConf");
        // Conformance groups: thirty-one nodes follow at arcs 1 to 31, in ascending order. Each
        // gets only a MIB name, with no object name, syntax or access code.
        OIDTreeNode node_ixretiaWaspGroups_17 = (OIDTreeNode) node_ixretiaWaspConf_16.addChild(".1.3.6.1.4.1.19449.3.1.1.1");
        node_ixretiaWaspGroups_17.setMibNodeName("IxretiaWaspGroups");
        node_ixretiaWaspGroups_17.setGroupNode(true);
        // Group arcs follow the order of the object subtrees built later. SNMP, version, runtime
        // and environment take 1 to 4; the preference groups take 5 to 25; packages takes 26; the
        // services group and its performance and throughput parts take 27 to 29; the event
        // variables and events take 30 and 31.
        OIDTreeNode node_snmpGroup_18 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.1");
        node_snmpGroup_18.setMibNodeName("SnmpGroup");
        OIDTreeNode node_versionGroup_19 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.2");
        node_versionGroup_19.setMibNodeName("VersionGroup");
        OIDTreeNode node_runtimeGroup_20 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.3");
        node_runtimeGroup_20.setMibNodeName("RuntimeGroup");
        OIDTreeNode node_environmentGroup_21 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.4");
        node_environmentGroup_21.setMibNodeName("EnvironmentGroup");
        OIDTreeNode node_defaultProtocolGroup_22 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.5");
        node_defaultProtocolGroup_22.setMibNodeName("DefaultProtocolGroup");
        OIDTreeNode node_hotDeloymentGroup_23 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.6");
        node_hotDeloymentGroup_23.setMibNodeName("HotDeloymentGroup");
        OIDTreeNode node_accessControllerGroup_24 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.7");
        node_accessControllerGroup_24.setMibNodeName("AccessControllerGroup");
        OIDTreeNode node_secPropertiesGroup_25 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.8");
        node_secPropertiesGroup_25.setMibNodeName("SecPropertiesGroup");
        OIDTreeNode node_secProvidersGroup_26 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.9");
        node_secProvidersGroup_26.setMibNodeName("SecProvidersGroup");
        OIDTreeNode node_secHttpDigestGroup_27 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.10");
        node_secHttpDigestGroup_27.setMibNodeName("SecHttpDigestGroup");
        OIDTreeNode node_secKerberosGroup_28 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.11");
        node_secKerberosGroup_28.setMibNodeName("SecKerberosGroup");
        OIDTreeNode node_secWsSecurityGroup_29 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.12");
        node_secWsSecurityGroup_29.setMibNodeName("SecWsSecurityGroup");
        OIDTreeNode node_secPStoreGroup_30 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.13");
        node_secPStoreGroup_30.setMibNodeName("SecPStoreGroup");
        OIDTreeNode node_secUpdPolicyGroup_31 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.14");
        node_secUpdPolicyGroup_31.setMibNodeName("SecUpdPolicyGroup");
        OIDTreeNode node_transFileClientGroup_32 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.15");
        node_transFileClientGroup_32.setMibNodeName("TransFileClientGroup");
        OIDTreeNode node_transHttpClientGroup_33 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.16");
        node_transHttpClientGroup_33.setMibNodeName("TransHttpClientGroup");
        OIDTreeNode node_transHttpsClientGroup_34 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.17");
        node_transHttpsClientGroup_34.setMibNodeName("TransHttpsClientGroup");
        OIDTreeNode node_transHttpServerGroup_35 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.18");
        node_transHttpServerGroup_35.setMibNodeName("TransHttpServerGroup");
        OIDTreeNode node_transHttpsServerGroup_36 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.19");
        node_transHttpsServerGroup_36.setMibNodeName("TransHttpsServerGroup");
        OIDTreeNode node_transJarClientGroup_37 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.20");
        node_transJarClientGroup_37.setMibNodeName("TransJarClientGroup");
        OIDTreeNode node_transJdkClientGroup_38 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.21");
        node_transJdkClientGroup_38.setMibNodeName("TransJdkClientGroup");
        OIDTreeNode node_transJmsGroup_39 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.22");
        node_transJmsGroup_39.setMibNodeName("TransJmsGroup");
        OIDTreeNode node_transMailGroup_40 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.23");
        node_transMailGroup_40.setMibNodeName("TransMailGroup");
        OIDTreeNode node_transPopClientGroup_41 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.24");
        node_transPopClientGroup_41.setMibNodeName("TransPopClientGroup");
        OIDTreeNode node_transSmtpClientGroup_42 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.25");
        node_transSmtpClientGroup_42.setMibNodeName("TransSmtpClientGroup");
        OIDTreeNode node_packagesGroup_43 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.26");
        node_packagesGroup_43.setMibNodeName("PackagesGroup");
        OIDTreeNode node_servicesGroup_44 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.27");
        node_servicesGroup_44.setMibNodeName("ServicesGroup");
        OIDTreeNode node_servicesPerfGroup_45 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.28");
        node_servicesPerfGroup_45.setMibNodeName("ServicesPerfGroup");
        OIDTreeNode node_servicesThroughGroup_46 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.29");
        node_servicesThroughGroup_46.setMibNodeName("ServicesThroughGroup");
        OIDTreeNode node_eventVariablesGroup_47 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.30");
        node_eventVariablesGroup_47.setMibNodeName("EventVariablesGroup");
        OIDTreeNode node_eventGroup_48 = (OIDTreeNode) node_ixretiaWaspGroups_17.addChild(".1.3.6.1.4.1.19449.3.1.1.1.31");
        node_eventGroup_48.setMibNodeName("EventGroup");
        // Compliance container at arc 2 of the conformance node. Its single child at arc 1 is the
        // V1 compliance node.
        OIDTreeNode node_ixretiaWaspCompl_49 = (OIDTreeNode) node_ixretiaWaspConf_16.addChild(".1.3.6.1.4.1.19449.3.1.1.2");
        node_ixretiaWaspCompl_49.setMibNodeName("IxretiaWaspCompl");
        node_ixretiaWaspCompl_49.setGroupNode(true);
        OIDTreeNode node_ixretiaWaspComplV1_50 = (OIDTreeNode) node_ixretiaWaspCompl_49.addChild(".1.3.6.1.4.1.19449.3.1.1.2.1");
        node_ixretiaWaspComplV1_50.setMibNodeName("SystinetWaspComplV1");
        // Objects branch: seven subtrees follow at arcs 1 to 7, namely SNMP, version, runtime,
        // environment, preferences, packages and services. Each one is finished before the next is
        // started.
        OIDTreeNode node_ixretiaWaspObjs_51 = (OIDTreeNode) node_ixretiaWaspMIB_15.addChild(".1.3.6.1.4.1.19449.3.1.2");
        node_ixretiaWaspObjs_51.setMibNodeName("IxretiaWaspObjs");
        OIDTreeNode node_ixretiaWaspSnmpObjs_52 = (OIDTreeNode) node_ixretiaWaspObjs_51.addChild(".1.3.6.1.4.1.19449.3.1.2.1");
        node_ixretiaWaspSnmpObjs_52.setMibNodeName("IxretiaWaspSnmpObjs");
        node_ixretiaWaspSnmpObjs_52.setGroupNode(true);
        // Each scalar gets the same sequence of calls: addChild with an instance OID ending in .0,
        // then a MIB name, the scalar flag, a syntax code, the group's object name and an access
        // code. Every scalar in the objects branch gets access code 2; only the event variables
        // near the end use 1.
        OIDTreeNode node_waspSnmpMajorVersion_53 = (OIDTreeNode) node_ixretiaWaspSnmpObjs_52.addChild(".1.3.6.1.4.1.19449.3.1.2.1.1.0");
        node_waspSnmpMajorVersion_53.setMibNodeName("WaspSnmpMajorVersion");
        node_waspSnmpMajorVersion_53.setScalarNode(true);
        // Syntax codes are passed as bytes. In this group both version numbers use 3 and the
        // uptime below uses 7; the uptime is the only scalar in the tree with code 7, though two
        // timestamp columns also use it.
        node_waspSnmpMajorVersion_53.setRealSyntaxType((byte) 3);
        // Every scalar under one group carries the same object name: the group's MIB name with
        // Group appended, followed by noPdu=true. IxretiaWaspSnmpObjs gives
        // Wasp:name=IxretiaWaspSnmpObjsGroup,noPdu=true.
        node_waspSnmpMajorVersion_53.setObjectName("Wasp:name=IxretiaWaspSnmpObjsGroup,noPdu=true");
        node_waspSnmpMajorVersion_53.setAccess(2);
        OIDTreeNode node_waspSnmpMinorVersion_54 = (OIDTreeNode) node_ixretiaWaspSnmpObjs_52.addChild(".1.3.6.1.4.1.19449.3.1.2.1.2.0");
        node_waspSnmpMinorVersion_54.setMibNodeName("WaspSnmpMinorVersion");
        node_waspSnmpMinorVersion_54.setScalarNode(true);
        node_waspSnmpMinorVersion_54.setRealSyntaxType((byte) 3);
        node_waspSnmpMinorVersion_54.setObjectName("Wasp:name=IxretiaWaspSnmpObjsGroup,noPdu=true");
        node_waspSnmpMinorVersion_54.setAccess(2);
        // Uptime is the third and last scalar of the SNMP objects group.
        OIDTreeNode node_waspSnmpUpTime_55 = (OIDTreeNode) node_ixretiaWaspSnmpObjs_52.addChild(".1.3.6.1.4.1.19449.3.1.2.1.3.0");
        node_waspSnmpUpTime_55.setMibNodeName("WaspSnmpUpTime");
        node_waspSnmpUpTime_55.setScalarNode(true);
        node_waspSnmpUpTime_55.setRealSyntaxType((byte) 7);
        node_waspSnmpUpTime_55.setObjectName("Wasp:name=IxretiaWaspSnmpObjsGroup,noPdu=true");
        node_waspSnmpUpTime_55.setAccess(2);
        // Version group: eleven scalars follow at arcs 1 to 11, each with syntax code 1 and the
        // version group's object name.
        OIDTreeNode node_ixretiaWaspVersionObjs_56 = (OIDTreeNode) node_ixretiaWaspObjs_51.addChild(".1.3.6.1.4.1.19449.3.1.2.2");
        node_ixretiaWaspVersionObjs_56.setMibNodeName("IxretiaWaspVersionObjs");
        node_ixretiaWaspVersionObjs_56.setGroupNode(true);
        OIDTreeNode node_waspBuild_57 = (OIDTreeNode) node_ixretiaWaspVersionObjs_56.addChild(".1.3.6.1.4.1.19449.3.1.2.2.1.0");
        node_waspBuild_57.setMibNodeName("WaspBuild");
        node_waspBuild_57.setScalarNode(true);
        node_waspBuild_57.setRealSyntaxType((byte) 1);
        node_waspBuild_57.setObjectName("Wasp:name=IxretiaWaspVersionObjsGroup,noPdu=true");
        node_waspBuild_57.setAccess(2);
        OIDTreeNode node_waspCodeName_58 = (OIDTreeNode) node_ixretiaWaspVersionObjs_56.addChild(".1.3.6.1.4.1.19449.3.1.2.2.2.0");
        node_waspCodeName_58.setMibNodeName("WaspCodeName");
        node_waspCodeName_58.setScalarNode(true);
        node_waspCodeName_58.setRealSyntaxType((byte) 1);
        node_waspCodeName_58.setObjectName("Wasp:name=IxretiaWaspVersionObjsGroup,noPdu=true");
        node_waspCodeName_58.setAccess(2);
        OIDTreeNode node_waspIfaceVersion_59 = (OIDTreeNode) node_ixretiaWaspVersionObjs_56.addChild(".1.3.6.1.4.1.19449.3.1.2.2.3.0");
        node_waspIfaceVersion_59.setMibNodeName("WaspIfaceVersion");
        node_waspIfaceVersion_59.setScalarNode(true);
        node_waspIfaceVersion_59.setRealSyntaxType((byte) 1);
        node_waspIfaceVersion_59.setObjectName("Wasp:name=IxretiaWaspVersionObjsGroup,noPdu=true");
        node_waspIfaceVersion_59.setAccess(2);
        OIDTreeNode node_waspImplVersion_60 = (OIDTreeNode) node_ixretiaWaspVersionObjs_56.addChild(".1.3.6.1.4.1.19449.3.1.2.2.4.0");
        node_waspImplVersion_60.setMibNodeName("WaspImplVersion");
        node_waspImplVersion_60.setScalarNode(true);
        node_waspImplVersion_60.setRealSyntaxType((byte) 1);
        node_waspImplVersion_60.setObjectName("Wasp:name=IxretiaWaspVersionObjsGroup,noPdu=true");
        node_waspImplVersion_60.setAccess(2);
        OIDTreeNode node_waspJavaVersion_61 = (OIDTreeNode) node_ixretiaWaspVersionObjs_56.addChild(".1.3.6.1.4.1.19449.3.1.2.2.5.0");
        node_waspJavaVersion_61.setMibNodeName("WaspJavaVersion");
        node_waspJavaVersion_61.setScalarNode(true);
        node_waspJavaVersion_61.setRealSyntaxType((byte) 1);
        node_waspJavaVersion_61.setObjectName("Wasp:name=IxretiaWaspVersionObjsGroup,noPdu=true");
        node_waspJavaVersion_61.setAccess(2);
        OIDTreeNode node_waspOSName_62 = (OIDTreeNode) node_ixretiaWaspVersionObjs_56.addChild(".1.3.6.1.4.1.19449.3.1.2.2.6.0");
        node_waspOSName_62.setMibNodeName("WaspOSName");
        node_waspOSName_62.setScalarNode(true);
        node_waspOSName_62.setRealSyntaxType((byte) 1);
        node_waspOSName_62.setObjectName("Wasp:name=IxretiaWaspVersionObjsGroup,noPdu=true");
        node_waspOSName_62.setAccess(2);
        OIDTreeNode node_waspOSVersion_63 = (OIDTreeNode) node_ixretiaWaspVersionObjs_56.addChild(".1.3.6.1.4.1.19449.3.1.2.2.7.0");
        node_waspOSVersion_63.setMibNodeName("WaspOSVersion");
        node_waspOSVersion_63.setScalarNode(true);
        node_waspOSVersion_63.setRealSyntaxType((byte) 1);
        node_waspOSVersion_63.setObjectName("Wasp:name=IxretiaWaspVersionObjsGroup,noPdu=true");
        node_waspOSVersion_63.setAccess(2);
        OIDTreeNode node_waspProductName_64 = (OIDTreeNode) node_ixretiaWaspVersionObjs_56.addChild(".1.3.6.1.4.1.19449.3.1.2.2.8.0");
        node_waspProductName_64.setMibNodeName("WaspProductName");
        node_waspProductName_64.setScalarNode(true);
        node_waspProductName_64.setRealSyntaxType((byte) 1);
        node_waspProductName_64.setObjectName("Wasp:name=IxretiaWaspVersionObjsGroup,noPdu=true");
        node_waspProductName_64.setAccess(2);
        OIDTreeNode node_waspCopyright_65 = (OIDTreeNode) node_ixretiaWaspVersionObjs_56.addChild(".1.3.6.1.4.1.19449.3.1.2.2.9.0");
        node_waspCopyright_65.setMibNodeName("WaspCopyright");
        node_waspCopyright_65.setScalarNode(true);
        node_waspCopyright_65.setRealSyntaxType((byte) 1);
        node_waspCopyright_65.setObjectName("Wasp:name=IxretiaWaspVersionObjsGroup,noPdu=true");
        node_waspCopyright_65.setAccess(2);
        OIDTreeNode node_waspVersionString_66 = (OIDTreeNode) node_ixretiaWaspVersionObjs_56.addChild(".1.3.6.1.4.1.19449.3.1.2.2.10.0");
        node_waspVersionString_66.setMibNodeName("WaspVersionString");
        node_waspVersionString_66.setScalarNode(true);
        node_waspVersionString_66.setRealSyntaxType((byte) 1);
        node_waspVersionString_66.setObjectName("Wasp:name=IxretiaWaspVersionObjsGroup,noPdu=true");
        node_waspVersionString_66.setAccess(2);
        OIDTreeNode node_waspVersionDescription_67 = (OIDTreeNode) node_ixretiaWaspVersionObjs_56.addChild(".1.3.6.1.4.1.19449.3.1.2.2.11.0");
        node_waspVersionDescription_67.setMibNodeName("WaspVersionDescription");
        node_waspVersionDescription_67.setScalarNode(true);
        node_waspVersionDescription_67.setRealSyntaxType((byte) 1);
        node_waspVersionDescription_67.setObjectName("Wasp:name=IxretiaWaspVersionObjsGroup,noPdu=true");
        node_waspVersionDescription_67.setAccess(2);
        // Runtime group: eight scalars, then the threads table at arc 9. The total, free and
        // maximum memory figures use syntax code 4, while the processor and thread counts use 3.
        OIDTreeNode node_ixretiaWaspRuntimeObjs_68 = (OIDTreeNode) node_ixretiaWaspObjs_51.addChild(".1.3.6.1.4.1.19449.3.1.2.3");
        node_ixretiaWaspRuntimeObjs_68.setMibNodeName("IxretiaWaspRuntimeObjs");
        node_ixretiaWaspRuntimeObjs_68.setGroupNode(true);
        OIDTreeNode node_waspAvailableProcessors_69 = (OIDTreeNode) node_ixretiaWaspRuntimeObjs_68.addChild(".1.3.6.1.4.1.19449.3.1.2.3.1.0");
        node_waspAvailableProcessors_69.setMibNodeName("WaspAvailableProcessors");
        node_waspAvailableProcessors_69.setScalarNode(true);
        node_waspAvailableProcessors_69.setRealSyntaxType((byte) 3);
        node_waspAvailableProcessors_69.setObjectName("Wasp:name=IxretiaWaspRuntimeObjsGroup,noPdu=true");
        node_waspAvailableProcessors_69.setAccess(2);
        OIDTreeNode node_waspTotalMemory_70 = (OIDTreeNode) node_ixretiaWaspRuntimeObjs_68.addChild(".1.3.6.1.4.1.19449.3.1.2.3.2.0");
        node_waspTotalMemory_70.setMibNodeName("WaspTotalMemory");
        node_waspTotalMemory_70.setScalarNode(true);
        node_waspTotalMemory_70.setRealSyntaxType((byte) 4);
        node_waspTotalMemory_70.setObjectName("Wasp:name=IxretiaWaspRuntimeObjsGroup,noPdu=true");
        node_waspTotalMemory_70.setAccess(2);
        OIDTreeNode node_waspFreeMemory_71 = (OIDTreeNode) node_ixretiaWaspRuntimeObjs_68.addChild(".1.3.6.1.4.1.19449.3.1.2.3.3.0");
        node_waspFreeMemory_71.setMibNodeName("WaspFreeMemory");
        node_waspFreeMemory_71.setScalarNode(true);
        node_waspFreeMemory_71.setRealSyntaxType((byte) 4);
        node_waspFreeMemory_71.setObjectName("Wasp:name=IxretiaWaspRuntimeObjsGroup,noPdu=true");
        node_waspFreeMemory_71.setAccess(2);
        OIDTreeNode node_waspMaxMemory_72 = (OIDTreeNode) node_ixretiaWaspRuntimeObjs_68.addChild(".1.3.6.1.4.1.19449.3.1.2.3.4.0");
        node_waspMaxMemory_72.setMibNodeName("WaspMaxMemory");
        node_waspMaxMemory_72.setScalarNode(true);
        node_waspMaxMemory_72.setRealSyntaxType((byte) 4);
        node_waspMaxMemory_72.setObjectName("Wasp:name=IxretiaWaspRuntimeObjsGroup,noPdu=true");
        node_waspMaxMemory_72.setAccess(2);
        OIDTreeNode node_waspThreadsNumber_73 = (OIDTreeNode) node_ixretiaWaspRuntimeObjs_68.addChild(".1.3.6.1.4.1.19449.3.1.2.3.5.0");
        node_waspThreadsNumber_73.setMibNodeName("WaspThreadsNumber");
        node_waspThreadsNumber_73.setScalarNode(true);
        node_waspThreadsNumber_73.setRealSyntaxType((byte) 3);
        node_waspThreadsNumber_73.setObjectName("Wasp:name=IxretiaWaspRuntimeObjsGroup,noPdu=true");
        node_waspThreadsNumber_73.setAccess(2);
        OIDTreeNode node_waspThreadsAliveNumber_74 = (OIDTreeNode) node_ixretiaWaspRuntimeObjs_68.addChild(".1.3.6.1.4.1.19449.3.1.2.3.6.0");
        node_waspThreadsAliveNumber_74.setMibNodeName("WaspThreadsAliveNumber");
        node_waspThreadsAliveNumber_74.setScalarNode(true);
        node_waspThreadsAliveNumber_74.setRealSyntaxType((byte) 3);
        node_waspThreadsAliveNumber_74.setObjectName("Wasp:name=IxretiaWaspRuntimeObjsGroup,noPdu=true");
        node_waspThreadsAliveNumber_74.setAccess(2);
        OIDTreeNode node_waspThreadsDaemonNumber_75 = (OIDTreeNode) node_ixretiaWaspRuntimeObjs_68.addChild(".1.3.6.1.4.1.19449.3.1.2.3.7.0");
        node_waspThreadsDaemonNumber_75.setMibNodeName("WaspThreadsDaemonNumber");
        node_waspThreadsDaemonNumber_75.setScalarNode(true);
        node_waspThreadsDaemonNumber_75.setRealSyntaxType((byte) 3);
        node_waspThreadsDaemonNumber_75.setObjectName("Wasp:name=IxretiaWaspRuntimeObjsGroup,noPdu=true");
        node_waspThreadsDaemonNumber_75.setAccess(2);
        OIDTreeNode node_waspThreadsInterruptedNumber_76 = (OIDTreeNode) node_ixretiaWaspRuntimeObjs_68.addChild(".1.3.6.1.4.1.19449.3.1.2.3.8.0");
        node_waspThreadsInterruptedNumber_76.setMibNodeName("WaspThreadsInterruptedNumber");
        node_waspThreadsInterruptedNumber_76.setScalarNode(true);
        node_waspThreadsInterruptedNumber_76.setRealSyntaxType((byte) 3);
        node_waspThreadsInterruptedNumber_76.setObjectName("Wasp:name=IxretiaWaspRuntimeObjsGroup,noPdu=true");
        node_waspThreadsInterruptedNumber_76.setAccess(2);
        // The threads table is added after the eight runtime scalars, so its arc 9 follows arcs 1
        // to 8. Its nodes use local numbers 77 to 85 in the helper, which is why the next variable
        // here jumps to 86.
        addWaspThreadsTable(node_ixretiaWaspRuntimeObjs_68);
        // Environment group at arc 4: four scalars, then the system properties table at arc 5.
        OIDTreeNode node_ixretiaWaspEnvObjs_86 = (OIDTreeNode) node_ixretiaWaspObjs_51.addChild(".1.3.6.1.4.1.19449.3.1.2.4");
        node_ixretiaWaspEnvObjs_86.setMibNodeName("IxretiaWaspEnvObjs");
        node_ixretiaWaspEnvObjs_86.setGroupNode(true);
        OIDTreeNode node_waspCurrentServerTime_87 = (OIDTreeNode) node_ixretiaWaspEnvObjs_86.addChild(".1.3.6.1.4.1.19449.3.1.2.4.1.0");
        node_waspCurrentServerTime_87.setMibNodeName("WaspCurrentServerTime");
        node_waspCurrentServerTime_87.setScalarNode(true);
        node_waspCurrentServerTime_87.setRealSyntaxType((byte) 1);
        node_waspCurrentServerTime_87.setObjectName("Wasp:name=IxretiaWaspEnvObjsGroup,noPdu=true");
        node_waspCurrentServerTime_87.setAccess(2);
        OIDTreeNode node_waspDefaultLocale_88 = (OIDTreeNode) node_ixretiaWaspEnvObjs_86.addChild(".1.3.6.1.4.1.19449.3.1.2.4.2.0");
        node_waspDefaultLocale_88.setMibNodeName("WaspDefaultLocale");
        node_waspDefaultLocale_88.setScalarNode(true);
        node_waspDefaultLocale_88.setRealSyntaxType((byte) 1);
        node_waspDefaultLocale_88.setObjectName("Wasp:name=IxretiaWaspEnvObjsGroup,noPdu=true");
        node_waspDefaultLocale_88.setAccess(2);
        OIDTreeNode node_waspDefaultFileEncoding_89 = (OIDTreeNode) node_ixretiaWaspEnvObjs_86.addChild(".1.3.6.1.4.1.19449.3.1.2.4.3.0");
        node_waspDefaultFileEncoding_89.setMibNodeName("WaspDefaultFileEncoding");
        node_waspDefaultFileEncoding_89.setScalarNode(true);
        node_waspDefaultFileEncoding_89.setRealSyntaxType((byte) 1);
        node_waspDefaultFileEncoding_89.setObjectName("Wasp:name=IxretiaWaspEnvObjsGroup,noPdu=true");
        node_waspDefaultFileEncoding_89.setAccess(2);
        OIDTreeNode node_waspSystemPropertiesNumber_90 = (OIDTreeNode) node_ixretiaWaspEnvObjs_86.addChild(".1.3.6.1.4.1.19449.3.1.2.4.4.0");
        node_waspSystemPropertiesNumber_90.setMibNodeName("WaspSystemPropertiesNumber");
        node_waspSystemPropertiesNumber_90.setScalarNode(true);
        node_waspSystemPropertiesNumber_90.setRealSyntaxType((byte) 3);
        node_waspSystemPropertiesNumber_90.setObjectName("Wasp:name=IxretiaWaspEnvObjsGroup,noPdu=true");
        node_waspSystemPropertiesNumber_90.setAccess(2);
        // The system properties table helper uses local numbers 91 to 95, so the preferences
        // container that follows is numbered 96.
        addWaspSystemPropertiesTable(node_ixretiaWaspEnvObjs_86);
        // Preferences subtree, whose children are default protocol (arc 1), hot deployment (2),
        // security (3) and transport (4), added in that order.
        OIDTreeNode node_ixretiaWaspPrefsObjs_96 = (OIDTreeNode) node_ixretiaWaspObjs_51.addChild(".1.3.6.1.4.1.19449.3.1.2.5");
        node_ixretiaWaspPrefsObjs_96.setMibNodeName("IxretiaWaspPrefsObjs");
        OIDTreeNode node_ixretiaWaspDefaultProtocolObjs_97 = (OIDTreeNode) node_ixretiaWaspPrefsObjs_96.addChild(".1.3.6.1.4.1.19449.3.1.2.5.1");
        node_ixretiaWaspDefaultProtocolObjs_97.setMibNodeName("IxretiaWaspDefaultProtocolObjs");
        node_ixretiaWaspDefaultProtocolObjs_97.setGroupNode(true);
        // Default protocol group: five scalars at arcs 1 to 5. The use-nillable flag at arc 4 has
        // syntax code 2, and the others have code 1.
        OIDTreeNode node_waspDefaultAttachmentType_98 = (OIDTreeNode) node_ixretiaWaspDefaultProtocolObjs_97.addChild(".1.3.6.1.4.1.19449.3.1.2.5.1.1.0");
        node_waspDefaultAttachmentType_98.setMibNodeName("WaspDefaultAttachmentType");
        node_waspDefaultAttachmentType_98.setScalarNode(true);
        node_waspDefaultAttachmentType_98.setRealSyntaxType((byte) 1);
        node_waspDefaultAttachmentType_98.setObjectName("Wasp:name=IxretiaWaspDefaultProtocolObjsGroup,noPdu=true");
        node_waspDefaultAttachmentType_98.setAccess(2);
        OIDTreeNode node_waspDefaultBindingStyle_99 = (OIDTreeNode) node_ixretiaWaspDefaultProtocolObjs_97.addChild(".1.3.6.1.4.1.19449.3.1.2.5.1.2.0");
        node_waspDefaultBindingStyle_99.setMibNodeName("WaspDefaultBindingStyle");
        node_waspDefaultBindingStyle_99.setScalarNode(true);
        node_waspDefaultBindingStyle_99.setRealSyntaxType((byte) 1);
        node_waspDefaultBindingStyle_99.setObjectName("Wasp:name=IxretiaWaspDefaultProtocolObjsGroup,noPdu=true");
        node_waspDefaultBindingStyle_99.setAccess(2);
        OIDTreeNode node_waspDefaultEncodingStyle_100 = (OIDTreeNode) node_ixretiaWaspDefaultProtocolObjs_97.addChild(".1.3.6.1.4.1.19449.3.1.2.5.1.3.0");
        node_waspDefaultEncodingStyle_100.setMibNodeName("WaspDefaultEncodingStyle");
        node_waspDefaultEncodingStyle_100.setScalarNode(true);
        node_waspDefaultEncodingStyle_100.setRealSyntaxType((byte) 1);
        node_waspDefaultEncodingStyle_100.setObjectName("Wasp:name=IxretiaWaspDefaultProtocolObjsGroup,noPdu=true");
        node_waspDefaultEncodingStyle_100.setAccess(2);
        OIDTreeNode node_waspDefaultUseNillable_101 = (OIDTreeNode) node_ixretiaWaspDefaultProtocolObjs_97.addChild(".1.3.6.1.4.1.19449.3.1.2.5.1.4.0");
        node_waspDefaultUseNillable_101.setMibNodeName("WaspDefaultUseNillable");
        node_waspDefaultUseNillable_101.setScalarNode(true);
        node_waspDefaultUseNillable_101.setRealSyntaxType((byte) 2);
        node_waspDefaultUseNillable_101.setObjectName("Wasp:name=IxretiaWaspDefaultProtocolObjsGroup,noPdu=true");
        node_waspDefaultUseNillable_101.setAccess(2);
        OIDTreeNode node_waspDefaultXMLProtocol_102 = (OIDTreeNode) node_ixretiaWaspDefaultProtocolObjs_97.addChild(".1.3.6.1.4.1.19449.3.1.2.5.1.5.0");
        node_waspDefaultXMLProtocol_102.setMibNodeName("WaspDefaultXMLProtocol");
        node_waspDefaultXMLProtocol_102.setScalarNode(true);
        node_waspDefaultXMLProtocol_102.setRealSyntaxType((byte) 1);
        node_waspDefaultXMLProtocol_102.setObjectName("Wasp:name=IxretiaWaspDefaultProtocolObjsGroup,noPdu=true");
        node_waspDefaultXMLProtocol_102.setAccess(2);
        // Hot deployment group: two scalars, the enabled flag with code 2 and the scan period with
        // code 3.
        OIDTreeNode node_ixretiaWaspHotDeploymentObjs_103 = (OIDTreeNode) node_ixretiaWaspPrefsObjs_96.addChild(".1.3.6.1.4.1.19449.3.1.2.5.2");
        node_ixretiaWaspHotDeploymentObjs_103.setMibNodeName("IxretiaWaspHotDeploymentObjs");
        node_ixretiaWaspHotDeploymentObjs_103.setGroupNode(true);
        OIDTreeNode node_waspHotDeplEnabled_104 = (OIDTreeNode) node_ixretiaWaspHotDeploymentObjs_103.addChild(".1.3.6.1.4.1.19449.3.1.2.5.2.1.0");
        node_waspHotDeplEnabled_104.setMibNodeName("WaspHotDeplEnabled");
        node_waspHotDeplEnabled_104.setScalarNode(true);
        node_waspHotDeplEnabled_104.setRealSyntaxType((byte) 2);
        node_waspHotDeplEnabled_104.setObjectName("Wasp:name=IxretiaWaspHotDeploymentObjsGroup,noPdu=true");
        node_waspHotDeplEnabled_104.setAccess(2);
        OIDTreeNode node_waspHotDeplScanPeriod_105 = (OIDTreeNode) node_ixretiaWaspHotDeploymentObjs_103.addChild(".1.3.6.1.4.1.19449.3.1.2.5.2.2.0");
        node_waspHotDeplScanPeriod_105.setMibNodeName("WaspHotDeplScanPeriod");
        node_waspHotDeplScanPeriod_105.setScalarNode(true);
        node_waspHotDeplScanPeriod_105.setRealSyntaxType((byte) 3);
        node_waspHotDeplScanPeriod_105.setObjectName("Wasp:name=IxretiaWaspHotDeploymentObjsGroup,noPdu=true");
        node_waspHotDeplScanPeriod_105.setAccess(2);
        // Security subtree, whose children are access controller (1), security properties (2),
        // providers (3), protected store (4) and update policy (5). The providers group nests
        // three further groups below its own scalars and tables.
        OIDTreeNode node_ixretiaWaspSecurityObjs_106 = (OIDTreeNode) node_ixretiaWaspPrefsObjs_96.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3");
        node_ixretiaWaspSecurityObjs_106.setMibNodeName("IxretiaWaspSecurityObjs");
        OIDTreeNode node_ixretiaWaspAccessControllerObjs_107 = (OIDTreeNode) node_ixretiaWaspSecurityObjs_106.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.1");
        node_ixretiaWaspAccessControllerObjs_107.setMibNodeName("IxretiaWaspAccessControllerObjs");
        node_ixretiaWaspAccessControllerObjs_107.setGroupNode(true);
        // Access controller group: the provider instance (.1.0) and the property count (.2.0) come
        // first, then the properties table at arc 3.
        OIDTreeNode node_waspAccessCtrlProvider_108 = (OIDTreeNode) node_ixretiaWaspAccessControllerObjs_107.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.1.1.0");
        node_waspAccessCtrlProvider_108.setMibNodeName("WaspAccessCtrlProvider");
        node_waspAccessCtrlProvider_108.setScalarNode(true);
        node_waspAccessCtrlProvider_108.setRealSyntaxType((byte) 1);
        node_waspAccessCtrlProvider_108.setObjectName("Wasp:name=IxretiaWaspAccessControllerObjsGroup,noPdu=true");
        node_waspAccessCtrlProvider_108.setAccess(2);
        OIDTreeNode node_waspAccessCtrlPropertiesNumber_109 = (OIDTreeNode) node_ixretiaWaspAccessControllerObjs_107.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.1.2.0");
        node_waspAccessCtrlPropertiesNumber_109.setMibNodeName("WaspAccessCtrlPropertiesNumber");
        node_waspAccessCtrlPropertiesNumber_109.setScalarNode(true);
        node_waspAccessCtrlPropertiesNumber_109.setRealSyntaxType((byte) 3);
        node_waspAccessCtrlPropertiesNumber_109.setObjectName("Wasp:name=IxretiaWaspAccessControllerObjsGroup,noPdu=true");
        node_waspAccessCtrlPropertiesNumber_109.setAccess(2);
        // The count scalar at arc 2 precedes its table at arc 3. The same count-then-table order
        // is followed for the other tables below, for example the security properties count at
        // .1.0 and its table at .2.
        addWaspAccessCtrlPropertiesTable(node_ixretiaWaspAccessControllerObjs_107);
        // Security properties group: one count scalar at arc 1, then the table at arc 2, whose
        // helper uses local numbers 117 to 121.
        OIDTreeNode node_ixretiaWaspSecPropertiesObjs_115 = (OIDTreeNode) node_ixretiaWaspSecurityObjs_106.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.2");
        node_ixretiaWaspSecPropertiesObjs_115.setMibNodeName("IxretiaWaspSecPropertiesObjs");
        node_ixretiaWaspSecPropertiesObjs_115.setGroupNode(true);
        OIDTreeNode node_waspSecPropertiesNumber_116 = (OIDTreeNode) node_ixretiaWaspSecPropertiesObjs_115.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.2.1.0");
        node_waspSecPropertiesNumber_116.setMibNodeName("WaspSecPropertiesNumber");
        node_waspSecPropertiesNumber_116.setScalarNode(true);
        node_waspSecPropertiesNumber_116.setRealSyntaxType((byte) 3);
        node_waspSecPropertiesNumber_116.setObjectName("Wasp:name=IxretiaWaspSecPropertiesObjsGroup,noPdu=true");
        node_waspSecPropertiesNumber_116.setAccess(2);
        addWaspSecPropertiesTable(node_ixretiaWaspSecPropertiesObjs_115);
        // Providers group, built in arc order: count (.1.0), providers table (.2), initiating
        // provider (.3.0), accepting count (.4.0), accepting table (.5), then digest (.6),
        // Kerberos (.7) and web services security (.8).
        OIDTreeNode node_ixretiaWaspSecProvidersObjs_122 = (OIDTreeNode) node_ixretiaWaspSecurityObjs_106.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3");
        node_ixretiaWaspSecProvidersObjs_122.setMibNodeName("IxretiaWaspSecProvidersObjs");
        node_ixretiaWaspSecProvidersObjs_122.setGroupNode(true);
        OIDTreeNode node_waspSecProvidersNumber_123 = (OIDTreeNode) node_ixretiaWaspSecProvidersObjs_122.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.1.0");
        node_waspSecProvidersNumber_123.setMibNodeName("WaspSecProvidersNumber");
        node_waspSecProvidersNumber_123.setScalarNode(true);
        node_waspSecProvidersNumber_123.setRealSyntaxType((byte) 3);
        node_waspSecProvidersNumber_123.setObjectName("Wasp:name=IxretiaWaspSecProvidersObjsGroup,noPdu=true");
        node_waspSecProvidersNumber_123.setAccess(2);
        // The providers table is added here, between the count at arc 1 and the initiating
        // provider at arc 3, so that the children go in in ascending order.
        addWaspSecProvidersTable(node_ixretiaWaspSecProvidersObjs_122);
        OIDTreeNode node_waspSecInitiatingProvider_129 = (OIDTreeNode) node_ixretiaWaspSecProvidersObjs_122.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.3.0");
        node_waspSecInitiatingProvider_129.setMibNodeName("WaspSecInitiatingProvider");
        node_waspSecInitiatingProvider_129.setScalarNode(true);
        node_waspSecInitiatingProvider_129.setRealSyntaxType((byte) 1);
        node_waspSecInitiatingProvider_129.setObjectName("Wasp:name=IxretiaWaspSecProvidersObjsGroup,noPdu=true");
        node_waspSecInitiatingProvider_129.setAccess(2);
        OIDTreeNode node_waspSecAcceptingProvidersNumber_130 = (OIDTreeNode) node_ixretiaWaspSecProvidersObjs_122.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.4.0");
        node_waspSecAcceptingProvidersNumber_130.setMibNodeName("WaspSecAcceptingProvidersNumber");
        node_waspSecAcceptingProvidersNumber_130.setScalarNode(true);
        node_waspSecAcceptingProvidersNumber_130.setRealSyntaxType((byte) 3);
        node_waspSecAcceptingProvidersNumber_130.setObjectName("Wasp:name=IxretiaWaspSecProvidersObjsGroup,noPdu=true");
        node_waspSecAcceptingProvidersNumber_130.setAccess(2);
        // The accepting providers table at arc 5 follows its count at arc 4. Its helper uses local
        // numbers 131 to 134, so the digest group is numbered 135.
        addWaspSecAcceptingProvidersTable(node_ixretiaWaspSecProvidersObjs_122);
        // HTTP digest group nested inside the providers group: algorithm and quality-of-protection
        // strings, then the context TTL and the sweep interval with syntax code 3.
        OIDTreeNode node_ixretiaWaspHttpDigestObjs_135 = (OIDTreeNode) node_ixretiaWaspSecProvidersObjs_122.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.6");
        node_ixretiaWaspHttpDigestObjs_135.setMibNodeName("IxretiaWaspHttpDigestObjs");
        node_ixretiaWaspHttpDigestObjs_135.setGroupNode(true);
        OIDTreeNode node_waspHttpDigestAlgorithm_136 = (OIDTreeNode) node_ixretiaWaspHttpDigestObjs_135.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.6.1.0");
        node_waspHttpDigestAlgorithm_136.setMibNodeName("WaspHttpDigestAlgorithm");
        node_waspHttpDigestAlgorithm_136.setScalarNode(true);
        node_waspHttpDigestAlgorithm_136.setRealSyntaxType((byte) 1);
        node_waspHttpDigestAlgorithm_136.setObjectName("Wasp:name=IxretiaWaspHttpDigestObjsGroup,noPdu=true");
        node_waspHttpDigestAlgorithm_136.setAccess(2);
        OIDTreeNode node_waspHttpDigestQop_137 = (OIDTreeNode) node_ixretiaWaspHttpDigestObjs_135.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.6.2.0");
        node_waspHttpDigestQop_137.setMibNodeName("WaspHttpDigestQop");
        node_waspHttpDigestQop_137.setScalarNode(true);
        node_waspHttpDigestQop_137.setRealSyntaxType((byte) 1);
        node_waspHttpDigestQop_137.setObjectName("Wasp:name=IxretiaWaspHttpDigestObjsGroup,noPdu=true");
        node_waspHttpDigestQop_137.setAccess(2);
        OIDTreeNode node_waspHttpDigestContextTtl_138 = (OIDTreeNode) node_ixretiaWaspHttpDigestObjs_135.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.6.3.0");
        node_waspHttpDigestContextTtl_138.setMibNodeName("WaspHttpDigestContextTtl");
        node_waspHttpDigestContextTtl_138.setScalarNode(true);
        node_waspHttpDigestContextTtl_138.setRealSyntaxType((byte) 3);
        node_waspHttpDigestContextTtl_138.setObjectName("Wasp:name=IxretiaWaspHttpDigestObjsGroup,noPdu=true");
        node_waspHttpDigestContextTtl_138.setAccess(2);
        OIDTreeNode node_waspHttpDigestWseepInterval_139 = (OIDTreeNode) node_ixretiaWaspHttpDigestObjs_135.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.6.4.0");
        node_waspHttpDigestWseepInterval_139.setMibNodeName("WaspHttpDigestWseepInterval");
        node_waspHttpDigestWseepInterval_139.setScalarNode(true);
        node_waspHttpDigestWseepInterval_139.setRealSyntaxType((byte) 3);
        node_waspHttpDigestWseepInterval_139.setObjectName("Wasp:name=IxretiaWaspHttpDigestObjsGroup,noPdu=true");
        node_waspHttpDigestWseepInterval_139.setAccess(2);
        // Kerberos group: realm (.1.0), private state flag (.2.0) and identity count (.3.0), then
        // the identities table at arc 4.
        OIDTreeNode node_ixretiaWaspKerberosObjs_140 = (OIDTreeNode) node_ixretiaWaspSecProvidersObjs_122.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.7");
        node_ixretiaWaspKerberosObjs_140.setMibNodeName("IxretiaWaspKerberosObjs");
        node_ixretiaWaspKerberosObjs_140.setGroupNode(true);
        OIDTreeNode node_waspKerberosServiceRealm_141 = (OIDTreeNode) node_ixretiaWaspKerberosObjs_140.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.7.1.0");
        node_waspKerberosServiceRealm_141.setMibNodeName("WaspKerberosServiceRealm");
        node_waspKerberosServiceRealm_141.setScalarNode(true);
        node_waspKerberosServiceRealm_141.setRealSyntaxType((byte) 1);
        node_waspKerberosServiceRealm_141.setObjectName("Wasp:name=IxretiaWaspKerberosObjsGroup,noPdu=true");
        node_waspKerberosServiceRealm_141.setAccess(2);
        OIDTreeNode node_waspKerberosPrivateState_142 = (OIDTreeNode) node_ixretiaWaspKerberosObjs_140.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.7.2.0");
        node_waspKerberosPrivateState_142.setMibNodeName("WaspKerberosPrivateState");
        node_waspKerberosPrivateState_142.setScalarNode(true);
        node_waspKerberosPrivateState_142.setRealSyntaxType((byte) 2);
        node_waspKerberosPrivateState_142.setObjectName("Wasp:name=IxretiaWaspKerberosObjsGroup,noPdu=true");
        node_waspKerberosPrivateState_142.setAccess(2);
        OIDTreeNode node_waspKerberosIdentitiesNumber_143 = (OIDTreeNode) node_ixretiaWaspKerberosObjs_140.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.7.3.0");
        node_waspKerberosIdentitiesNumber_143.setMibNodeName("WaspKerberosIdentitiesNumber");
        node_waspKerberosIdentitiesNumber_143.setScalarNode(true);
        node_waspKerberosIdentitiesNumber_143.setRealSyntaxType((byte) 3);
        node_waspKerberosIdentitiesNumber_143.setObjectName("Wasp:name=IxretiaWaspKerberosObjsGroup,noPdu=true");
        node_waspKerberosIdentitiesNumber_143.setAccess(2);
        // The Kerberos identities table helper uses local numbers 144 to 148, so the next group is
        // numbered 149.
        addWaspKerberosIdentitiesTable(node_ixretiaWaspKerberosObjs_140);
        // Web services security group: fourteen scalars at arcs 1 to 14 (validator class, five
        // flags with syntax code 2, six prefix and namespace strings, and the token handler
        // count), then the token handlers table at arc 15.
        OIDTreeNode node_ixretiaWaspWsSecurityObjs_149 = (OIDTreeNode) node_ixretiaWaspSecProvidersObjs_122.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.8");
        node_ixretiaWaspWsSecurityObjs_149.setMibNodeName("IxretiaWaspWsSecurityObjs");
        node_ixretiaWaspWsSecurityObjs_149.setGroupNode(true);
        OIDTreeNode node_waspWsSecValidatorClass_150 = (OIDTreeNode) node_ixretiaWaspWsSecurityObjs_149.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.1.0");
        node_waspWsSecValidatorClass_150.setMibNodeName("WaspWsSecValidatorClass");
        node_waspWsSecValidatorClass_150.setScalarNode(true);
        node_waspWsSecValidatorClass_150.setRealSyntaxType((byte) 1);
        node_waspWsSecValidatorClass_150.setObjectName("Wasp:name=IxretiaWaspWsSecurityObjsGroup,noPdu=true");
        node_waspWsSecValidatorClass_150.setAccess(2);
        // The clock skew, certificate check, token expiration and both timestamp-header scalars
        // use syntax code 2; the no-user-token-validation flag further down also does.
        OIDTreeNode node_waspWsSecClockSkew_151 = (OIDTreeNode) node_ixretiaWaspWsSecurityObjs_149.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.2.0");
        node_waspWsSecClockSkew_151.setMibNodeName("WaspWsSecClockSkew");
        node_waspWsSecClockSkew_151.setScalarNode(true);
        node_waspWsSecClockSkew_151.setRealSyntaxType((byte) 2);
        node_waspWsSecClockSkew_151.setObjectName("Wasp:name=IxretiaWaspWsSecurityObjsGroup,noPdu=true");
        node_waspWsSecClockSkew_151.setAccess(2);
        OIDTreeNode node_waspWsSecCertCheck_152 = (OIDTreeNode) node_ixretiaWaspWsSecurityObjs_149.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.3.0");
        node_waspWsSecCertCheck_152.setMibNodeName("WaspWsSecCertCheck");
        node_waspWsSecCertCheck_152.setScalarNode(true);
        node_waspWsSecCertCheck_152.setRealSyntaxType((byte) 2);
        node_waspWsSecCertCheck_152.setObjectName("Wasp:name=IxretiaWaspWsSecurityObjsGroup,noPdu=true");
        node_waspWsSecCertCheck_152.setAccess(2);
        OIDTreeNode node_waspWsSecTokenExpiration_153 = (OIDTreeNode) node_ixretiaWaspWsSecurityObjs_149.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.4.0");
        node_waspWsSecTokenExpiration_153.setMibNodeName("WaspWsSecTokenExpiration");
        node_waspWsSecTokenExpiration_153.setScalarNode(true);
        node_waspWsSecTokenExpiration_153.setRealSyntaxType((byte) 2);
        node_waspWsSecTokenExpiration_153.setObjectName("Wasp:name=IxretiaWaspWsSecurityObjsGroup,noPdu=true");
        node_waspWsSecTokenExpiration_153.setAccess(2);
        OIDTreeNode node_waspWsSecIgnoreTimestampHdrExp_154 = (OIDTreeNode) node_ixretiaWaspWsSecurityObjs_149.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.5.0");
        node_waspWsSecIgnoreTimestampHdrExp_154.setMibNodeName("WaspWsSecIgnoreTimestampHdrExp");
        node_waspWsSecIgnoreTimestampHdrExp_154.setScalarNode(true);
        node_waspWsSecIgnoreTimestampHdrExp_154.setRealSyntaxType((byte) 2);
        node_waspWsSecIgnoreTimestampHdrExp_154.setObjectName("Wasp:name=IxretiaWaspWsSecurityObjsGroup,noPdu=true");
        node_waspWsSecIgnoreTimestampHdrExp_154.setAccess(2);
        OIDTreeNode node_waspWsSecTimestampHdrExp_155 = (OIDTreeNode) node_ixretiaWaspWsSecurityObjs_149.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.6.0");
        node_waspWsSecTimestampHdrExp_155.setMibNodeName("WaspWsSecTimestampHdrExp");
        node_waspWsSecTimestampHdrExp_155.setScalarNode(true);
        node_waspWsSecTimestampHdrExp_155.setRealSyntaxType((byte) 2);
        node_waspWsSecTimestampHdrExp_155.setObjectName("Wasp:name=IxretiaWaspWsSecurityObjsGroup,noPdu=true");
        node_waspWsSecTimestampHdrExp_155.setAccess(2);
        OIDTreeNode node_waspWsSecNoUserTokenValidation_156 = (OIDTreeNode) node_ixretiaWaspWsSecurityObjs_149.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.7.0");
        node_waspWsSecNoUserTokenValidation_156.setMibNodeName("WaspWsSecNoUserTokenValidation");
        node_waspWsSecNoUserTokenValidation_156.setScalarNode(true);
        node_waspWsSecNoUserTokenValidation_156.setRealSyntaxType((byte) 2);
        node_waspWsSecNoUserTokenValidation_156.setObjectName("Wasp:name=IxretiaWaspWsSecurityObjsGroup,noPdu=true");
        node_waspWsSecNoUserTokenValidation_156.setAccess(2);
        OIDTreeNode node_waspWsSecDsPrefix_157 = (OIDTreeNode) node_ixretiaWaspWsSecurityObjs_149.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.8.0");
        node_waspWsSecDsPrefix_157.setMibNodeName("WaspWsSecDsPrefix");
        node_waspWsSecDsPrefix_157.setScalarNode(true);
        node_waspWsSecDsPrefix_157.setRealSyntaxType((byte) 1);
        node_waspWsSecDsPrefix_157.setObjectName("Wasp:name=IxretiaWaspWsSecurityObjsGroup,noPdu=true");
        node_waspWsSecDsPrefix_157.setAccess(2);
        OIDTreeNode node_waspWsSecDsNamespace_158 = (OIDTreeNode) node_ixretiaWaspWsSecurityObjs_149.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.9.0");
        node_waspWsSecDsNamespace_158.setMibNodeName("WaspWsSecDsNamespace");
        node_waspWsSecDsNamespace_158.setScalarNode(true);
        node_waspWsSecDsNamespace_158.setRealSyntaxType((byte) 1);
        node_waspWsSecDsNamespace_158.setObjectName("Wasp:name=IxretiaWaspWsSecurityObjsGroup,noPdu=true");
        node_waspWsSecDsNamespace_158.setAccess(2);
        OIDTreeNode node_waspWsSecEncPrefix_159 = (OIDTreeNode) node_ixretiaWaspWsSecurityObjs_149.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.10.0");
        node_waspWsSecEncPrefix_159.setMibNodeName("WaspWsSecEncPrefix");
        node_waspWsSecEncPrefix_159.setScalarNode(true);
        node_waspWsSecEncPrefix_159.setRealSyntaxType((byte) 1);
        node_waspWsSecEncPrefix_159.setObjectName("Wasp:name=IxretiaWaspWsSecurityObjsGroup,noPdu=true");
        node_waspWsSecEncPrefix_159.setAccess(2);
        OIDTreeNode node_waspWsSecEncNamespace_160 = (OIDTreeNode) node_ixretiaWaspWsSecurityObjs_149.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.11.0");
        node_waspWsSecEncNamespace_160.setMibNodeName("WaspWsSecEncNamespace");
        node_waspWsSecEncNamespace_160.setScalarNode(true);
        node_waspWsSecEncNamespace_160.setRealSyntaxType((byte) 1);
        node_waspWsSecEncNamespace_160.setObjectName("Wasp:name=IxretiaWaspWsSecurityObjsGroup,noPdu=true");
        node_waspWsSecEncNamespace_160.setAccess(2);
        OIDTreeNode node_waspWsSecWssePrefix_161 = (OIDTreeNode) node_ixretiaWaspWsSecurityObjs_149.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.12.0");
        node_waspWsSecWssePrefix_161.setMibNodeName("WaspWsSecWssePrefix");
        node_waspWsSecWssePrefix_161.setScalarNode(true);
        node_waspWsSecWssePrefix_161.setRealSyntaxType((byte) 1);
        node_waspWsSecWssePrefix_161.setObjectName("Wasp:name=IxretiaWaspWsSecurityObjsGroup,noPdu=true");
        node_waspWsSecWssePrefix_161.setAccess(2);
        OIDTreeNode node_waspWsSecWsuPrefix_162 = (OIDTreeNode) node_ixretiaWaspWsSecurityObjs_149.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.13.0");
        node_waspWsSecWsuPrefix_162.setMibNodeName("WaspWsSecWsuPrefix");
        node_waspWsSecWsuPrefix_162.setScalarNode(true);
        node_waspWsSecWsuPrefix_162.setRealSyntaxType((byte) 1);
        node_waspWsSecWsuPrefix_162.setObjectName("Wasp:name=IxretiaWaspWsSecurityObjsGroup,noPdu=true");
        node_waspWsSecWsuPrefix_162.setAccess(2);
        OIDTreeNode node_waspWsSecTokenHandlersNumber_163 = (OIDTreeNode) node_ixretiaWaspWsSecurityObjs_149.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.14.0");
        node_waspWsSecTokenHandlersNumber_163.setMibNodeName("WaspWsSecTokenHandlersNumber");
        node_waspWsSecTokenHandlersNumber_163.setScalarNode(true);
        node_waspWsSecTokenHandlersNumber_163.setRealSyntaxType((byte) 3);
        node_waspWsSecTokenHandlersNumber_163.setObjectName("Wasp:name=IxretiaWaspWsSecurityObjsGroup,noPdu=true");
        node_waspWsSecTokenHandlersNumber_163.setAccess(2);
        // The token handlers table at arc 15 comes after the handler count at arc 14, and its
        // helper uses local numbers 164 to 167.
        addWaspWsSecTokenHandlersTable(node_ixretiaWaspWsSecurityObjs_149);
        // Protected store group, which holds two count-and-table pairs: user store properties
        // (.1.0 count, .2 table) and key store serializers (.3.0 count, .4 table).
        OIDTreeNode node_ixretiaWaspSecPStoreObjs_168 = (OIDTreeNode) node_ixretiaWaspSecurityObjs_106.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.4");
        node_ixretiaWaspSecPStoreObjs_168.setMibNodeName("IxretiaWaspSecPStoreObjs");
        node_ixretiaWaspSecPStoreObjs_168.setGroupNode(true);
        OIDTreeNode node_waspUserStorePropertiesNumber_169 = (OIDTreeNode) node_ixretiaWaspSecPStoreObjs_168.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.4.1.0");
        node_waspUserStorePropertiesNumber_169.setMibNodeName("WaspUserStorePropertiesNumber");
        node_waspUserStorePropertiesNumber_169.setScalarNode(true);
        node_waspUserStorePropertiesNumber_169.setRealSyntaxType((byte) 3);
        node_waspUserStorePropertiesNumber_169.setObjectName("Wasp:name=IxretiaWaspSecPStoreObjsGroup,noPdu=true");
        node_waspUserStorePropertiesNumber_169.setAccess(2);
        // The user store table must be added between its count and the serializer count so that
        // arcs 1 to 4 are added in order. Its nodes use local numbers 170 to 174.
        addWaspUserStorePropertiesTable(node_ixretiaWaspSecPStoreObjs_168);
        OIDTreeNode node_waspKeyStoreSerializersNumber_175 = (OIDTreeNode) node_ixretiaWaspSecPStoreObjs_168.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.4.3.0");
        node_waspKeyStoreSerializersNumber_175.setMibNodeName("WaspKeyStoreSerializersNumber");
        node_waspKeyStoreSerializersNumber_175.setScalarNode(true);
        node_waspKeyStoreSerializersNumber_175.setRealSyntaxType((byte) 3);
        node_waspKeyStoreSerializersNumber_175.setObjectName("Wasp:name=IxretiaWaspSecPStoreObjsGroup,noPdu=true");
        node_waspKeyStoreSerializersNumber_175.setAccess(2);
        // The serializers table at arc 4 completes the protected store group. Its helper uses
        // local numbers 176 to 180.
        addWaspKeyStoreSerializersTable(node_ixretiaWaspSecPStoreObjs_168);
        // Update policy group: provider class (.1.0), property count (.2.0), then the properties
        // table at arc 3.
        OIDTreeNode node_ixretiaWaspSecUpdPolicyObjs_181 = (OIDTreeNode) node_ixretiaWaspSecurityObjs_106.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.5");
        node_ixretiaWaspSecUpdPolicyObjs_181.setMibNodeName("IxretiaWaspSecUpdPolicyObjs");
        node_ixretiaWaspSecUpdPolicyObjs_181.setGroupNode(true);
        OIDTreeNode node_waspUpdPolicyProviderClass_182 = (OIDTreeNode) node_ixretiaWaspSecUpdPolicyObjs_181.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.5.1.0");
        node_waspUpdPolicyProviderClass_182.setMibNodeName("WaspUpdPolicyProviderClass");
        node_waspUpdPolicyProviderClass_182.setScalarNode(true);
        node_waspUpdPolicyProviderClass_182.setRealSyntaxType((byte) 1);
        node_waspUpdPolicyProviderClass_182.setObjectName("Wasp:name=IxretiaWaspSecUpdPolicyObjsGroup,noPdu=true");
        node_waspUpdPolicyProviderClass_182.setAccess(2);
        OIDTreeNode node_waspUpdPolicyPropertiesNumber_183 = (OIDTreeNode) node_ixretiaWaspSecUpdPolicyObjs_181.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.5.2.0");
        node_waspUpdPolicyPropertiesNumber_183.setMibNodeName("WaspUpdPolicyPropertiesNumber");
        node_waspUpdPolicyPropertiesNumber_183.setScalarNode(true);
        node_waspUpdPolicyPropertiesNumber_183.setRealSyntaxType((byte) 3);
        node_waspUpdPolicyPropertiesNumber_183.setObjectName("Wasp:name=IxretiaWaspSecUpdPolicyObjsGroup,noPdu=true");
        node_waspUpdPolicyPropertiesNumber_183.setAccess(2);
        addWaspUpdPolicyPropertiesTable(node_ixretiaWaspSecUpdPolicyObjs_181);
        // Transport subtree: eleven groups at arcs 1 to 11 (file, HTTP client, HTTPS client, HTTP
        // server, HTTPS server, JAR, JDK, JMS, mail, POP, SMTP). All eleven share their first six
        // arcs: name, class, class space, schema, preloaded and default server, the last two with
        // syntax code 2.
        OIDTreeNode node_ixretiaWaspTransportObjs_189 = (OIDTreeNode) node_ixretiaWaspPrefsObjs_96.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4");
        node_ixretiaWaspTransportObjs_189.setMibNodeName("IxretiaWaspTransportObjs");
        // File client group: the six shared transport scalars and nothing more.
        OIDTreeNode node_ixretiaWaspFileClientObjs_190 = (OIDTreeNode) node_ixretiaWaspTransportObjs_189.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.1");
        node_ixretiaWaspFileClientObjs_190.setMibNodeName("IxretiaWaspFileClientObjs");
        node_ixretiaWaspFileClientObjs_190.setGroupNode(true);
        OIDTreeNode node_waspFileClientName_191 = (OIDTreeNode) node_ixretiaWaspFileClientObjs_190.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.1.1.0");
        node_waspFileClientName_191.setMibNodeName("WaspFileClientName");
        node_waspFileClientName_191.setScalarNode(true);
        node_waspFileClientName_191.setRealSyntaxType((byte) 1);
        node_waspFileClientName_191.setObjectName("Wasp:name=IxretiaWaspFileClientObjsGroup,noPdu=true");
        node_waspFileClientName_191.setAccess(2);
        OIDTreeNode node_waspFileClientClass_192 = (OIDTreeNode) node_ixretiaWaspFileClientObjs_190.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.1.2.0");
        node_waspFileClientClass_192.setMibNodeName("WaspFileClientClass");
        node_waspFileClientClass_192.setScalarNode(true);
        node_waspFileClientClass_192.setRealSyntaxType((byte) 1);
        node_waspFileClientClass_192.setObjectName("Wasp:name=IxretiaWaspFileClientObjsGroup,noPdu=true");
        node_waspFileClientClass_192.setAccess(2);
        OIDTreeNode node_waspFileClientClassSpace_193 = (OIDTreeNode) node_ixretiaWaspFileClientObjs_190.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.1.3.0");
        node_waspFileClientClassSpace_193.setMibNodeName("WaspFileClientClassSpace");
        node_waspFileClientClassSpace_193.setScalarNode(true);
        node_waspFileClientClassSpace_193.setRealSyntaxType((byte) 1);
        node_waspFileClientClassSpace_193.setObjectName("Wasp:name=IxretiaWaspFileClientObjsGroup,noPdu=true");
        node_waspFileClientClassSpace_193.setAccess(2);
        OIDTreeNode node_waspFileClientSchema_194 = (OIDTreeNode) node_ixretiaWaspFileClientObjs_190.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.1.4.0");
        node_waspFileClientSchema_194.setMibNodeName("WaspFileClientSchema");
        node_waspFileClientSchema_194.setScalarNode(true);
        node_waspFileClientSchema_194.setRealSyntaxType((byte) 1);
        node_waspFileClientSchema_194.setObjectName("Wasp:name=IxretiaWaspFileClientObjsGroup,noPdu=true");
        node_waspFileClientSchema_194.setAccess(2);
        OIDTreeNode node_waspFileClientIsPreloaded_195 = (OIDTreeNode) node_ixretiaWaspFileClientObjs_190.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.1.5.0");
        node_waspFileClientIsPreloaded_195.setMibNodeName("WaspFileClientIsPreloaded");
        node_waspFileClientIsPreloaded_195.setScalarNode(true);
        node_waspFileClientIsPreloaded_195.setRealSyntaxType((byte) 2);
        node_waspFileClientIsPreloaded_195.setObjectName("Wasp:name=IxretiaWaspFileClientObjsGroup,noPdu=true");
        node_waspFileClientIsPreloaded_195.setAccess(2);
        OIDTreeNode node_waspFileClientIsDefaultServer_196 = (OIDTreeNode) node_ixretiaWaspFileClientObjs_190.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.1.6.0");
        node_waspFileClientIsDefaultServer_196.setMibNodeName("WaspFileClientIsDefaultServer");
        node_waspFileClientIsDefaultServer_196.setScalarNode(true);
        node_waspFileClientIsDefaultServer_196.setRealSyntaxType((byte) 2);
        node_waspFileClientIsDefaultServer_196.setObjectName("Wasp:name=IxretiaWaspFileClientObjsGroup,noPdu=true");
        node_waspFileClientIsDefaultServer_196.setAccess(2);
        // HTTP client group: twelve scalars. The timeout uses syntax code 3, the proxy port,
        // chunking flag and chunk size use 2, and the host strings use 1.
        OIDTreeNode node_ixretiaWaspHttpClientObjs_197 = (OIDTreeNode) node_ixretiaWaspTransportObjs_189.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.2");
        node_ixretiaWaspHttpClientObjs_197.setMibNodeName("IxretiaWaspHttpClientObjs");
        node_ixretiaWaspHttpClientObjs_197.setGroupNode(true);
        OIDTreeNode node_waspHttpClientName_198 = (OIDTreeNode) node_ixretiaWaspHttpClientObjs_197.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.2.1.0");
        node_waspHttpClientName_198.setMibNodeName("WaspHttpClientName");
        node_waspHttpClientName_198.setScalarNode(true);
        node_waspHttpClientName_198.setRealSyntaxType((byte) 1);
        node_waspHttpClientName_198.setObjectName("Wasp:name=IxretiaWaspHttpClientObjsGroup,noPdu=true");
        node_waspHttpClientName_198.setAccess(2);
        OIDTreeNode node_waspHttpClientClass_199 = (OIDTreeNode) node_ixretiaWaspHttpClientObjs_197.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.2.2.0");
        node_waspHttpClientClass_199.setMibNodeName("WaspHttpClientClass");
        node_waspHttpClientClass_199.setScalarNode(true);
        node_waspHttpClientClass_199.setRealSyntaxType((byte) 1);
        node_waspHttpClientClass_199.setObjectName("Wasp:name=IxretiaWaspHttpClientObjsGroup,noPdu=true");
        node_waspHttpClientClass_199.setAccess(2);
        OIDTreeNode node_waspHttpClientClassSpace_200 = (OIDTreeNode) node_ixretiaWaspHttpClientObjs_197.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.2.3.0");
        node_waspHttpClientClassSpace_200.setMibNodeName("WaspHttpClientClassSpace");
        node_waspHttpClientClassSpace_200.setScalarNode(true);
        node_waspHttpClientClassSpace_200.setRealSyntaxType((byte) 1);
        node_waspHttpClientClassSpace_200.setObjectName("Wasp:name=IxretiaWaspHttpClientObjsGroup,noPdu=true");
        node_waspHttpClientClassSpace_200.setAccess(2);
        OIDTreeNode node_waspHttpClientSchema_201 = (OIDTreeNode) node_ixretiaWaspHttpClientObjs_197.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.2.4.0");
        node_waspHttpClientSchema_201.setMibNodeName("WaspHttpClientSchema");
        node_waspHttpClientSchema_201.setScalarNode(true);
        node_waspHttpClientSchema_201.setRealSyntaxType((byte) 1);
        node_waspHttpClientSchema_201.setObjectName("Wasp:name=IxretiaWaspHttpClientObjsGroup,noPdu=true");
        node_waspHttpClientSchema_201.setAccess(2);
        OIDTreeNode node_waspHttpClientIsPreloaded_202 = (OIDTreeNode) node_ixretiaWaspHttpClientObjs_197.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.2.5.0");
        node_waspHttpClientIsPreloaded_202.setMibNodeName("WaspHttpClientIsPreloaded");
        node_waspHttpClientIsPreloaded_202.setScalarNode(true);
        node_waspHttpClientIsPreloaded_202.setRealSyntaxType((byte) 2);
        node_waspHttpClientIsPreloaded_202.setObjectName("Wasp:name=IxretiaWaspHttpClientObjsGroup,noPdu=true");
        node_waspHttpClientIsPreloaded_202.setAccess(2);
        OIDTreeNode node_waspHttpClientIsDefaultServer_203 = (OIDTreeNode) node_ixretiaWaspHttpClientObjs_197.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.2.6.0");
        node_waspHttpClientIsDefaultServer_203.setMibNodeName("WaspHttpClientIsDefaultServer");
        node_waspHttpClientIsDefaultServer_203.setScalarNode(true);
        node_waspHttpClientIsDefaultServer_203.setRealSyntaxType((byte) 2);
        node_waspHttpClientIsDefaultServer_203.setObjectName("Wasp:name=IxretiaWaspHttpClientObjsGroup,noPdu=true");
        node_waspHttpClientIsDefaultServer_203.setAccess(2);
        OIDTreeNode node_waspHttpClientTimeout_204 = (OIDTreeNode) node_ixretiaWaspHttpClientObjs_197.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.2.7.0");
        node_waspHttpClientTimeout_204.setMibNodeName("WaspHttpClientTimeout");
        node_waspHttpClientTimeout_204.setScalarNode(true);
        node_waspHttpClientTimeout_204.setRealSyntaxType((byte) 3);
        node_waspHttpClientTimeout_204.setObjectName("Wasp:name=IxretiaWaspHttpClientObjsGroup,noPdu=true");
        node_waspHttpClientTimeout_204.setAccess(2);
        OIDTreeNode node_waspHttpClientProxyHost_205 = (OIDTreeNode) node_ixretiaWaspHttpClientObjs_197.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.2.8.0");
        node_waspHttpClientProxyHost_205.setMibNodeName("WaspHttpClientProxyHost");
        node_waspHttpClientProxyHost_205.setScalarNode(true);
        node_waspHttpClientProxyHost_205.setRealSyntaxType((byte) 1);
        node_waspHttpClientProxyHost_205.setObjectName("Wasp:name=IxretiaWaspHttpClientObjsGroup,noPdu=true");
        node_waspHttpClientProxyHost_205.setAccess(2);
        OIDTreeNode node_waspHttpClientProxyPort_206 = (OIDTreeNode) node_ixretiaWaspHttpClientObjs_197.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.2.9.0");
        node_waspHttpClientProxyPort_206.setMibNodeName("WaspHttpClientProxyPort");
        node_waspHttpClientProxyPort_206.setScalarNode(true);
        node_waspHttpClientProxyPort_206.setRealSyntaxType((byte) 2);
        node_waspHttpClientProxyPort_206.setObjectName("Wasp:name=IxretiaWaspHttpClientObjsGroup,noPdu=true");
        node_waspHttpClientProxyPort_206.setAccess(2);
        OIDTreeNode node_waspHttpClientNonProxyHosts_207 = (OIDTreeNode) node_ixretiaWaspHttpClientObjs_197.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.2.10.0");
        node_waspHttpClientNonProxyHosts_207.setMibNodeName("WaspHttpClientNonProxyHosts");
        node_waspHttpClientNonProxyHosts_207.setScalarNode(true);
        node_waspHttpClientNonProxyHosts_207.setRealSyntaxType((byte) 1);
        node_waspHttpClientNonProxyHosts_207.setObjectName("Wasp:name=IxretiaWaspHttpClientObjsGroup,noPdu=true");
        node_waspHttpClientNonProxyHosts_207.setAccess(2);
        OIDTreeNode node_waspHttpClientChunking_208 = (OIDTreeNode) node_ixretiaWaspHttpClientObjs_197.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.2.11.0");
        node_waspHttpClientChunking_208.setMibNodeName("WaspHttpClientChunking");
        node_waspHttpClientChunking_208.setScalarNode(true);
        node_waspHttpClientChunking_208.setRealSyntaxType((byte) 2);
        node_waspHttpClientChunking_208.setObjectName("Wasp:name=IxretiaWaspHttpClientObjsGroup,noPdu=true");
        node_waspHttpClientChunking_208.setAccess(2);
        OIDTreeNode node_waspHttpClientChunkSize_209 = (OIDTreeNode) node_ixretiaWaspHttpClientObjs_197.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.2.12.0");
        node_waspHttpClientChunkSize_209.setMibNodeName("WaspHttpClientChunkSize");
        node_waspHttpClientChunkSize_209.setScalarNode(true);
        node_waspHttpClientChunkSize_209.setRealSyntaxType((byte) 2);
        node_waspHttpClientChunkSize_209.setObjectName("Wasp:name=IxretiaWaspHttpClientObjsGroup,noPdu=true");
        node_waspHttpClientChunkSize_209.setAccess(2);
        // HTTPS client group: the same twelve arcs as the HTTP client, plus a certificate check
        // flag at arc 13.
        OIDTreeNode node_ixretiaWaspHttpsClientObjs_210 = (OIDTreeNode) node_ixretiaWaspTransportObjs_189.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.3");
        node_ixretiaWaspHttpsClientObjs_210.setMibNodeName("IxretiaWaspHttpsClientObjs");
        node_ixretiaWaspHttpsClientObjs_210.setGroupNode(true);
        OIDTreeNode node_waspHttpsClientName_211 = (OIDTreeNode) node_ixretiaWaspHttpsClientObjs_210.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.3.1.0");
        node_waspHttpsClientName_211.setMibNodeName("WaspHttpsClientName");
        node_waspHttpsClientName_211.setScalarNode(true);
        node_waspHttpsClientName_211.setRealSyntaxType((byte) 1);
        node_waspHttpsClientName_211.setObjectName("Wasp:name=IxretiaWaspHttpsClientObjsGroup,noPdu=true");
        node_waspHttpsClientName_211.setAccess(2);
        OIDTreeNode node_waspHttpsClientClass_212 = (OIDTreeNode) node_ixretiaWaspHttpsClientObjs_210.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.3.2.0");
        node_waspHttpsClientClass_212.setMibNodeName("WaspHttpsClientClass");
        node_waspHttpsClientClass_212.setScalarNode(true);
        node_waspHttpsClientClass_212.setRealSyntaxType((byte) 1);
        node_waspHttpsClientClass_212.setObjectName("Wasp:name=IxretiaWaspHttpsClientObjsGroup,noPdu=true");
        node_waspHttpsClientClass_212.setAccess(2);
        OIDTreeNode node_waspHttpsClientClassSpace_213 = (OIDTreeNode) node_ixretiaWaspHttpsClientObjs_210.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.3.3.0");
        node_waspHttpsClientClassSpace_213.setMibNodeName("WaspHttpsClientClassSpace");
        node_waspHttpsClientClassSpace_213.setScalarNode(true);
        node_waspHttpsClientClassSpace_213.setRealSyntaxType((byte) 1);
        node_waspHttpsClientClassSpace_213.setObjectName("Wasp:name=IxretiaWaspHttpsClientObjsGroup,noPdu=true");
        node_waspHttpsClientClassSpace_213.setAccess(2);
        OIDTreeNode node_waspHttpsClientSchema_214 = (OIDTreeNode) node_ixretiaWaspHttpsClientObjs_210.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.3.4.0");
        node_waspHttpsClientSchema_214.setMibNodeName("WaspHttpsClientSchema");
        node_waspHttpsClientSchema_214.setScalarNode(true);
        node_waspHttpsClientSchema_214.setRealSyntaxType((byte) 1);
        node_waspHttpsClientSchema_214.setObjectName("Wasp:name=IxretiaWaspHttpsClientObjsGroup,noPdu=true");
        node_waspHttpsClientSchema_214.setAccess(2);
        OIDTreeNode node_waspHttpsClientIsPreloaded_215 = (OIDTreeNode) node_ixretiaWaspHttpsClientObjs_210.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.3.5.0");
        node_waspHttpsClientIsPreloaded_215.setMibNodeName("WaspHttpsClientIsPreloaded");
        node_waspHttpsClientIsPreloaded_215.setScalarNode(true);
        node_waspHttpsClientIsPreloaded_215.setRealSyntaxType((byte) 2);
        node_waspHttpsClientIsPreloaded_215.setObjectName("Wasp:name=IxretiaWaspHttpsClientObjsGroup,noPdu=true");
        node_waspHttpsClientIsPreloaded_215.setAccess(2);
        OIDTreeNode node_waspHttpsClientIsDefaultServer_216 = (OIDTreeNode) node_ixretiaWaspHttpsClientObjs_210.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.3.6.0");
        node_waspHttpsClientIsDefaultServer_216.setMibNodeName("WaspHttpsClientIsDefaultServer");
        node_waspHttpsClientIsDefaultServer_216.setScalarNode(true);
        node_waspHttpsClientIsDefaultServer_216.setRealSyntaxType((byte) 2);
        node_waspHttpsClientIsDefaultServer_216.setObjectName("Wasp:name=IxretiaWaspHttpsClientObjsGroup,noPdu=true");
        node_waspHttpsClientIsDefaultServer_216.setAccess(2);
        OIDTreeNode node_waspHttpsClientTimeout_217 = (OIDTreeNode) node_ixretiaWaspHttpsClientObjs_210.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.3.7.0");
        node_waspHttpsClientTimeout_217.setMibNodeName("WaspHttpsClientTimeout");
        node_waspHttpsClientTimeout_217.setScalarNode(true);
        node_waspHttpsClientTimeout_217.setRealSyntaxType((byte) 3);
        node_waspHttpsClientTimeout_217.setObjectName("Wasp:name=IxretiaWaspHttpsClientObjsGroup,noPdu=true");
        node_waspHttpsClientTimeout_217.setAccess(2);
        OIDTreeNode node_waspHttpsClientProxyHost_218 = (OIDTreeNode) node_ixretiaWaspHttpsClientObjs_210.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.3.8.0");
        node_waspHttpsClientProxyHost_218.setMibNodeName("WaspHttpsClientProxyHost");
        node_waspHttpsClientProxyHost_218.setScalarNode(true);
        node_waspHttpsClientProxyHost_218.setRealSyntaxType((byte) 1);
        node_waspHttpsClientProxyHost_218.setObjectName("Wasp:name=IxretiaWaspHttpsClientObjsGroup,noPdu=true");
        node_waspHttpsClientProxyHost_218.setAccess(2);
        OIDTreeNode node_waspHttpsClientProxyPort_219 = (OIDTreeNode) node_ixretiaWaspHttpsClientObjs_210.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.3.9.0");
        node_waspHttpsClientProxyPort_219.setMibNodeName("WaspHttpsClientProxyPort");
        node_waspHttpsClientProxyPort_219.setScalarNode(true);
        node_waspHttpsClientProxyPort_219.setRealSyntaxType((byte) 2);
        node_waspHttpsClientProxyPort_219.setObjectName("Wasp:name=IxretiaWaspHttpsClientObjsGroup,noPdu=true");
        node_waspHttpsClientProxyPort_219.setAccess(2);
        OIDTreeNode node_waspHttpsClientNonProxyHosts_220 = (OIDTreeNode) node_ixretiaWaspHttpsClientObjs_210.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.3.10.0");
        node_waspHttpsClientNonProxyHosts_220.setMibNodeName("WaspHttpsClientNonProxyHosts");
        node_waspHttpsClientNonProxyHosts_220.setScalarNode(true);
        node_waspHttpsClientNonProxyHosts_220.setRealSyntaxType((byte) 1);
        node_waspHttpsClientNonProxyHosts_220.setObjectName("Wasp:name=IxretiaWaspHttpsClientObjsGroup,noPdu=true");
        node_waspHttpsClientNonProxyHosts_220.setAccess(2);
        OIDTreeNode node_waspHttpsClientChunking_221 = (OIDTreeNode) node_ixretiaWaspHttpsClientObjs_210.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.3.11.0");
        node_waspHttpsClientChunking_221.setMibNodeName("WaspHttpsClientChunking");
        node_waspHttpsClientChunking_221.setScalarNode(true);
        node_waspHttpsClientChunking_221.setRealSyntaxType((byte) 2);
        node_waspHttpsClientChunking_221.setObjectName("Wasp:name=IxretiaWaspHttpsClientObjsGroup,noPdu=true");
        node_waspHttpsClientChunking_221.setAccess(2);
        OIDTreeNode node_waspHttpsClientChunkSize_222 = (OIDTreeNode) node_ixretiaWaspHttpsClientObjs_210.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.3.12.0");
        node_waspHttpsClientChunkSize_222.setMibNodeName("WaspHttpsClientChunkSize");
        node_waspHttpsClientChunkSize_222.setScalarNode(true);
        node_waspHttpsClientChunkSize_222.setRealSyntaxType((byte) 2);
        node_waspHttpsClientChunkSize_222.setObjectName("Wasp:name=IxretiaWaspHttpsClientObjsGroup,noPdu=true");
        node_waspHttpsClientChunkSize_222.setAccess(2);
        OIDTreeNode node_waspHttpsClientCheckCert_223 = (OIDTreeNode) node_ixretiaWaspHttpsClientObjs_210.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.3.13.0");
        node_waspHttpsClientCheckCert_223.setMibNodeName("WaspHttpsClientCheckCert");
        node_waspHttpsClientCheckCert_223.setScalarNode(true);
        node_waspHttpsClientCheckCert_223.setRealSyntaxType((byte) 2);
        node_waspHttpsClientCheckCert_223.setObjectName("Wasp:name=IxretiaWaspHttpsClientObjsGroup,noPdu=true");
        node_waspHttpsClientCheckCert_223.setAccess(2);
        // HTTP server group: thirteen scalars. Port, read time, idle time and thread limits use
        // syntax code 2, and the name, host and path strings use 1.
        OIDTreeNode node_ixretiaWaspHttpServerObjs_224 = (OIDTreeNode) node_ixretiaWaspTransportObjs_189.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.4");
        node_ixretiaWaspHttpServerObjs_224.setMibNodeName("IxretiaWaspHttpServerObjs");
        node_ixretiaWaspHttpServerObjs_224.setGroupNode(true);
        OIDTreeNode node_waspHttpServerName_225 = (OIDTreeNode) node_ixretiaWaspHttpServerObjs_224.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.4.1.0");
        node_waspHttpServerName_225.setMibNodeName("WaspHttpServerName");
        node_waspHttpServerName_225.setScalarNode(true);
        node_waspHttpServerName_225.setRealSyntaxType((byte) 1);
        node_waspHttpServerName_225.setObjectName("Wasp:name=IxretiaWaspHttpServerObjsGroup,noPdu=true");
        node_waspHttpServerName_225.setAccess(2);
        OIDTreeNode node_waspHttpServerClass_226 = (OIDTreeNode) node_ixretiaWaspHttpServerObjs_224.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.4.2.0");
        node_waspHttpServerClass_226.setMibNodeName("WaspHttpServerClass");
        node_waspHttpServerClass_226.setScalarNode(true);
        node_waspHttpServerClass_226.setRealSyntaxType((byte) 1);
        node_waspHttpServerClass_226.setObjectName("Wasp:name=IxretiaWaspHttpServerObjsGroup,noPdu=true");
        node_waspHttpServerClass_226.setAccess(2);
        OIDTreeNode node_waspHttpServerClassSpace_227 = (OIDTreeNode) node_ixretiaWaspHttpServerObjs_224.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.4.3.0");
        node_waspHttpServerClassSpace_227.setMibNodeName("WaspHttpServerClassSpace");
        node_waspHttpServerClassSpace_227.setScalarNode(true);
        node_waspHttpServerClassSpace_227.setRealSyntaxType((byte) 1);
        node_waspHttpServerClassSpace_227.setObjectName("Wasp:name=IxretiaWaspHttpServerObjsGroup,noPdu=true");
        node_waspHttpServerClassSpace_227.setAccess(2);
        OIDTreeNode node_waspHttpServerSchema_228 = (OIDTreeNode) node_ixretiaWaspHttpServerObjs_224.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.4.4.0");
        node_waspHttpServerSchema_228.setMibNodeName("WaspHttpServerSchema");
        node_waspHttpServerSchema_228.setScalarNode(true);
        node_waspHttpServerSchema_228.setRealSyntaxType((byte) 1);
        node_waspHttpServerSchema_228.setObjectName("Wasp:name=IxretiaWaspHttpServerObjsGroup,noPdu=true");
        node_waspHttpServerSchema_228.setAccess(2);
        OIDTreeNode node_waspHttpServerIsPreloaded_229 = (OIDTreeNode) node_ixretiaWaspHttpServerObjs_224.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.4.5.0");
        node_waspHttpServerIsPreloaded_229.setMibNodeName("WaspHttpServerIsPreloaded");
        node_waspHttpServerIsPreloaded_229.setScalarNode(true);
        node_waspHttpServerIsPreloaded_229.setRealSyntaxType((byte) 2);
        node_waspHttpServerIsPreloaded_229.setObjectName("Wasp:name=IxretiaWaspHttpServerObjsGroup,noPdu=true");
        node_waspHttpServerIsPreloaded_229.setAccess(2);
        OIDTreeNode node_waspHttpServerIsDefaultServer_230 = (OIDTreeNode) node_ixretiaWaspHttpServerObjs_224.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.4.6.0");
        node_waspHttpServerIsDefaultServer_230.setMibNodeName("WaspHttpServerIsDefaultServer");
        node_waspHttpServerIsDefaultServer_230.setScalarNode(true);
        node_waspHttpServerIsDefaultServer_230.setRealSyntaxType((byte) 2);
        node_waspHttpServerIsDefaultServer_230.setObjectName("Wasp:name=IxretiaWaspHttpServerObjsGroup,noPdu=true");
        node_waspHttpServerIsDefaultServer_230.setAccess(2);
        OIDTreeNode node_waspHttpServerPort_231 = (OIDTreeNode) node_ixretiaWaspHttpServerObjs_224.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.4.7.0");
        node_waspHttpServerPort_231.setMibNodeName("WaspHttpServerPort");
        node_waspHttpServerPort_231.setScalarNode(true);
        node_waspHttpServerPort_231.setRealSyntaxType((byte) 2);
        node_waspHttpServerPort_231.setObjectName("Wasp:name=IxretiaWaspHttpServerObjsGroup,noPdu=true");
        node_waspHttpServerPort_231.setAccess(2);
        OIDTreeNode node_waspHttpServerHostName_232 = (OIDTreeNode) node_ixretiaWaspHttpServerObjs_224.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.4.8.0");
        node_waspHttpServerHostName_232.setMibNodeName("WaspHttpServerHostName");
        node_waspHttpServerHostName_232.setScalarNode(true);
        node_waspHttpServerHostName_232.setRealSyntaxType((byte) 1);
        node_waspHttpServerHostName_232.setObjectName("Wasp:name=IxretiaWaspHttpServerObjsGroup,noPdu=true");
        node_waspHttpServerHostName_232.setAccess(2);
        OIDTreeNode node_waspHttpServerContextPath_233 = (OIDTreeNode) node_ixretiaWaspHttpServerObjs_224.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.4.9.0");
        node_waspHttpServerContextPath_233.setMibNodeName("WaspHttpServerContextPath");
        node_waspHttpServerContextPath_233.setScalarNode(true);
        node_waspHttpServerContextPath_233.setRealSyntaxType((byte) 1);
        node_waspHttpServerContextPath_233.setObjectName("Wasp:name=IxretiaWaspHttpServerObjsGroup,noPdu=true");
        node_waspHttpServerContextPath_233.setAccess(2);
        OIDTreeNode node_waspHttpServerMaxReadTime_234 = (OIDTreeNode) node_ixretiaWaspHttpServerObjs_224.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.4.10.0");
        node_waspHttpServerMaxReadTime_234.setMibNodeName("WaspHttpServerMaxReadTime");
        node_waspHttpServerMaxReadTime_234.setScalarNode(true);
        node_waspHttpServerMaxReadTime_234.setRealSyntaxType((byte) 2);
        node_waspHttpServerMaxReadTime_234.setObjectName("Wasp:name=IxretiaWaspHttpServerObjsGroup,noPdu=true");
        node_waspHttpServerMaxReadTime_234.setAccess(2);
        OIDTreeNode node_waspHttpServerMaxIdleTime_235 = (OIDTreeNode) node_ixretiaWaspHttpServerObjs_224.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.4.11.0");
        node_waspHttpServerMaxIdleTime_235.setMibNodeName("WaspHttpServerMaxIdleTime");
        node_waspHttpServerMaxIdleTime_235.setScalarNode(true);
        node_waspHttpServerMaxIdleTime_235.setRealSyntaxType((byte) 2);
        node_waspHttpServerMaxIdleTime_235.setObjectName("Wasp:name=IxretiaWaspHttpServerObjsGroup,noPdu=true");
        node_waspHttpServerMaxIdleTime_235.setAccess(2);
        OIDTreeNode node_waspHttpServerMinThreads_236 = (OIDTreeNode) node_ixretiaWaspHttpServerObjs_224.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.4.12.0");
        node_waspHttpServerMinThreads_236.setMibNodeName("WaspHttpServerMinThreads");
        node_waspHttpServerMinThreads_236.setScalarNode(true);
        node_waspHttpServerMinThreads_236.setRealSyntaxType((byte) 2);
        node_waspHttpServerMinThreads_236.setObjectName("Wasp:name=IxretiaWaspHttpServerObjsGroup,noPdu=true");
        node_waspHttpServerMinThreads_236.setAccess(2);
        OIDTreeNode node_waspHttpServerMaxThreads_237 = (OIDTreeNode) node_ixretiaWaspHttpServerObjs_224.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.4.13.0");
        node_waspHttpServerMaxThreads_237.setMibNodeName("WaspHttpServerMaxThreads");
        node_waspHttpServerMaxThreads_237.setScalarNode(true);
        node_waspHttpServerMaxThreads_237.setRealSyntaxType((byte) 2);
        node_waspHttpServerMaxThreads_237.setObjectName("Wasp:name=IxretiaWaspHttpServerObjsGroup,noPdu=true");
        node_waspHttpServerMaxThreads_237.setAccess(2);
        // HTTPS server group: the thirteen HTTP server arcs plus the alias (arc 14, code 1) and
        // client authentication flag (arc 15, code 2).
        OIDTreeNode node_ixretiaWaspHttpsServerObjs_238 = (OIDTreeNode) node_ixretiaWaspTransportObjs_189.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.5");
        node_ixretiaWaspHttpsServerObjs_238.setMibNodeName("IxretiaWaspHttpsServerObjs");
        node_ixretiaWaspHttpsServerObjs_238.setGroupNode(true);
        OIDTreeNode node_waspHttpsServerName_239 = (OIDTreeNode) node_ixretiaWaspHttpsServerObjs_238.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.5.1.0");
        node_waspHttpsServerName_239.setMibNodeName("WaspHttpsServerName");
        node_waspHttpsServerName_239.setScalarNode(true);
        node_waspHttpsServerName_239.setRealSyntaxType((byte) 1);
        node_waspHttpsServerName_239.setObjectName("Wasp:name=IxretiaWaspHttpsServerObjsGroup,noPdu=true");
        node_waspHttpsServerName_239.setAccess(2);
        OIDTreeNode node_waspHttpsServerClass_240 = (OIDTreeNode) node_ixretiaWaspHttpsServerObjs_238.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.5.2.0");
        node_waspHttpsServerClass_240.setMibNodeName("WaspHttpsServerClass");
        node_waspHttpsServerClass_240.setScalarNode(true);
        node_waspHttpsServerClass_240.setRealSyntaxType((byte) 1);
        node_waspHttpsServerClass_240.setObjectName("Wasp:name=IxretiaWaspHttpsServerObjsGroup,noPdu=true");
        node_waspHttpsServerClass_240.setAccess(2);
        OIDTreeNode node_waspHttpsServerClassSpace_241 = (OIDTreeNode) node_ixretiaWaspHttpsServerObjs_238.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.5.3.0");
        node_waspHttpsServerClassSpace_241.setMibNodeName("WaspHttpsServerClassSpace");
        node_waspHttpsServerClassSpace_241.setScalarNode(true);
        node_waspHttpsServerClassSpace_241.setRealSyntaxType((byte) 1);
        node_waspHttpsServerClassSpace_241.setObjectName("Wasp:name=IxretiaWaspHttpsServerObjsGroup,noPdu=true");
        node_waspHttpsServerClassSpace_241.setAccess(2);
        OIDTreeNode node_waspHttpsServerSchema_242 = (OIDTreeNode) node_ixretiaWaspHttpsServerObjs_238.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.5.4.0");
        node_waspHttpsServerSchema_242.setMibNodeName("WaspHttpsServerSchema");
        node_waspHttpsServerSchema_242.setScalarNode(true);
        node_waspHttpsServerSchema_242.setRealSyntaxType((byte) 1);
        node_waspHttpsServerSchema_242.setObjectName("Wasp:name=IxretiaWaspHttpsServerObjsGroup,noPdu=true");
        node_waspHttpsServerSchema_242.setAccess(2);
        OIDTreeNode node_waspHttpsServerIsPreloaded_243 = (OIDTreeNode) node_ixretiaWaspHttpsServerObjs_238.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.5.5.0");
        node_waspHttpsServerIsPreloaded_243.setMibNodeName("WaspHttpsServerIsPreloaded");
        node_waspHttpsServerIsPreloaded_243.setScalarNode(true);
        node_waspHttpsServerIsPreloaded_243.setRealSyntaxType((byte) 2);
        node_waspHttpsServerIsPreloaded_243.setObjectName("Wasp:name=IxretiaWaspHttpsServerObjsGroup,noPdu=true");
        node_waspHttpsServerIsPreloaded_243.setAccess(2);
        OIDTreeNode node_waspHttpsServerIsDefaultServer_244 = (OIDTreeNode) node_ixretiaWaspHttpsServerObjs_238.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.5.6.0");
        node_waspHttpsServerIsDefaultServer_244.setMibNodeName("WaspHttpsServerIsDefaultServer");
        node_waspHttpsServerIsDefaultServer_244.setScalarNode(true);
        node_waspHttpsServerIsDefaultServer_244.setRealSyntaxType((byte) 2);
        node_waspHttpsServerIsDefaultServer_244.setObjectName("Wasp:name=IxretiaWaspHttpsServerObjsGroup,noPdu=true");
        node_waspHttpsServerIsDefaultServer_244.setAccess(2);
        OIDTreeNode node_waspHttpsServerPort_245 = (OIDTreeNode) node_ixretiaWaspHttpsServerObjs_238.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.5.7.0");
        node_waspHttpsServerPort_245.setMibNodeName("WaspHttpsServerPort");
        node_waspHttpsServerPort_245.setScalarNode(true);
        node_waspHttpsServerPort_245.setRealSyntaxType((byte) 2);
        node_waspHttpsServerPort_245.setObjectName("Wasp:name=IxretiaWaspHttpsServerObjsGroup,noPdu=true");
        node_waspHttpsServerPort_245.setAccess(2);
        OIDTreeNode node_waspHttpsServerHostName_246 = (OIDTreeNode) node_ixretiaWaspHttpsServerObjs_238.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.5.8.0");
        node_waspHttpsServerHostName_246.setMibNodeName("WaspHttpsServerHostName");
        node_waspHttpsServerHostName_246.setScalarNode(true);
        node_waspHttpsServerHostName_246.setRealSyntaxType((byte) 1);
        node_waspHttpsServerHostName_246.setObjectName("Wasp:name=IxretiaWaspHttpsServerObjsGroup,noPdu=true");
        node_waspHttpsServerHostName_246.setAccess(2);
        OIDTreeNode node_waspHttpsServerContextPath_247 = (OIDTreeNode) node_ixretiaWaspHttpsServerObjs_238.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.5.9.0");
        node_waspHttpsServerContextPath_247.setMibNodeName("WaspHttpsServerContextPath");
        node_waspHttpsServerContextPath_247.setScalarNode(true);
        node_waspHttpsServerContextPath_247.setRealSyntaxType((byte) 1);
        node_waspHttpsServerContextPath_247.setObjectName("Wasp:name=IxretiaWaspHttpsServerObjsGroup,noPdu=true");
        node_waspHttpsServerContextPath_247.setAccess(2);
        OIDTreeNode node_waspHttpsServerMaxReadTime_248 = (OIDTreeNode) node_ixretiaWaspHttpsServerObjs_238.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.5.10.0");
        node_waspHttpsServerMaxReadTime_248.setMibNodeName("WaspHttpsServerMaxReadTime");
        node_waspHttpsServerMaxReadTime_248.setScalarNode(true);
        node_waspHttpsServerMaxReadTime_248.setRealSyntaxType((byte) 2);
        node_waspHttpsServerMaxReadTime_248.setObjectName("Wasp:name=IxretiaWaspHttpsServerObjsGroup,noPdu=true");
        node_waspHttpsServerMaxReadTime_248.setAccess(2);
        OIDTreeNode node_waspHttpsServerMaxIdleTime_249 = (OIDTreeNode) node_ixretiaWaspHttpsServerObjs_238.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.5.11.0");
        node_waspHttpsServerMaxIdleTime_249.setMibNodeName("WaspHttpsServerMaxIdleTime");
        node_waspHttpsServerMaxIdleTime_249.setScalarNode(true);
        node_waspHttpsServerMaxIdleTime_249.setRealSyntaxType((byte) 2);
        node_waspHttpsServerMaxIdleTime_249.setObjectName("Wasp:name=IxretiaWaspHttpsServerObjsGroup,noPdu=true");
        node_waspHttpsServerMaxIdleTime_249.setAccess(2);
        OIDTreeNode node_waspHttpsServerMinThreads_250 = (OIDTreeNode) node_ixretiaWaspHttpsServerObjs_238.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.5.12.0");
        node_waspHttpsServerMinThreads_250.setMibNodeName("WaspHttpsServerMinThreads");
        node_waspHttpsServerMinThreads_250.setScalarNode(true);
        node_waspHttpsServerMinThreads_250.setRealSyntaxType((byte) 2);
        node_waspHttpsServerMinThreads_250.setObjectName("Wasp:name=IxretiaWaspHttpsServerObjsGroup,noPdu=true");
        node_waspHttpsServerMinThreads_250.setAccess(2);
        OIDTreeNode node_waspHttpsServerMaxThreads_251 = (OIDTreeNode) node_ixretiaWaspHttpsServerObjs_238.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.5.13.0");
        node_waspHttpsServerMaxThreads_251.setMibNodeName("WaspHttpsServerMaxThreads");
        node_waspHttpsServerMaxThreads_251.setScalarNode(true);
        node_waspHttpsServerMaxThreads_251.setRealSyntaxType((byte) 2);
        node_waspHttpsServerMaxThreads_251.setObjectName("Wasp:name=IxretiaWaspHttpsServerObjsGroup,noPdu=true");
        node_waspHttpsServerMaxThreads_251.setAccess(2);
        OIDTreeNode node_waspHttpsServerAlias_252 = (OIDTreeNode) node_ixretiaWaspHttpsServerObjs_238.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.5.14.0");
        node_waspHttpsServerAlias_252.setMibNodeName("WaspHttpsServerAlias");
        node_waspHttpsServerAlias_252.setScalarNode(true);
        node_waspHttpsServerAlias_252.setRealSyntaxType((byte) 1);
        node_waspHttpsServerAlias_252.setObjectName("Wasp:name=IxretiaWaspHttpsServerObjsGroup,noPdu=true");
        node_waspHttpsServerAlias_252.setAccess(2);
        OIDTreeNode node_waspHttpsServerClientAuth_253 = (OIDTreeNode) node_ixretiaWaspHttpsServerObjs_238.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.5.15.0");
        node_waspHttpsServerClientAuth_253.setMibNodeName("WaspHttpsServerClientAuth");
        node_waspHttpsServerClientAuth_253.setScalarNode(true);
        node_waspHttpsServerClientAuth_253.setRealSyntaxType((byte) 2);
        node_waspHttpsServerClientAuth_253.setObjectName("Wasp:name=IxretiaWaspHttpsServerObjsGroup,noPdu=true");
        node_waspHttpsServerClientAuth_253.setAccess(2);
        // JAR client group: only the six shared transport scalars.
        OIDTreeNode node_ixretiaWaspJarClientObjs_254 = (OIDTreeNode) node_ixretiaWaspTransportObjs_189.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.6");
        node_ixretiaWaspJarClientObjs_254.setMibNodeName("IxretiaWaspJarClientObjs");
        node_ixretiaWaspJarClientObjs_254.setGroupNode(true);
        OIDTreeNode node_waspJarClientName_255 = (OIDTreeNode) node_ixretiaWaspJarClientObjs_254.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.6.1.0");
        node_waspJarClientName_255.setMibNodeName("WaspJarClientName");
        node_waspJarClientName_255.setScalarNode(true);
        node_waspJarClientName_255.setRealSyntaxType((byte) 1);
        node_waspJarClientName_255.setObjectName("Wasp:name=IxretiaWaspJarClientObjsGroup,noPdu=true");
        node_waspJarClientName_255.setAccess(2);
        OIDTreeNode node_waspJarClientClass_256 = (OIDTreeNode) node_ixretiaWaspJarClientObjs_254.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.6.2.0");
        node_waspJarClientClass_256.setMibNodeName("WaspJarClientClass");
        node_waspJarClientClass_256.setScalarNode(true);
        node_waspJarClientClass_256.setRealSyntaxType((byte) 1);
        node_waspJarClientClass_256.setObjectName("Wasp:name=IxretiaWaspJarClientObjsGroup,noPdu=true");
        node_waspJarClientClass_256.setAccess(2);
        OIDTreeNode node_waspJarClientClassSpace_257 = (OIDTreeNode) node_ixretiaWaspJarClientObjs_254.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.6.3.0");
        node_waspJarClientClassSpace_257.setMibNodeName("WaspJarClientClassSpace");
        node_waspJarClientClassSpace_257.setScalarNode(true);
        node_waspJarClientClassSpace_257.setRealSyntaxType((byte) 1);
        node_waspJarClientClassSpace_257.setObjectName("Wasp:name=IxretiaWaspJarClientObjsGroup,noPdu=true");
        node_waspJarClientClassSpace_257.setAccess(2);
        OIDTreeNode node_waspJarClientSchema_258 = (OIDTreeNode) node_ixretiaWaspJarClientObjs_254.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.6.4.0");
        node_waspJarClientSchema_258.setMibNodeName("WaspJarClientSchema");
        node_waspJarClientSchema_258.setScalarNode(true);
        node_waspJarClientSchema_258.setRealSyntaxType((byte) 1);
        node_waspJarClientSchema_258.setObjectName("Wasp:name=IxretiaWaspJarClientObjsGroup,noPdu=true");
        node_waspJarClientSchema_258.setAccess(2);
        OIDTreeNode node_waspJarClientIsPreloaded_259 = (OIDTreeNode) node_ixretiaWaspJarClientObjs_254.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.6.5.0");
        node_waspJarClientIsPreloaded_259.setMibNodeName("WaspJarClientIsPreloaded");
        node_waspJarClientIsPreloaded_259.setScalarNode(true);
        node_waspJarClientIsPreloaded_259.setRealSyntaxType((byte) 2);
        node_waspJarClientIsPreloaded_259.setObjectName("Wasp:name=IxretiaWaspJarClientObjsGroup,noPdu=true");
        node_waspJarClientIsPreloaded_259.setAccess(2);
        OIDTreeNode node_waspJarClientIsDefaultServer_260 = (OIDTreeNode) node_ixretiaWaspJarClientObjs_254.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.6.6.0");
        node_waspJarClientIsDefaultServer_260.setMibNodeName("WaspJarClientIsDefaultServer");
        node_waspJarClientIsDefaultServer_260.setScalarNode(true);
        node_waspJarClientIsDefaultServer_260.setRealSyntaxType((byte) 2);
        node_waspJarClientIsDefaultServer_260.setObjectName("Wasp:name=IxretiaWaspJarClientObjsGroup,noPdu=true");
        node_waspJarClientIsDefaultServer_260.setAccess(2);
        // JDK client group: only the six shared transport scalars.
        OIDTreeNode node_ixretiaWaspJdkClientObjs_261 = (OIDTreeNode) node_ixretiaWaspTransportObjs_189.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.7");
        node_ixretiaWaspJdkClientObjs_261.setMibNodeName("IxretiaWaspJdkClientObjs");
        node_ixretiaWaspJdkClientObjs_261.setGroupNode(true);
        OIDTreeNode node_waspJdkClientName_262 = (OIDTreeNode) node_ixretiaWaspJdkClientObjs_261.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.7.1.0");
        node_waspJdkClientName_262.setMibNodeName("WaspJdkClientName");
        node_waspJdkClientName_262.setScalarNode(true);
        node_waspJdkClientName_262.setRealSyntaxType((byte) 1);
        node_waspJdkClientName_262.setObjectName("Wasp:name=IxretiaWaspJdkClientObjsGroup,noPdu=true");
        node_waspJdkClientName_262.setAccess(2);
        OIDTreeNode node_waspJdkClientClass_263 = (OIDTreeNode) node_ixretiaWaspJdkClientObjs_261.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.7.2.0");
        node_waspJdkClientClass_263.setMibNodeName("WaspJdkClientClass");
        node_waspJdkClientClass_263.setScalarNode(true);
        node_waspJdkClientClass_263.setRealSyntaxType((byte) 1);
        node_waspJdkClientClass_263.setObjectName("Wasp:name=IxretiaWaspJdkClientObjsGroup,noPdu=true");
        node_waspJdkClientClass_263.setAccess(2);
        OIDTreeNode node_waspJdkClientClassSpace_264 = (OIDTreeNode) node_ixretiaWaspJdkClientObjs_261.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.7.3.0");
        node_waspJdkClientClassSpace_264.setMibNodeName("WaspJdkClientClassSpace");
        node_waspJdkClientClassSpace_264.setScalarNode(true);
        node_waspJdkClientClassSpace_264.setRealSyntaxType((byte) 1);
        node_waspJdkClientClassSpace_264.setObjectName("Wasp:name=IxretiaWaspJdkClientObjsGroup,noPdu=true");
        node_waspJdkClientClassSpace_264.setAccess(2);
        OIDTreeNode node_waspJdkClientSchema_265 = (OIDTreeNode) node_ixretiaWaspJdkClientObjs_261.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.7.4.0");
        node_waspJdkClientSchema_265.setMibNodeName("WaspJdkClientSchema");
        node_waspJdkClientSchema_265.setScalarNode(true);
        node_waspJdkClientSchema_265.setRealSyntaxType((byte) 1);
        node_waspJdkClientSchema_265.setObjectName("Wasp:name=IxretiaWaspJdkClientObjsGroup,noPdu=true");
        node_waspJdkClientSchema_265.setAccess(2);
        OIDTreeNode node_waspJdkClientIsPreloaded_266 = (OIDTreeNode) node_ixretiaWaspJdkClientObjs_261.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.7.5.0");
        node_waspJdkClientIsPreloaded_266.setMibNodeName("WaspJdkClientIsPreloaded");
        node_waspJdkClientIsPreloaded_266.setScalarNode(true);
        node_waspJdkClientIsPreloaded_266.setRealSyntaxType((byte) 2);
        node_waspJdkClientIsPreloaded_266.setObjectName("Wasp:name=IxretiaWaspJdkClientObjsGroup,noPdu=true");
        node_waspJdkClientIsPreloaded_266.setAccess(2);
        OIDTreeNode node_waspJdkClientIsDefaultServer_267 = (OIDTreeNode) node_ixretiaWaspJdkClientObjs_261.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.7.6.0");
        node_waspJdkClientIsDefaultServer_267.setMibNodeName("WaspJdkClientIsDefaultServer");
        node_waspJdkClientIsDefaultServer_267.setScalarNode(true);
        node_waspJdkClientIsDefaultServer_267.setRealSyntaxType((byte) 2);
        node_waspJdkClientIsDefaultServer_267.setObjectName("Wasp:name=IxretiaWaspJdkClientObjsGroup,noPdu=true");
        node_waspJdkClientIsDefaultServer_267.setAccess(2);
        // JMS group: eighteen scalars, then the destinations table at arc 19. The client timeout
        // and destination count use syntax code 3, and the message expiration and priority use 2.
        OIDTreeNode node_ixretiaWaspJmsObjs_268 = (OIDTreeNode) node_ixretiaWaspTransportObjs_189.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8");
        node_ixretiaWaspJmsObjs_268.setMibNodeName("IxretiaWaspJmsObjs");
        node_ixretiaWaspJmsObjs_268.setGroupNode(true);
        OIDTreeNode node_waspJmsName_269 = (OIDTreeNode) node_ixretiaWaspJmsObjs_268.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.1.0");
        node_waspJmsName_269.setMibNodeName("WaspJmsName");
        node_waspJmsName_269.setScalarNode(true);
        node_waspJmsName_269.setRealSyntaxType((byte) 1);
        node_waspJmsName_269.setObjectName("Wasp:name=IxretiaWaspJmsObjsGroup,noPdu=true");
        node_waspJmsName_269.setAccess(2);
        OIDTreeNode node_waspJmsClass_270 = (OIDTreeNode) node_ixretiaWaspJmsObjs_268.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.2.0");
        node_waspJmsClass_270.setMibNodeName("WaspJmsClass");
        node_waspJmsClass_270.setScalarNode(true);
        node_waspJmsClass_270.setRealSyntaxType((byte) 1);
        node_waspJmsClass_270.setObjectName("Wasp:name=IxretiaWaspJmsObjsGroup,noPdu=true");
        node_waspJmsClass_270.setAccess(2);
        OIDTreeNode node_waspJmsClassSpace_271 = (OIDTreeNode) node_ixretiaWaspJmsObjs_268.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.3.0");
        node_waspJmsClassSpace_271.setMibNodeName("WaspJmsClassSpace");
        node_waspJmsClassSpace_271.setScalarNode(true);
        node_waspJmsClassSpace_271.setRealSyntaxType((byte) 1);
        node_waspJmsClassSpace_271.setObjectName("Wasp:name=IxretiaWaspJmsObjsGroup,noPdu=true");
        node_waspJmsClassSpace_271.setAccess(2);
        OIDTreeNode node_waspJmsSchema_272 = (OIDTreeNode) node_ixretiaWaspJmsObjs_268.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.4.0");
        node_waspJmsSchema_272.setMibNodeName("WaspJmsSchema");
        node_waspJmsSchema_272.setScalarNode(true);
        node_waspJmsSchema_272.setRealSyntaxType((byte) 1);
        node_waspJmsSchema_272.setObjectName("Wasp:name=IxretiaWaspJmsObjsGroup,noPdu=true");
        node_waspJmsSchema_272.setAccess(2);
        OIDTreeNode node_waspJmsIsPreloaded_273 = (OIDTreeNode) node_ixretiaWaspJmsObjs_268.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.5.0");
        node_waspJmsIsPreloaded_273.setMibNodeName("WaspJmsIsPreloaded");
        node_waspJmsIsPreloaded_273.setScalarNode(true);
        node_waspJmsIsPreloaded_273.setRealSyntaxType((byte) 2);
        node_waspJmsIsPreloaded_273.setObjectName("Wasp:name=IxretiaWaspJmsObjsGroup,noPdu=true");
        node_waspJmsIsPreloaded_273.setAccess(2);
        OIDTreeNode node_waspJmsIsDefaultServer_274 = (OIDTreeNode) node_ixretiaWaspJmsObjs_268.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.6.0");
        node_waspJmsIsDefaultServer_274.setMibNodeName("WaspJmsIsDefaultServer");
        node_waspJmsIsDefaultServer_274.setScalarNode(true);
        node_waspJmsIsDefaultServer_274.setRealSyntaxType((byte) 2);
        node_waspJmsIsDefaultServer_274.setObjectName("Wasp:name=IxretiaWaspJmsObjsGroup,noPdu=true");
        node_waspJmsIsDefaultServer_274.setAccess(2);
        OIDTreeNode node_waspJmsBaseContext_275 = (OIDTreeNode) node_ixretiaWaspJmsObjs_268.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.7.0");
        node_waspJmsBaseContext_275.setMibNodeName("WaspJmsBaseContext");
        node_waspJmsBaseContext_275.setScalarNode(true);
        node_waspJmsBaseContext_275.setRealSyntaxType((byte) 1);
        node_waspJmsBaseContext_275.setObjectName("Wasp:name=IxretiaWaspJmsObjsGroup,noPdu=true");
        node_waspJmsBaseContext_275.setAccess(2);
        OIDTreeNode node_waspJmsClientTimeout_276 = (OIDTreeNode) node_ixretiaWaspJmsObjs_268.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.8.0");
        node_waspJmsClientTimeout_276.setMibNodeName("WaspJmsClientTimeout");
        node_waspJmsClientTimeout_276.setScalarNode(true);
        node_waspJmsClientTimeout_276.setRealSyntaxType((byte) 3);
        node_waspJmsClientTimeout_276.setObjectName("Wasp:name=IxretiaWaspJmsObjsGroup,noPdu=true");
        node_waspJmsClientTimeout_276.setAccess(2);
        OIDTreeNode node_waspJmsDeliveryMode_277 = (OIDTreeNode) node_ixretiaWaspJmsObjs_268.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.9.0");
        node_waspJmsDeliveryMode_277.setMibNodeName("WaspJmsDeliveryMode");
        node_waspJmsDeliveryMode_277.setScalarNode(true);
        node_waspJmsDeliveryMode_277.setRealSyntaxType((byte) 1);
        node_waspJmsDeliveryMode_277.setObjectName("Wasp:name=IxretiaWaspJmsObjsGroup,noPdu=true");
        node_waspJmsDeliveryMode_277.setAccess(2);
        OIDTreeNode node_waspJmsDurableId_278 = (OIDTreeNode) node_ixretiaWaspJmsObjs_268.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.10.0");
        node_waspJmsDurableId_278.setMibNodeName("WaspJmsDurableId");
        node_waspJmsDurableId_278.setScalarNode(true);
        node_waspJmsDurableId_278.setRealSyntaxType((byte) 1);
        node_waspJmsDurableId_278.setObjectName("Wasp:name=IxretiaWaspJmsObjsGroup,noPdu=true");
        node_waspJmsDurableId_278.setAccess(2);
        OIDTreeNode node_waspJmsDestFactory_279 = (OIDTreeNode) node_ixretiaWaspJmsObjs_268.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.11.0");
        node_waspJmsDestFactory_279.setMibNodeName("WaspJmsDestFactory");
        node_waspJmsDestFactory_279.setScalarNode(true);
        node_waspJmsDestFactory_279.setRealSyntaxType((byte) 1);
        node_waspJmsDestFactory_279.setObjectName("Wasp:name=IxretiaWaspJmsObjsGroup,noPdu=true");
        node_waspJmsDestFactory_279.setAccess(2);
        OIDTreeNode node_waspJmsDest_280 = (OIDTreeNode) node_ixretiaWaspJmsObjs_268.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.12.0");
        node_waspJmsDest_280.setMibNodeName("WaspJmsDest");
        node_waspJmsDest_280.setScalarNode(true);
        node_waspJmsDest_280.setRealSyntaxType((byte) 1);
        node_waspJmsDest_280.setObjectName("Wasp:name=IxretiaWaspJmsObjsGroup,noPdu=true");
        node_waspJmsDest_280.setAccess(2);
        OIDTreeNode node_waspJmsMsgExpiration_281 = (OIDTreeNode) node_ixretiaWaspJmsObjs_268.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.13.0");
        node_waspJmsMsgExpiration_281.setMibNodeName("WaspJmsMsgExpiration");
        node_waspJmsMsgExpiration_281.setScalarNode(true);
        node_waspJmsMsgExpiration_281.setRealSyntaxType((byte) 2);
        node_waspJmsMsgExpiration_281.setObjectName("Wasp:name=IxretiaWaspJmsObjsGroup,noPdu=true");
        node_waspJmsMsgExpiration_281.setAccess(2);
        OIDTreeNode node_waspJmsMsgPriority_282 = (OIDTreeNode) node_ixretiaWaspJmsObjs_268.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.14.0");
        node_waspJmsMsgPriority_282.setMibNodeName("WaspJmsMsgPriority");
        node_waspJmsMsgPriority_282.setScalarNode(true);
        node_waspJmsMsgPriority_282.setRealSyntaxType((byte) 2);
        node_waspJmsMsgPriority_282.setObjectName("Wasp:name=IxretiaWaspJmsObjsGroup,noPdu=true");
        node_waspJmsMsgPriority_282.setAccess(2);
        OIDTreeNode node_waspJmsServerId_283 = (OIDTreeNode) node_ixretiaWaspJmsObjs_268.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.15.0");
        node_waspJmsServerId_283.setMibNodeName("WaspJmsServerId");
        node_waspJmsServerId_283.setScalarNode(true);
        node_waspJmsServerId_283.setRealSyntaxType((byte) 1);
        node_waspJmsServerId_283.setObjectName("Wasp:name=IxretiaWaspJmsObjsGroup,noPdu=true");
        node_waspJmsServerId_283.setAccess(2);
        OIDTreeNode node_waspJmsType_284 = (OIDTreeNode) node_ixretiaWaspJmsObjs_268.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.16.0");
        node_waspJmsType_284.setMibNodeName("WaspJmsType");
        node_waspJmsType_284.setScalarNode(true);
        node_waspJmsType_284.setRealSyntaxType((byte) 1);
        node_waspJmsType_284.setObjectName("Wasp:name=IxretiaWaspJmsObjsGroup,noPdu=true");
        node_waspJmsType_284.setAccess(2);
        OIDTreeNode node_waspJmsUser_285 = (OIDTreeNode) node_ixretiaWaspJmsObjs_268.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.17.0");
        node_waspJmsUser_285.setMibNodeName("WaspJmsUser");
        node_waspJmsUser_285.setScalarNode(true);
        node_waspJmsUser_285.setRealSyntaxType((byte) 1);
        node_waspJmsUser_285.setObjectName("Wasp:name=IxretiaWaspJmsObjsGroup,noPdu=true");
        node_waspJmsUser_285.setAccess(2);
        OIDTreeNode node_waspJmsDestinationsNumber_286 = (OIDTreeNode) node_ixretiaWaspJmsObjs_268.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.18.0");
        node_waspJmsDestinationsNumber_286.setMibNodeName("WaspJmsDestinationsNumber");
        node_waspJmsDestinationsNumber_286.setScalarNode(true);
        node_waspJmsDestinationsNumber_286.setRealSyntaxType((byte) 3);
        node_waspJmsDestinationsNumber_286.setObjectName("Wasp:name=IxretiaWaspJmsObjsGroup,noPdu=true");
        node_waspJmsDestinationsNumber_286.setAccess(2);
        // The destinations table is added after the destination count at arc 18. Its helper uses
        // local numbers 287 to 294, so the mail group is numbered 295.
        addWaspJmsDestinationsTable(node_ixretiaWaspJmsObjs_268);
        // Mail group: ten scalars. The input sleep interval at arc 8 uses syntax code 2, as do the
        // two shared flags.
        OIDTreeNode node_ixretiaWaspMailObjs_295 = (OIDTreeNode) node_ixretiaWaspTransportObjs_189.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.9");
        node_ixretiaWaspMailObjs_295.setMibNodeName("IxretiaWaspMailObjs");
        node_ixretiaWaspMailObjs_295.setGroupNode(true);
        OIDTreeNode node_waspMailName_296 = (OIDTreeNode) node_ixretiaWaspMailObjs_295.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.9.1.0");
        node_waspMailName_296.setMibNodeName("WaspMailName");
        node_waspMailName_296.setScalarNode(true);
        node_waspMailName_296.setRealSyntaxType((byte) 1);
        node_waspMailName_296.setObjectName("Wasp:name=IxretiaWaspMailObjsGroup,noPdu=true");
        node_waspMailName_296.setAccess(2);
        OIDTreeNode node_waspMailClass_297 = (OIDTreeNode) node_ixretiaWaspMailObjs_295.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.9.2.0");
        node_waspMailClass_297.setMibNodeName("WaspMailClass");
        node_waspMailClass_297.setScalarNode(true);
        node_waspMailClass_297.setRealSyntaxType((byte) 1);
        node_waspMailClass_297.setObjectName("Wasp:name=IxretiaWaspMailObjsGroup,noPdu=true");
        node_waspMailClass_297.setAccess(2);
        OIDTreeNode node_waspMailClassSpace_298 = (OIDTreeNode) node_ixretiaWaspMailObjs_295.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.9.3.0");
        node_waspMailClassSpace_298.setMibNodeName("WaspMailClassSpace");
        node_waspMailClassSpace_298.setScalarNode(true);
        node_waspMailClassSpace_298.setRealSyntaxType((byte) 1);
        node_waspMailClassSpace_298.setObjectName("Wasp:name=IxretiaWaspMailObjsGroup,noPdu=true");
        node_waspMailClassSpace_298.setAccess(2);
        OIDTreeNode node_waspMailSchema_299 = (OIDTreeNode) node_ixretiaWaspMailObjs_295.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.9.4.0");
        node_waspMailSchema_299.setMibNodeName("WaspMailSchema");
        node_waspMailSchema_299.setScalarNode(true);
        node_waspMailSchema_299.setRealSyntaxType((byte) 1);
        node_waspMailSchema_299.setObjectName("Wasp:name=IxretiaWaspMailObjsGroup,noPdu=true");
        node_waspMailSchema_299.setAccess(2);
        OIDTreeNode node_waspMailIsPreloaded_300 = (OIDTreeNode) node_ixretiaWaspMailObjs_295.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.9.5.0");
        node_waspMailIsPreloaded_300.setMibNodeName("WaspMailIsPreloaded");
        node_waspMailIsPreloaded_300.setScalarNode(true);
        node_waspMailIsPreloaded_300.setRealSyntaxType((byte) 2);
        node_waspMailIsPreloaded_300.setObjectName("Wasp:name=IxretiaWaspMailObjsGroup,noPdu=true");
        node_waspMailIsPreloaded_300.setAccess(2);
        OIDTreeNode node_waspMailIsDefaultServer_301 = (OIDTreeNode) node_ixretiaWaspMailObjs_295.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.9.6.0");
        node_waspMailIsDefaultServer_301.setMibNodeName("WaspMailIsDefaultServer");
        node_waspMailIsDefaultServer_301.setScalarNode(true);
        node_waspMailIsDefaultServer_301.setRealSyntaxType((byte) 2);
        node_waspMailIsDefaultServer_301.setObjectName("Wasp:name=IxretiaWaspMailObjsGroup,noPdu=true");
        node_waspMailIsDefaultServer_301.setAccess(2);
        OIDTreeNode node_waspMailInpServer_302 = (OIDTreeNode) node_ixretiaWaspMailObjs_295.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.9.7.0");
        node_waspMailInpServer_302.setMibNodeName("WaspMailInpServer");
        node_waspMailInpServer_302.setScalarNode(true);
        node_waspMailInpServer_302.setRealSyntaxType((byte) 1);
        node_waspMailInpServer_302.setObjectName("Wasp:name=IxretiaWaspMailObjsGroup,noPdu=true");
        node_waspMailInpServer_302.setAccess(2);
        OIDTreeNode node_waspMailInpSleepInterval_303 = (OIDTreeNode) node_ixretiaWaspMailObjs_295.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.9.8.0");
        node_waspMailInpSleepInterval_303.setMibNodeName("WaspMailInpSleepInterval");
        node_waspMailInpSleepInterval_303.setScalarNode(true);
        node_waspMailInpSleepInterval_303.setRealSyntaxType((byte) 2);
        node_waspMailInpSleepInterval_303.setObjectName("Wasp:name=IxretiaWaspMailObjsGroup,noPdu=true");
        node_waspMailInpSleepInterval_303.setAccess(2);
        OIDTreeNode node_waspMailOutFrom_304 = (OIDTreeNode) node_ixretiaWaspMailObjs_295.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.9.9.0");
        node_waspMailOutFrom_304.setMibNodeName("WaspMailOutFrom");
        node_waspMailOutFrom_304.setScalarNode(true);
        node_waspMailOutFrom_304.setRealSyntaxType((byte) 1);
        node_waspMailOutFrom_304.setObjectName("Wasp:name=IxretiaWaspMailObjsGroup,noPdu=true");
        node_waspMailOutFrom_304.setAccess(2);
        OIDTreeNode node_waspMailOutServer_305 = (OIDTreeNode) node_ixretiaWaspMailObjs_295.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.9.10.0");
        node_waspMailOutServer_305.setMibNodeName("WaspMailOutServer");
        node_waspMailOutServer_305.setScalarNode(true);
        node_waspMailOutServer_305.setRealSyntaxType((byte) 1);
        node_waspMailOutServer_305.setObjectName("Wasp:name=IxretiaWaspMailObjsGroup,noPdu=true");
        node_waspMailOutServer_305.setAccess(2);
        // POP client group: eight scalars. The default timeout and update interval use syntax code
        // 2.
        OIDTreeNode node_ixretiaWaspPopClientObjs_306 = (OIDTreeNode) node_ixretiaWaspTransportObjs_189.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.10");
        node_ixretiaWaspPopClientObjs_306.setMibNodeName("IxretiaWaspPopClientObjs");
        node_ixretiaWaspPopClientObjs_306.setGroupNode(true);
        OIDTreeNode node_waspPopClientName_307 = (OIDTreeNode) node_ixretiaWaspPopClientObjs_306.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.10.1.0");
        node_waspPopClientName_307.setMibNodeName("WaspPopClientName");
        node_waspPopClientName_307.setScalarNode(true);
        node_waspPopClientName_307.setRealSyntaxType((byte) 1);
        node_waspPopClientName_307.setObjectName("Wasp:name=IxretiaWaspPopClientObjsGroup,noPdu=true");
        node_waspPopClientName_307.setAccess(2);
        OIDTreeNode node_waspPopClientClass_308 = (OIDTreeNode) node_ixretiaWaspPopClientObjs_306.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.10.2.0");
        node_waspPopClientClass_308.setMibNodeName("WaspPopClientClass");
        node_waspPopClientClass_308.setScalarNode(true);
        node_waspPopClientClass_308.setRealSyntaxType((byte) 1);
        node_waspPopClientClass_308.setObjectName("Wasp:name=IxretiaWaspPopClientObjsGroup,noPdu=true");
        node_waspPopClientClass_308.setAccess(2);
        OIDTreeNode node_waspPopClientClassSpace_309 = (OIDTreeNode) node_ixretiaWaspPopClientObjs_306.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.10.3.0");
        node_waspPopClientClassSpace_309.setMibNodeName("WaspPopClientClassSpace");
        node_waspPopClientClassSpace_309.setScalarNode(true);
        node_waspPopClientClassSpace_309.setRealSyntaxType((byte) 1);
        node_waspPopClientClassSpace_309.setObjectName("Wasp:name=IxretiaWaspPopClientObjsGroup,noPdu=true");
        node_waspPopClientClassSpace_309.setAccess(2);
        OIDTreeNode node_waspPopClientSchema_310 = (OIDTreeNode) node_ixretiaWaspPopClientObjs_306.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.10.4.0");
        node_waspPopClientSchema_310.setMibNodeName("WaspPopClientSchema");
        node_waspPopClientSchema_310.setScalarNode(true);
        node_waspPopClientSchema_310.setRealSyntaxType((byte) 1);
        node_waspPopClientSchema_310.setObjectName("Wasp:name=IxretiaWaspPopClientObjsGroup,noPdu=true");
        node_waspPopClientSchema_310.setAccess(2);
        OIDTreeNode node_waspPopClientIsPreloaded_311 = (OIDTreeNode) node_ixretiaWaspPopClientObjs_306.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.10.5.0");
        node_waspPopClientIsPreloaded_311.setMibNodeName("WaspPopClientIsPreloaded");
        node_waspPopClientIsPreloaded_311.setScalarNode(true);
        node_waspPopClientIsPreloaded_311.setRealSyntaxType((byte) 2);
        node_waspPopClientIsPreloaded_311.setObjectName("Wasp:name=IxretiaWaspPopClientObjsGroup,noPdu=true");
        node_waspPopClientIsPreloaded_311.setAccess(2);
        OIDTreeNode node_waspPopClientIsDefaultServer_312 = (OIDTreeNode) node_ixretiaWaspPopClientObjs_306.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.10.6.0");
        node_waspPopClientIsDefaultServer_312.setMibNodeName("WaspPopClientIsDefaultServer");
        node_waspPopClientIsDefaultServer_312.setScalarNode(true);
        node_waspPopClientIsDefaultServer_312.setRealSyntaxType((byte) 2);
        node_waspPopClientIsDefaultServer_312.setObjectName("Wasp:name=IxretiaWaspPopClientObjsGroup,noPdu=true");
        node_waspPopClientIsDefaultServer_312.setAccess(2);
        OIDTreeNode node_waspPopClientDefaultTimeout_313 = (OIDTreeNode) node_ixretiaWaspPopClientObjs_306.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.10.7.0");
        node_waspPopClientDefaultTimeout_313.setMibNodeName("WaspPopClientDefaultTimeout");
        node_waspPopClientDefaultTimeout_313.setScalarNode(true);
        node_waspPopClientDefaultTimeout_313.setRealSyntaxType((byte) 2);
        node_waspPopClientDefaultTimeout_313.setObjectName("Wasp:name=IxretiaWaspPopClientObjsGroup,noPdu=true");
        node_waspPopClientDefaultTimeout_313.setAccess(2);
        OIDTreeNode node_waspPopClientUpdateInterval_314 = (OIDTreeNode) node_ixretiaWaspPopClientObjs_306.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.10.8.0");
        node_waspPopClientUpdateInterval_314.setMibNodeName("WaspPopClientUpdateInterval");
        node_waspPopClientUpdateInterval_314.setScalarNode(true);
        node_waspPopClientUpdateInterval_314.setRealSyntaxType((byte) 2);
        node_waspPopClientUpdateInterval_314.setObjectName("Wasp:name=IxretiaWaspPopClientObjsGroup,noPdu=true");
        node_waspPopClientUpdateInterval_314.setAccess(2);
        // SMTP client group: seven scalars, ending with the default timeout at arc 7.
        OIDTreeNode node_ixretiaWaspSmtpClientObjs_315 = (OIDTreeNode) node_ixretiaWaspTransportObjs_189.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.11");
        node_ixretiaWaspSmtpClientObjs_315.setMibNodeName("IxretiaWaspSmtpClientObjs");
        node_ixretiaWaspSmtpClientObjs_315.setGroupNode(true);
        OIDTreeNode node_waspSmtpClientName_316 = (OIDTreeNode) node_ixretiaWaspSmtpClientObjs_315.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.11.1.0");
        node_waspSmtpClientName_316.setMibNodeName("WaspSmtpClientName");
        node_waspSmtpClientName_316.setScalarNode(true);
        node_waspSmtpClientName_316.setRealSyntaxType((byte) 1);
        node_waspSmtpClientName_316.setObjectName("Wasp:name=IxretiaWaspSmtpClientObjsGroup,noPdu=true");
        node_waspSmtpClientName_316.setAccess(2);
        OIDTreeNode node_waspSmtpClientClass_317 = (OIDTreeNode) node_ixretiaWaspSmtpClientObjs_315.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.11.2.0");
        node_waspSmtpClientClass_317.setMibNodeName("WaspSmtpClientClass");
        node_waspSmtpClientClass_317.setScalarNode(true);
        node_waspSmtpClientClass_317.setRealSyntaxType((byte) 1);
        node_waspSmtpClientClass_317.setObjectName("Wasp:name=IxretiaWaspSmtpClientObjsGroup,noPdu=true");
        node_waspSmtpClientClass_317.setAccess(2);
        OIDTreeNode node_waspSmtpClientClassSpace_318 = (OIDTreeNode) node_ixretiaWaspSmtpClientObjs_315.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.11.3.0");
        node_waspSmtpClientClassSpace_318.setMibNodeName("WaspSmtpClientClassSpace");
        node_waspSmtpClientClassSpace_318.setScalarNode(true);
        node_waspSmtpClientClassSpace_318.setRealSyntaxType((byte) 1);
        node_waspSmtpClientClassSpace_318.setObjectName("Wasp:name=IxretiaWaspSmtpClientObjsGroup,noPdu=true");
        node_waspSmtpClientClassSpace_318.setAccess(2);
        OIDTreeNode node_waspSmtpClientSchema_319 = (OIDTreeNode) node_ixretiaWaspSmtpClientObjs_315.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.11.4.0");
        node_waspSmtpClientSchema_319.setMibNodeName("WaspSmtpClientSchema");
        node_waspSmtpClientSchema_319.setScalarNode(true);
        node_waspSmtpClientSchema_319.setRealSyntaxType((byte) 1);
        node_waspSmtpClientSchema_319.setObjectName("Wasp:name=IxretiaWaspSmtpClientObjsGroup,noPdu=true");
        node_waspSmtpClientSchema_319.setAccess(2);
        OIDTreeNode node_waspSmtpClientIsPreloaded_320 = (OIDTreeNode) node_ixretiaWaspSmtpClientObjs_315.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.11.5.0");
        node_waspSmtpClientIsPreloaded_320.setMibNodeName("WaspSmtpClientIsPreloaded");
        node_waspSmtpClientIsPreloaded_320.setScalarNode(true);
        node_waspSmtpClientIsPreloaded_320.setRealSyntaxType((byte) 2);
        node_waspSmtpClientIsPreloaded_320.setObjectName("Wasp:name=IxretiaWaspSmtpClientObjsGroup,noPdu=true");
        node_waspSmtpClientIsPreloaded_320.setAccess(2);
        OIDTreeNode node_waspSmtpClientIsDefaultServer_321 = (OIDTreeNode) node_ixretiaWaspSmtpClientObjs_315.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.11.6.0");
        node_waspSmtpClientIsDefaultServer_321.setMibNodeName("WaspSmtpClientIsDefaultServer");
        node_waspSmtpClientIsDefaultServer_321.setScalarNode(true);
        node_waspSmtpClientIsDefaultServer_321.setRealSyntaxType((byte) 2);
        node_waspSmtpClientIsDefaultServer_321.setObjectName("Wasp:name=IxretiaWaspSmtpClientObjsGroup,noPdu=true");
        node_waspSmtpClientIsDefaultServer_321.setAccess(2);
        OIDTreeNode node_waspSmtpClientDefaultTimeout_322 = (OIDTreeNode) node_ixretiaWaspSmtpClientObjs_315.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.11.7.0");
        node_waspSmtpClientDefaultTimeout_322.setMibNodeName("WaspSmtpClientDefaultTimeout");
        node_waspSmtpClientDefaultTimeout_322.setScalarNode(true);
        node_waspSmtpClientDefaultTimeout_322.setRealSyntaxType((byte) 2);
        node_waspSmtpClientDefaultTimeout_322.setObjectName("Wasp:name=IxretiaWaspSmtpClientObjsGroup,noPdu=true");
        node_waspSmtpClientDefaultTimeout_322.setAccess(2);
        // Packages group, built in arc order: system context (.1.0), contexts count (.2.0),
        // contexts table (.3), packages count (.4.0) and packages table (.5).
        OIDTreeNode node_ixretiaWaspPackagesObjs_323 = (OIDTreeNode) node_ixretiaWaspObjs_51.addChild(".1.3.6.1.4.1.19449.3.1.2.6");
        node_ixretiaWaspPackagesObjs_323.setMibNodeName("IxretiaWaspPackagesObjs");
        node_ixretiaWaspPackagesObjs_323.setGroupNode(true);
        OIDTreeNode node_waspPackagesSystemContext_324 = (OIDTreeNode) node_ixretiaWaspPackagesObjs_323.addChild(".1.3.6.1.4.1.19449.3.1.2.6.1.0");
        node_waspPackagesSystemContext_324.setMibNodeName("WaspPackagesSystemContext");
        node_waspPackagesSystemContext_324.setScalarNode(true);
        node_waspPackagesSystemContext_324.setRealSyntaxType((byte) 1);
        node_waspPackagesSystemContext_324.setObjectName("Wasp:name=IxretiaWaspPackagesObjsGroup,noPdu=true");
        node_waspPackagesSystemContext_324.setAccess(2);
        OIDTreeNode node_waspPackagesContextsNumber_325 = (OIDTreeNode) node_ixretiaWaspPackagesObjs_323.addChild(".1.3.6.1.4.1.19449.3.1.2.6.2.0");
        node_waspPackagesContextsNumber_325.setMibNodeName("WaspPackagesContextsNumber");
        node_waspPackagesContextsNumber_325.setScalarNode(true);
        node_waspPackagesContextsNumber_325.setRealSyntaxType((byte) 3);
        node_waspPackagesContextsNumber_325.setObjectName("Wasp:name=IxretiaWaspPackagesObjsGroup,noPdu=true");
        node_waspPackagesContextsNumber_325.setAccess(2);
        // The contexts table at arc 3 goes between the two count scalars. Its helper uses local
        // numbers 326 to 329, so the packages count is numbered 330.
        addWaspPackagesContextsTable(node_ixretiaWaspPackagesObjs_323);
        OIDTreeNode node_waspPackagesNumber_330 = (OIDTreeNode) node_ixretiaWaspPackagesObjs_323.addChild(".1.3.6.1.4.1.19449.3.1.2.6.4.0");
        node_waspPackagesNumber_330.setMibNodeName("WaspPackagesNumber");
        node_waspPackagesNumber_330.setScalarNode(true);
        node_waspPackagesNumber_330.setRealSyntaxType((byte) 3);
        node_waspPackagesNumber_330.setObjectName("Wasp:name=IxretiaWaspPackagesObjsGroup,noPdu=true");
        node_waspPackagesNumber_330.setAccess(2);
        // The packages table at arc 5 uses local numbers 331 to 341, so the services group is
        // numbered 342.
        addWaspPackagesTable(node_ixretiaWaspPackagesObjs_323);
        // Services group: a count scalar at .1.0, then three tables at arcs 2, 3 and 4. Their
        // helpers name nodes without numbers and together create 36 nodes, which accounts for the
        // gap from 343 to 380.
        OIDTreeNode node_ixretiaWaspServicesObjs_342 = (OIDTreeNode) node_ixretiaWaspObjs_51.addChild(".1.3.6.1.4.1.19449.3.1.2.7");
        node_ixretiaWaspServicesObjs_342.setMibNodeName("IxretiaWaspServicesObjs");
        node_ixretiaWaspServicesObjs_342.setGroupNode(true);
        OIDTreeNode node_waspServicesNumber_343 = (OIDTreeNode) node_ixretiaWaspServicesObjs_342.addChild(".1.3.6.1.4.1.19449.3.1.2.7.1.0");
        node_waspServicesNumber_343.setMibNodeName("WaspServicesNumber");
        node_waspServicesNumber_343.setScalarNode(true);
        node_waspServicesNumber_343.setRealSyntaxType((byte) 3);
        node_waspServicesNumber_343.setObjectName("Wasp:name=IxretiaWaspServicesObjsGroup,noPdu=true");
        node_waspServicesNumber_343.setAccess(2);
        // The three tables go in in arc order: services (2), performance (3), throughput (4).
        addWaspServicesTable(node_ixretiaWaspServicesObjs_342);
        addWaspServicesPerformanceTable(node_ixretiaWaspServicesObjs_342);
        addWaspServicesThroughputTable(node_ixretiaWaspServicesObjs_342);
        // Events branch at arc 3 of the MIB. It holds the notifications container at .0 and the
        // event variables at .1.
        OIDTreeNode node_ixretiaWaspEvents_380 = (OIDTreeNode) node_ixretiaWaspMIB_15.addChild(".1.3.6.1.4.1.19449.3.1.3");
        node_ixretiaWaspEvents_380.setMibNodeName("IxretiaWaspEvents");
        // Notifications container: eleven notification nodes follow at arcs 1 to 11, each with
        // only a MIB name.
        OIDTreeNode node_ixretiaWaspEventsV2_381 = (OIDTreeNode) node_ixretiaWaspEvents_380.addChild(".1.3.6.1.4.1.19449.3.1.3.0");
        node_ixretiaWaspEventsV2_381.setMibNodeName("SystinetWaspEventsV2");
        node_ixretiaWaspEventsV2_381.setGroupNode(true);
        OIDTreeNode node_waspGenericEvent_382 = (OIDTreeNode) node_ixretiaWaspEventsV2_381.addChild(".1.3.6.1.4.1.19449.3.1.3.0.1");
        node_waspGenericEvent_382.setMibNodeName("WaspGenericEvent");
        OIDTreeNode node_waspEventServerStart_383 = (OIDTreeNode) node_ixretiaWaspEventsV2_381.addChild(".1.3.6.1.4.1.19449.3.1.3.0.2");
        node_waspEventServerStart_383.setMibNodeName("WaspEventServerStart");
        OIDTreeNode node_waspEventServerStop_384 = (OIDTreeNode) node_ixretiaWaspEventsV2_381.addChild(".1.3.6.1.4.1.19449.3.1.3.0.3");
        node_waspEventServerStop_384.setMibNodeName("WaspEventServerStop");
        OIDTreeNode node_waspEventServiceStart_385 = (OIDTreeNode) node_ixretiaWaspEventsV2_381.addChild(".1.3.6.1.4.1.19449.3.1.3.0.4");
        node_waspEventServiceStart_385.setMibNodeName("WaspEventServiceStart");
        OIDTreeNode node_waspEventServiceStop_386 = (OIDTreeNode) node_ixretiaWaspEventsV2_381.addChild(".1.3.6.1.4.1.19449.3.1.3.0.5");
        node_waspEventServiceStop_386.setMibNodeName("WaspEventServiceStop");
        OIDTreeNode node_waspEventServerLog_387 = (OIDTreeNode) node_ixretiaWaspEventsV2_381.addChild(".1.3.6.1.4.1.19449.3.1.3.0.6");
        node_waspEventServerLog_387.setMibNodeName("WaspEventServerLog");
        OIDTreeNode node_waspEventUserLog_388 = (OIDTreeNode) node_ixretiaWaspEventsV2_381.addChild(".1.3.6.1.4.1.19449.3.1.3.0.7");
        node_waspEventUserLog_388.setMibNodeName("WaspEventUserLog");
        OIDTreeNode node_waspEventAuthFailed_389 = (OIDTreeNode) node_ixretiaWaspEventsV2_381.addChild(".1.3.6.1.4.1.19449.3.1.3.0.8");
        node_waspEventAuthFailed_389.setMibNodeName("WaspEventAuthFailed");
        OIDTreeNode node_waspEventAuthSuccess_390 = (OIDTreeNode) node_ixretiaWaspEventsV2_381.addChild(".1.3.6.1.4.1.19449.3.1.3.0.9");
        node_waspEventAuthSuccess_390.setMibNodeName("WaspEventAuthSuccess");
        OIDTreeNode node_waspEventAZFailed_391 = (OIDTreeNode) node_ixretiaWaspEventsV2_381.addChild(".1.3.6.1.4.1.19449.3.1.3.0.10");
        node_waspEventAZFailed_391.setMibNodeName("WaspEventAZFailed");
        OIDTreeNode node_waspEventAZSuccess_392 = (OIDTreeNode) node_ixretiaWaspEventsV2_381.addChild(".1.3.6.1.4.1.19449.3.1.3.0.11");
        node_waspEventAZSuccess_392.setMibNodeName("WaspEventAZSuccess");
        // Event variables group: fourteen scalars at arcs 1 to 14 with their own object name. Each
        // gets access code 1 instead of the 2 used in the objects branch.
        OIDTreeNode node_ixretiaWaspEventVars_393 = (OIDTreeNode) node_ixretiaWaspEvents_380.addChild(".1.3.6.1.4.1.19449.3.1.3.1");
        node_ixretiaWaspEventVars_393.setMibNodeName("IxretiaWaspEventVars");
        node_ixretiaWaspEventVars_393.setGroupNode(true);
        OIDTreeNode node_waspEventCategoryName_394 = (OIDTreeNode) node_ixretiaWaspEventVars_393.addChild(".1.3.6.1.4.1.19449.3.1.3.1.1.0");
        node_waspEventCategoryName_394.setMibNodeName("WaspEventCategoryName");
        node_waspEventCategoryName_394.setScalarNode(true);
        node_waspEventCategoryName_394.setRealSyntaxType((byte) 1);
        node_waspEventCategoryName_394.setObjectName("Wasp:name=IxretiaWaspEventVarsGroup,noPdu=true");
        // Access code 1 here, and on every event variable below, differs from all scalars under
        // the objects branch.
        node_waspEventCategoryName_394.setAccess(1);
        OIDTreeNode node_waspEventMessageText_395 = (OIDTreeNode) node_ixretiaWaspEventVars_393.addChild(".1.3.6.1.4.1.19449.3.1.3.1.2.0");
        node_waspEventMessageText_395.setMibNodeName("WaspEventMessageText");
        node_waspEventMessageText_395.setScalarNode(true);
        node_waspEventMessageText_395.setRealSyntaxType((byte) 1);
        node_waspEventMessageText_395.setObjectName("Wasp:name=IxretiaWaspEventVarsGroup,noPdu=true");
        node_waspEventMessageText_395.setAccess(1);
        OIDTreeNode node_waspEventSeverity_396 = (OIDTreeNode) node_ixretiaWaspEventVars_393.addChild(".1.3.6.1.4.1.19449.3.1.3.1.3.0");
        node_waspEventSeverity_396.setMibNodeName("WaspEventSeverity");
        node_waspEventSeverity_396.setScalarNode(true);
        node_waspEventSeverity_396.setRealSyntaxType((byte) 2);
        node_waspEventSeverity_396.setObjectName("Wasp:name=IxretiaWaspEventVarsGroup,noPdu=true");
        node_waspEventSeverity_396.setAccess(1);
        OIDTreeNode node_waspEventSeverityName_397 = (OIDTreeNode) node_ixretiaWaspEventVars_393.addChild(".1.3.6.1.4.1.19449.3.1.3.1.4.0");
        node_waspEventSeverityName_397.setMibNodeName("WaspEventSeverityName");
        node_waspEventSeverityName_397.setScalarNode(true);
        node_waspEventSeverityName_397.setRealSyntaxType((byte) 1);
        node_waspEventSeverityName_397.setObjectName("Wasp:name=IxretiaWaspEventVarsGroup,noPdu=true");
        node_waspEventSeverityName_397.setAccess(1);
        OIDTreeNode node_waspEventThrowable_398 = (OIDTreeNode) node_ixretiaWaspEventVars_393.addChild(".1.3.6.1.4.1.19449.3.1.3.1.5.0");
        node_waspEventThrowable_398.setMibNodeName("WaspEventThrowable");
        node_waspEventThrowable_398.setScalarNode(true);
        node_waspEventThrowable_398.setRealSyntaxType((byte) 1);
        node_waspEventThrowable_398.setObjectName("Wasp:name=IxretiaWaspEventVarsGroup,noPdu=true");
        node_waspEventThrowable_398.setAccess(1);
        OIDTreeNode node_waspEventType_399 = (OIDTreeNode) node_ixretiaWaspEventVars_393.addChild(".1.3.6.1.4.1.19449.3.1.3.1.6.0");
        node_waspEventType_399.setMibNodeName("WaspEventType");
        node_waspEventType_399.setScalarNode(true);
        node_waspEventType_399.setRealSyntaxType((byte) 1);
        node_waspEventType_399.setObjectName("Wasp:name=IxretiaWaspEventVarsGroup,noPdu=true");
        node_waspEventType_399.setAccess(1);
        OIDTreeNode node_waspEventServer_400 = (OIDTreeNode) node_ixretiaWaspEventVars_393.addChild(".1.3.6.1.4.1.19449.3.1.3.1.7.0");
        node_waspEventServer_400.setMibNodeName("WaspEventServer");
        node_waspEventServer_400.setScalarNode(true);
        node_waspEventServer_400.setRealSyntaxType((byte) 1);
        node_waspEventServer_400.setObjectName("Wasp:name=IxretiaWaspEventVarsGroup,noPdu=true");
        node_waspEventServer_400.setAccess(1);
        OIDTreeNode node_waspEventService_401 = (OIDTreeNode) node_ixretiaWaspEventVars_393.addChild(".1.3.6.1.4.1.19449.3.1.3.1.8.0");
        node_waspEventService_401.setMibNodeName("WaspEventService");
        node_waspEventService_401.setScalarNode(true);
        node_waspEventService_401.setRealSyntaxType((byte) 1);
        node_waspEventService_401.setObjectName("Wasp:name=IxretiaWaspEventVarsGroup,noPdu=true");
        node_waspEventService_401.setAccess(1);
        OIDTreeNode node_waspEventLogSource_402 = (OIDTreeNode) node_ixretiaWaspEventVars_393.addChild(".1.3.6.1.4.1.19449.3.1.3.1.9.0");
        node_waspEventLogSource_402.setMibNodeName("WaspEventLogSource");
        node_waspEventLogSource_402.setScalarNode(true);
        node_waspEventLogSource_402.setRealSyntaxType((byte) 1);
        node_waspEventLogSource_402.setObjectName("Wasp:name=IxretiaWaspEventVarsGroup,noPdu=true");
        node_waspEventLogSource_402.setAccess(1);
        OIDTreeNode node_waspEventLogEvent_403 = (OIDTreeNode) node_ixretiaWaspEventVars_393.addChild(".1.3.6.1.4.1.19449.3.1.3.1.10.0");
        node_waspEventLogEvent_403.setMibNodeName("WaspEventLogEvent");
        node_waspEventLogEvent_403.setScalarNode(true);
        node_waspEventLogEvent_403.setRealSyntaxType((byte) 1);
        node_waspEventLogEvent_403.setObjectName("Wasp:name=IxretiaWaspEventVarsGroup,noPdu=true");
        node_waspEventLogEvent_403.setAccess(1);
        OIDTreeNode node_waspEventUser_404 = (OIDTreeNode) node_ixretiaWaspEventVars_393.addChild(".1.3.6.1.4.1.19449.3.1.3.1.11.0");
        node_waspEventUser_404.setMibNodeName("WaspEventUser");
        node_waspEventUser_404.setScalarNode(true);
        node_waspEventUser_404.setRealSyntaxType((byte) 1);
        node_waspEventUser_404.setObjectName("Wasp:name=IxretiaWaspEventVarsGroup,noPdu=true");
        node_waspEventUser_404.setAccess(1);
        OIDTreeNode node_waspEventAction_405 = (OIDTreeNode) node_ixretiaWaspEventVars_393.addChild(".1.3.6.1.4.1.19449.3.1.3.1.12.0");
        node_waspEventAction_405.setMibNodeName("WaspEventAction");
        node_waspEventAction_405.setScalarNode(true);
        node_waspEventAction_405.setRealSyntaxType((byte) 1);
        node_waspEventAction_405.setObjectName("Wasp:name=IxretiaWaspEventVarsGroup,noPdu=true");
        node_waspEventAction_405.setAccess(1);
        OIDTreeNode node_waspEventProvider_406 = (OIDTreeNode) node_ixretiaWaspEventVars_393.addChild(".1.3.6.1.4.1.19449.3.1.3.1.13.0");
        node_waspEventProvider_406.setMibNodeName("WaspEventProvider");
        node_waspEventProvider_406.setScalarNode(true);
        node_waspEventProvider_406.setRealSyntaxType((byte) 1);
        node_waspEventProvider_406.setObjectName("Wasp:name=IxretiaWaspEventVarsGroup,noPdu=true");
        node_waspEventProvider_406.setAccess(1);
        OIDTreeNode node_waspEventClient_407 = (OIDTreeNode) node_ixretiaWaspEventVars_393.addChild(".1.3.6.1.4.1.19449.3.1.3.1.14.0");
        node_waspEventClient_407.setMibNodeName("WaspEventClient");
        node_waspEventClient_407.setScalarNode(true);
        node_waspEventClient_407.setRealSyntaxType((byte) 1);
        node_waspEventClient_407.setObjectName("Wasp:name=IxretiaWaspEventVarsGroup,noPdu=true");
        node_waspEventClient_407.setAccess(1);
        // Arcs 4 to 6 of the enterprise are added as named leaves with no children after the MIB
        // subtree under arc 3 is complete.
        OIDTreeNode node_ixretiaCaps_408 = (OIDTreeNode) node_ixretiaRoot_7.addChild(".1.3.6.1.4.1.19449.4");
        node_ixretiaCaps_408.setMibNodeName("IxretiaCaps");
        OIDTreeNode node_ixretiaReqs_409 = (OIDTreeNode) node_ixretiaRoot_7.addChild(".1.3.6.1.4.1.19449.5");
        node_ixretiaReqs_409.setMibNodeName("IxretiaReqs");
        OIDTreeNode node_ixretiaExpr_410 = (OIDTreeNode) node_ixretiaRoot_7.addChild(".1.3.6.1.4.1.19449.6");
        node_ixretiaExpr_410.setMibNodeName("IxretiaExpr");
        // The root is cached only here, after every node is attached. If any call above throws,
        // _root stays null and the next getTree call builds a fresh tree.
        _root = node_IXRETIA_GLOBAL_REG_0;

        // Returns the local root, the same object just stored in _root. Later calls receive it
        // from the early return.
        return node_IXRETIA_GLOBAL_REG_0;
    }

	/**
	 * Adds the threads table under the runtime group passed in and returns the table node. A table
	 * subtree has three levels: the table node, with the table flag and an object name made from
	 * its MIB name; one entry node at arc 1 with only a name; and column nodes at the entry's
	 * arcs, each with the column flag, a syntax code and an access code but no object name.
	 */
	private static OIDTreeNode addWaspThreadsTable(OIDTreeNode parentNode) {
		OIDTreeNode node_waspThreadsTable_77 = (OIDTreeNode) parentNode
				.addChild(".1.3.6.1.4.1.19449.3.1.2.3.9");
		node_waspThreadsTable_77.setMibNodeName("WaspThreadsTable");
		node_waspThreadsTable_77
				.setObjectName("Wasp:name=WaspThreadsTable,noPdu=true");
		// The table flag is set on the table node only. The entry below gets no flag, and the
		// columns get the column flag.
		node_waspThreadsTable_77.setTableNode(true);
		OIDTreeNode node_waspThreadsEntry_78 = (OIDTreeNode) node_waspThreadsTable_77
				.addChild(".1.3.6.1.4.1.19449.3.1.2.3.9.1");
		node_waspThreadsEntry_78.setMibNodeName("WaspThreadsEntry");
		// Index column at arc 1 with syntax code 3. Every table helper except those for the
		// performance and throughput tables starts with an index column built this way.
		OIDTreeNode node_waspThreadsIndex_79 = (OIDTreeNode) node_waspThreadsEntry_78
				.addChild(".1.3.6.1.4.1.19449.3.1.2.3.9.1.1");
		node_waspThreadsIndex_79.setMibNodeName("WaspThreadsIndex");
		node_waspThreadsIndex_79.setTableColumnNode(true);
		node_waspThreadsIndex_79.setRealSyntaxType((byte) 3);
		node_waspThreadsIndex_79.setAccess(2);
		OIDTreeNode node_waspThreadName_80 = (OIDTreeNode) node_waspThreadsEntry_78
				.addChild(".1.3.6.1.4.1.19449.3.1.2.3.9.1.2");
		node_waspThreadName_80.setMibNodeName("WaspThreadName");
		node_waspThreadName_80.setTableColumnNode(true);
		node_waspThreadName_80.setRealSyntaxType((byte) 1);
		node_waspThreadName_80.setAccess(2);
		// Hash code column with syntax code 2, as are the priority and the three boolean-named
		// columns after it. Only the name column uses code 1.
		OIDTreeNode node_waspThreadHashCode_81 = (OIDTreeNode) node_waspThreadsEntry_78
				.addChild(".1.3.6.1.4.1.19449.3.1.2.3.9.1.3");
		node_waspThreadHashCode_81.setMibNodeName("WaspThreadHashCode");
		node_waspThreadHashCode_81.setTableColumnNode(true);
		node_waspThreadHashCode_81.setRealSyntaxType((byte) 2);
		node_waspThreadHashCode_81.setAccess(2);
		OIDTreeNode node_waspThreadPriority_82 = (OIDTreeNode) node_waspThreadsEntry_78
				.addChild(".1.3.6.1.4.1.19449.3.1.2.3.9.1.4");
		node_waspThreadPriority_82.setMibNodeName("WaspThreadPriority");
		node_waspThreadPriority_82.setTableColumnNode(true);
		node_waspThreadPriority_82.setRealSyntaxType((byte) 2);
		node_waspThreadPriority_82.setAccess(2);
		OIDTreeNode node_waspThreadIsAlive_83 = (OIDTreeNode) node_waspThreadsEntry_78
				.addChild(".1.3.6.1.4.1.19449.3.1.2.3.9.1.5");
		node_waspThreadIsAlive_83.setMibNodeName("WaspThreadIsAlive");
		node_waspThreadIsAlive_83.setTableColumnNode(true);
		node_waspThreadIsAlive_83.setRealSyntaxType((byte) 2);
		node_waspThreadIsAlive_83.setAccess(2);
		OIDTreeNode node_waspThreadIsDaemon_84 = (OIDTreeNode) node_waspThreadsEntry_78
				.addChild(".1.3.6.1.4.1.19449.3.1.2.3.9.1.6");
		node_waspThreadIsDaemon_84.setMibNodeName("WaspThreadIsDaemon");
		node_waspThreadIsDaemon_84.setTableColumnNode(true);
		node_waspThreadIsDaemon_84.setRealSyntaxType((byte) 2);
		node_waspThreadIsDaemon_84.setAccess(2);
		OIDTreeNode node_waspThreadIsInterrupted_85 = (OIDTreeNode) node_waspThreadsEntry_78
				.addChild(".1.3.6.1.4.1.19449.3.1.2.3.9.1.7");
		node_waspThreadIsInterrupted_85
				.setMibNodeName("WaspThreadIsInterrupted");
		node_waspThreadIsInterrupted_85.setTableColumnNode(true);
		node_waspThreadIsInterrupted_85.setRealSyntaxType((byte) 2);
		node_waspThreadIsInterrupted_85.setAccess(2);

		// The returned table node is the same object that was just attached under parentNode.
		return node_waspThreadsTable_77;
	}

	/**
	 * Adds the system properties table under the environment group: an index plus key and value
	 * columns, both with syntax code 1.
	 */
	private static OIDTreeNode addWaspSystemPropertiesTable(
			OIDTreeNode parentNode) {
		OIDTreeNode node_waspSystemPropertiesTable_91 = (OIDTreeNode) parentNode
				.addChild(".1.3.6.1.4.1.19449.3.1.2.4.5");
		node_waspSystemPropertiesTable_91
				.setMibNodeName("WaspSystemPropertiesTable");
		node_waspSystemPropertiesTable_91
				.setObjectName("Wasp:name=WaspSystemPropertiesTable,noPdu=true");
		// The object name and table flag are set on the table node before its entry is created;
		// none of the nodes created later depends on them.
		node_waspSystemPropertiesTable_91.setTableNode(true);
		OIDTreeNode node_waspSystemPropertiesEntry_92 = (OIDTreeNode) node_waspSystemPropertiesTable_91
				.addChild(".1.3.6.1.4.1.19449.3.1.2.4.5.1");
		node_waspSystemPropertiesEntry_92
				.setMibNodeName("WaspSystemPropertiesEntry");
		OIDTreeNode node_waspSystemPropertiesIndex_93 = (OIDTreeNode) node_waspSystemPropertiesEntry_92
				.addChild(".1.3.6.1.4.1.19449.3.1.2.4.5.1.1");
		node_waspSystemPropertiesIndex_93
				.setMibNodeName("WaspSystemPropertiesIndex");
		node_waspSystemPropertiesIndex_93.setTableColumnNode(true);
		node_waspSystemPropertiesIndex_93.setRealSyntaxType((byte) 3);
		node_waspSystemPropertiesIndex_93.setAccess(2);
		// Key column at arc 2. The key constant at .4.5.1.2 refers to this column.
		OIDTreeNode node_waspSystemPropertiesKey_94 = (OIDTreeNode) node_waspSystemPropertiesEntry_92
				.addChild(".1.3.6.1.4.1.19449.3.1.2.4.5.1.2");
		node_waspSystemPropertiesKey_94.setMibNodeName("WaspSystemPropertiesKey");
		node_waspSystemPropertiesKey_94.setTableColumnNode(true);
		node_waspSystemPropertiesKey_94.setRealSyntaxType((byte) 1);
		node_waspSystemPropertiesKey_94.setAccess(2);
		OIDTreeNode node_waspSystemPropertiesValue_95 = (OIDTreeNode) node_waspSystemPropertiesEntry_92
				.addChild(".1.3.6.1.4.1.19449.3.1.2.4.5.1.3");
		node_waspSystemPropertiesValue_95.setMibNodeName("WaspSystemPropertiesValue");
		node_waspSystemPropertiesValue_95.setTableColumnNode(true);
		node_waspSystemPropertiesValue_95.setRealSyntaxType((byte) 1);
		node_waspSystemPropertiesValue_95.setAccess(2);

		return node_waspSystemPropertiesTable_91;
	}

	/**
	 * Adds the access controller properties table under its group: an index plus name and value
	 * columns. The table's OID is the controller prefix plus .3, which matches the properties
	 * table constant.
	 */
	private static OIDTreeNode addWaspAccessCtrlPropertiesTable(
			OIDTreeNode parentNode) {
		OIDTreeNode node_waspAccessCtrlPropertiesTable_110 = (OIDTreeNode) parentNode
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.1.3");
		node_waspAccessCtrlPropertiesTable_110
				.setMibNodeName("WaspAccessCtrlPropertiesTable");
		node_waspAccessCtrlPropertiesTable_110
				.setObjectName("Wasp:name=WaspAccessCtrlPropertiesTable,noPdu=true");
		node_waspAccessCtrlPropertiesTable_110.setTableNode(true);
		// The entry at arc 1 of the table is the parent of all three columns. The property name
		// constant, table plus .1.2, points at the second of them.
		OIDTreeNode node_waspAccessCtrlPropertiesEntry_111 = (OIDTreeNode) node_waspAccessCtrlPropertiesTable_110
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.1.3.1");
	node_waspAccessCtrlPropertiesEntry_111
			.setMibNodeName("WaspAccessCtrlPropertiesEntry");
	OIDTreeNode node_waspAccessCtrlPropertiesIndex_112 = (OIDTreeNode) node_waspAccessCtrlPropertiesEntry_111
			.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.1.3.1.1");
	node_waspAccessCtrlPropertiesIndex_112
			.setMibNodeName("WaspAccessCtrlPropertiesIndex");
	node_waspAccessCtrlPropertiesIndex_112.setTableColumnNode(true);
	node_waspAccessCtrlPropertiesIndex_112.setRealSyntaxType((byte) 3);
	node_waspAccessCtrlPropertiesIndex_112.setAccess(2);
		OIDTreeNode node_waspAccessCtrlPropertyName_113 = (OIDTreeNode) node_waspAccessCtrlPropertiesEntry_111
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.1.3.1.2");
		node_waspAccessCtrlPropertyName_113
				.setMibNodeName("WaspAccessCtrlPropertyName");
	node_waspAccessCtrlPropertyName_113.setTableColumnNode(true);
	node_waspAccessCtrlPropertyName_113.setRealSyntaxType((byte) 1);
	node_waspAccessCtrlPropertyName_113.setAccess(2);
		OIDTreeNode node_waspAccessCtrlPropertyValue_114 = (OIDTreeNode) node_waspAccessCtrlPropertiesEntry_111
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.1.3.1.3");
		node_waspAccessCtrlPropertyValue_114
				.setMibNodeName("WaspAccessCtrlPropertyValue");
	node_waspAccessCtrlPropertyValue_114.setTableColumnNode(true);
	node_waspAccessCtrlPropertyValue_114.setRealSyntaxType((byte) 1);
	node_waspAccessCtrlPropertyValue_114.setAccess(2);

		return node_waspAccessCtrlPropertiesTable_110;
	}

	/**
	 * Adds the security properties table at arc 2 of its group: an index plus property name and
	 * value columns, all with access code 2.
	 */
	private static OIDTreeNode addWaspSecPropertiesTable(OIDTreeNode parentNode) {
		OIDTreeNode node_waspSecPropertiesTable_117 = (OIDTreeNode) parentNode
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.2.2");
		node_waspSecPropertiesTable_117
				.setMibNodeName("WaspSecPropertiesTable");
		node_waspSecPropertiesTable_117
				.setObjectName("Wasp:name=WaspSecPropertiesTable,noPdu=true");
		node_waspSecPropertiesTable_117.setTableNode(true);
		OIDTreeNode node_waspSecPropertiesEntry_118 = (OIDTreeNode) node_waspSecPropertiesTable_117
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.2.2.1");
		node_waspSecPropertiesEntry_118.setMibNodeName("WaspSecPropertiesEntry");
		// Index column at .5.3.2.2.1.1, the OID the security properties index constant holds.
		OIDTreeNode node_waspSecPropertiesIndex_119 = (OIDTreeNode) node_waspSecPropertiesEntry_118
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.2.2.1.1");
		node_waspSecPropertiesIndex_119.setMibNodeName("WaspSecPropertiesIndex");
		node_waspSecPropertiesIndex_119.setTableColumnNode(true);
		node_waspSecPropertiesIndex_119.setRealSyntaxType((byte) 3);
		node_waspSecPropertiesIndex_119.setAccess(2);
		OIDTreeNode node_waspSecPropertyName_120 = (OIDTreeNode) node_waspSecPropertiesEntry_118
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.2.2.1.2");
		node_waspSecPropertyName_120.setMibNodeName("WaspSecPropertyName");
		node_waspSecPropertyName_120.setTableColumnNode(true);
		node_waspSecPropertyName_120.setRealSyntaxType((byte) 1);
		node_waspSecPropertyName_120.setAccess(2);
		OIDTreeNode node_waspSecPropertyValue_121 = (OIDTreeNode) node_waspSecPropertiesEntry_118
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.2.2.1.3");
		node_waspSecPropertyValue_121.setMibNodeName("WaspSecPropertyValue");
		node_waspSecPropertyValue_121.setTableColumnNode(true);
		node_waspSecPropertyValue_121.setRealSyntaxType((byte) 1);
		node_waspSecPropertyValue_121.setAccess(2);

		return node_waspSecPropertiesTable_117;
	}

	/**
	 * Adds the security providers table at arc 2 of the providers group: an index plus name and
	 * class columns. The entry, name and class constants match its nodes.
	 */
	private static OIDTreeNode addWaspSecProvidersTable(OIDTreeNode parentNode) {
		OIDTreeNode node_waspSecProvidersTable_124 = (OIDTreeNode) parentNode
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.2");
		node_waspSecProvidersTable_124
				.setMibNodeName("WaspSecProvidersTable");
		node_waspSecProvidersTable_124
				.setObjectName("Wasp:name=WaspSecProvidersTable,noPdu=true");
		node_waspSecProvidersTable_124.setTableNode(true);
		OIDTreeNode node_waspSecProvidersEntry_125 = (OIDTreeNode) node_waspSecProvidersTable_124
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.2.1");
		node_waspSecProvidersEntry_125.setMibNodeName("WaspSecProvidersEntry");
		OIDTreeNode node_waspSecProvidersIndex_126 = (OIDTreeNode) node_waspSecProvidersEntry_125
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.2.1.1");
		node_waspSecProvidersIndex_126.setMibNodeName("WaspSecProvidersIndex");
		node_waspSecProvidersIndex_126.setTableColumnNode(true);
		node_waspSecProvidersIndex_126.setRealSyntaxType((byte) 3);
		node_waspSecProvidersIndex_126.setAccess(2);
		OIDTreeNode node_waspSecProviderName_127 = (OIDTreeNode) node_waspSecProvidersEntry_125
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.2.1.2");
		node_waspSecProviderName_127.setMibNodeName("WaspSecProviderName");
		node_waspSecProviderName_127.setTableColumnNode(true);
		node_waspSecProviderName_127.setRealSyntaxType((byte) 1);
		node_waspSecProviderName_127.setAccess(2);
		OIDTreeNode node_waspSecProviderClass_128 = (OIDTreeNode) node_waspSecProvidersEntry_125
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.2.1.3");
		node_waspSecProviderClass_128.setMibNodeName("WaspSecProviderClass");
		node_waspSecProviderClass_128.setTableColumnNode(true);
		node_waspSecProviderClass_128.setRealSyntaxType((byte) 1);
		node_waspSecProviderClass_128.setAccess(2);

		return node_waspSecProvidersTable_124;
	}

	/**
	 * Adds the accepting providers table at arc 5 of the providers group. Its entry has only two
	 * columns: the index and the provider string.
	 */
	private static OIDTreeNode addWaspSecAcceptingProvidersTable(
			OIDTreeNode parentNode) {
		OIDTreeNode node_waspSecAcceptingProvidersTable_131 = (OIDTreeNode) parentNode
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.5");
		node_waspSecAcceptingProvidersTable_131
				.setMibNodeName("WaspSecAcceptingProvidersTable");
		node_waspSecAcceptingProvidersTable_131
				.setObjectName("Wasp:name=WaspSecAcceptingProvidersTable,noPdu=true");
		node_waspSecAcceptingProvidersTable_131.setTableNode(true);
		OIDTreeNode node_waspSecAcceptingProvidersEntry_132 = (OIDTreeNode) node_waspSecAcceptingProvidersTable_131
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.5.1");
		node_waspSecAcceptingProvidersEntry_132
				.setMibNodeName("WaspSecAcceptingProvidersEntry");
		OIDTreeNode node_waspSecAcceptingProvidersIndex_133 = (OIDTreeNode) node_waspSecAcceptingProvidersEntry_132
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.5.1.1");
		node_waspSecAcceptingProvidersIndex_133
				.setMibNodeName("WaspSecAcceptingProvidersIndex");
		node_waspSecAcceptingProvidersIndex_133.setTableColumnNode(true);
		node_waspSecAcceptingProvidersIndex_133.setRealSyntaxType((byte) 3);
		node_waspSecAcceptingProvidersIndex_133.setAccess(2);
		// Provider column at arc 2, matching the accepting provider constant built from the
		// providers prefix plus .5.1.2.
		OIDTreeNode node_waspSecAcceptingProvider_134 = (OIDTreeNode) node_waspSecAcceptingProvidersEntry_132
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.5.1.2");
		node_waspSecAcceptingProvider_134
				.setMibNodeName("WaspSecAcceptingProvider");
		node_waspSecAcceptingProvider_134.setTableColumnNode(true);
		node_waspSecAcceptingProvider_134.setRealSyntaxType((byte) 1);
		node_waspSecAcceptingProvider_134.setAccess(2);

		return node_waspSecAcceptingProvidersTable_131;
	}

	/**
	 * Adds the Kerberos identities table at arc 4 of the Kerberos group: an index plus URI and
	 * identity columns.
	 */
	private static OIDTreeNode addWaspKerberosIdentitiesTable(
			OIDTreeNode parentNode) {
		OIDTreeNode node_waspKerberosIdentitiesTable_144 = (OIDTreeNode) parentNode
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.7.4");
		node_waspKerberosIdentitiesTable_144
				.setMibNodeName("WaspKerberosIdentitiesTable");
		node_waspKerberosIdentitiesTable_144
				.setObjectName("Wasp:name=WaspKerberosIdentitiesTable,noPdu=true");
		node_waspKerberosIdentitiesTable_144.setTableNode(true);
		OIDTreeNode node_waspKerberosIdentitiesEntry_145 = (OIDTreeNode) node_waspKerberosIdentitiesTable_144
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.7.4.1");
		node_waspKerberosIdentitiesEntry_145
				.setMibNodeName("WaspKerberosIdentitiesEntry");
		OIDTreeNode node_waspKerberosIdentitiesIndex_146 = (OIDTreeNode) node_waspKerberosIdentitiesEntry_145
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.7.4.1.1");
		node_waspKerberosIdentitiesIndex_146
				.setMibNodeName("WaspKerberosIdentitiesIndex");
		node_waspKerberosIdentitiesIndex_146.setTableColumnNode(true);
		node_waspKerberosIdentitiesIndex_146.setRealSyntaxType((byte) 3);
		node_waspKerberosIdentitiesIndex_146.setAccess(2);
		// URI column at arc 2, the OID the identity URI constant builds from the Kerberos prefix
		// plus .4.1.2.
		OIDTreeNode node_waspKerberosIdentityUri_147 = (OIDTreeNode) node_waspKerberosIdentitiesEntry_145
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.7.4.1.2");
		node_waspKerberosIdentityUri_147
				.setMibNodeName("WaspKerberosIdentityUri");
		node_waspKerberosIdentityUri_147.setTableColumnNode(true);
		node_waspKerberosIdentityUri_147.setRealSyntaxType((byte) 1);
		node_waspKerberosIdentityUri_147.setAccess(2);
		OIDTreeNode node_waspKerberosIdentity_148 = (OIDTreeNode) node_waspKerberosIdentitiesEntry_145
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.7.4.1.3");
		node_waspKerberosIdentity_148
				.setMibNodeName("WaspKerberosIdentity");
		node_waspKerberosIdentity_148.setTableColumnNode(true);
		node_waspKerberosIdentity_148.setRealSyntaxType((byte) 1);
		node_waspKerberosIdentity_148.setAccess(2);

		return node_waspKerberosIdentitiesTable_144;
	}

	/**
	 * Adds the token handlers table at arc 15 of the web services security group: an index and a
	 * handler column.
	 */
	private static OIDTreeNode addWaspWsSecTokenHandlersTable(OIDTreeNode parentNode) {
		OIDTreeNode node_waspWsSecTokenHandlersTable_164 = (OIDTreeNode) parentNode
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.15");
		node_waspWsSecTokenHandlersTable_164
				.setMibNodeName("WaspWsSecTokenHandlersTable");
		node_waspWsSecTokenHandlersTable_164
				.setObjectName("Wasp:name=WaspWsSecTokenHandlersTable,noPdu=true");
		node_waspWsSecTokenHandlersTable_164.setTableNode(true);
		OIDTreeNode node_waspWsSecTokenHandlersEntry_165 = (OIDTreeNode) node_waspWsSecTokenHandlersTable_164
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.15.1");
		node_waspWsSecTokenHandlersEntry_165
				.setMibNodeName("WaspWsSecTokenHandlersEntry");
		OIDTreeNode node_waspWsSecTokenHandlersIndex_166 = (OIDTreeNode) node_waspWsSecTokenHandlersEntry_165
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.15.1.1");
		node_waspWsSecTokenHandlersIndex_166
				.setMibNodeName("WaspWsSecTokenHandlersIndex");
		node_waspWsSecTokenHandlersIndex_166.setTableColumnNode(true);
		node_waspWsSecTokenHandlersIndex_166.setRealSyntaxType((byte) 3);
		node_waspWsSecTokenHandlersIndex_166.setAccess(2);
		OIDTreeNode node_waspWsSecTokenHandler_167 = (OIDTreeNode) node_waspWsSecTokenHandlersEntry_165
				.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.3.8.15.1.2");
		node_waspWsSecTokenHandler_167
				.setMibNodeName("WaspWsSecTokenHandler");
		node_waspWsSecTokenHandler_167.setTableColumnNode(true);
		node_waspWsSecTokenHandler_167.setRealSyntaxType((byte) 1);
		node_waspWsSecTokenHandler_167.setAccess(2);

		return node_waspWsSecTokenHandlersTable_164;
	}


  /**
   * Adds the user store properties table at arc 2 of the protected store group: an index plus name
   * and value columns. It returns the table node, as the other helpers do.
   */
  private static OIDTreeNode addWaspUserStorePropertiesTable(OIDTreeNode parentNode) {
    // root 'WaspUserStorePropertiesTable' node
    OIDTreeNode node_waspUserStorePropertiesTable_170 = (OIDTreeNode)
            parentNode.addChild(
                    ".1.3.6.1.4.1.19449.3.1.2.5.3.4.2");
    node_waspUserStorePropertiesTable_170.setMibNodeName("WaspUserStorePropertiesTable");
    node_waspUserStorePropertiesTable_170.setObjectName("Wasp:name=WaspUserStorePropertiesTable,noPdu=true");
    // The table flag marks this node; the entry added next gets only a MIB name.
    node_waspUserStorePropertiesTable_170.setTableNode(true);

    OIDTreeNode node_waspUserStorePropertiesEntry_171 = (OIDTreeNode)
            node_waspUserStorePropertiesTable_170.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.4.2.1");
    node_waspUserStorePropertiesEntry_171.setMibNodeName("WaspUserStorePropertiesEntry");
    // OID index 1: WaspUserStorePropertiesIndex
    OIDTreeNode node_waspUserStorePropertiesIndex_172 = (OIDTreeNode)
            node_waspUserStorePropertiesEntry_171.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.4.2.1.1");
    node_waspUserStorePropertiesIndex_172.setMibNodeName("WaspUserStorePropertiesIndex");
    node_waspUserStorePropertiesIndex_172.setTableColumnNode(true);
    node_waspUserStorePropertiesIndex_172.setRealSyntaxType((byte) 3);
    node_waspUserStorePropertiesIndex_172.setAccess(2);

    // Column: WaspUserStorePropertyName
    OIDTreeNode node_waspUserStorePropertyName_173 = (OIDTreeNode)
            node_waspUserStorePropertiesEntry_171.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.4.2.1.2");
    node_waspUserStorePropertyName_173.setMibNodeName("WaspUserStorePropertyName");
    node_waspUserStorePropertyName_173.setTableColumnNode(true);
    node_waspUserStorePropertyName_173.setRealSyntaxType((byte) 1);
    node_waspUserStorePropertyName_173.setAccess(2);

    // Column: WaspUserStorePropertyValue
    OIDTreeNode node_waspUserStorePropertyValue_174 = (OIDTreeNode)
            node_waspUserStorePropertiesEntry_171.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.4.2.1.3");
    node_waspUserStorePropertyValue_174.setMibNodeName("WaspUserStorePropertyValue");
    node_waspUserStorePropertyValue_174.setTableColumnNode(true);
    node_waspUserStorePropertyValue_174.setRealSyntaxType((byte) 1);
    node_waspUserStorePropertyValue_174.setAccess(2);

    return node_waspUserStorePropertiesTable_170;
  }

  /**
   * Adds the key store serializers table at arc 4 of the protected store group: an index plus name
   * and class columns, with the class column matching the serializer class constant.
   */
  private static OIDTreeNode addWaspKeyStoreSerializersTable(OIDTreeNode parentNode) {
    // root 'WaspKeyStoreSerializersTable' node
    OIDTreeNode node_waspKeyStoreSerializersTable_176 = (OIDTreeNode)
            parentNode.addChild(
                    ".1.3.6.1.4.1.19449.3.1.2.5.3.4.4");
    node_waspKeyStoreSerializersTable_176.setMibNodeName("WaspKeyStoreSerializersTable");
    node_waspKeyStoreSerializersTable_176.setObjectName("Wasp:name=WaspKeyStoreSerializersTable,noPdu=true");
    node_waspKeyStoreSerializersTable_176.setTableNode(true);

    OIDTreeNode node_waspKeyStoreSerializersEntry_177 = (OIDTreeNode)
            node_waspKeyStoreSerializersTable_176.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.4.4.1");
    node_waspKeyStoreSerializersEntry_177.setMibNodeName("WaspKeyStoreSerializersEntry");
    // OID index 1: WaspKeyStoreSerializersIndex
    OIDTreeNode node_waspKeyStoreSerializersIndex_178 = (OIDTreeNode)
            node_waspKeyStoreSerializersEntry_177.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.4.4.1.1");
    node_waspKeyStoreSerializersIndex_178.setMibNodeName("WaspKeyStoreSerializersIndex");
    node_waspKeyStoreSerializersIndex_178.setTableColumnNode(true);
    node_waspKeyStoreSerializersIndex_178.setRealSyntaxType((byte) 3);
    node_waspKeyStoreSerializersIndex_178.setAccess(2);

    // Column: WaspKeyStoreSerializerName
    OIDTreeNode node_waspKeyStoreSerializerName_179 = (OIDTreeNode)
            node_waspKeyStoreSerializersEntry_177.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.4.4.1.2");
    node_waspKeyStoreSerializerName_179.setMibNodeName("WaspKeyStoreSerializerName");
    node_waspKeyStoreSerializerName_179.setTableColumnNode(true);
    node_waspKeyStoreSerializerName_179.setRealSyntaxType((byte) 1);
    node_waspKeyStoreSerializerName_179.setAccess(2);

    // Column: WaspKeyStoreSerializerClass
    OIDTreeNode node_waspKeyStoreSerializerClass_180 = (OIDTreeNode)
            node_waspKeyStoreSerializersEntry_177.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.4.4.1.3");
    node_waspKeyStoreSerializerClass_180.setMibNodeName("WaspKeyStoreSerializerClass");
    node_waspKeyStoreSerializerClass_180.setTableColumnNode(true);
    node_waspKeyStoreSerializerClass_180.setRealSyntaxType((byte) 1);
    node_waspKeyStoreSerializerClass_180.setAccess(2);

    return node_waspKeyStoreSerializersTable_176;
  }

  /**
   * Adds the update policy properties table at arc 3 of the update policy group: an index plus
   * name and value columns.
   */
  private static OIDTreeNode addWaspUpdPolicyPropertiesTable(OIDTreeNode parentNode) {
    // root 'WaspUpdPolicyPropertiesTable' node
    OIDTreeNode node_waspUpdPolicyPropertiesTable_184 = (OIDTreeNode)
            parentNode.addChild(
                    ".1.3.6.1.4.1.19449.3.1.2.5.3.5.3");
    node_waspUpdPolicyPropertiesTable_184.setMibNodeName("WaspUpdPolicyPropertiesTable");
    node_waspUpdPolicyPropertiesTable_184.setObjectName("Wasp:name=WaspUpdPolicyPropertiesTable,noPdu=true");
    node_waspUpdPolicyPropertiesTable_184.setTableNode(true);

    OIDTreeNode node_waspUpdPolicyPropertiesEntry_185 = (OIDTreeNode)
            node_waspUpdPolicyPropertiesTable_184.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.5.3.1");
    node_waspUpdPolicyPropertiesEntry_185.setMibNodeName("WaspUpdPolicyPropertiesEntry");
    // OID index 1: WaspUpdPolicyPropertiesIndex
    OIDTreeNode node_waspUpdPolicyPropertiesIndex_186 = (OIDTreeNode)
            node_waspUpdPolicyPropertiesEntry_185.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.5.3.1.1");
    node_waspUpdPolicyPropertiesIndex_186.setMibNodeName("WaspUpdPolicyPropertiesIndex");
    node_waspUpdPolicyPropertiesIndex_186.setTableColumnNode(true);
    node_waspUpdPolicyPropertiesIndex_186.setRealSyntaxType((byte) 3);
    node_waspUpdPolicyPropertiesIndex_186.setAccess(2);

    // Column: WaspUpdPolicyPropertyName
    OIDTreeNode node_waspUpdPolicyPropertyName_187 = (OIDTreeNode)
            node_waspUpdPolicyPropertiesEntry_185.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.5.3.1.2");
    node_waspUpdPolicyPropertyName_187.setMibNodeName("WaspUpdPolicyPropertyName");
    node_waspUpdPolicyPropertyName_187.setTableColumnNode(true);
    node_waspUpdPolicyPropertyName_187.setRealSyntaxType((byte) 1);
    node_waspUpdPolicyPropertyName_187.setAccess(2);

    // Column: WaspUpdPolicyPropertyValue
    OIDTreeNode node_waspUpdPolicyPropertyValue_188 = (OIDTreeNode)
            node_waspUpdPolicyPropertiesEntry_185.addChild(".1.3.6.1.4.1.19449.3.1.2.5.3.5.3.1.3");
    node_waspUpdPolicyPropertyValue_188.setMibNodeName("WaspUpdPolicyPropertyValue");
    node_waspUpdPolicyPropertyValue_188.setTableColumnNode(true);
    node_waspUpdPolicyPropertyValue_188.setRealSyntaxType((byte) 1);
    node_waspUpdPolicyPropertyValue_188.setAccess(2);

    return node_waspUpdPolicyPropertiesTable_184;
  }

  // Jms tables
  private static OIDTreeNode addWaspJmsDestinationsTable(OIDTreeNode parentNode) {
    // root 'WaspJmsDestinationsTable' node
    OIDTreeNode node_waspJmsDestinationsTable_287 = (OIDTreeNode)
            parentNode.addChild(
                    ".1.3.6.1.4.1.19449.3.1.2.5.4.8.19");
    // The JMS destinations table sits at arc 19 of the JMS group. Its entry has six columns:
    // index, name, factory, type, user and durable id, all except the index with syntax code 1.
    node_waspJmsDestinationsTable_287.setMibNodeName("WaspJmsDestinationsTable");
    node_waspJmsDestinationsTable_287.setObjectName("Wasp:name=WaspJmsDestinationsTable,noPdu=true");
    node_waspJmsDestinationsTable_287.setTableNode(true);

    OIDTreeNode node_waspJmsDestinationsEntry_288 = (OIDTreeNode)
            node_waspJmsDestinationsTable_287.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.19.1");
    node_waspJmsDestinationsEntry_288.setMibNodeName("WaspJmsDestinationsEntry");
    // OID index 1: WaspJmsDestinationsIndex
    OIDTreeNode node_waspJmsDestinationsIndex_289 = (OIDTreeNode)
            node_waspJmsDestinationsEntry_288.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.19.1.1");
    node_waspJmsDestinationsIndex_289.setMibNodeName("WaspJmsDestinationsIndex");
    node_waspJmsDestinationsIndex_289.setTableColumnNode(true);
    node_waspJmsDestinationsIndex_289.setRealSyntaxType((byte) 3);
    node_waspJmsDestinationsIndex_289.setAccess(2);

    // Column: WaspJmsDestinationName
    OIDTreeNode node_waspJmsDestinationName_290 = (OIDTreeNode)
            node_waspJmsDestinationsEntry_288.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.19.1.2");
    node_waspJmsDestinationName_290.setMibNodeName("WaspJmsDestinationName");
    node_waspJmsDestinationName_290.setTableColumnNode(true);
    node_waspJmsDestinationName_290.setRealSyntaxType((byte) 1);
    node_waspJmsDestinationName_290.setAccess(2);

    // Column: WaspJmsDestinationFactory
    OIDTreeNode node_waspJmsDestinationFactory_291 = (OIDTreeNode)
            node_waspJmsDestinationsEntry_288.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.19.1.3");
    node_waspJmsDestinationFactory_291.setMibNodeName("WaspJmsDestinationFactory");
    node_waspJmsDestinationFactory_291.setTableColumnNode(true);
    node_waspJmsDestinationFactory_291.setRealSyntaxType((byte) 1);
    node_waspJmsDestinationFactory_291.setAccess(2);

    // Column: WaspJmsDestinationType
    OIDTreeNode node_waspJmsDestinationType_292 = (OIDTreeNode)
            node_waspJmsDestinationsEntry_288.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.19.1.4");
    node_waspJmsDestinationType_292.setMibNodeName("WaspJmsDestinationType");
    node_waspJmsDestinationType_292.setTableColumnNode(true);
    node_waspJmsDestinationType_292.setRealSyntaxType((byte) 1);
    node_waspJmsDestinationType_292.setAccess(2);

    // Column: WaspJmsDestinationUser
    OIDTreeNode node_waspJmsDestinationUser_293 = (OIDTreeNode)
            node_waspJmsDestinationsEntry_288.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.19.1.5");
    node_waspJmsDestinationUser_293.setMibNodeName("WaspJmsDestinationUser");
    node_waspJmsDestinationUser_293.setTableColumnNode(true);
    node_waspJmsDestinationUser_293.setRealSyntaxType((byte) 1);
    node_waspJmsDestinationUser_293.setAccess(2);

    // Column: WaspJmsDestinationDurableId
    OIDTreeNode node_waspJmsDestinationDurableId_294 = (OIDTreeNode)
            node_waspJmsDestinationsEntry_288.addChild(".1.3.6.1.4.1.19449.3.1.2.5.4.8.19.1.6");
    node_waspJmsDestinationDurableId_294.setMibNodeName("WaspJmsDestinationDurableId");
    node_waspJmsDestinationDurableId_294.setTableColumnNode(true);
    node_waspJmsDestinationDurableId_294.setRealSyntaxType((byte) 1);
    node_waspJmsDestinationDurableId_294.setAccess(2);

    return node_waspJmsDestinationsTable_287;
  }

  /**
   * Adds the contexts table at arc 3 of the packages group: an index column and one context string
   * column.
   */
  private static OIDTreeNode addWaspPackagesContextsTable(OIDTreeNode parentNode) {
    // root 'WaspPackagesContextsTable' node
    OIDTreeNode node_waspPackagesContextsTable_326 = (OIDTreeNode)
            parentNode.addChild(
                    ".1.3.6.1.4.1.19449.3.1.2.6.3");
    node_waspPackagesContextsTable_326.setMibNodeName("WaspPackagesContextsTable");
    node_waspPackagesContextsTable_326.setObjectName("Wasp:name=WaspPackagesContextsTable,noPdu=true");
    node_waspPackagesContextsTable_326.setTableNode(true);

    OIDTreeNode node_waspPackagesContextsEntry_327 = (OIDTreeNode)
            node_waspPackagesContextsTable_326.addChild(".1.3.6.1.4.1.19449.3.1.2.6.3.1");
    node_waspPackagesContextsEntry_327.setMibNodeName("WaspPackagesContextsEntry");
    // OID index 1: WaspPackagesContextsIndex
    OIDTreeNode node_waspPackagesContextsIndex_328 = (OIDTreeNode)
            node_waspPackagesContextsEntry_327.addChild(".1.3.6.1.4.1.19449.3.1.2.6.3.1.1");
    node_waspPackagesContextsIndex_328.setMibNodeName("WaspPackagesContextsIndex");
    node_waspPackagesContextsIndex_328.setTableColumnNode(true);
    node_waspPackagesContextsIndex_328.setRealSyntaxType((byte) 3);
    node_waspPackagesContextsIndex_328.setAccess(2);

    // Column: WaspPackagesContext
    OIDTreeNode node_waspPackagesContext_329 = (OIDTreeNode)
            node_waspPackagesContextsEntry_327.addChild(".1.3.6.1.4.1.19449.3.1.2.6.3.1.2");
    node_waspPackagesContext_329.setMibNodeName("WaspPackagesContext");
    node_waspPackagesContext_329.setTableColumnNode(true);
    node_waspPackagesContext_329.setRealSyntaxType((byte) 1);
    node_waspPackagesContext_329.setAccess(2);

    return node_waspPackagesContextsTable_326;
  }

  /**
   * Adds the packages table at arc 5 of the packages group. Its entry has nine columns: index,
   * name, target namespace, context, version, timestamp, documentation URL, display name and
   * description, all except the index with syntax code 1.
   */
  private static OIDTreeNode addWaspPackagesTable(OIDTreeNode parentNode) {
    // root 'WaspPackagesTable' node
    OIDTreeNode node_waspPackagesTable_331 = (OIDTreeNode)
            parentNode.addChild(
                    ".1.3.6.1.4.1.19449.3.1.2.6.5");
    node_waspPackagesTable_331.setMibNodeName("WaspPackagesTable");
    node_waspPackagesTable_331.setObjectName("Wasp:name=WaspPackagesTable,noPdu=true");
    node_waspPackagesTable_331.setTableNode(true);

    OIDTreeNode node_waspPackagesEntry_332 = (OIDTreeNode)
            node_waspPackagesTable_331.addChild(".1.3.6.1.4.1.19449.3.1.2.6.5.1");
    node_waspPackagesEntry_332.setMibNodeName("WaspPackagesEntry");
    // OID index 1: WaspPackagesIndex
    OIDTreeNode node_waspPackagesIndex_333 = (OIDTreeNode)
            node_waspPackagesEntry_332.addChild(".1.3.6.1.4.1.19449.3.1.2.6.5.1.1");
    node_waspPackagesIndex_333.setMibNodeName("WaspPackagesIndex");
    node_waspPackagesIndex_333.setTableColumnNode(true);
    node_waspPackagesIndex_333.setRealSyntaxType((byte) 3);
    node_waspPackagesIndex_333.setAccess(2);

    // Column: WaspPackageName
    OIDTreeNode node_waspPackageName_334 = (OIDTreeNode)
            node_waspPackagesEntry_332.addChild(".1.3.6.1.4.1.19449.3.1.2.6.5.1.2");
    node_waspPackageName_334.setMibNodeName("WaspPackageName");
    node_waspPackageName_334.setTableColumnNode(true);
    node_waspPackageName_334.setRealSyntaxType((byte) 1);
    node_waspPackageName_334.setAccess(2);

    // Column: WaspPackageTargetNamespace
    OIDTreeNode node_waspPackageTargetNamespace_335 = (OIDTreeNode)
            node_waspPackagesEntry_332.addChild(".1.3.6.1.4.1.19449.3.1.2.6.5.1.3");
    node_waspPackageTargetNamespace_335.setMibNodeName("WaspPackageTargetNamespace");
    node_waspPackageTargetNamespace_335.setTableColumnNode(true);
    node_waspPackageTargetNamespace_335.setRealSyntaxType((byte) 1);
    node_waspPackageTargetNamespace_335.setAccess(2);

    // Column: WaspPackageContext
    OIDTreeNode node_waspPackageContext_336 = (OIDTreeNode)
            node_waspPackagesEntry_332.addChild(".1.3.6.1.4.1.19449.3.1.2.6.5.1.4");
    node_waspPackageContext_336.setMibNodeName("WaspPackageContext");
    node_waspPackageContext_336.setTableColumnNode(true);
    node_waspPackageContext_336.setRealSyntaxType((byte) 1);
    node_waspPackageContext_336.setAccess(2);

    // Column: WaspPackageVersion
    OIDTreeNode node_waspPackageVersion_337 = (OIDTreeNode)
            node_waspPackagesEntry_332.addChild(".1.3.6.1.4.1.19449.3.1.2.6.5.1.5");
    node_waspPackageVersion_337.setMibNodeName("WaspPackageVersion");
    node_waspPackageVersion_337.setTableColumnNode(true);
    node_waspPackageVersion_337.setRealSyntaxType((byte) 1);
    node_waspPackageVersion_337.setAccess(2);

    // Column: WaspPackageTimestamp
    OIDTreeNode node_waspPackageTimestamp_338 = (OIDTreeNode)
            node_waspPackagesEntry_332.addChild(".1.3.6.1.4.1.19449.3.1.2.6.5.1.6");
    node_waspPackageTimestamp_338.setMibNodeName("WaspPackageTimestamp");
    node_waspPackageTimestamp_338.setTableColumnNode(true);
    node_waspPackageTimestamp_338.setRealSyntaxType((byte) 1);
    node_waspPackageTimestamp_338.setAccess(2);

    // Column: WaspPackageDocUrl
    OIDTreeNode node_waspPackageDocUrl_339 = (OIDTreeNode)
            node_waspPackagesEntry_332.addChild(".1.3.6.1.4.1.19449.3.1.2.6.5.1.7");
    node_waspPackageDocUrl_339.setMibNodeName("WaspPackageDocUrl");
    node_waspPackageDocUrl_339.setTableColumnNode(true);
    node_waspPackageDocUrl_339.setRealSyntaxType((byte) 1);
    node_waspPackageDocUrl_339.setAccess(2);

    // Column: WaspPackageDisplayName
    OIDTreeNode node_waspPackageDisplayName_340 = (OIDTreeNode)
            node_waspPackagesEntry_332.addChild(".1.3.6.1.4.1.19449.3.1.2.6.5.1.8");
    node_waspPackageDisplayName_340.setMibNodeName("WaspPackageDisplayName");
    node_waspPackageDisplayName_340.setTableColumnNode(true);
    node_waspPackageDisplayName_340.setRealSyntaxType((byte) 1);
    node_waspPackageDisplayName_340.setAccess(2);

    // Column: WaspPackageDescription
    OIDTreeNode node_waspPackageDescription_341 = (OIDTreeNode)
            node_waspPackagesEntry_332.addChild(".1.3.6.1.4.1.19449.3.1.2.6.5.1.9");
    node_waspPackageDescription_341.setMibNodeName("WaspPackageDescription");
    node_waspPackageDescription_341.setTableColumnNode(true);
    node_waspPackageDescription_341.setRealSyntaxType((byte) 1);
    node_waspPackageDescription_341.setAccess(2);

    return node_waspPackagesTable_331;
  }

    /**
     * Adds the services table at arc 2 of the services group. Its entry has nine columns: index,
     * path, URL, class, state, state string, accepting providers, initiating provider and
     * authentication required.
     */
    private static OIDTreeNode addWaspServicesTable(OIDTreeNode parentNode) {
        OIDTreeNode waspServicesTable = (OIDTreeNode) parentNode.addChild(".1.3.6.1.4.1.19449.3.1.2.7.2");
        waspServicesTable.setMibNodeName("WaspServicesTable");
        waspServicesTable.setObjectName("Wasp:name=WaspServicesTable,noPdu=true");
        waspServicesTable.setTableNode(true);

        OIDTreeNode waspServicesEntry = (OIDTreeNode) waspServicesTable.addChild(".1.3.6.1.4.1.19449.3.1.2.7.2.1");
        waspServicesEntry.setMibNodeName("WaspServicesEntry");

        OIDTreeNode waspServicesIndex = (OIDTreeNode) waspServicesEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.2.1.1");
        waspServicesIndex.setMibNodeName("WaspServicesIndex");
        waspServicesIndex.setTableColumnNode(true);
        waspServicesIndex.setRealSyntaxType((byte) 3);
        waspServicesIndex.setAccess(2);

        OIDTreeNode waspServicePath = (OIDTreeNode) waspServicesEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.2.1.2");
        waspServicePath.setMibNodeName("WaspServicePath");
        waspServicePath.setTableColumnNode(true);
        waspServicePath.setRealSyntaxType((byte) 1);
        waspServicePath.setAccess(2);

        OIDTreeNode waspServiceUrl = (OIDTreeNode) waspServicesEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.2.1.3");
        waspServiceUrl.setMibNodeName("WaspServiceUrl");
        waspServiceUrl.setTableColumnNode(true);
        waspServiceUrl.setRealSyntaxType((byte) 1);
        waspServiceUrl.setAccess(2);

        OIDTreeNode waspServiceClass = (OIDTreeNode) waspServicesEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.2.1.4");
        waspServiceClass.setMibNodeName("WaspServiceClass");
        waspServiceClass.setTableColumnNode(true);
        waspServiceClass.setRealSyntaxType((byte) 1);
        waspServiceClass.setAccess(2);

        // The state and authentication-required columns use syntax code 2; the path, URL, class
        // and provider columns use code 1.
        OIDTreeNode waspServiceState = (OIDTreeNode) waspServicesEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.2.1.5");
        waspServiceState.setMibNodeName("WaspServiceState");
        waspServiceState.setTableColumnNode(true);
        waspServiceState.setRealSyntaxType((byte) 2);
        waspServiceState.setAccess(2);

        OIDTreeNode waspServiceStateString = (OIDTreeNode) waspServicesEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.2.1.6");
        waspServiceStateString.setMibNodeName("WaspServiceStateString");
        waspServiceStateString.setTableColumnNode(true);
        waspServiceStateString.setRealSyntaxType((byte) 1);
        waspServiceStateString.setAccess(2);

        OIDTreeNode waspServiceAcceptingProviders = (OIDTreeNode) waspServicesEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.2.1.7");
        waspServiceAcceptingProviders.setMibNodeName("WaspServiceAcceptingProviders");
        waspServiceAcceptingProviders.setTableColumnNode(true);
        waspServiceAcceptingProviders.setRealSyntaxType((byte) 1);
        waspServiceAcceptingProviders.setAccess(2);

        OIDTreeNode waspServiceInitiatingProvider = (OIDTreeNode) waspServicesEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.2.1.8");
        waspServiceInitiatingProvider.setMibNodeName("WaspServiceInitiatingProvider");
        waspServiceInitiatingProvider.setTableColumnNode(true);
        waspServiceInitiatingProvider.setRealSyntaxType((byte) 1);
        waspServiceInitiatingProvider.setAccess(2);

        OIDTreeNode waspServiceAuthRequired = (OIDTreeNode) waspServicesEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.2.1.9");
        waspServiceAuthRequired.setMibNodeName("WaspServiceAuthRequired");
        waspServiceAuthRequired.setTableColumnNode(true);
        waspServiceAuthRequired.setRealSyntaxType((byte) 2);
        waspServiceAuthRequired.setAccess(2);

        return waspServicesTable;
    }

    /**
     * Adds the performance table at arc 3 of the services group. The entry has no index column:
     * arc 1 is the state, and arc 2 is a control column.
     */
    private static OIDTreeNode addWaspServicesPerformanceTable(OIDTreeNode parentNode) {
        OIDTreeNode waspServicesPerformanceTable = (OIDTreeNode) parentNode.addChild(".1.3.6.1.4.1.19449.3.1.2.7.3");
        waspServicesPerformanceTable.setMibNodeName("WaspServicesPerformanceTable");
        waspServicesPerformanceTable.setObjectName("Wasp:name=WaspServicesPerformanceTable,noPdu=true");
        waspServicesPerformanceTable.setTableNode(true);

        OIDTreeNode waspServicesPerformanceEntry = (OIDTreeNode) waspServicesPerformanceTable.addChild(".1.3.6.1.4.1.19449.3.1.2.7.3.1");
        waspServicesPerformanceEntry.setMibNodeName("WaspServicesPerformanceEntry");

        OIDTreeNode waspServicePerfState = (OIDTreeNode) waspServicesPerformanceEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.3.1.1");
        waspServicePerfState.setMibNodeName("WaspServicePerfState");
        waspServicePerfState.setTableColumnNode(true);
        waspServicePerfState.setRealSyntaxType((byte) 2);
        waspServicePerfState.setAccess(2);

        OIDTreeNode waspServicePerfControl = (OIDTreeNode) waspServicesPerformanceEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.3.1.2");
        waspServicePerfControl.setMibNodeName("WaspServicePerfControl");
        waspServicePerfControl.setTableColumnNode(true);
        waspServicePerfControl.setRealSyntaxType((byte) 2);
        // The control column gets access code 3. Only this column and the throughput control
        // column use that code; every other column uses 2.
        waspServicePerfControl.setAccess(3);

        OIDTreeNode waspServicePerfHits = (OIDTreeNode) waspServicesPerformanceEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.3.1.3");
        waspServicePerfHits.setMibNodeName("WaspServicePerfHits");
        waspServicePerfHits.setTableColumnNode(true);
        waspServicePerfHits.setRealSyntaxType((byte) 2);
        waspServicePerfHits.setAccess(2);

        OIDTreeNode waspServicePerfTotal = (OIDTreeNode) waspServicesPerformanceEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.3.1.4");
        waspServicePerfTotal.setMibNodeName("WaspServicePerfTotal");
        waspServicePerfTotal.setTableColumnNode(true);
        // The total column uses syntax code 5, and the last, slowest, average and fastest columns
        // below use 4.
        waspServicePerfTotal.setRealSyntaxType((byte) 5);
        waspServicePerfTotal.setAccess(2);

        OIDTreeNode waspServicePerfTimestamp = (OIDTreeNode) waspServicesPerformanceEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.3.1.5");
        waspServicePerfTimestamp.setMibNodeName("WaspServicePerfTimestamp");
        waspServicePerfTimestamp.setTableColumnNode(true);
        // The timestamp column uses syntax code 7, which elsewhere in the tree appears only on the
        // uptime scalar and the throughput timestamp.
        waspServicePerfTimestamp.setRealSyntaxType((byte) 7);
        waspServicePerfTimestamp.setAccess(2);

        OIDTreeNode waspServicePerfLast = (OIDTreeNode) waspServicesPerformanceEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.3.1.6");
        waspServicePerfLast.setMibNodeName("WaspServicePerfLast");
        waspServicePerfLast.setTableColumnNode(true);
        waspServicePerfLast.setRealSyntaxType((byte) 4);
        waspServicePerfLast.setAccess(2);

        OIDTreeNode waspServicePerfSlowest = (OIDTreeNode) waspServicesPerformanceEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.3.1.7");
        waspServicePerfSlowest.setMibNodeName("WaspServicePerfSlowest");
        waspServicePerfSlowest.setTableColumnNode(true);
        waspServicePerfSlowest.setRealSyntaxType((byte) 4);
        waspServicePerfSlowest.setAccess(2);

        OIDTreeNode waspServicePerfAverage = (OIDTreeNode) waspServicesPerformanceEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.3.1.8");
        waspServicePerfAverage.setMibNodeName("WaspServicePerfAverage");
        waspServicePerfAverage.setTableColumnNode(true);
        waspServicePerfAverage.setRealSyntaxType((byte) 4);
        waspServicePerfAverage.setAccess(2);

        OIDTreeNode waspServicePerfFastest = (OIDTreeNode) waspServicesPerformanceEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.3.1.9");
        waspServicePerfFastest.setMibNodeName("WaspServicePerfFastest");
        waspServicePerfFastest.setTableColumnNode(true);
        waspServicePerfFastest.setRealSyntaxType((byte) 4);
        waspServicePerfFastest.setAccess(2);

        return waspServicesPerformanceTable;
    }

    /**
     * Adds the throughput table at arc 4 of the services group. Its entry has twelve columns:
     * state and control, then hits, total in and out, timestamp, and last, shortest and longest in
     * and out. There is no index column.
     */
    private static OIDTreeNode addWaspServicesThroughputTable(OIDTreeNode parentNode) {
        OIDTreeNode waspServicesThroughputTable = (OIDTreeNode) parentNode.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4");
        waspServicesThroughputTable.setMibNodeName("WaspServicesThroughputTable");
        waspServicesThroughputTable.setObjectName("Wasp:name=WaspServicesThroughputTable,noPdu=true");
        waspServicesThroughputTable.setTableNode(true);

        OIDTreeNode waspServicesThroughputEntry = (OIDTreeNode) waspServicesThroughputTable.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1");
        waspServicesThroughputEntry.setMibNodeName("WaspServicesThroughputEntry");

        OIDTreeNode waspServiceThroughState = (OIDTreeNode) waspServicesThroughputEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1.1");
        waspServiceThroughState.setMibNodeName("WaspServiceThroughState");
        waspServiceThroughState.setTableColumnNode(true);
        waspServiceThroughState.setRealSyntaxType((byte) 2);
        waspServiceThroughState.setAccess(2);

        OIDTreeNode waspServiceThroughControl = (OIDTreeNode) waspServicesThroughputEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1.2");
        waspServiceThroughControl.setMibNodeName("WaspServiceThroughControl");
        waspServiceThroughControl.setTableColumnNode(true);
        waspServiceThroughControl.setRealSyntaxType((byte) 2);
        // The control column again gets access code 3. The state and hits columns around it use 2.
        waspServiceThroughControl.setAccess(3);

        OIDTreeNode waspServiceThroughHits = (OIDTreeNode) waspServicesThroughputEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1.3");
        waspServiceThroughHits.setMibNodeName("WaspServiceThroughHits");
        waspServiceThroughHits.setTableColumnNode(true);
        waspServiceThroughHits.setRealSyntaxType((byte) 2);
        waspServiceThroughHits.setAccess(2);

        OIDTreeNode waspServiceThroughTotalIn = (OIDTreeNode) waspServicesThroughputEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1.4");
        waspServiceThroughTotalIn.setMibNodeName("WaspServiceThroughTotalIn");
        waspServiceThroughTotalIn.setTableColumnNode(true);
        // The total-in and total-out columns use syntax code 5, like the performance total.
        waspServiceThroughTotalIn.setRealSyntaxType((byte) 5);
        waspServiceThroughTotalIn.setAccess(2);

        OIDTreeNode waspServiceThroughTotalOut = (OIDTreeNode) waspServicesThroughputEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1.5");
        waspServiceThroughTotalOut.setMibNodeName("WaspServiceThroughTotalOut");
        waspServiceThroughTotalOut.setTableColumnNode(true);
        waspServiceThroughTotalOut.setRealSyntaxType((byte) 5);
        waspServiceThroughTotalOut.setAccess(2);

        OIDTreeNode waspServiceThroughTimestamp = (OIDTreeNode) waspServicesThroughputEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1.6");
        waspServiceThroughTimestamp.setMibNodeName("WaspServiceThroughTimestamp");
        waspServiceThroughTimestamp.setTableColumnNode(true);
        waspServiceThroughTimestamp.setRealSyntaxType((byte) 7);
        waspServiceThroughTimestamp.setAccess(2);

        // Last, shortest and longest, each for in and out, fill arcs 7 to 12 with syntax code 4.
        OIDTreeNode waspServiceThroughLastIn = (OIDTreeNode) waspServicesThroughputEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1.7");
        waspServiceThroughLastIn.setMibNodeName("WaspServiceThroughLastIn");
        waspServiceThroughLastIn.setTableColumnNode(true);
        waspServiceThroughLastIn.setRealSyntaxType((byte) 4);
        waspServiceThroughLastIn.setAccess(2);

        OIDTreeNode waspServiceThroughLastOut = (OIDTreeNode) waspServicesThroughputEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1.8");
        waspServiceThroughLastOut.setMibNodeName("WaspServiceThroughLastOut");
        waspServiceThroughLastOut.setTableColumnNode(true);
        waspServiceThroughLastOut.setRealSyntaxType((byte) 4);
        waspServiceThroughLastOut.setAccess(2);

        OIDTreeNode waspServiceThroughShortestIn = (OIDTreeNode) waspServicesThroughputEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1.9");
        waspServiceThroughShortestIn.setMibNodeName("WaspServiceThroughShortestIn");
        waspServiceThroughShortestIn.setTableColumnNode(true);
        waspServiceThroughShortestIn.setRealSyntaxType((byte) 4);
        waspServiceThroughShortestIn.setAccess(2);

        OIDTreeNode waspServiceThroughShortestOut = (OIDTreeNode) waspServicesThroughputEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1.10");
        waspServiceThroughShortestOut.setMibNodeName("WaspServiceThroughShortestOut");
        waspServiceThroughShortestOut.setTableColumnNode(true);
        waspServiceThroughShortestOut.setRealSyntaxType((byte) 4);
        waspServiceThroughShortestOut.setAccess(2);

        OIDTreeNode waspServiceThroughLongestIn = (OIDTreeNode) waspServicesThroughputEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1.11");
        waspServiceThroughLongestIn.setMibNodeName("WaspServiceThroughLongestIn");
        waspServiceThroughLongestIn.setTableColumnNode(true);
        waspServiceThroughLongestIn.setRealSyntaxType((byte) 4);
        waspServiceThroughLongestIn.setAccess(2);

        OIDTreeNode waspServiceThroughLongestOut = (OIDTreeNode) waspServicesThroughputEntry.addChild(".1.3.6.1.4.1.19449.3.1.2.7.4.1.12");
        waspServiceThroughLongestOut.setMibNodeName("WaspServiceThroughLongestOut");
        waspServiceThroughLongestOut.setTableColumnNode(true);
        waspServiceThroughLongestOut.setRealSyntaxType((byte) 4);
        waspServiceThroughLongestOut.setAccess(2);

        // The returned table node is the last of the three tables that getTree adds under the
        // services group.
        return waspServicesThroughputTable;
    }

}
