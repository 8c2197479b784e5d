/*
 * Builds and processes an XML Encryption EncryptedKey that carries one symmetric key for the
 * EncryptedData and EncryptedKey objects listed in its reference list. There are two ways to
 * create it. One parses a received element and lazily builds any referenced objects not yet in the
 * SecurityContext. The other builds an outgoing key from an EncryptedKeyConf, links already
 * registered objects and generates or loads the raw key bytes. Referenced objects get their key
 * through getTransportedKey, which caches one Key per requested algorithm URI. doFinal then wraps
 * the key and prepends the element, or finishes decryption of the referenced leaves and records a
 * conf describing what was received.
 */
package com.ixretia.wasp.security.ws.impl;

import com.garnetor.debug.Category;
import com.ixretia.wasp.security.secext.algorithms.encryption.params.EncryptionMethodParams;
import com.ixretia.wasp.security.secext.algorithms.encryption.params.OAEPParams;
import com.ixretia.wasp.security.secext.encryption.CipherData;
import com.ixretia.wasp.security.secext.encryption.EncryptedKey;
import com.ixretia.wasp.security.secext.encryption.EncryptionMethod;
import com.ixretia.wasp.security.secext.encryption.Reference;
import com.ixretia.wasp.security.secext.encryption.ReferenceList;
import com.ixretia.wasp.security.secext.encryption.XMLCipher;
import org.apache.xml.security.encryption.XMLEncryptionException;
import org.apache.xml.security.exceptions.Base64DecodingException;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.Base64;

import java.security.Key;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.crypto.spec.SecretKeySpec;

import org.ixretia.wasp.security.ws.SecurityContext;
import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.conf.EncryptedKeyConf;
import org.ixretia.wasp.security.ws.conf.EncryptionReferenceConf;
import org.ixretia.wasp.security.ws.conf.KeyInfoConf;
import org.ixretia.wasp.security.ws.conf.OrderedElementConf;
import org.ixretia.wasp.security.ws.conf.PropertyConf;
import org.w3c.dom.Element;

/**
* Security object for an EncryptedKey element that transports a key
* to the encrypted types listed in its Reference List.
*/
public class EncryptedKeyObject extends EncryptedTypeObject {
  /**
   * Logging category passed to every reportWsSecurityException call in this class; it is resolved
   * once through the lazily cached class object kept in encryptedKeyObjectClass.
   */
  private static final Category cat = Category.getCategory((EncryptedKeyObject.encryptedKeyObjectClass == null ?
      (encryptedKeyObjectClass = loadClass("com.ixretia.wasp.security.ws.impl.EncryptedKeyObject")) : EncryptedKeyObject.encryptedKeyObjectClass).getName());
  /**
   * Set only by the configuration constructor; the element constructor leaves it null.
   */
  protected EncryptedKeyConf encryptedKeyConf;
  /**
   * Cache from a requestor's encryption algorithm URI to the Key handed out for it, so referencees
   * sharing an algorithm receive the same Key instance.
   */
  protected HashMap decryptedKeyMap = new HashMap();
  /**
   * Raw key material wrapped on encryption; it comes from the configured stored key or is randomly
   * generated by generateTransportedKey.
   */
  protected byte[] transportedKeyBytes;
  /**
   * Optional IV for wrapping; doFinalEncryption fills it randomly when it is null and the method's
   * IV length is positive.
   */
  protected byte[] encryptingIV;
  protected WSKeyInfo wsKeyInfo;
  protected XMLCipher.Factory factory;
  /**
   * Kept only by the element constructor, so getReceivedConf can read a wsu id from it as a
   * fallback.
   */
  protected Element encryptedKeyElement;


  /**
   * Key usage codes accepted by getKey; any other value is rejected.
   */
  public static final int KEYUSAGE_ENCRYPTION = 1;
  public static final int KEYUSAGE_DECRYPTION = 2;

