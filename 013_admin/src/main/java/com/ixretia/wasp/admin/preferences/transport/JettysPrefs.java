package com.ixretia.wasp.admin.preferences.transport;

import org.garnetor.transport.config.HttpsServerConfig;
import org.ixretia.wasp.admin.preferences.PreferencesException;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.admin.preferences.TaggedValueTempl;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;

/**
 * Preferences shared between Jettys configs
 *
 * @prefs.doc 6 Preference specific for HttpsServer.
 */
public class JettysPrefs extends JettyPrefs {

    /**
     * @prefs.doc 6 Alias in keystore preference.
     */
    public static final TaggedValueTempl tvALIAS = new TaggedValueTempl("alias", 6, "Alias", true);

    /**
     * @prefs.doc 6 Password in keystore preference.
     */
    public static final TaggedValueTempl tvPASSWORD = new TaggedValueTempl("password", 6, "Password", true);

    /**
     * @prefs.doc 6 Needs client authentication parameter.
     */
    public static final TaggedValueTempl tvNEED_CLIENT_AUTH = new TaggedValueTempl("needsClientAuth", 6, "Needs Client Authentication", true);


    /**
     * Text that getInvalidValuePrefix returns, so invalid-value messages from this class begin
     * with "Https server transport - ".
     */
    public static final String INV_VALUE_PREFIX = "Https server transport - ";

    String alias;
    String password;
    /**
     * A null value means "not set". It stays null when the config cannot supply it, and it is
     * written to the structure as null.
     */
    Boolean needsClientAuth = null;

    /**
     * Constructor for serialization.
     */
    public JettysPrefs() {
    }

    /**
     * Create this object with data from TaggedStructure
     *
     * @param prefs
     * @throws org.ixretia.wasp.admin.preferences.PreferencesException if invalid prefs
     */
    public JettysPrefs(TaggedStructure prefs) throws PreferencesException {
        // The base constructor fills port, thread counts and read time first. The checkAllValues
        // call below reads those inherited fields.
        super(prefs);
        this.alias = (String) prefs.readValue(tvALIAS);
        this.password = (String) prefs.readValue(tvPASSWORD);
        this.needsClientAuth = (Boolean) prefs.readValue(tvNEED_CLIENT_AUTH);
        // Alias and password are checked together with the inherited values. Any failure throws,
        // so no instance is created from invalid preferences.
        checkAllValues(port, minThreads, maxThreads, maxReadTime, alias, password);
    }

    /**
     * Create this object with data from existing config
     *
     * @param key
     * @param md
     * @param config
     * @param isStarted
     * @throws org.ixretia.wasp.admin.preferences.PreferencesException if invalid prefs
     */
    public JettysPrefs(String key, PrefsMetadata md, HttpsServerConfig config, boolean isStarted) throws PreferencesException {
        // The base constructor is given the same config, and it sets the inherited fields that
        // checkAllValues reads.
        super(key, md, config, isStarted);
        this.alias = config.getAlias();
        this.password = config.getPassword();
        try {
            // The boolean is boxed so the field can also hold null. If the read throws, the
            // assignment is skipped and the field stays null.
            this.needsClientAuth = new Boolean(config.getNeedsClientAuth());
        } catch (Exception e) {
            // exception - no value in config - keep null.
        }
        checkAllValues(port, minThreads, maxThreads, maxReadTime, alias, password);
    }

    /**
     * Create new https transport preferences all items.
     *
     * @param key
     * @param className
     * @param classSpace
     * @param port
     * @param minThreads
     * @param maxThreads
     * @param maxReadTime
     * @throws org.ixretia.wasp.admin.preferences.PreferencesException if invalid prefs
     */
    public JettysPrefs(String key, String className, String classSpace, Integer port,
                       Integer minThreads, Integer maxThreads, Integer maxReadTime,
                       String alias, String password, Boolean needsClientAuth, boolean isStarted) throws PreferencesException {
        super(key, className, classSpace, port, minThreads, maxThreads, maxReadTime, isStarted);
        // The arguments are checked directly because the fields are not assigned until after this
        // call.
        checkAllValues(port, minThreads, maxThreads, maxReadTime, alias, password);
        this.alias = alias;
        this.password = password;
        this.needsClientAuth = needsClientAuth;
    }


    /**
     * Get alias to be used to select keystore entry.
     *
     * @return alias
     * @prefs.doc 6 Alias to be used to select keystore entry.
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Alias to be used to select keystore entry.
     *
     * @param alias
     */
    public void setAlias(String alias) throws PreferencesException {
        // The check runs before the assignment, so if it throws, the previous alias is kept.
        checkAlias(alias);
        this.alias = alias;
    }

