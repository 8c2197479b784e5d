/*
 * Adapts a WASP SnmpAgent configuration object to the callbacks of the iReasoning
 * DefaultAgentConfig. Properties, trap sinks, views, groups, users, the trap proxy and proxies are
 * read out as maps, and they are changed by building a new array and setting it back on the agent
 * object. Community strings and passwords are stored as the "encrypted:" prefix plus Base64 of a
 * password-based cipher output. Getters decrypt prefixed values, and they write plain values back
 * encrypted as they read them. The agent object lives in a static field set by the constructor,
 * which also builds the shared ciphers that enc and dec need, so an instance must be constructed
 * before either is used.
 */
package com.ixretia.wasp.admin.snmp.config.agent;

import com.ireasoning.protocol.snmp.DefaultAgentConfig;
import com.ireasoning.protocol.snmp.ProxyEntry;
import com.ireasoning.protocol.snmp.SnmpOID;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.garnetor.util.Base64;
import org.garnetor.wasp.WaspInternalException;

/**
 * Implementation for WASP-specific SNMP configuration parser.
 */
public class SnmpConfig extends DefaultAgentConfig {

  /**
   * Encapsulates the content of &lt;snmpv2-config&gt; element in the
   * XML configuration.
   */
  protected static SnmpAgent snmpAgentConfig = null;

  /**
  * Prefix of encrypted password strings in the configuration file.
  */
  private static final String mark = "encrypted:";
    
  /**
  * Password string used as the encryption key.
  */
  private static final char[] oneword = "PLACEHOLDER_PASSPHRASE".toCharArray();

  /**
  * Salt used for encryption.
  */
  private static final byte[] salt = { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 };

  /**
  * Number of iterations used for encryption.
  */
 private static final int count = 21;

  /**
  * Encryption cipher.
  */
  private static Cipher encryptCipher = null;

  /**
  * Decryption cipher.
  */
  private static Cipher decryptCipher = null;

  /**
  * Construct a configuration object for SNMP engine.
  * @param snmpAgent
 * @throws WaspInternalException 
  */
  public SnmpConfig(SnmpAgent snmpAgent) throws WaspInternalException {

    // The field is static, so each new SnmpConfig replaces the agent object seen by every instance
    // and by the static getIfaceInstance.
    this.snmpAgentConfig = snmpAgent;
    // The ciphers are shared by all instances; initCiphers checks again under its lock, so
    // concurrent constructors build them once. If creation failed earlier, they are null again and
    // this retries.
    if (encryptCipher == null) initCiphers();

  }

  protected void doReloadConfig() {
  }

  protected void doSave() {
  }

  /**
   * Stores one attribute on the object chosen by getIfaceInstance, through a setter found by
   * reflection. Any failure is rethrown as IllegalArgumentException carrying the cause's toString:
   * an unknown element, a missing setter, or an exception from the setter itself. For example
   * ("properties", map, "readCommunity", "public") ends in setReadCommunity with an
   * "encrypted:..." string.
   */
  protected boolean setAttributeValue(String elementName, Map keyvals, String attributeName, String attributeValue)
    throws IllegalArgumentException {

    // A null value becomes "", so the setter always receives a non-null string and enc of it
    // yields "".
    if (attributeValue == null) attributeValue = "";
    if (attributeName.equalsIgnoreCase("readCommunity") ||
         attributeName.equalsIgnoreCase("writeCommunity")) {
      // Community names are matched case-insensitively here, but getSetter only upper-cases the
      // first character, so the name's remaining case must still match the setter.
      attributeValue = enc(attributeValue);
    }
    try {
      Object iface = getIfaceInstance(elementName, keyvals);

      // For "trapProxy" the first call may create and attach a new TrapProxy; this second call
      // then returns that same object, so class and target agree.
      Method method = getSetter(getIfaceInstance(elementName, keyvals).getClass(), attributeName);
      // The String array is the varargs parameter array, so the setter receives exactly one String
      // argument.
      method.invoke(iface, new String[] {attributeValue});
    } catch (Exception ex) {
      throw new IllegalArgumentException(ex.toString());
    }

    return true;
  }

