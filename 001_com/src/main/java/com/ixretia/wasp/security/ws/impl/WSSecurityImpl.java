/*
 * Builds WS-Security headers for outgoing SOAP messages and finds Security and Timestamp headers
 * in incoming ones, handing the element work to WSSecurityHeaderImpl and WSTimestampHeaderImpl.
 * setGlobalConfiguration fills static namespace and prefix fields. init then registers those with
 * Apache XML Security once per instance and loads the configured token handler classes into the
 * tokenHandlers list that every header receives. createSecurityHeader sorts the configured actions
 * by their order values, creates each one on the header and then finishes them in that order.
 * Per-thread date formats and calendars produce UTC timestamps without sharing one
 * SimpleDateFormat between threads.
 */
package com.ixretia.wasp.security.ws.impl;

import com.garnetor.debug.Category;
import com.garnetor.util.UUID;
import com.garnetor.wasp.ClassSpaceHelper;
import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.c14n.InvalidCanonicalizerException;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;
import com.ixretia.wasp.security.ws.iface.WSSecurity;
import com.ixretia.wasp.security.ws.iface.WSSecurityHeader;
import com.ixretia.wasp.security.ws.iface.WSTimestampHeader;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.garnetor.wasp.Context;
import org.ixretia.wasp.admin.PackageInfo;
import org.ixretia.wasp.admin.PackageRepository;
import org.ixretia.wasp.security.ws.SecurityTokenHandlerSPI;
import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.conf.EncryptedDataConf;
import org.ixretia.wasp.security.ws.conf.EncryptedKeyConf;
import org.ixretia.wasp.security.ws.conf.ExternalSecurityTokensConf;
import org.ixretia.wasp.security.ws.conf.MessageConf;
import org.ixretia.wasp.security.ws.conf.OrderedElementConf;
import org.ixretia.wasp.security.ws.conf.ReferenceListConf;
import org.ixretia.wasp.security.ws.conf.SecurityTokenConf;
import org.ixretia.wasp.security.ws.conf.SignatureConf;
import org.ixretia.wasp.security.ws.conf.WSSEGlobalConf;
import org.ixretia.wasp.webservice.CallContext;
import org.ixretia.wasp.webservice.Current;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSSecurityImpl extends WSSecurity {

    private static final Category log = Category.getCategory("com.ixretia.wasp.security.ws.com.WSSecurityImpl");
    
    /**
     * All instances share these six fields. setGlobalConfiguration writes them, and init and the
     * static getters read them, so they stay null until setGlobalConfiguration has run once.
     */
    protected static String dsNamespace = null;
    protected static String dsPrefix = null;
    protected static String encPrefix = null;
    protected static String encNamespace = null;
    private static String wsuPrefix = null;
    private static String wssePrefix = null;

    public static final String TAG_REFERENCE_SECURITY_TOKEN = "SecurityTokenReference";
    public static final String TAG_XPATH                    = "XPath";
    public static final String TAG_TRANSFORMATION_PARAMETERS = "TransformationParameters";
    public static final String TAG_BODY                     = "Body";
    public static final String TAG_ENVELOPE                 = "Envelope";
    public static final String ATTR_MUST_UNDERSTAND         = "mustUnderstand";
    public static final String ATTR_ROLE                    = "role";

    public static final TimeZone tzUTC = TimeZone.getTimeZone( "UTC" );

    /**
     * Every header this instance creates or parses gets this list by reference. It is filled by
     * registerHandlers and addSecurityTokenHandler, which locks the Vector itself.
     */
    private Vector tokenHandlers = new Vector( 2 );
    /**
     * Set by init before registerHandlers runs, so if loading handlers fails, a later init call
     * does not try again.
     */
    private boolean initialized = false;
    private WSSEGlobalConf globalConf = null;
    
    /**
     * Allowed clock difference in milliseconds, 5 * 60 * 1000 = 300000 (five minutes). It is
     * handed to each header built by getSecurityHeaders, and it is public and per instance, so it
     * can be changed after construction.
     */
    public long clockSkew = 5 * 60 * 1000; 

    /**
     * createSecurityHeader puts the header being built into the call context data under this key
     * and removes it again in a finally block.
     */
    public static final String WSSECURITY_CONTEXT_KEY = "WSSECURITY_CONTEXT_KEY";
    public static final String UNSESURE_OUTPUT = "UNSECURE_OUTPUT";
    public static final String INCOMING_EXCEPTION = "incomingException";
    public static final String CD_DOM_HANDLER = "ws.security.dom.handler";
    public static final long DEFAULT_TIMESTAMP_EXPIRATION = 5 * 60 * 1000L; // 5 minutes 
    public static final long DEFAULT_CLOCK_SKEW = 5 * 60 * 1000L; // 5 minutes

    /**
     * Each thread gets its own formatter or calendar, created on first use, because
     * SimpleDateFormat and GregorianCalendar hold mutable state and must not be shared between
     * threads.
     */
    private static ThreadLocal utcDateFormat = new ThreadLocal();
    private static ThreadLocal utcDateFormatMs = new ThreadLocal();
    private static ThreadLocal utcDateFormatBaltimore = new ThreadLocal();
    private static ThreadLocal utcCalendar = new ThreadLocal();


    /**
     * Second precision with no fraction: a Date at epoch millisecond 0 formats as
     * 1970-01-01T00:00:00Z.
     */
    public static SimpleDateFormat getUtcDateFormat() {
        SimpleDateFormat dateFormat = (SimpleDateFormat)utcDateFormat.get();
        if ( dateFormat == null ) {
            dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss'Z'" );
            dateFormat.setTimeZone( tzUTC );
            utcDateFormat.set( dateFormat );
        }
        return dateFormat;
    }

    public static SimpleDateFormat getUtcDateFormatMs() {
        SimpleDateFormat dateFormat = (SimpleDateFormat)utcDateFormatMs.get();
        if ( dateFormat == null ) {
            // Always three millisecond digits: 5 ms formats as ".005" and 123 ms as ".123".
            dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" );
            dateFormat.setTimeZone( tzUTC );
            utcDateFormatMs.set( dateFormat );
        }
        return dateFormat;
    }

    /**
     * Same pattern and time zone as getUtcDateFormatMs, but kept in its own per-thread slot, so
     * the two formatters are distinct objects.
     */
    public static SimpleDateFormat getUtcDateFormatBaltimore() {
        SimpleDateFormat dateFormat = (SimpleDateFormat)utcDateFormatBaltimore.get();
        if ( dateFormat == null ) {
            dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" );
            dateFormat.setTimeZone( tzUTC );
            utcDateFormatBaltimore.set( dateFormat );
        }
        return dateFormat;
    }


    /**
     * One thread gets the same calendar on every call, so a time set by one caller is still there
     * for the next.
     */
    public static WSCalendar getUtcCalendar() {
        WSCalendar calendar = (WSCalendar) utcCalendar.get();
        if ( calendar == null ) {
            calendar = new WSCalendar( tzUTC );
            utcCalendar.set( calendar );
        }
        return calendar;
    }

    /**
     * GregorianCalendar whose two helpers first move the calendar to the current system time and
     * then read it back, so both change the calendar they are called on.
     */
    public static class WSCalendar extends GregorianCalendar {

        public WSCalendar( TimeZone tz ) {
            super( tz );
        }

        public long getCurrentTimeInMillis() {
            super.setTimeInMillis( System.currentTimeMillis() );
            return getTimeInMillis();
        }

        public Date getCurrentTime() {
            super.setTimeInMillis( System.currentTimeMillis() );
            return super.getTime();
        }
    }

    public WSSecurityHeader createSecurityHeader( MessageConf senderConf,
                                                    Document message, Element timestampElement ) throws WSSecurityException
    {
        // init does its work only once, so calling it here ensures prefixes and handlers are
        // registered before the header uses them.
        init();
        if( senderConf == null ||  Boolean.TRUE.equals(senderConf.getNoSecurityHeader())) {
            return null;
        }

        String wssVersion = senderConf.getVersion();
        String wsseNamespace = senderConf.getWsseNamespace();
        String wsuNamespace = senderConf.getWsuNamespace();

        if ( wssVersion != null && !KNOWN_VERSIONS_LIST.contains( wssVersion ) ) {
            String msg = "Unsupported WS-Security version: " + wssVersion;
            log.error( msg );
            log.error( "Supported versions are: " );
            for ( int i = 0; i < KNOWN_VERSIONS.length; i++ ) {
                String s = KNOWN_VERSIONS[i];
                log.error( s );
            }
            throw WSSecurityHelper.reportWsSecurityException( "wsse:InvalidSecurity", msg );
        }

        if ( wsseNamespace != null && !KNOWN_SECURITY_URI_LIST.contains( wsseNamespace ) ) {
            String msg = "Unsupported WS-Security namespace: " + wsseNamespace;
            log.error( msg );
            log.error( "Supported namespaces are: " );
            for ( int i = 0; i < KNOWN_SECURITY_URI.length; i++ ) {
                String s = KNOWN_SECURITY_URI[i];
                log.error( s );
            }
            throw WSSecurityHelper.reportWsSecurityException( "wsse:InvalidSecurity", msg );
        }

        if ( wsuNamespace != null && !KNOWN_WSU_URI_LIST.contains( wsuNamespace ) ) {
            String msg = "Unsupported utility namespace: " + wsuNamespace;
            log.error( msg );
            log.error( "Supported namespaces are: " );
            for ( int i = 0; i < KNOWN_WSU_URI.length; i++ ) {
                String s = KNOWN_WSU_URI[i];
                log.error( s );
            }            
            throw WSSecurityHelper.reportWsSecurityException( "wsse:InvalidSecurity", msg );
        }

        String role = senderConf.getRole();
        Boolean mustUnderstand = senderConf.getMustUnderstand();
        
        WSSecurityHeader securityHeader = new WSSecurityHeaderImpl( message,
                                                                    tokenHandlers, wssVersion,
                                                                    wsseNamespace, wsuNamespace,
                                                                    role, mustUnderstand,
                                                                    globalConf, timestampElement );

        // The header is visible in the call context only while tokens and actions are being
        // created; the finally block removes it even when an action throws.
        CallContext callContext = Current.getCallContext();
        callContext.getContextData().put( WSSECURITY_CONTEXT_KEY, securityHeader );
        try {

        // add the external security tokens
        ExternalSecurityTokensConf externalSecurityTokens = WSSecurityHelper.getExternalSecurityTokensConf();
        if( externalSecurityTokens != null ) {
            SecurityTokenConf[] securityTokenConfs =
                externalSecurityTokens.getSecurityTokens();

            for( int i = 0; i < securityTokenConfs.length; i++ ) {
                securityHeader.addSecurityToken( securityTokenConfs[i], true);
            }
        }
        
            // Two passes: every action object is created first, in sorted order, and only then is
            // doFinal called on each in the same order. As a result, all actions already exist on
            // the header before any of them is finished.
            OrderedElementConf[] actionConfs = getOrderedActions( senderConf );
            Vector securityObjects = new Vector();
            // A conf that matches none of the five types is skipped and adds no object.
            for( int i = 0; i < actionConfs.length; i++ ) {
                OrderedElementConf actionConf = actionConfs[i];
                if ( actionConf instanceof SignatureConf ) {
                    securityObjects.add( securityHeader.createSignature( (SignatureConf)actionConf ) );
                } else if ( actionConf instanceof EncryptedKeyConf ) {
                    securityObjects.add( securityHeader.createEncryptedKey( (EncryptedKeyConf)actionConf ) );
                } else if ( actionConf instanceof EncryptedDataConf ) {
                    securityObjects.add( securityHeader.createEncryptedData( (EncryptedDataConf)actionConf ) );
                } else if ( actionConf instanceof SecurityTokenConf ) {
                    securityObjects.add( securityHeader.addSecurityToken( (SecurityTokenConf)actionConf, false ) );                
                } else if ( actionConf instanceof ReferenceListConf ) {
                    securityObjects.add( securityHeader.createReferenceList( (ReferenceListConf)actionConf ) );
                }
            }
            for( int i = 0; i < securityObjects.size(); i++ ) {
                WSSecurityObject securityObject = (WSSecurityObject)securityObjects.elementAt( i );
                securityObject.doFinal();
            }
        } finally {
            callContext.getContextData().remove( WSSECURITY_CONTEXT_KEY );
        }

        return securityHeader;
    }

    public static String getWsuPrefix() {
        return wsuPrefix;
    }

    public static String getWssePrefix() {
        return wssePrefix;
    }

    /**
     * Initializes Apache XML Security and registers the ds and xenc prefixes plus one shared
     * prefix for every known wsse and wsu namespace, then loads the configured handlers. An
     * XMLSecurityException here is only logged, and the instance still counts as initialized.
     */
    public synchronized void init() {
        if ( !initialized ) {
            Init.init();
            try {
                ElementProxy.setDefaultPrefix( getDsNamespace(), getDsPrefix() );
                ElementProxy.setDefaultPrefix( getEncNamespace(), getEncPrefix() );
                for ( int i = 0; i < KNOWN_SECURITY_URI.length; i++ ) {
                    setSharedDefaultPrefix( KNOWN_SECURITY_URI[ i ], getWssePrefix() );
                }
                for ( int i = 0; i < KNOWN_WSU_URI.length; i++ ) {
                    setSharedDefaultPrefix( KNOWN_WSU_URI[ i ], getWsuPrefix() );
                }
            } catch ( XMLSecurityException e ) {
                log.error(e);
            }
            initialized = true;
            registerHandlers();
        }
    }

    /**
     * One prefix serves every known wsse (or wsu) namespace. Apache XML Security lets a
     * prefix name only one namespace, so the further namespaces are put into its prefix table
     * directly.
     */
    private static void setSharedDefaultPrefix( String namespace, String prefix ) throws XMLSecurityException {
        // The prefix map is written directly only when the namespace has no prefix yet and a
        // prefix is given; otherwise the normal setDefaultPrefix call is used, including for a
        // null prefix.
        if ( ElementProxy.getDefaultPrefix( namespace ) == null && prefix != null ) {
            try {
                java.lang.reflect.Field f = ElementProxy.class.getDeclaredField( "_prefixMappings" );
                f.setAccessible( true );
                ((java.util.Map)f.get( null )).put( namespace, prefix );
                return;
            } catch ( ReflectiveOperationException e ) {
                // Wrapped so that the catch in init logs a missing or inaccessible field like any
                // other prefix failure.
                throw new XMLSecurityException( e );
            }
        }
        ElementProxy.setDefaultPrefix( namespace, prefix );
    }

    /**
     * Each of the six values falls back to a default when globalConf is null or returns null, so
     * after this call all six static fields are non-null. It only stores values. init registers
     * them once per instance, so calling this after init does not change prefixes already
     * registered.
     */
    public synchronized void setGlobalConfiguration( WSSEGlobalConf globalConf ) {
        this.globalConf = globalConf;

        dsNamespace = globalConf == null ? null : globalConf.getDsNamespace();
        if ( dsNamespace == null ) {
            dsNamespace = "http://www.w3.org/2000/09/xmldsig#";
        }

        dsPrefix = globalConf == null ? null : globalConf.getDsPrefix();
        if ( dsPrefix == null ) {
            dsPrefix = "ds";
        }

        encNamespace = globalConf == null ? null : globalConf.getEncNamespace();
        if ( encNamespace == null ) {
            encNamespace = "http://www.w3.org/2001/04/xmlenc#";
        }

        encPrefix = globalConf == null ? null : globalConf.getEncPrefix();
        if ( encPrefix == null ) {
            encPrefix = "xenc";
        }

        wssePrefix = globalConf == null ? null : globalConf.getWssePrefix();
        if ( wssePrefix == null ) {
            wssePrefix="wsse";
        }

        wsuPrefix = globalConf == null ? null : globalConf.getWsuPrefix();
        if ( wsuPrefix == null ) {
            wsuPrefix="wsu";
        }
    }


    /**
     * Scans every envelope child whose local name is Header and whose namespace matches the
     * envelope's. Each direct Security child in a known wsse namespace is wrapped; a Security
     * child in any other namespace only logs a warning. Returns an empty array when none is found.
     */
    public WSSecurityHeader[] getSecurityHeaders(Document message) throws WSSecurityException {
        init();

        Element documentElement = message.getDocumentElement();
        String soapNamespaceURI = documentElement.getNamespaceURI();

        NodeList childs = documentElement.getChildNodes();
        Vector securityHeaders = new Vector();
        Element soapHeaderElement = null;

        for( int i=0; i < childs.getLength(); i ++ ) {
            Node child = childs.item( i );
            String nodeName = child.getLocalName();

            if( (nodeName == null) || (!nodeName.equals( "Header" ))){
                continue;
            }

            if( ( ! child.getNamespaceURI().equals( soapNamespaceURI ) ) ||
                ( child.getNodeType() != Node.ELEMENT_NODE ))
            {
                continue;
            }

            // Passed along with each Security element, so every header object receives its
            // enclosing Header element.
            soapHeaderElement = (Element)child;
            NodeList childNodes = child.getChildNodes();
            for( int j=0; j < childNodes.getLength(); j++ ) {
                Node header = childNodes.item( j );
                String headerLocalName = header.getLocalName();

                if( headerLocalName != null ) {
                    if( headerLocalName.equals( "Security" ) && ( KNOWN_SECURITY_URI_LIST.contains( header.getNamespaceURI() )) ) {
                            securityHeaders.add( new WSSecurityHeaderImpl( soapHeaderElement, (Element)header, tokenHandlers,
                                                                   header.getNamespaceURI(), globalConf, clockSkew ));
                    }

                    if ( headerLocalName.equals( "Security" ) && (!KNOWN_SECURITY_URI_LIST.contains( header.getNamespaceURI() ) ) ) {
                        log.warn( "The header contains an element <Security> in unsupported namespace" );
                    }
                }
            }
        }

        return (WSSecurityHeader[])securityHeaders.toArray( new WSSecurityHeader[0] );
    }

    /**
     * Does not call init. A missing wsse or wsu namespace defaults to the OASIS 1.0 URI, and
     * mustUnderstand becomes "1" for TRUE, "0" for FALSE and null when unset.
     */
    public WSTimestampHeader createTimestampHeader( MessageConf senderConf, Document message ) {
        String wsseNamespace = senderConf.getWsseNamespace();
        if(wsseNamespace == null )
            wsseNamespace = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
        
        String wsuNamespace = senderConf.getWsuNamespace();
        if( wsuNamespace == null )
            wsuNamespace = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
        
        String role = senderConf.getRole();
        String mustUnderstandTimestampHeader = 
            senderConf.getMustUnderstandTimestampHeader() == null?null:
                Boolean.TRUE.equals(senderConf.getMustUnderstandTimestampHeader())? "1" : "0";
                
            return new WSTimestampHeaderImpl( message, wsseNamespace, wsuNamespace, role, mustUnderstandTimestampHeader, senderConf.getTimestampId());
        
    }
    
    /**
     * Returns the first Timestamp that is a direct child of a SOAP Header and lies in a known wsu
     * namespace, or null. A Timestamp nested inside a Security element is not a direct child, so
     * it is not found here.
     */
    public WSTimestampHeader getTimestampHeader(Document message){
        init();

        Element documentElement = message.getDocumentElement();
        String soapNamespaceURI = documentElement.getNamespaceURI();
        
        NodeList childs = documentElement.getChildNodes();

        for( int i=0; i < childs.getLength(); i ++ ) {
            String namespaceURI;
            Node child = childs.item( i );
            String nodeName = child.getLocalName();

            if( (nodeName == null) || (!nodeName.equals( "Header" ))){
                continue;
            }

            if( ( ! child.getNamespaceURI().equals( soapNamespaceURI ) ) ||
                ( child.getNodeType() != Node.ELEMENT_NODE ))
            {
                continue;
            }

            NodeList childNodes = child.getChildNodes();
            for( int j=0; j < childNodes.getLength(); j++ ){
                Node header = childNodes.item( j );
                String headerLocalName = header.getLocalName();

                if( headerLocalName != null ) {
                    namespaceURI = header.getNamespaceURI();
                    if( headerLocalName.equals( "Timestamp" ) && KNOWN_WSU_URI_LIST.contains(namespaceURI))
                        return new WSTimestampHeaderImpl((Element)header);
                }
            }
        }

        return null;
    }

    /**
     * Canonicalizes the subtree with inclusive C14N, keeping comments. Either canonicalization
     * exception makes it return null, but only CanonicalizationException is logged.
     */
    public byte[] byteArrayFromDOM( Node node ) {
        try {
            Canonicalizer c14n = Canonicalizer.getInstance( "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments" );
            byte[] ret = c14n.canonicalizeSubtree(node);
            return ret;
        } catch ( InvalidCanonicalizerException e ) {
        } catch ( CanonicalizationException e ) {
            log.error( "", e );
        }
        return null;
    }

    /**
     * Null arrays become empty ones. All confs are then concatenated as signatures, encrypted
     * keys, encrypted data, tokens and reference lists, and sorted by order value. For example, a
     * signature with order 2 and an encrypted key with order 1 sort to the key first, then the
     * signature.
     */
    private OrderedElementConf[] getOrderedActions( MessageConf senderConf ) {
        SignatureConf[] signatureConfs = senderConf.getSignatures();
        SecurityTokenConf[] securityTokenConfs = senderConf.getSecurityTokens();
        EncryptedKeyConf[] encryptedKeyConfs = senderConf.getEncryptedKeys();
        EncryptedDataConf[] encryptedDataConfs = senderConf.getEncryptedData();
        ReferenceListConf[] referenceListConfs = senderConf.getReferenceLists();
        
        signatureConfs = signatureConfs == null ? new SignatureConf[ 0 ] : signatureConfs;
        securityTokenConfs = securityTokenConfs == null ? new SecurityTokenConf[ 0 ]: securityTokenConfs;
        encryptedKeyConfs = encryptedKeyConfs == null ? new EncryptedKeyConf[ 0 ] : encryptedKeyConfs;
        encryptedDataConfs = encryptedDataConfs == null ? new EncryptedDataConf[ 0 ] : encryptedDataConfs;
        referenceListConfs = referenceListConfs == null ? new ReferenceListConf[ 0 ] : referenceListConfs;

        OrderedElementConf[] actionConfs = new OrderedElementConf[signatureConfs.length +
                                                                  encryptedKeyConfs.length + 
                                                                  encryptedDataConfs.length+
                                                                  securityTokenConfs.length +
                                                                  referenceListConfs.length];

        System.arraycopy( signatureConfs, 0, actionConfs, 0, signatureConfs.length );
        System.arraycopy( encryptedKeyConfs, 0, actionConfs, signatureConfs.length, encryptedKeyConfs.length );
        System.arraycopy( encryptedDataConfs, 0, actionConfs, signatureConfs.length+encryptedKeyConfs.length, encryptedDataConfs.length );
        System.arraycopy( securityTokenConfs, 0, actionConfs, signatureConfs.length+encryptedKeyConfs.length+encryptedDataConfs.length, securityTokenConfs.length );
        System.arraycopy( referenceListConfs, 0, actionConfs, signatureConfs.length+encryptedKeyConfs.length+encryptedDataConfs.length+securityTokenConfs.length, referenceListConfs.length );

        // The comparator throws wsse:InvalidSecurity for two entries with the same order, a null
        // order or a null entry. With zero or one action it is never called, so a lone action's
        // order may be unset.
        Arrays.sort( actionConfs, new Comparator() {
            public int compare( Object o1, Object o2 ) {
                Integer order1 = o1 == null ? null : ((OrderedElementConf)o1).getOrder();
                Integer order2 = o2 == null ? null : ((OrderedElementConf)o2).getOrder();

                if ( order1 != null && order2 != null ) {
                    if ( order1.equals( order2 ) ) {
                        throw WSSecurityHelper.reportWsSecurityException
                                ( "wsse:InvalidSecurity", "No items can have the same order value", log );
                    }

                    return order1.compareTo( order2 );
                } else {
                    OrderedElementConf oe1 = (OrderedElementConf)o1;
                    OrderedElementConf oe2 = (OrderedElementConf)o2;
                    throw WSSecurityHelper.reportWsSecurityException
                            ( "wsse:InvalidSecurity", "The operation is null or the order is not set", log );
                }
            }
        });

        return actionConfs;
    }

    /**
     * Locks the Vector while adding. Duplicates are not filtered, so a handler added twice is kept
     * twice.
     */
    public void addSecurityTokenHandler( SecurityTokenHandlerSPI tokenHandlerSPI ) {
        synchronized( tokenHandlers ) {
            tokenHandlers.add( tokenHandlerSPI );
        }
    }

    /**
     * Each call returns a new identifier made of Id- followed by a fresh UUID string.
     */
    public static String genId() {
        return "Id-" + UUID.uuidgen();
    }

    public static String getEncNamespace() {
        return encNamespace;
    }

    public static String getEncPrefix() {
        return encPrefix;
    }

    public static String getDsPrefix() {
        return dsPrefix;
    }

    public static String getDsNamespace() {
        return dsNamespace;
    }

    
    /**
     * For each securityProviderPreferences entry that lists handler classes, finds the owning
     * package from the parent's name and loads each class with that package's class loader.
     * Classes that fail to load, or are not SecurityTokenHandlerSPI, are logged and skipped.
     */
    private void registerHandlers(){
        Configurable[] configurables =                
        Configurator.getTopEntries("securityProviderPreferences");
        if (configurables == null || configurables.length == 0)
            return;
        

        for (int i = 0; i < configurables.length; i++) {
            // Each entry is narrowed to WSSEGlobalConf; the Class object is looked up on first use
            // and kept in wsseGlobalConfClass.
            WSSEGlobalConf conf = (WSSEGlobalConf) configurables[i].narrow(wsseGlobalConfClass == null ? wsseGlobalConfClass = classForName("org.ixretia.wasp.security.ws.conf.WSSEGlobalConf") : wsseGlobalConfClass);
            String[] handlers = conf.getSecurityTokenHandlers();
            if (handlers == null || handlers.length == 0)
                continue;
        
            //find parent
            StringTokenizer st = new StringTokenizer(configurables[i].getParent().getName(), "[]");
            String parentContext = st.nextToken();
            String parentNs = st.nextToken();
            String parentName = st.nextToken();        

			PackageRepository packageRepository = (PackageRepository) Context.getInstance("org.ixretia.wasp.admin.PackageRepository");
			PackageInfo packageInfo = packageRepository.findPackage(parentNs, parentName, parentContext);

			// get the classloader
			ClassLoader classLoader = null;
			// Any exception while resolving the package's class space also falls back to this
			// class's own loader.
			if (packageInfo != null && packageInfo.classLoader != null) {
				try {
                    classLoader = ClassSpaceHelper.getClassSpace(packageInfo.classLoader).getClassLoader();
				} catch (Exception e) {
					classLoader = getClass().getClassLoader();
				}
			}
        
			// Covers a package that was not found or has no class loader.
			if (classLoader == null) {
				classLoader = getClass().getClassLoader();
        }
        
        for(int j = 0; j < handlers.length; j++){
            try {
                // newInstance needs a public no-argument constructor. Any exception from it or
                // from loadClass is caught below, so one bad entry does not stop the rest.
                Object handler = classLoader.loadClass(handlers[j]).newInstance();
                if (handler instanceof SecurityTokenHandlerSPI) {                        
                    addSecurityTokenHandler((SecurityTokenHandlerSPI) handler);
                }else{
                    log.error("Security token handler " + handlers[j] + " is not instance of SecurityTokenHandlerSPI" );
                }                

            } catch (Exception e) {
                log.error("Could not add security token handler class " + handlers[j],e);
            }
        }
        }    
    }
    
    
    //reflective helpers
    static Class wsseGlobalConfClass;
    /**
     * A missing class becomes NoClassDefFoundError, an Error rather than an Exception, so when
     * raised from registerHandlers it propagates out of init.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch ( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }

}
