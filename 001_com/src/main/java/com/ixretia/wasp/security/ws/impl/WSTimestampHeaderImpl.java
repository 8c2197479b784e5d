package com.ixretia.wasp.security.ws.impl;

import com.garnetor.debug.Category;
import com.ixretia.wasp.security.ws.iface.WSSecurity;
import com.ixretia.wasp.security.ws.iface.WSTimestampHeader;

import java.text.ParseException;
import java.util.Date;

import org.garnetor.util.RuntimeWrappedException;
import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.conf.WSSEConf;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This class supports timestamp functionality.
 *
 */
public class WSTimestampHeaderImpl implements WSTimestampHeader {
    private final static Category log = Category.getCategory(WSTimestampHeaderImpl.class.getName());

    // PRIVATE INSTANCE VARIABLES

    /**
     * Holds the wsu:Created child element of the timestamp.
     * It can be null if the header parameters were set not to add it.
     */
    private Element createdElement = null;

    /**
     * Holds wsu:Expires child element of the timestamp.
     * It can be null if the header parameters were set not to add it.
     */
    private Element expiresElement = null;


    /**
     * Holds the SOAP document of the message.
     */
    private Document message = null;

    /**
     * Defines the skew between the client and server when comparing timestamp.
     * This value is in miliseconds.
     * Default value is 5 minutes (= 300 000 miliseconds).
     */
    private long clockSkew = 300000;

    /**
     * This is the time interval (in miliseconds) between Created and Expires time.
     * <p/>
     * Default value is 5 minutes (= 300 000 miliseconds).
     */
    private long timestampExpiration = 300000;

    /**
     * wsu schema namespace (drafts differ)
     */
    private String wsuNamespace = null;

    /**
     * The constructionElement is the final XML DOM element being built.
     * It may be represented as a string like:
     * <p/>
     * <wsu:Timestamp Id = "someRandomValue">
     * <wsu:Created>created datetime</wsu:Created>
     * <wsu:Expires>expired datetime</wsu:Expires>
     * </wsu:Timestamp>
     */
    private Element constructionElement = null;


    /**
     * This variable is false by default.
     * The Expires child element of the Timestamp element will be validated by
     * the validator, if it's present.
     * If the user specifies that expiration should be ignored, the check for
     * timestamp validity won't be performed for this message.
     */
    private boolean ignoreExpiration = false;

    /**
     * Specifies the maximum age of the message - in miliseconds.
     * The default value is set to 5 minutes (= 300 000 miliseconds)
     * If value is set to -1, the age of the timestamp is not checked.
     */
    private long maxAgeAccepted = 300000;


    // CONSTRUCTORS