  /**
   * Returns null when the agent has no properties element. Otherwise it returns a map with plain
   * community strings. A community that is still plain is returned as it is and, as a side effect,
   * is stored back encrypted on the agent's properties.
   */
  protected Map doGetPropertiesProps() throws IllegalArgumentException {

	Properties agentProperties = this.snmpAgentConfig.getProperties();
    if (agentProperties == null) return null;

    Map propertiesProps = new HashMap();

    propertiesProps.put("version", agentProperties.getVersion());
    propertiesProps.put("port", agentProperties.getPort());
    // Reported as "no" because the community values placed in this map are decrypted or already
    // plain, never prefixed.
    propertiesProps.put("encryptPasswordAndCommunity", "no");
    // encryption of community string
    if (isEnc(agentProperties.getReadCommunity())) {
      // dec throws IllegalArgumentException if the stored text after the prefix is not valid
      // Base64 ciphertext for the shared key.
      propertiesProps.put("readCommunity", dec(agentProperties.getReadCommunity()));
    } else {
      propertiesProps.put("readCommunity", agentProperties.getReadCommunity());
      // Re-encrypts in place, so the next read takes the isEnc branch; a null or empty community
      // is stored as "".
      agentProperties.setReadCommunity(enc(agentProperties.getReadCommunity()));
    } 
    if (isEnc(agentProperties.getWriteCommunity())) {
      propertiesProps.put("writeCommunity", dec(agentProperties.getWriteCommunity()));
    } else {
      propertiesProps.put("writeCommunity", agentProperties.getWriteCommunity());
      agentProperties.setWriteCommunity(enc(agentProperties.getWriteCommunity()));
    } 

    propertiesProps.put("maxPacketSize", agentProperties.getMaxPacketSize());
    propertiesProps.put("useThreadPool", agentProperties.getUseThreadPool());
    propertiesProps.put("engineID", agentProperties.getEngineID());
    propertiesProps.put("engineBoots", agentProperties.getEngineBoots());
    propertiesProps.put("informTimeout", agentProperties.getInformTimeout());
    propertiesProps.put("informRetries", agentProperties.getInformRetries());
    propertiesProps.put("ipAddress", agentProperties.getIpAddress());
    propertiesProps.put("reloadConfigOID", agentProperties.getReloadConfigOID());
    propertiesProps.put("authTrapEnabled", agentProperties.getAuthTrapEnabled());
    propertiesProps.put("system.sysObjectID", agentProperties.getSystemSysObjectID());
    propertiesProps.put("masterAgentPort", agentProperties.getMasterAgentPort());
    propertiesProps.put("remoteMasterAgentPort", agentProperties.getRemoteMasterAgentPort());
    propertiesProps.put("remoteMasterAgentIpAddress", agentProperties.getRemoteMasterAgentIpAddress());
    propertiesProps.put("subagentIpAddresses", agentProperties.getSubagentIpAddresses());
    propertiesProps.put("managerIpAddresses", agentProperties.getManagerIpAddresses());

    return propertiesProps;
  }

  /**
   * Adds or updates a trap sink built by TrapSinkHelper from the attribute map, and returns false
   * only when the helper returns null. A sink matching an existing one on hostname, port and (when
   * given) version overwrites that entry's fields, encrypting the community or v3 passwords. A
   * sink with no match is appended to the v1/v2 or v3 array chosen by version.
   */
  protected boolean doAddTrapSink(Map attributes) throws IllegalArgumentException {

    TrapSink trapSink = TrapSinkHelper.createTrapSink(this.snmpAgentConfig, attributes);
    if (trapSink == null) return false;

    // A TrapSinkHelper.getVersion value above 2 selects the SnmpV3TrapSink array; every later
    // branch in this method repeats that same test, so the array type and the casts stay
    // consistent.
    TrapSink[] oldTrapSinks = TrapSinkHelper.getVersion(trapSink.getVersion()) > 2 ?
      (TrapSink[])this.snmpAgentConfig.getSnmpV3TrapSink() : (TrapSink[])this.snmpAgentConfig.getTrapSink();
    // A missing array becomes an empty one of the right element type, so the later cast to
    // SnmpV3TrapSink[] at setSnmpV3TrapSink cannot fail on an array created here.
    if (oldTrapSinks == null) oldTrapSinks = (TrapSink[])(TrapSinkHelper.getVersion(trapSink.getVersion()) > 2 ?
      new SnmpV3TrapSink[0] : new TrapSink[0]);

    // check for duplicates
    for (int i=0; i<oldTrapSinks.length; i++) {
      // Non-matching entries are skipped. A new sink with a null version is treated as matching an
      // entry with any version, as long as hostname and port agree.
      if (!trapSink.getHostname().equals(oldTrapSinks[i].getHostname()) ||
        !trapSink.getPort().equals(oldTrapSinks[i].getPort()) ||
        (trapSink.getVersion() != null && !trapSink.getVersion().equals(oldTrapSinks[i].getVersion())) ) continue;

      // duplicate found - check for changes
      oldTrapSinks[i].setHostname(trapSink.getHostname());
      // Hostname was just used for matching, so rewriting it changes nothing. Port, isInform and
      // the secrets below carry the actual update.
      oldTrapSinks[i].setPort(trapSink.getPort());
      oldTrapSinks[i].setIsInform(trapSink.getIsInform());
      if (TrapSinkHelper.getVersion(trapSink.getVersion()) > 2) {
        ((SnmpV3TrapSink)oldTrapSinks[i]).setUserName(((SnmpV3TrapSink)trapSink).getUserName());
        ((SnmpV3TrapSink)oldTrapSinks[i]).setAuth(((SnmpV3TrapSink)trapSink).getAuth());
        ((SnmpV3TrapSink)oldTrapSinks[i]).setAuthPassword(enc(((SnmpV3TrapSink)trapSink).getAuthPassword()));
        ((SnmpV3TrapSink)oldTrapSinks[i]).setPriv(((SnmpV3TrapSink)trapSink).getPriv());
        ((SnmpV3TrapSink)oldTrapSinks[i]).setPrivPassword(enc(((SnmpV3TrapSink)trapSink).getPrivPassword()));
      } else {
        // Only the v1/v2 branch copies the version; in the v3 branch the matched entry keeps its
        // own version.
        oldTrapSinks[i].setCommunity(enc(trapSink.getCommunity()));
        oldTrapSinks[i].setVersion(trapSink.getVersion());
      }

      // The array is set again even though its elements were changed in place, so the agent object
      // receives the updated array through its setter.
      if (TrapSinkHelper.getVersion(trapSink.getVersion()) > 2) {
        this.snmpAgentConfig.setSnmpV3TrapSink((SnmpV3TrapSink[])oldTrapSinks);
      } else {
        this.snmpAgentConfig.setTrapSink(oldTrapSinks);
      }
      return true;
    }

    // no duplicate found
    List trapSinkList = new LinkedList(Arrays.asList(oldTrapSinks));
    // Arrays.asList is fixed-size, which is why it is copied into a LinkedList before appending.
    trapSinkList.add(trapSink);
    if (TrapSinkHelper.getVersion(trapSink.getVersion()) > 2) {
      this.snmpAgentConfig.setSnmpV3TrapSink((SnmpV3TrapSink[])trapSinkList.toArray(new SnmpV3TrapSink[trapSinkList.size()]));
    } else {
      this.snmpAgentConfig.setTrapSink((TrapSink[])trapSinkList.toArray(new TrapSink[trapSinkList.size()]));
    }
    return true;
  }