    /**
     * Get password (key) for alias.
     *
     * @return password (key) for alias
     * @prefs.doc 6 Password for alias.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Set password (key) for alias.
     *
     * @param password
     * @throws org.ixretia.wasp.admin.preferences.PreferencesException if invalid prefs
     */
    public void setPassword(String password) throws PreferencesException {
        // The check runs before the assignment, so if it throws, the previous password is kept.
        checkPassword(password);
        this.password = password;
    }


    /**
     * Get needs client authentication.
     *
     * @return needs client authentication
     * @prefs.doc 6 Needs Client Authentication.
     */
    public Boolean getNeedsClientAuth() {
        return needsClientAuth;
    }

    /**
     * Set needs client authentication.
     *
     * @param needsClientAuth
     */
    public void setNeedsClientAuth(Boolean needsClientAuth) {
        // No check is done here. Null is accepted and means "not set".
        this.needsClientAuth = needsClientAuth;
    }

    /**
     * Create TaggedStructure representation of this object. Used internally to create
     * structure for preferences framework.
     *
     * @param prefs
     * @return TaggedStructure representation of data in object
     */
    public TaggedStructure toTaggedStructure(TaggedStructure prefs) {
        // The base values are written first. Then this class's values are added to the same
        // structure, which is returned.
        prefs = super.toTaggedStructure(prefs);
        prefs.writeValue(tvALIAS, alias);
        prefs.writeValue(tvPASSWORD, password);
        prefs.writeValue(tvNEED_CLIENT_AUTH, needsClientAuth);
        return prefs;
    }

    /**
     * Get inforamtive message about this instance contents.
     *
     * @return human readable description of instance contents
     */
    public String toString() {
        return new StringBuffer().append("Jettys[")
                .append(super.toString())
                .append(" alias:").append(alias)
                .append(" pass:").append(password != null ? "****" : null)
                .append(" needCA").append(needsClientAuth)
                .append("]")
                .toString();
    }

    /**
     * Comparison method based on properties used connector creation.
     *
     * @param o object to compare
     * @return true if contents is same
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (o instanceof JettysPrefs == false) return false;
        // The instanceof test above guarantees the cast below succeeds. super.equals compares the
        // inherited fields.
        if (!super.equals(o)) return false;

        final JettysPrefs jettysPrefs = (JettysPrefs) o;

        // Each field is compared so that a null matches only another null.
        if (this.alias != null ? !this.alias.equals(jettysPrefs.alias) : jettysPrefs.alias != null) return false;
        if (this.needsClientAuth != null ? !this.needsClientAuth.equals(jettysPrefs.needsClientAuth) : jettysPrefs.needsClientAuth != null) return false;
        if (this.password != null ? !this.password.equals(jettysPrefs.password) : jettysPrefs.password != null) return false;

        return true;
    }

    public int hashCode() {
        // Only alias is added to the inherited hash. Objects that are equal always have equal
        // aliases, so this part agrees with equals.
        return super.hashCode() + (alias != null ? alias.hashCode() : 0);
    }


    /**
     * Check member values of preferences. Throws exception if invalid.
     *
     * @param port        port number to check
     * @param minThreads
     * @param maxThreads
     * @param maxReadTime
     * @throws org.ixretia.wasp.admin.preferences.PreferencesException if invaalid prefs
     */
    protected void checkAllValues(Integer port, Integer minThreads, Integer maxThreads, Integer maxReadTime, String alias, String password) throws PreferencesException {
        // The inherited values are checked before alias and password, so their errors are reported
        // first.
        super.checkAllValues(port, minThreads, maxThreads, maxReadTime);
        checkAlias(alias);
        checkPassword(password);
    }

    /**
     * Check alias. Throws exception if invalid alias.
     *
     * @param alias
     * @throws org.ixretia.wasp.admin.preferences.PreferencesException if alias is not valid
     */
    protected void checkAlias(String alias) throws PreferencesException {
        // no validation - any alias is accepted
    }

    /**
     * Check password. Throws exception if invalid password.
     *
     * @param password
     * @throws org.ixretia.wasp.admin.preferences.PreferencesException if password is not valid
     */
    protected void checkPassword(String password) throws PreferencesException {
        // no validation - any password is accepted
    }

    protected String getInvalidValuePrefix() {
        return INV_VALUE_PREFIX;
    }
}