    /**
     * Used to add a timestamp header to a SOAP message.
     * This constructor adds a new timestamp element
     * that includes a created and expires elements to the security hearer with
     * provided order.
     * <p/>
     * This constructor is only used when adding a timestamp header.
     *
     * @param message       the message to add the timestamp header to
     * @param namespace     namespace (draft specific)
     * @param wsuNamespace  wsu namespace with wasp specific change (see {@link #WSTimestampHeaderImpl(Element)})
     * @param role          role for timestamp if null, soap:role won't be generated
     * @param mustUnderstand mustUnderstand value for timestamp, if null, default (0) is used
     * @param timestampId   id for timestamp, if null, no wsu:Id is generated
     */
    public WSTimestampHeaderImpl(final Document message, String namespace, String wsuNamespace, String role, String mustUnderstand, String timestampId) {
        final WSSEConf conf = WSSecurityHelper.getSecurityConfiguration();
        Integer tmp;

        tmp = conf.getClockSkew();
        if (tmp != null) {
            // Configured values are Integer milliseconds. They replace the 5-minute defaults only
            // when set.
            clockSkew = tmp.intValue();
        }
        tmp = conf.getTimestampHeaderExpiration();
        if (tmp != null) {
            timestampExpiration = tmp.intValue();
        }

        this.message = message;
        this.wsuNamespace = wsuNamespace;


        Element soapRootEl = message.getDocumentElement();

        Element soapHeaderEl = null;
        Element soapBodyEl = null;
        Element timestampEl = null;

        WSSEConf secConf = WSSecurityHelper.getSecurityConfiguration();

        // Check whether there is already a timestamp present.
        String SOAPNS = soapRootEl.getNamespaceURI();
        NodeList childList = soapRootEl.getChildNodes();
        // Scans the envelope's direct children for Body and Header in the envelope namespace. Only
        // direct children of Header are checked for an existing Timestamp, in any known wsu
        // namespace.
        for (int i = 0; i < childList.getLength(); ++i) {
            Node child = childList.item(i);


            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if (SOAPNS.equals(child.getNamespaceURI())) {
                    String localName = child.getLocalName();

                    if (localName.equals("Body")) {
                        soapBodyEl = (Element) child;
                    } else if (localName.equals("Header")) {
                        soapHeaderEl = (Element) child;
                        NodeList headerChildren = child.getChildNodes();
                        for (int j = 0; j < headerChildren.getLength(); j++) {
                            Node checkedChild = headerChildren.item(j);
                            if (checkedChild.getNodeType() == Node.ELEMENT_NODE) {
                                if (checkedChild.getLocalName().equals("Timestamp")) {
                                    if (WSSecurity.KNOWN_WSU_URI_LIST.contains(checkedChild.getNamespaceURI())) {
                                        // A second timestamp is rejected before anything is added
                                        // to the document, so the message is left unchanged.
                                        throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "There is already a Timestamp header in the message");
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }

        // Get already declared soap namespace prefix
        String SOAPpfix = soapRootEl.getPrefix();


        // create a soap header element
        if (soapHeaderEl == null && !WSSecurity.LATE_DRAFT_SECURITY_URI_LIST.contains(namespace)) {
            // Outside the late-draft namespaces, a missing Header is created with the envelope's
            // own prefix, or unprefixed if the envelope has none.
            if (SOAPpfix == null || SOAPpfix.length() == 0) {
                soapHeaderEl = message.createElementNS(SOAPNS, "Header");
            } else {
                soapHeaderEl = message.createElementNS(SOAPNS, SOAPpfix + ":" + "Header");
            }

            // put the header element to the right posiition
            soapRootEl.insertBefore(soapHeaderEl, soapBodyEl);
        }

        // ok, lets write the timestamp

        timestampEl = message.createElementNS(wsuNamespace, WSSecurityImpl.getWsuPrefix() + ":" + "Timestamp");
        // add reserved namespace for wsu
        timestampEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + WSSecurityImpl.getWsuPrefix(), wsuNamespace);


        // add WsuId if set
        if (timestampId != null) {
            timestampEl.setAttributeNS(wsuNamespace, WSSecurityImpl.getWsuPrefix() + ":" + "Id", timestampId);
        }


        // if there is no prefix already prepared for soap namespace, generate your own
        if (SOAPpfix == null || SOAPpfix.length() == 0) {
            // Attributes need a prefix even when the envelope is unprefixed. "S" is used instead
            // of "soap" when the wsu prefix is already "soap", so one prefix is not bound to two
            // namespaces.
            SOAPpfix = "soap";
            if (WSSecurityImpl.getWsuPrefix().equals(SOAPpfix)) {
                SOAPpfix = "S";
            }
            // add prefix declaration of soap namespace
            timestampEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + SOAPpfix, SOAPNS);
        }


        if (mustUnderstand == null) {
            // THE DEFAULT VALUE FOR MUSTUNDERSTAND IS 0
            mustUnderstand = "0";
        }
        // Late-draft namespaces get no mustUnderstand attribute. Others always get one, "0" unless
        // given.
        if (!WSSecurity.LATE_DRAFT_SECURITY_URI_LIST.contains(namespace)) {
            // add soap:mustUnderstand (default value 0)
            timestampEl.setAttributeNS(SOAPNS, SOAPpfix + ":" + "mustUnderstand", mustUnderstand);
        }

        // add soap:role="http://....
        if (role != null) {
            // Role is added for every namespace, using the same prefix as mustUnderstand.
            timestampEl.setAttributeNS(SOAPNS, SOAPpfix + ":" + "role", role);
        }

        // generate <wsu:Created>
        createdElement = message.createElementNS(wsuNamespace, WSSecurityImpl.getWsuPrefix() + ":" + "Created");
        // Created must be attached and constructionElement set before setCreated and setExpires
        // run. setExpires appends to constructionElement, and both create nodes through message.
        timestampEl.appendChild(createdElement);


        this.constructionElement = timestampEl;


        // set created
        Date now = WSSecurityImpl.getUtcCalendar().getCurrentTime();
        // Created is formatted to text at this point, so mutating now afterwards does not change
        // it.
        setCreated(now);

        // if timestamp expiration interval is not -1 and expiration is not ignored, generate <wsu:Expires>
        if (timestampExpiration != -1 &&
                (secConf == null || !Boolean.TRUE.equals(secConf.getIgnoreTimestampHeaderExpiration()))) {
            // Reuses the same Date. For example, Created 12:00:00 with expiration 300000 gives
            // Expires 12:05:00.
            now.setTime(now.getTime() + timestampExpiration);
            setExpires(now);
        }
        // add the timestamp element as a child of the soap header
        if (!WSSecurity.LATE_DRAFT_SECURITY_URI_LIST.contains(namespace)) {
            // For late-draft namespaces the element is only built and returned by
            // getTimestampElement, not attached. Otherwise soapHeaderEl is non-null here, because
            // it was found or created above.
            soapHeaderEl.appendChild(timestampEl);
        }
    }

    /**
     * Returns construction element of timestamp.
     *
     * @return the wsu:Timestamp element
     */
    public Element getTimestampElement() {
        return constructionElement;
    }


    /**
     * Used to validate an existing wsu:timestamp element in a message
     * This constructor is only used to validate an existing timestamp
     * element in a message.
     *
     * @param timestampElement a <wsu:Timestamp> element in a message
     */
    public WSTimestampHeaderImpl(Element timestampElement) {
        final WSSEConf conf = WSSecurityHelper.getSecurityConfiguration();
        Integer tmp = conf.getClockSkew();
        if (tmp != null) {
            clockSkew = tmp.intValue();
        }
        tmp = conf.getTimestampHeaderExpiration();
        if (tmp != null) {
            timestampExpiration = tmp.intValue();
        }

        if (conf != null &&
                Boolean.TRUE.equals(conf.getIgnoreTimestampHeaderExpiration())) {
            // When set, validate skips both the Expires check and the max-age check.
            ignoreExpiration = true;
        }
        tmp = conf.getTimestampHeaderMaxAge();
        if (tmp != null) {
            // -1 disables the age check in validate.
            maxAgeAccepted = tmp.intValue();
        }

        Node[] nodes;

        // Only elements in KNOWN_WSU_URI are found. Created or Expires in any other namespace is
        // treated as absent.
        nodes = WSSecurityHelper.getElementNS(WSSecurity.KNOWN_WSU_URI, "Created", timestampElement);


        if (nodes != null) {
            switch (nodes.length) {
                case 0:
                    // Timestamp header does not have wsu:Created element
                    break;
                case 1:
                    createdElement = (Element) nodes[0];
                    break;
                default:
                    // Duplicates fail with an unchecked RuntimeException, not WSSecurityException.
                    throw new RuntimeException(
                            "wsu:Created element in the timestamp header may only be specified once");
            }
        }

        nodes = WSSecurityHelper.getElementNS(WSSecurity.KNOWN_WSU_URI, "Expires", timestampElement);
        if (nodes != null) {
            switch (nodes.length) {
                case 0:
                    // No wsu:Expires element in the timestamp header
                    break;
                case 1:
                    expiresElement = (Element) nodes[0];
                    break;
                default:
                    throw new RuntimeException(
                            "wsu:Expires element in the timestamp header may only be specified once");
            }
        }

        // set timestamp element
        this.constructionElement = timestampElement;
        this.message = timestampElement.getOwnerDocument();
        this.wsuNamespace = timestampElement.getNamespaceURI();
    }


    //######################################################
    //## The following PUBLIC methods are defined in the WSTimestampHeader interface ##
    //######################################################

    //These four methods (get and set Expires and Created) are just
    //for comodity, it's more useful to be able to work with Date objects
    //instead of a string cointaining an ISO 8601 formatted date.

    /**
     * Sets the expiration date of this timestamp.
     * If the <code>expires</code> parameter is null, nothing is changed.
     * All the expire dates are considered to be utc dates.
     *
     * @param expires
     */
    public void setExpires(Date expires) {
        if (expires != null) {
            Element oldExpiresElement = expiresElement;
            // A fresh element replaces the old one in place, keeping its position. On the first
            // call it is appended after Created.
            expiresElement = message.createElementNS(wsuNamespace, WSSecurityImpl.getWsuPrefix() + ":" + "Expires");

            if (oldExpiresElement == null) {
                constructionElement.appendChild(expiresElement);
            } else {
                constructionElement.replaceChild(expiresElement, oldExpiresElement);
            }
            setTimeElement(expires, expiresElement);
        }
    }

    public Date getExpires() {
        try {
            // Parsed with the UTC date format, while getCreated uses WSSecurityHelper.parseDate. A
            // ParseException becomes a RuntimeException carrying only its message.
            return WSSecurityImpl.getUtcDateFormat().parse(WSSecurityHelper.getTextNodeValue(expiresElement));
        } catch (ParseException pex) {
            log.error("", pex);
            throw new RuntimeException(pex.getMessage());
        }
    }

    /**
     * Sets created date.
     *
     * @param created Date to set as the value for the wsu:Created element.
     */
    public void setCreated(Date created) {


        // Rewrites the text of createdElement, which must already exist. In receive mode it is
        // null when the header had no Created.
        setTimeElement(created, createdElement);
    }


    private void setTimeElement(Date time, Element timeElement) {
        String formattedCreated = WSSecurityImpl.getUtcDateFormat().format(time);

        // This happens if UTCDateFormat.format() can't parse the date passed to it.
        if (formattedCreated == null) {
            // Guards a null result from the formatter, so no empty text node is written.
            throw new RuntimeException("An error occured when processing date : " +
                    time.toString() + " " + WSSecurityImpl.getUtcDateFormat().toString());

        }

        Text t = message.createTextNode(formattedCreated);

        // Only the first child is replaced, so an element holding a single text node ends up with
        // exactly the new value.
        Node old = timeElement.getFirstChild();
        if (old == null) {
            timeElement.appendChild(t);
        } else {
            timeElement.replaceChild(t, old);
        }
    }

    /**
     * Returns created date.
     *
     * @return The date the timestamp was created in UTC format.
     */
    public Date getCreated() {
        try {
            return WSSecurityHelper.parseDate(WSSecurityHelper.getTextNodeValue(createdElement));
        } catch (ParseException pex) {
            log.error("Failed to parse wsu:Created", pex);
            throw new RuntimeException(pex.getMessage());
        }
    }

    /**
     * Validates timestamp - ie. timestamp of the message is checked (if message is expired)
     */
    public void validate() throws WSSecurityException {

        //validate created, it should not be inside the future, if only by miliseconds
        Date created = null;

        if (this.createdElement != null) {
            created = getCreated();            

            Date currentTime = WSSecurityImpl.getUtcCalendar().getCurrentTime();

            // A Created in the future is tolerated up to clockSkew. With a 300000 skew, 4 minutes
            // ahead passes and 6 minutes ahead is rejected.
            if ((created.after(currentTime))) {
                //check against clockskew
                if (created.getTime() - currentTime.getTime() > clockSkew) {
                    // Validation failures are thrown as RuntimeWrappedException, not the declared
                    // WSSecurityException.
                    throw new RuntimeWrappedException("The wsu:Created value of the received timestamp header is not valid: Created "+created+" > Current time "+currentTime);
                }

            }
        }
        

        // Expiration and age are checked only if expiration is not ignored.
        if (!ignoreExpiration) {
            // When Expires is present, maximum age is not checked. Age applies only to timestamps
            // without Expires.
            if (this.expiresElement != null) {
                Date expires = getExpires();

                //check if message has expired
                Date currentTime = WSSecurityImpl.getUtcCalendar().getCurrentTime();

                // allow the clockSkew for the expires time stamp

                // if message is expired, it will be rejected
                if ((expires.before(currentTime))) {
                    // An expired timestamp is still accepted for up to clockSkew past Expires.
                    if ((currentTime.getTime() - expires.getTime() > clockSkew)) {
                        throw new RuntimeWrappedException("The timestamp header has expired, rejecting the message");
                    }
                }

                // Check is wsu:Created before wsu:Expires
                if (created != null && created.after(expires)) {
                    throw new RuntimeWrappedException("The wsu:Expires value is before wsu:Created value "
                            + ": Created  "+created+" > Expires "+expires);
                }
            } else {
                // Check only age if created is present
                if (created != null && maxAgeAccepted != -1) {
                    // For example, Created 12:00:00, max age 300000 and skew 300000 reject the
                    // message only after 12:10:00.
                    Date creationTimePlusAgeAccepted = new Date(created.getTime() + maxAgeAccepted);
                    Date currentTime = WSSecurityImpl.getUtcCalendar().getCurrentTime();
                    if ((creationTimePlusAgeAccepted).before(currentTime)) {
                        if (currentTime.getTime() - creationTimePlusAgeAccepted.getTime() > clockSkew) {
                            throw new RuntimeWrappedException("The timestamp header has aged, rejecting the message");
                        }
                    }
                }
            }
        }
    }


    /**
     * Removes this timestamp from the message.
     */
    public void removeFromMessage() {
        (constructionElement.getParentNode()).removeChild(constructionElement);
    }
}