  /**
   * Removes every sink whose hostname and port equal the arguments, also requiring an equal
   * version string when the version is below 3. It returns true only if at least one entry was
   * dropped. For example ("h", 162, 2) matches an entry whose getPort() is "162" and getVersion()
   * is "2".
   */
  protected boolean doRemoveTrapSink(String trapSinkHostName, int trapSinkPort, int trapSinkVersion) {

    TrapSink[] oldTrapSinks = (TrapSink[])(trapSinkVersion > 2 ? this.snmpAgentConfig.getSnmpV3TrapSink() :
      this.snmpAgentConfig.getTrapSink());
    // An absent or empty array means nothing to remove, and the agent is left untouched.
    if (oldTrapSinks == null || oldTrapSinks.length == 0) return false;
    List newTrapSinkList = new LinkedList();

    for (int i=0; i<oldTrapSinks.length; i++) {
      // The v3 array is already selected by version, so for version 3 and above the stored version
      // string is not compared.
      if (trapSinkHostName.equals(oldTrapSinks[i].getHostname()) &&
        Integer.toString(trapSinkPort).equals(oldTrapSinks[i].getPort()) && (trapSinkVersion >= 3 ||
        Integer.toString(trapSinkVersion).equals(oldTrapSinks[i].getVersion()))) {

        // The removed sink's fields are cleared before it is dropped from the new array.
        oldTrapSinks[i].setHostname(null);
        oldTrapSinks[i].setPort(null);
        oldTrapSinks[i].setIsInform(null);
        if (trapSinkVersion > 2) {
          ((SnmpV3TrapSink)oldTrapSinks[i]).setUserName(null);
          ((SnmpV3TrapSink)oldTrapSinks[i]).setAuth(null);
          ((SnmpV3TrapSink)oldTrapSinks[i]).setAuthPassword(null);
          ((SnmpV3TrapSink)oldTrapSinks[i]).setPriv(null);
          ((SnmpV3TrapSink)oldTrapSinks[i]).setPrivPassword(null);
        } else {
          oldTrapSinks[i].setCommunity(null);
          oldTrapSinks[i].setVersion(null);
        }

      } else {
        newTrapSinkList.add(oldTrapSinks[i]);
      }
    }

    if (trapSinkVersion > 2) {
      this.snmpAgentConfig.setSnmpV3TrapSink((SnmpV3TrapSink[])newTrapSinkList.toArray(new SnmpV3TrapSink[newTrapSinkList.size()]));
    } else {
      this.snmpAgentConfig.setTrapSink((TrapSink[])newTrapSinkList.toArray(new TrapSink[newTrapSinkList.size()]));
    }
    // Comparing sizes works because only matched entries are left out of the new list.
    return newTrapSinkList.size() != oldTrapSinks.length;
  }

  /**
   * Lists the v1/v2 trap sinks as maps with a plain community, or returns null if there is no
   * array. Plain communities are encrypted back onto the sink as a side effect.
   */
  protected Map[] doGetTrapSinkProps() {

    TrapSink[] trapSinks = this.snmpAgentConfig.getTrapSink();
    if (trapSinks == null) return null;
    HashMap[] trapSinksProps = new HashMap[trapSinks.length];
    HashMap trapSinkProps;

    for (int i=0; i<trapSinks.length; i++) {
      trapSinkProps = new HashMap();
      trapSinkProps.put("hostname", trapSinks[i].getHostname());
      trapSinkProps.put("port", trapSinks[i].getPort());
      trapSinkProps.put("version", trapSinks[i].getVersion());
      trapSinkProps.put("isInform", trapSinks[i].getIsInform());
      // encryption of community string
      if (isEnc(trapSinks[i].getCommunity())) {
        trapSinkProps.put("community", dec(trapSinks[i].getCommunity()));
      } else {
        trapSinkProps.put("community", trapSinks[i].getCommunity());
        trapSinks[i].setCommunity(enc(trapSinks[i].getCommunity()));
      }
      trapSinksProps[i] = trapSinkProps;
    }
    return trapSinksProps;
  }