  /**
   * Receiving path: parses the element, builds the KeyInfo wrapper and checks that the reference
   * list is non-empty and every URI is local. It then makes sure each referenced object exists in
   * the context, creating it if needed.
   */
  public EncryptedKeyObject(SecurityContext securityContext, Element encryptedKeyElement) throws WSSecurityException {
    super(securityContext, encryptedKeyElement);
    try {
      // The factory is bound to the message document, so every object it creates later belongs to
      // that document.
      factory = XMLCipher.getFactory(getSecurityContext().getMessageDocument());
      this.encryptedKeyElement = encryptedKeyElement;
      EncryptedKey encryptedKey = factory.newEncryptedKey(encryptedKeyElement);
      if (encryptedKey == null)
        throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "encryptedKey load failed", cat);
      // Must precede the reference list read below, which goes through getEncryptedTypeHolder.
      setEncryptedTypeHolder(encryptedKey);
      // parse keyInfo

      wsKeyInfo = new WSKeyInfoImpl(this, encryptedKey.getKeyInfo());


      // get reference list
      ReferenceList rl = ((EncryptedKey)getEncryptedTypeHolder()).getReferenceList();

      // A key with no references could never be used, so it is rejected up front.
      if ((rl == null) || rl.isEmpty())
        throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "EncryptedKey has no references; id=" + getWsuId(), cat);

      // loop by references

      for (Iterator it = rl.getReferences(); it.hasNext();) {
        String URI = ((Reference)it.next()).getURI();
        if (!URI.startsWith("#"))
          throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "Reference to encrypted type must by local, but it is \"" +
              URI + "\"", cat);

        // Strips the leading '#', so a URI of "#abc" resolves the id "abc".
        String id = URI.substring(1);

        // The encrypted key can reference only data encrypted by this key
        // It's error when referenced security object is not EncryptedTypeObject and admissible to
        // do lazy build

        // get referenced Security object from context by resolving URI as a XML id
        EncryptedTypeObject eth = (EncryptedTypeObject)getSecurityContext().resolveSecurityObjectById(id);