  /**
   * Same as doGetTrapSinkProps for v3 sinks, except that both passwords are decrypted or
   * re-encrypted. Each map also carries the engine ID from the superclass.
   */
  protected Map[] doGetSnmpV3TrapSinkProps() throws IllegalArgumentException {

    SnmpV3TrapSink[] trapSinks = this.snmpAgentConfig.getSnmpV3TrapSink();
    if (trapSinks == null) return null;
    HashMap[] trapSinksProps = new HashMap[trapSinks.length];
    HashMap trapSinkProps;

    for (int i=0; i<trapSinks.length; i++) {
      trapSinkProps = new HashMap();
      trapSinkProps.put("hostname", trapSinks[i].getHostname());
      trapSinkProps.put("port", trapSinks[i].getPort());
      trapSinkProps.put("isInform", trapSinks[i].getIsInform());
      trapSinkProps.put("userName", trapSinks[i].getUserName());
      trapSinkProps.put("auth", trapSinks[i].getAuth());
      trapSinkProps.put("priv", trapSinks[i].getPriv());
      // getEngineID yields bytes, turned into text with the platform default charset; the same
      // value is put on every sink's map.
      trapSinkProps.put("engineID", new String(this.getEngineID()));

      // encryption of authPassword and privPassword
      if (isEnc(trapSinks[i].getAuthPassword())) {
        trapSinkProps.put("authPassword", dec(trapSinks[i].getAuthPassword()));
      } else {
        trapSinkProps.put("authPassword", trapSinks[i].getAuthPassword());
        trapSinks[i].setAuthPassword(enc(trapSinks[i].getAuthPassword()));
      }

      if (isEnc(trapSinks[i].getPrivPassword())) {
        trapSinkProps.put("privPassword", dec(trapSinks[i].getPrivPassword()));
      } else {
        trapSinkProps.put("privPassword", trapSinks[i].getPrivPassword());
        trapSinks[i].setPrivPassword(enc(trapSinks[i].getPrivPassword()));
      }
      trapSinksProps[i] = trapSinkProps;
    }
    return trapSinksProps;
  }

  /**
   * Appends a view and requires a non-null "name"; any other missing attribute becomes "".
   * Existing views with the same name are not checked, so adding a name twice gives two entries.
   */
  protected boolean doAddView(Map attrs) {

    if (attrs == null) return false;
    if (attrs.get("name") == null) return false;

    // The agent object acts as the factory; a null from it is reported as failure rather than
    // thrown.
    View view = this.snmpAgentConfig.newView();
    if (view == null) return false;

    view.setName((String)attrs.get("name"));
    view.setType(attrs.containsKey("type") ? (String) attrs.get("type") : "");
    view.setSubTree(attrs.containsKey("subTree") ? (String) attrs.get("subTree") : "");
    view.setMask(attrs.containsKey("mask") ? (String) attrs.get("mask") : "");

    View[] oldViews = this.snmpAgentConfig.getView();
    if (oldViews == null) oldViews = new View[0];
    List newViews = new LinkedList(Arrays.asList(oldViews));
    newViews.add(view);
    this.snmpAgentConfig.setView((View[])newViews.toArray(new View[newViews.size()]));

    return true;
  }

  /**
   * Removes all views with the given name, clearing their fields first, and returns true only if
   * at least one matched. A null or empty name, or no views, returns false without changing the
   * agent.
   */
  protected boolean doRemoveView(String viewName) {

    if (viewName == null || viewName.length() == 0) return false;
    View[] oldViews = this.snmpAgentConfig.getView();
    if (oldViews == null || oldViews.length == 0) return false;

    List newViews = new LinkedList();
    for (int i=0; i<oldViews.length; i++) {
      if (viewName.equals(oldViews[i].getName())) {
        oldViews[i].setName(null);
        oldViews[i].setType(null);
        oldViews[i].setSubTree(null);
        oldViews[i].setMask(null);
      } else {
        newViews.add(oldViews[i]);
      }
    }
    this.snmpAgentConfig.setView((View[])newViews.toArray(new View[newViews.size()]));
    return newViews.size() != oldViews.length;
  }

  /**
   * Views hold no secrets, so values are copied as stored with no decryption or side effect;
   * returns null when the agent has no view array.
   */
  public Map[] getViews() {
    View[] views = this.snmpAgentConfig.getView();
    if (views == null) return null;
    HashMap[] viewsProps = new HashMap[views.length];
    HashMap viewProps;

    for (int i=0; i<views.length; i++) {
      viewProps = new HashMap();
      viewProps.put("name", views[i].getName());
      viewProps.put("type", views[i].getType());
      viewProps.put("subTree", views[i].getSubTree());
      viewProps.put("mask", views[i].getMask());
      viewsProps[i] = viewProps;
    }
    return viewsProps;
  }

  /**
   * Appends a group with the same rules as doAddView: a name is required, other missing attributes
   * become "", and names are not checked for duplicates.
   */
  protected boolean doAddGroup(Map attrs) {

    if (attrs == null) return false;
    if (attrs.get("name") == null) return false;

    Group group = this.snmpAgentConfig.newGroup();
    if (group == null) return false;

    group.setName((String)attrs.get("name"));
    group.setSecurityLevel(attrs.containsKey("securityLevel") ? (String) attrs.get("securityLevel") : "");
    group.setMatch(attrs.containsKey("match") ? (String) attrs.get("match") : "");
    group.setContextPrefix(attrs.containsKey("contextPrefix") ? (String) attrs.get("contextPrefix") : "");
    group.setReadView(attrs.containsKey("readView") ? (String) attrs.get("readView") : "");
    group.setWriteView(attrs.containsKey("writeView") ? (String) attrs.get("writeView") : "");
    group.setNotifyView(attrs.containsKey("notifyView") ? (String) attrs.get("notifyView") : "");

    Group[] oldGroups = this.snmpAgentConfig.getGroup();
    if (oldGroups == null) oldGroups = new Group[0];
    List newGroups = new LinkedList(Arrays.asList(oldGroups));
    newGroups.add(group);
    this.snmpAgentConfig.setGroup((Group[])newGroups.toArray(new Group[newGroups.size()]));

    return true;
  }

  /**
   * Removes every group with that name after clearing its fields, and returns whether any was
   * removed. Empty input and an empty array both return false.
   */
  protected boolean doRemoveGroup(String groupName) {

    if (groupName == null || groupName.length() == 0) return false;
    Group[] oldGroups = this.snmpAgentConfig.getGroup();
    if (oldGroups == null || oldGroups.length == 0) return false;

    List newGroups = new LinkedList();
    for (int i=0; i<oldGroups.length; i++) {
      if (groupName.equals(oldGroups[i].getName())) {
        oldGroups[i].setName(null);
        oldGroups[i].setSecurityLevel(null);
        oldGroups[i].setMatch(null);
        oldGroups[i].setContextPrefix(null);
        oldGroups[i].setNotifyView(null);
        oldGroups[i].setReadView(null);
        oldGroups[i].setWriteView(null);
      } else {
        newGroups.add(oldGroups[i]);
      }
    }
    this.snmpAgentConfig.setGroup((Group[])newGroups.toArray(new Group[newGroups.size()]));
    return newGroups.size() != oldGroups.length;
  }

  /**
   * Copies each group's fields into a map as stored; returns null when there is no group array.
   */
  public Map[] getGroups() {
    Group[] groups = this.snmpAgentConfig.getGroup();
    if (groups == null) return null;
    HashMap[] groupsProps = new HashMap[groups.length];
    HashMap groupProps;

    for (int i=0; i<groups.length; i++) {
      groupProps = new HashMap();
      groupProps.put("name", groups[i].getName());
      groupProps.put("securityLevel", groups[i].getSecurityLevel());
      groupProps.put("match", groups[i].getMatch());
      groupProps.put("contextPrefix", groups[i].getContextPrefix());
      groupProps.put("readView", groups[i].getReadView());
      groupProps.put("writeView", groups[i].getWriteView());
      groupProps.put("notifyView", groups[i].getNotifyView());
      groupsProps[i] = groupProps;
    }
    return groupsProps;
  }

  /**
   * Appends a user, storing both passwords encrypted. A missing password key gives enc(null),
   * which stores "". As with views, an existing user of the same name is not replaced.
   */
  protected boolean doAddUser(Map attrs) throws IllegalArgumentException {

    if (attrs == null) return false;
    if (attrs.get("name") == null) return false;

    User user = this.snmpAgentConfig.newUser();
    if (user == null) return false;

    user.setName((String)attrs.get("name"));
    user.setAuth(attrs.containsKey("auth") ? (String) attrs.get("auth") : "");
    user.setAuthPassword(enc((String)attrs.get("authPassword")));
    user.setPriv(attrs.containsKey("priv") ? (String) attrs.get("priv") : "");
    user.setPrivPassword(enc((String)attrs.get("privPassword")));
    user.setGroup(attrs.containsKey("group") ? (String) attrs.get("group") : "");

    User[] oldUsers = this.snmpAgentConfig.getUser();
    if (oldUsers == null) oldUsers = new User[0];
    List newUsers = new LinkedList(Arrays.asList(oldUsers));
    newUsers.add(user);
    this.snmpAgentConfig.setUser((User[])newUsers.toArray(new User[newUsers.size()]));

    return true;
  }

  /**
   * Removes all users with the name, clearing each one's fields first; the size comparison tells
   * whether any matched.
   */
  protected boolean doRemoveUser(String userName) {

    if (userName == null || userName.length() == 0) return false;
    User[] oldUsers = this.snmpAgentConfig.getUser();
    if (oldUsers == null || oldUsers.length == 0) return false;

    List newUsers = new LinkedList();
    for (int i=0; i<oldUsers.length; i++) {
      if (userName.equals(oldUsers[i].getName())) {
        oldUsers[i].setName(null);
        oldUsers[i].setGroup(null);
        oldUsers[i].setAuth(null);
        oldUsers[i].setAuthPassword(null);
        oldUsers[i].setPriv(null);
        oldUsers[i].setPrivPassword(null);
      } else {
        newUsers.add(oldUsers[i]);
      }
    }
    this.snmpAgentConfig.setUser((User[])newUsers.toArray(new User[newUsers.size()]));
    return newUsers.size() != oldUsers.length;
  }