        // Referenced objects already in the context are left untouched, including their encrypting
        // key. Only missing ones are built here from their element.
        if (eth == null) { // we have to do lazy build of encryptedTypeObject

          // 1st - resolve id
          Element el = getSecurityContext().resolveElementById(id);

          if (el != null) {

            // A nested EncryptedKey recurses into this constructor, which registers that object
            // and lazily builds its own references before control returns here.
            if ("EncryptedKey".equals(el.getLocalName())) { // it cas be EncryptedKey too
              eth = new EncryptedKeyObject(getSecurityContext(), el);
            }
            else if ("EncryptedData".equals(el.getLocalName()))
              eth = new EncryptedDataObject(getSecurityContext(), el);
            else {
              // nor EncryptedKey nor EncryptedData -> error
              throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "unknown encrypted tag \"" +
                  el.getLocalName() + "\" referenced from encryptedKey; id=" + getWsuId(), cat);
            }
            // Records this key as the one that encrypts the new object. For a nested
            // EncryptedKeyObject, getKey then asks this object's getTransportedKey instead of its
            // own KeyInfo.
            eth.setEncryptingKey(this);   // set encrypted Key which owns this reference
            getSecurityContext().addSecurityObject(eth);
          }
          else
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "Cannot resolve encryptedData id=" + id, cat);
        }

      }
      //lastly store object to SecurityContext
    }
    catch (XMLEncryptionException xee) {
      // XML encryption parse errors are turned into the same wsse:InvalidSecurity failure as the
      // checks above.
      throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", xee, cat);
    }
    // Registration comes only after every reference was handled, so a failure above leaves this
    // object out of the context.
    getSecurityContext().addSecurityObject(this);
  }

  /**
   * Sending path: builds a fresh EncryptedKey from configuration. Every referenced object must
   * already be registered in the context, because lookups here do not build anything lazily.
   */
  public EncryptedKeyObject(SecurityContext securityContext, OrderedElementConf conf) throws WSSecurityException {
    super(securityContext, conf);
    encryptedKeyConf = (EncryptedKeyConf) conf;
    if (encryptedKeyConf == null)
      throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "encryptedKey configuration is null", cat);

    try {

      factory = XMLCipher.getFactory(getSecurityContext().getMessageDocument());


      // Starts with empty cipher data of type code 1; doFinalEncryption later fills in its cipher
      // value.
      EncryptedKey ek = factory.newEncryptedKey(factory.newCipherData(1));

      // encryption method

      String encryptionMethodAlgorithm = encryptedKeyConf.getEncryptionMethodAlgorithm();
      // With no configured algorithm, RSA v1.5 key transport is used.
      if (encryptionMethodAlgorithm == null) {
        encryptionMethodAlgorithm = "http://www.w3.org/2001/04/xmlenc#rsa-1_5";
      }
      EncryptionMethod em = factory.newEncryptionMethod(encryptionMethodAlgorithm);
      PropertyConf emprop[] = encryptedKeyConf.getEncryptionMethodProperties();
      // Only RSA-OAEP accepts method properties: OAEPParams (Base64) and OAEPDigest. Any other
      // property name fails, and for every other algorithm a non-empty property array fails.
      if (em.getAlgorithm().equals("http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p")) {

        // parse properties for oeap

        String digest = null;
        byte[] params = null;
        if (emprop != null) {
          for (int i = 0; i < emprop.length; i++) {
            // OAEPParams is decoded here and encoded again below, so invalid Base64 is caught
            // early as a Base64DecodingException; a repeated property keeps its last value.
            if ("OAEPParams".equals(emprop[i].getPropertyName()))
              params = Base64.decode(emprop[i].getPropertyValue());
            else if ("OAEPDigest".equals(emprop[i].getPropertyName()))
              digest = emprop[i].getPropertyValue();
            else

              throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "encryptedKey has encryption method properties that selected algorithm does not supports", cat);
          }
        }
        // The OAEP digest must be given even when no OAEP params are.
        if (digest == null) {
          throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "RSA-OAEP algorithm's digest parameter is mandatory", cat);
        }
        if (params != null)
          em.setOAEPparams(Base64.encode(params).getBytes());
        em.setOAEPDigestAlgorithm(digest);

      }
      else if((emprop != null) && (emprop.length != 0))
        throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "encryptedKey has encryption method properties that selected algorithm does not supports", cat);
      ek.setEncryptionMethod(em);
      // The id set here is what addReference-style "#id" URIs from other keys would point at.
      ek.setId(encryptedKeyConf.getWsuId());
      // keyinfo

      wsKeyInfo = new WSKeyInfoImpl(this, encryptedKeyConf.getKeyInfo());
      // Must be set before addReference, which reads the reference list back through the holder.
      setEncryptedTypeHolder(ek);
      EncryptionReferenceConf[] refs = encryptedKeyConf.getReferences();

      if ((refs == null) || (refs.length == 0))
        throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "EncryptedKey has no references; id=" + encryptedKeyConf.getWsuId(), cat);

      ReferenceList rl = factory.newReferenceList();

      // The list is attached empty and filled through addReference in the loop below.
      ek.setReferenceList(rl);

      for (int i = 0; i < refs.length; i++) {
        String URI = refs[i].getRefUri();

        if (URI == null) {
          throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "EncryptedKey reference's URI is null", cat);
        }

       // only local reference is supported

        if (!URI.startsWith("#")) {
          throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "EncryptedKey can have local reference only", cat);
        }

        // we have to get referenced object from security context

        Object o = getSecurityContext().resolveSecurityObjectById(URI.substring(1));
        // Unlike the element constructor, a missing target is an error here and is not built on
        // demand.
        if (o == null) {
          throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "Cannot find referenced object from EncryptedKey; URI=" + URI, cat);
        }
        if (!(o instanceof EncryptedTypeObject)) {
          throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "Referenced object from EncryptedKey is not neither EncryptedData nor EncryptedKey; URI=" + URI, cat);
        }
        // Marks the data object as referenced by a key; EncryptedKey targets get no such mark.
        if (o instanceof EncryptedDataObject) {
          ((EncryptedDataObject)o).setReferenced();
        }
        this.addReference((EncryptedTypeObject)o);

      }

      // Both values may be null: a null IV is generated later if the method needs one, and null
      // key bytes make generateTransportedKey create random ones.
      encryptingIV = encryptedKeyConf.getIV();

      transportedKeyBytes = encryptedKeyConf.getEncodedStoredKey();
      // Must run after the references are added, because the key length is taken from the
      // referencees' algorithms.
      generateTransportedKey();

    }
    catch (XMLEncryptionException ee) {
      throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", ee, cat);
    }
    catch (Base64DecodingException be) {
      throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", be, cat);
    }
    // lastly store to context

    getSecurityContext().addSecurityObject(this);
  }

  /**
   * Mode 0 encrypts; any other mode value takes the decryption branch.
   */
  public void doFinal() throws WSSecurityException {

    if (getMode() == 0) { // encryption mode
      doFinalEncryption();

    }
    else {
      doFinalDecryption();
    }

  }


  /**
   * Returns the key that wraps or unwraps this EncryptedKey, as opposed to the key it transports.
   */
  public Key getKey(int keyUsage) throws WSSecurityException {
    if ((keyUsage != KEYUSAGE_DECRYPTION) && (keyUsage != KEYUSAGE_ENCRYPTION)) {
      throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "wrong key usage", cat);
    }
    // When another EncryptedKey wraps this one, that parent supplies the key, and a KeyInfo of our
    // own would be ambiguous, so it is rejected.
    if (getEncryptingKey() != null) { //encryptedTypeObject provider's want to provide key encrypted by other object

      if (wsKeyInfo.getWrappedKeyInfo() != null)
        throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "EncryptedKey is encrypted by another EncryptedKey, but it has KeyInfo also", cat);
      else {
        return getEncryptingKey().getTransportedKey(this);
      }
    }


    // Otherwise get key from keyInfo

    Key key = null;

    // We have to do so because encryption can use different key
    if (keyUsage == KEYUSAGE_ENCRYPTION) {

      // Encryption and decryption read separate keys from the KeyInfo, such as a public key for
      // wrapping and a private key for unwrapping.
      key = wsKeyInfo.getEncryptingKey();

      if (key != null)
        return key;
      else
        throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "There is not suitable key for encryption in encryptedKey; id=" + this.getWsuId(), cat);
    }
    else {
      key = wsKeyInfo.getDecryptingKey();
      if (key != null)
        return key;
      else
        throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "There is not suitable key for decryption in encryptedKey; id=" + this.getWsuId(), cat);

    }
  }


  /**
   * computes and returns key that will be transported in
   * this EncryptedKey object
   * @param requestor object requesting key transport
   * @return key that will be transported in this EncryptedKey
   */

  public Key getTransportedKey(EncryptedTypeObject requestor) throws WSSecurityException {
    // Hands the transported key to one referencee after checking, by object identity, that the
    // requestor is one of this key's current references.
    if (requestor == null)
      throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "transported key requestor is null", cat);

    // It is expected that references was built correctly
    Key key;

    // References are resolved afresh from the context on each call, so any that no longer resolve
    // are skipped.
    EncryptedTypeObject refs[] = getReferences();

    if (refs.length == 0)
      throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "encryptedKey has no any referencem; id=" + getWsuId(), cat);

    // especially check whether requestor belongs to references

    boolean requestorOK = false;

    for (int i = 0; i < refs.length; i++) {
      if (requestor == refs[i])
        requestorOK = true;
    }

    if (!requestorOK)
      throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "invalid transported key requestor", cat);

    // The requestor's algorithm decides both the cache slot and how the key bytes are turned into
    // a Key.
    com.ixretia.wasp.security.secext.algorithms.encryption.EncryptionMethod requestorEncryptionMethod = requestor.getEncryptionMethod();

    // get from cache

    key = (Key)decryptedKeyMap.get(requestorEncryptionMethod.getAlgorithmURI());

    // A cached Key is returned without any further unwrapping or rebuilding.
    if (key != null)
      return key;

    // create new instance of key
    if (getMode() == 1) { // decryption mode
      // In decryption mode the key is recovered from this element's Base64 cipher value; cipher
      // data of type 2, a cipher reference, is refused.
      CipherData cd = getEncryptedTypeHolder().getCipherData();
      if (cd.getDataType() == 2) // cipher reference
        throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "Cipher Reference is not supported", cat);
      else {
        try {

          // get decryption key

          Key encryptionKey = getKey(KEYUSAGE_DECRYPTION);

          // get encrypted key data

          byte[] encryptedKeyBytes = Base64.decode(cd.getCipherValue().getValue());

          // do unwrapping

          key = getEncryptionMethod().unwrap(encryptedKeyBytes, encryptionKey, requestorEncryptionMethod.getAlgorithmURI());

          // cache value

          decryptedKeyMap.put(requestorEncryptionMethod.getAlgorithmURI(), key);

          // The decryption key from getKey may itself come from a parent EncryptedKey, so
          // unwrapping can chain through several keys.
          return key;
        }
        catch (Base64DecodingException be) {
          throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", be, cat);
        }
        catch (XMLSecurityException xse) {
          throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", xse, cat);
        }
      }

    }
    else { // I am's being encrypted
      // it has been constructed by transported key bytes
      key = WSSecurityHelper.createKeyFromBytes(transportedKeyBytes, requestorEncryptionMethod);
      // cache key
      decryptedKeyMap.put(requestorEncryptionMethod.getAlgorithmURI(), key);

      // In encryption mode no unwrapping is needed; the same transportedKeyBytes back every
      // algorithm, and only the Key object built from them differs.
      return key;
    }
  }

  /**
   * Generates transportedKeyBytes based on referencees.
   * All of them must request the same key length
   */

  private void generateTransportedKey() throws WSSecurityException {
    // Configured stored key bytes take precedence over generation. All referencees must agree on
    // one key length: if the first reports 16 and the second 16, 16 is requested from
    // getRandomBytes, while a third reporting 24 would throw.
    if (transportedKeyBytes != null)
      return;
    int requiredKeySize = -1;
    int keySize;
    String palgo;

    EncryptedTypeObject refs[] = getReferences();

    if (refs.length == 0)
      throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "encryptedKey has no any referencee; id=" + getWsuId(), cat);

    for (int i = 0; i < refs.length; i++) {
      palgo = refs[i].getEncryptionMethod().getAlgorithmURI();

      // A referencee without an algorithm URI cannot size the key and is reported as an
      // unsupported algorithm.
      if (palgo == null)
        throw WSSecurityHelper.reportWsSecurityException("wsse:UnsupportedAlgorithm", "referencee does not specify algorithm id=" + refs[i].getWsuId(), cat);

      // A negative length marks an algorithm whose key size is not known.
      keySize = WSSecurityHelper.getKeyLength(palgo);
      if (keySize < 0)
        throw WSSecurityHelper.reportWsSecurityException("wsse:UnsupportedAlgorithm", "unknown key size for algorithm " + palgo, cat);

      if (requiredKeySize < 0)
        requiredKeySize = keySize;
      else if (requiredKeySize != keySize)
        throw WSSecurityHelper.reportWsSecurityException("wsse:UnsupportedAlgorithm", "referencee requires different key size than other referencees id=" + refs[i].getWsuId(), cat);
    }

    if (requiredKeySize < 0)
      throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "unknown key size for referencees  of encryptedkey; id=" + getWsuId(), cat);

    // Generate key
    transportedKeyBytes = WSSecurityHelper.getRandomBytes(requiredKeySize);
  }

  /**
   * Resolves the reference list into security objects. A non-local URI throws, and ids not in the
   * context are silently skipped, so the array can be shorter than the list or empty.
   */
  public EncryptedTypeObject[] getReferences() throws WSSecurityException {
    // collect all referenced objects into set
    LinkedList encryptedTypes = new LinkedList();

    ReferenceList rl = ((EncryptedKey)getEncryptedTypeHolder()).getReferenceList();

    if (rl == null)
      return new EncryptedTypeObject[0];

    for (Iterator it = rl.getReferences(); it.hasNext();) {
      Reference ref = (Reference)it.next();
      String URI = ref.getURI();
      if (!URI.startsWith("#"))
        throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "encryptedKey supports local reference only", cat);

      EncryptedTypeObject eth = (EncryptedTypeObject)getSecurityContext().resolveSecurityObjectById(URI.substring(1));

      if (eth != null)
        encryptedTypes.add(eth);

    }
    // The typed empty array makes toArray return an EncryptedTypeObject[] for the cast.
    return (EncryptedTypeObject[])encryptedTypes.toArray(new EncryptedTypeObject[0]);
  }


  /**
   * Links one object to this key in both directions: the object gets this as its encrypting key,
   * and a "#" + wsu id reference is appended. Type code 1 gets a key reference and all other types
   * get a data reference.
   */
  protected void addReference(EncryptedTypeObject encryptedType) throws WSSecurityException {
    encryptedType.setEncryptingKey(this);
    ReferenceList rl = ((EncryptedKey)getEncryptedTypeHolder()).getReferenceList();
    // A null wsu id would still be concatenated here, producing the URI "#null".
    String URI = "#" + encryptedType.getWsuId();
    Reference ref =
        (encryptedType.getType() == 1) ? ReferenceList.newKeyReference(URI) : ReferenceList.newDataReference(URI);
    rl.add(ref);

  }


  /**
   * Wraps transportedKeyBytes with the KeyInfo's encryption key, stores the result as Base64
   * cipher value and prepends the element to the security header. The KeyInfo must be finished
   * before it is attached, and the transported bytes must already exist.
   */
  protected void doFinalEncryption() throws WSSecurityException {

    // finishing keyInfo, it REQUIRES that transported
    // key generation was performed

    wsKeyInfo.doFinal();

    // set keyInfo

    getEncryptedTypeHolder().setKeyInfo(wsKeyInfo.getWrappedKeyInfo());

    // compute encryption

    com.ixretia.wasp.security.secext.algorithms.encryption.EncryptionMethod em = getEncryptionMethod();
    // Some encryption methods are not suitable for key wrapping and are rejected here before any
    // key is fetched.
    if (!em.getUsableInEncryptedKey()) {
        throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "algorithm " + em.getAlgorithmURI() + " is not suitable EncryptedKey id=" + getWsuId(), cat);
    }

    // Wraps the raw bytes so the method's wrap call can take them as a Key.
    Key secretKey = new SecretKeySpec(transportedKeyBytes, "");

    // generate encrypting iv if neccesary

    if ((encryptingIV == null) && (em.getIvLength() > 0))
      encryptingIV = WSSecurityHelper.getRandomBytes(em.getIvLength());

    // encrypt

    Key encryptingKey = this.getKey(KEYUSAGE_ENCRYPTION);

    // Wrapping uses the IV-taking overload only when an IV was configured or generated.
    byte[] encryptedKey = null;

    try {
      if (encryptingIV == null)
        encryptedKey = em.wrap(secretKey, encryptingKey);
      else
        encryptedKey = em.wrap(secretKey, encryptingKey, encryptingIV);
    }
    catch (XMLSecurityException xe) {
      throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", xe, cat);
    }

    try {

      // set CipherData

      String base64data = Base64.encode(encryptedKey);
    
      // Overwrites the cipher value of the cipher data created in the configuration constructor.
      getEncryptedTypeHolder().getCipherData().setCipherValue(factory.newCipherValue(base64data));
    }
    catch (XMLEncryptionException ee) {
      throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", ee, cat);
    }

    // add this encryptedkey to context

    getSecurityContext().prependSecurityElement(factory.toElement(
        (EncryptedKey)getEncryptedTypeHolder()));

  }


  /**
   * Finishes the KeyInfo, then runs doFinal on each referenced object of type 2 or 4. Those
   * objects reach back here for their key, and this key is recorded in the context as received.
   */
  protected void doFinalDecryption() throws WSSecurityException {

    // proclaim finis to wsKeyInfo

    wsKeyInfo.doFinal();

    EncryptedTypeObject refs[] = this.getReferences();
    // Reaching this point with no resolvable references means none of the listed ids were found in
    // the context.
    if (refs.length == 0)
        throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "EncryptedKey without reference list", cat);

      // for each reference start decryption

    for (int i = 0; i < refs.length; i++) {
        if ((refs[i].getType() == 2) || (refs[i].getType() == 4)) {
            // it is leaf and we have to do final decryption
        refs[i].doFinal();
      }
    }

    // lastly add received encrypted key into context

    getSecurityContext().addReceivedEncryptedKeyConf(this.getReceivedConf());
  }

  /**
   * Builds EncryptedKeyConf object that descries this object
   * @return EncryptedKeyConf object
   */

  protected EncryptedKeyConf getReceivedConf() {
    // Creates a conf from the message configuration that mirrors this received key. It uses the
    // same OAEPDigest and OAEPParams names and the "#id" reference form that the configuration
    // constructor reads.
    EncryptedKeyConf conf = getSecurityContext().getMessageConf().newEncryptedKey();
    conf.setWsuId(this.getWsuId());
    // Without an id from the holder, the wsu id is read from the original element.
    if (conf.getWsuId() == null) {
      conf.setWsuId(WSSecurityHelper.getWsuIdFromElement(encryptedKeyElement));
    }

    // set up encryption method parameters

    com.ixretia.wasp.security.secext.algorithms.encryption.EncryptionMethod em = this.getEncryptionMethod();

    conf.setEncryptionMethodAlgorithm(em.getAlgorithmURI());
    EncryptionMethodParams emParams = em.getParams();
    // Only OAEP methods carry properties. The digest comes first when both exist, and empty
    // parameter bytes are left out, just as null ones are.
    if (emParams instanceof OAEPParams) {
      String digestMethod = ((OAEPParams)emParams).getDigestMethodURI();
      byte[] paramBytes = ((OAEPParams)emParams).getOAEPParamBytes();
      PropertyConf pDigest = null;
      if (digestMethod != null) {
        pDigest = conf.newEncryptionMethodProperty();
        pDigest.setPropertyName("OAEPDigest");
        pDigest.setPropertyValue(digestMethod);
      }
      PropertyConf pPbytes = null;
      if (paramBytes != null) {
        if (paramBytes.length > 0) {
          pPbytes = conf.newEncryptionMethodProperty();
          pPbytes.setPropertyName("OAEPParams");
          pPbytes.setPropertyValue(Base64.encode(paramBytes));
        }
      }

      if ((pDigest != null) && (pPbytes != null))
        conf.setEncryptionMethodProperties(new PropertyConf[] {pDigest, pPbytes});
      else if (pDigest != null)
        conf.setEncryptionMethodProperties(new PropertyConf[] {pDigest});
      else if (pPbytes != null)
        conf.setEncryptionMethodProperties(new PropertyConf[] {pPbytes});

    }

    // build references

    EncryptedTypeObject[] refs = getReferences();

    // With no resolvable references the conf is left without a reference list.
    if ((refs != null) && (refs.length > 0)) {
      EncryptionReferenceConf[] encRefs = new EncryptionReferenceConf[refs.length];

      for (int i = 0; i < refs.length; i++) {
        encRefs[i] = conf.newReference();

        encRefs[i].setRefUri("#" + refs[i].getWsuId());
      }
      conf.setReferences(encRefs);
    }

    // generate keyInfo conf if possible

    KeyInfoConf kiconf = conf.newKeyInfo();
    // A KeyInfo conf is attached only when the KeyInfo wrapper reports that it could describe
    // itself.
    if (wsKeyInfo.setupKeyInfoConf(kiconf))
      conf.setKeyInfo(kiconf);


    return conf;
  }

    /**
     * Lazily filled class object used by the logging category initializer at the top.
     */
    static Class encryptedKeyObjectClass;

    /**
     * Converts a failed lookup into NoClassDefFoundError, which is unchecked and can therefore be
     * raised from a static field initializer.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