  /**
   * Returns the users with plain passwords. Any password still stored plain is encrypted on the
   * user object during this read.
   */
  public Map[] getUsers() {

    User[] users = this.snmpAgentConfig.getUser();
    if (users == null) return null;
    HashMap[] usersProps = new HashMap[users.length];
    HashMap userProps;

    for (int i=0; i<users.length; i++) {
      userProps = new HashMap();
      userProps.put("name", users[i].getName());
      userProps.put("auth", users[i].getAuth());
      userProps.put("priv", users[i].getPriv());
      userProps.put("group", users[i].getGroup());

      // encryption of authPassword and privPassword
      if (isEnc(users[i].getAuthPassword())) {
        userProps.put("authPassword", dec(users[i].getAuthPassword()));
      } else {
        userProps.put("authPassword", users[i].getAuthPassword());
        users[i].setAuthPassword(enc(users[i].getAuthPassword()));
      }

      if (isEnc(users[i].getPrivPassword())) {
        userProps.put("privPassword", dec(users[i].getPrivPassword()));
      } else {
        userProps.put("privPassword", users[i].getPrivPassword());
        users[i].setPrivPassword(enc(users[i].getPrivPassword()));
      }
      usersProps[i] = userProps;
    }
    return usersProps;
  }

  /**
   * Only trapForwarderPort is exposed; null means no trap proxy element exists yet.
   */
  protected Map doGetTrapProxyProps() {

    TrapProxy proxyProperties = this.snmpAgentConfig.getTrapProxy();
    if (proxyProperties == null) return null;

    Map trapProxyProps = new HashMap();
    trapProxyProps.put("trapForwarderPort", proxyProperties.getTrapForwarderPort());

    return trapProxyProps;
  }

  /**
   * Appends a proxy built from the entry's attribute map, with communities encrypted. An entry
   * without an IP address is rejected with false before any change.
   */
  protected boolean doAddProxy(ProxyEntry proxyEntry) throws IllegalArgumentException {

    if (proxyEntry == null) return false;
    if (proxyEntry.getIpAddress() == null || proxyEntry.getIpAddress().length() == 0) return false;

    Proxy proxy = this.snmpAgentConfig.newProxy();
    if (proxy == null) return false;

    try {
      // Attributes come from getAttributes, not from getIpAddress; the message below links a
      // NullPointerException here to an unresolved host in ProxyEntry.
      Map attrs = proxyEntry.getAttributes();
      proxy.setIpAddress((String)attrs.get("ipAddress"));
      proxy.setPort(attrs.containsKey("port") ? (String) attrs.get("port") : "");
      proxy.setIncluded(attrs.containsKey("included") ? (String) attrs.get("included") : "");
      proxy.setSubTree(attrs.containsKey("subTree") ? (String) attrs.get("subTree") : "");
      proxy.setTimeout(attrs.containsKey("timeout") ? (String) attrs.get("timeout") : "");
      proxy.setReadCommunity(enc((String)attrs.get("readCommunity")));
      proxy.setWriteCommunity(enc((String)attrs.get("writeCommunity")));
    }
    catch (NullPointerException npex) {
      throw new IllegalArgumentException("Cannot save proxy entry due to NullPointerException in ProxyEntry.getAttributes(); " +
        "probably caused by UnknownHostException: " + proxyEntry.getIpAddress() + " in com.ireasoning.protocol.snmp.ProxyEntry constructor.");
    }

    Proxy[] oldProxies = this.snmpAgentConfig.getProxy();
    if (oldProxies == null) oldProxies = new Proxy[0];
    List newProxies = new LinkedList(Arrays.asList(oldProxies));
    newProxies.add(proxy);
    this.snmpAgentConfig.setProxy((Proxy[])newProxies.toArray(new Proxy[newProxies.size()]));

    return true;
  }

  /**
   * Removes at most the first proxy that proxyEntryEqualsTo matches, clearing its fields. It
   * returns true whenever the entry has an address, even if nothing matched or no proxies exist.
   */
  protected boolean doRemoveProxy(ProxyEntry proxyEntry) {

    if (proxyEntry == null) return false;
    String ipAddress = proxyEntry.getIpAddress();
    if (ipAddress == null || ipAddress.length() == 0) return false;

    Proxy[] oldProxies = this.snmpAgentConfig.getProxy();
    // An empty proxy list counts as success, unlike the other remove methods, which return false
    // here.
    if (oldProxies == null || oldProxies.length == 0) return true;

    List newProxies = new LinkedList();
    boolean anyRemoved = false;
    for (int i=0; i<oldProxies.length; i++) {
      // Once anyRemoved is set, every later proxy is kept without comparing, which limits removal
      // to one entry.
      if (anyRemoved || !proxyEntryEqualsTo(proxyEntry.getAttributes(), oldProxies[i])) {
        newProxies.add(oldProxies[i]);
      } else {
        oldProxies[i].setIpAddress(null);
        oldProxies[i].setPort(null);
        oldProxies[i].setIncluded(null);
        oldProxies[i].setSubTree(null);
        oldProxies[i].setTimeout(null);
        oldProxies[i].setReadCommunity(null);
        oldProxies[i].setWriteCommunity(null);
        anyRemoved = true;
      }
    }
    this.snmpAgentConfig.setProxy((Proxy[])newProxies.toArray(new Proxy[newProxies.size()]));
    return true;
  }

  /**
   * Matches on included, subTree, ipAddress and port. included and subTree are compared after
   * concatenation with "", so a missing attribute compares as "null". A missing port compares as
   * "". For example attributes without "included" match only a proxy whose included is the text
   * "null".
   */
  private boolean proxyEntryEqualsTo(Map entryAttrs, Proxy proxy) {

    if (entryAttrs == null) return false;
    if (!proxy.getIncluded().equals("" + entryAttrs.get("included"))) return false;
    if (!proxy.getSubTree().equals("" + entryAttrs.get("subTree"))) return false;
    if (!proxy.getIpAddress().equals(entryAttrs.get("ipAddress"))) return false;
    if (!proxy.getPort().equals(entryAttrs.containsKey("port") ? entryAttrs.get("port") : "")) return false;
    return true;
  }

  /**
   * Lists proxies with plain communities, encrypting any community still stored plain on the proxy
   * object.
   */
  protected Map[] doGetProxyProps() throws IllegalArgumentException {

    Proxy[] proxies = this.snmpAgentConfig.getProxy();
    if (proxies == null) return null;
    HashMap[] proxiesProps = new HashMap[proxies.length];
    HashMap proxyProps;

    for (int i=0; i<proxies.length; i++) {
      proxyProps = new HashMap();
      proxyProps.put("ipAddress", proxies[i].getIpAddress());
      proxyProps.put("port", proxies[i].getPort());
      proxyProps.put("included", proxies[i].getIncluded());
      proxyProps.put("subTree", proxies[i].getSubTree());
      proxyProps.put("timeout", proxies[i].getTimeout());

      // encryption of community string
      if (isEnc(proxies[i].getReadCommunity())) {
        proxyProps.put("readCommunity", dec(proxies[i].getReadCommunity()));
      } else {
        proxyProps.put("readCommunity", proxies[i].getReadCommunity());
        proxies[i].setReadCommunity(enc(proxies[i].getReadCommunity()));
      }

      if (isEnc(proxies[i].getWriteCommunity())) {
        proxyProps.put("writeCommunity", dec(proxies[i].getWriteCommunity()));
      } else {
        proxyProps.put("writeCommunity", proxies[i].getWriteCommunity());
        proxies[i].setWriteCommunity(enc(proxies[i].getWriteCommunity()));
      }

      proxiesProps[i] = proxyProps;
    }
    return proxiesProps;
  }


  /**
   * A null OID makes toString throw, which is caught, so "" is stored. The value is written both
   * to the agent object and to the superclass property table, keeping them in step.
   */
  public void setReloadConfigOID(SnmpOID reloadConfigOID) {

    String strReloadConfigOID = "";
    try {
      strReloadConfigOID = reloadConfigOID.toString();
    } catch (Throwable thr) {
    }
    setAttributeValue("properties", new HashMap(), "reloadConfigOID", strReloadConfigOID);
	setPropertyValue("reloadConfigOID", strReloadConfigOID);
  }


  /**
   * Same pattern as setReloadConfigOID; the dotted name is mapped to setSystemSysObjectID inside
   * getSetter.
   */
  public void setSysObjectID(SnmpOID sysObjectID) {

    String strSysObjectID = "";
    try {
      strSysObjectID = sysObjectID.toString();
    } catch (Throwable thr) {
    }
    setAttributeValue("properties", new HashMap(), "system.sysObjectID", strSysObjectID);
	setPropertyValue("system.sysObjectID", strSysObjectID);
  }


  /**
   * Stored as decimal text, e.g. 5000 becomes "5000", in both the agent object and the superclass
   * properties.
   */
  public void setInformTimeout(int timeout) {

    String strTimeout = Integer.toString(timeout);
    setAttributeValue("properties", new HashMap(), "informTimeout", strTimeout);
	setPropertyValue("informTimeout", strTimeout);
  }


  /**
   * The flag is stored as "yes" or "no", the form doGetPropertiesProps passes back unchanged.
   */
  public void setUseThreadPool(boolean enabled) {

    String strUseThreadPool = enabled ? "yes" : "no";
    setAttributeValue("properties", new HashMap(), "useThreadPool", strUseThreadPool);
	setPropertyValue("useThreadPool", strUseThreadPool);
  }


  /**
   * getIfaceInstance ignores its map for "properties", so null is accepted. A null engineID
   * becomes "" on the agent, but null is still passed to setPropertyValue.
   */
  public void setEngineID(String engineID) {

    setAttributeValue("properties", null, "engineID", engineID);
	setPropertyValue("engineID", engineID);
  }


  /**
   * A negative port is stored as "", and the reload then picks up the changed trap proxy. Writing
   * this attribute creates the trap proxy element if it was absent.
   */
  public void setTrapForwarderPort(int port) throws IOException {

    String strPort = (port < 0) ? "" : Integer.toString(port);
    setAttributeValue("trapProxy", new HashMap(), "trapForwarderPort", strPort);
    reloadConfig();
  }


  /**
   * Returns -1 in three cases: no trap proxy exists (the null map fails and is caught), the key is
   * missing, or the text is not an integer. For example "" gives -1 and "162" gives 162.
   */
  public int getTrapForwarderPort() {

    Map trapProxyProps = doGetTrapProxyProps();
    try {
      if (!trapProxyProps.containsKey("trapForwarderPort")) return -1;
      return Integer.parseInt((String) trapProxyProps.get("trapForwarderPort"));
    } catch (Throwable thr) {
      return -1;
    }
  }


  /**
   * The superclass adds the sink and the configuration is reloaded; an IOException from the reload
   * is rethrown unchecked because this signature declares none.
   */
  public void addTrapSink(Map attributes) {

    super.addTrapSink(attributes);
    try {
      reloadConfig();
    } catch (IOException ioex) {
      throw new IllegalStateException(ioex.toString());
    }
  }


  /**
   * Maps an element name, case-insensitively, to the agent object that holds its attributes. Only
   * "properties" and "trapProxy" are known, and any other name is rejected. The attributes map is
   * not used. A missing trap proxy is created and attached here, so a later write to it persists.
   */
  private static Object getIfaceInstance(String elementName, Map attributes)
    throws IllegalArgumentException {

    if (elementName == null || elementName.length() == 0) throw new IllegalArgumentException("elementName must not be empty");
    if (elementName.equalsIgnoreCase("properties")) return (Object) SnmpConfig.snmpAgentConfig.getProperties();
    if (elementName.equalsIgnoreCase("trapProxy")) {
      TrapProxy trapProxy = SnmpConfig.snmpAgentConfig.getTrapProxy();
      if (trapProxy == null) {
        trapProxy = SnmpConfig.snmpAgentConfig.newTrapProxy();
        SnmpConfig.snmpAgentConfig.setTrapProxy(trapProxy);
      }
      return (Object) trapProxy;
    }

    throw new IllegalArgumentException("no interface relates to element " + elementName);
  }


  /**
   * Builds the setter name by upper-casing the first character and prefixing "set", looking for
   * one String parameter. For example "informTimeout" resolves to setInformTimeout(String). A
   * NoSuchMethodException propagates to setAttributeValue, which wraps it.
   */
  private static Method getSetter(Class ifaceClass, String attributeName)
    throws IllegalArgumentException, NoSuchMethodException {

    if (attributeName == null || attributeName.length() == 0) throw new IllegalArgumentException("attributeName must not be empty");
    // The dot cannot appear in a Java method name, so this one attribute is renamed before lookup.
    if (attributeName.equals("system.sysObjectID")) attributeName = "systemSysObjectID";
    char[] attributeChars = attributeName.toCharArray();
    attributeChars[0] = Character.toUpperCase(attributeChars[0]);

    // The String class object is looked up once and cached in the static stringClass field.
    return ifaceClass.getMethod("set" + new String(attributeChars), 
                                         new Class[] {stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass});
  }


  /**
   * Inverse of enc: it strips the prefix, Base64-decodes, decrypts and builds a String with the
   * default charset. Null or empty input gives "", and a value without the prefix is rejected.
   * Synchronized because the shared Cipher objects are not thread-safe, and a cipher is only
   * usable after initCiphers has succeeded.
   */
  static synchronized String dec(String encrypted) 
    throws IllegalArgumentException {

    if (encrypted == null || encrypted.length() == 0) return "";
    if (!encrypted.startsWith(mark)) throw new IllegalArgumentException("Cannot decode and decrypt string '" + encrypted + 
      "'; missing prefix '" + mark + "'");

    try {
      return new String(decryptCipher.doFinal(Base64.decode(encrypted.substring(mark.length()).getBytes()) ));
    } catch (Exception ex) {
      throw new IllegalArgumentException(ex.toString());
    }
  }


  /**
   * Encrypts the default-charset bytes and prefixes the Base64 text with mark, so isEnc recognises
   * the result. Null or empty input gives "" rather than an encrypted empty string. Any cipher
   * failure, including ciphers not yet built, is rethrown as IllegalArgumentException.
   */
  static synchronized String enc(String plain) 
    throws IllegalArgumentException {

    try {
      if (plain == null || plain.length() == 0) return "";
      return mark + new String(Base64.encode(encryptCipher.doFinal(plain.getBytes()), false));
    } catch (Exception ex) {
      throw new IllegalArgumentException(ex.toString());
    }
  }


  /**
   * Detection relies only on the prefix, so a plain value that happens to start with it would be
   * taken as encrypted.
   */
  private static boolean isEnc(String value) {

    if (value == null) return false;
    return value.startsWith(mark);
  }

  
  /**
   * Derives one PBEWithMD5AndDES key from the class's fixed passphrase, salt and iteration count,
   * and initialises both ciphers with the same key and parameters. That is what lets dec reverse
   * enc.
   */
  private static synchronized void initCiphers() throws WaspInternalException {

    // Checked again under the class lock so that concurrent first constructions build the ciphers
    // only once.
    if (encryptCipher != null) return;

    PBEParameterSpec paramSpec = new PBEParameterSpec(salt, count);
    SecretKey key;
    try {
      key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret( new PBEKeySpec(oneword) );

      encryptCipher = Cipher.getInstance("PBEWithMD5AndDES");
      decryptCipher = Cipher.getInstance("PBEWithMD5AndDES");
      encryptCipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
      decryptCipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
    } catch (GeneralSecurityException gsex) {
      // Both ciphers are reset so that a failed setup is never left half-initialised and the next
      // constructor retries.
      encryptCipher = null;
      decryptCipher = null;
      throw new WaspInternalException(gsex);
    }
  }

  /**
   * Lazily filled by getSetter through classForName.
   */
  static Class stringClass;

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so callers
   * such as getSetter need not declare it.
   */
  static Class classForName(String className) {
	  try {
		  return Class.forName(className);
	  }
	  catch (ClassNotFoundException e) {
		  throw new NoClassDefFoundError(e.getMessage());
	  }
  }

}
