/*
 * Fills a UserStore or KeyStore from the encrypted records kept under a PStore node named "main"
 * in a config tree, and writes later user and key additions, edits and deletions back into that
 * tree. Each constructor first resolves the configurator: the shared one from Context, one
 * XMLConfigurator per canonical file path cached in a static map, or one passed in by the caller.
 * Each constructor then finds the PStore "main" node, creating it under config "main" when it is
 * absent. The first load call of either kind builds the CryptTools that every alias, key and value
 * passes through. Because both mode flags start in LOAD_MODE, mutating calls do nothing until the
 * matching load has finished. Each change that takes effect is followed by a flush of the
 * configurator.
 */
package com.garnetor.wasp.security.pstore;

import com.garnetor.config.xml.XMLConfigurator;
import com.garnetor.security.util.CryptTools;
import com.garnetor.wasp.config.PStoreConfig;
import com.garnetor.wasp.config.PStoreConfig.KeyStoreConfig;
import com.garnetor.wasp.config.PStoreConfig.Record;
import com.garnetor.wasp.config.PStoreConfig.UserRecord;
import com.garnetor.wasp.config.PStoreConfig.UserStoreConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

import org.garnetor.config.Configurable;
import org.garnetor.config.IConfigurator;
import org.garnetor.security.pstore.BadPasswordException;
import org.garnetor.security.pstore.KeyEntry;
import org.garnetor.security.pstore.KeyStore;
import org.garnetor.security.pstore.KeyStoreException;
import org.garnetor.security.pstore.KeyStoreSource;
import org.garnetor.security.pstore.PropertyEntry;
import org.garnetor.security.pstore.UserStore;
import org.garnetor.security.pstore.UserStoreException;
import org.garnetor.security.pstore.UserStoreSource;
import org.garnetor.security.util.RuntimeWrappedException;
import org.garnetor.wasp.Context;

/**
 * This class implements loading of the user's and key data being kept in the
 * config object. Besides implementation of the UserStoreSource and
 * KeyStoreSource interfaces the intance of this class creaates the config
 * object using Wasp Context - id est you need to have a config files set & Wasp
 * up and running.
 */
public class ConfigPStoreSource implements UserStoreSource, KeyStoreSource {
    /**
     * Mode value while a load is running or before any load has run; add, edit and delete calls
     * return at once in this mode, so they never touch the config before cryptTools exists or
     * while a store is being filled.
     */
    private static final int LOAD_MODE = 0;

    /**
     * Set in the finally block of each load, so mutations for that store take effect afterwards
     * even if the load threw.
     */
    private static final int RUNTIME_MODE = 1;

    /**
     * Gates addKey, editKey and deleteKey; only load(KeyStore) changes it.
     */
    private int keyStoreMode = LOAD_MODE;

    /**
     * Gates addUser, editUser and deleteUser; only load(UserStore) changes it, independently of
     * keyStoreMode.
     */
    private int userStoreMode = LOAD_MODE;

    /**
     * Configurator that config came from; it is flushed after every successful mutation so the
     * edited tree is written out.
     */
    private IConfigurator otherConfigurator;

    /**
     * The PStore "main" node; loads read its user and key sections, and mutators replace their
     * record arrays.
     */
    private PStoreConfig config;

    /**
     * Created by whichever load runs first, from that call's password; later loads reuse it, so
     * the password passed to them is not used.
     */
    CryptTools cryptTools = null;

    /**
     * Static cache from canonical file path to configurator, shared by every instance and guarded
     * by synchronizing on the map itself, so instances opened on the same file share one
     * configurator and one config tree.
     */
    private static Map fileSources = new HashMap(11);

    /** loading from the context an organization.xml */
    public ConfigPStoreSource() {
        // Stays null, which selects the shared configurator, unless the system property names a
        // file that exists.
        File configFile = null;
        try {
            String configFileName = System
                    .getProperty("pstore.source.config.file");
            if (configFileName != null) {
                configFile = new File(configFileName);
                // A property naming a missing file falls back to the shared configurator rather
                // than failing.
                if (!configFile.exists())
                    configFile = null;
            }
        } catch (Exception e) {
        } // no, it's not an error; it's a case
        try {
            // This constructor declares no checked exceptions, so an IOException from init, e.g.
            // from resolving the canonical path, is rethrown wrapped.
            init(configFile);
        } catch (IOException e) {
            throw new RuntimeWrappedException(
                    "Unable to load pstore source config file!", e);
        }
    }

    /** loading from the given file organization.xml */
    public ConfigPStoreSource(String fileName, boolean useDefaultOnfail)
            throws IOException {
        File configFile = null;
        String configFileName = fileName;
        // A null file name selects the shared configurator whatever useDefaultOnfail says.
        if (configFileName != null) {
            configFile = new File(configFileName);
            if (!configFile.exists()) {
                // For a missing file: with useDefaultOnfail true the shared configurator is used;
                // with false an IOException naming the file is thrown.
                if (useDefaultOnfail == true) {
                    configFile = null;
                } else
                    throw new IOException("File '" + fileName
                            + "' does not exist!");
            }
        }
        init(configFile);
    }

    /** this init method is used by all other constructors */
    private void init(File configFile) throws IOException {
        // The canonical path is the cache key, so "a.xml" and "./a.xml" resolve to one cached
        // configurator.
        String configFileName;
        if (configFile == null)
            configFileName = null;
        else
            configFileName = configFile.getCanonicalPath();

        IConfigurator configurator;
        /* Passing null file means use shared configurator */
        if (configFile == null) {
            // The shared configurator comes from Context and is never stored in fileSources.
            configurator = (IConfigurator) Context
                    .getInstance("org.garnetor.config.IConfigurator");
            otherConfigurator = configurator;
        } else {
            // The lock covers check, creation and put together, so two threads opening the same
            // new file create only one configurator.
            synchronized (fileSources) {
                if (fileSources.get(configFileName) == null) {
                    configurator = new XMLConfigurator();
                    Map map = new HashMap(3, 1.0f);
                    // The new configurator is initialized with the file's name and its canonical
                    // parent directory as the two location keys.
                    map.put("wasp.config.location", configFile.getName());
                    try {
                        map.put("wasp.location", configFile.getCanonicalFile().getParent());
                    } catch (IOException e) {
                        // Turned into an unchecked exception because it arises inside the locked
                        // creation step.
                        throw new RuntimeException(
                                "Cannot load configuration file: "
                                        + configFile.getName());
                    }
                    configurator.init(map);

                    otherConfigurator = configurator;
                    // Cached only after init returned, so a configurator whose init threw is never
                    // cached.
                    fileSources.put(configFileName, configurator);
                } else {
                    configurator = (IConfigurator) fileSources
                            .get(configFileName);
                    otherConfigurator = configurator;
                }
            }
        }

        /* Load the PStore config */
        Configurable c = configurator.getConfigurable("PStore", "main");
        // Without a PStore "main" node, a new one is created under the config "main" node; if that
        // is also missing, construction fails.
        if (c == null) {
            Configurable cMain = configurator.getConfigurable("config", "main");
            if (cMain == null) {
                // remove from list
                synchronized (fileSources) {
                    // Drops the cached configurator so a later instance for this path builds a
                    // fresh one instead of reusing it; for the shared configurator the null key is
                    // never present, so nothing is removed.
                    if (fileSources.get(configFileName) != null) {
                        fileSources.remove(configFileName);
                    }
                }
                throw new RuntimeException("config 'main' does not exists");
            }
            // The new node is created through the main config's view, named "main" and attached
            // with setPStore.
            PStoreConfigMain main = (PStoreConfigMain) cMain
                    .narrow(PStoreConfigMain.class);

            config = main.newPStore();
            config.setName("main");
            main.setPStore(config);
        } else {
            // An existing node is used as it is.
            config = (PStoreConfig) c.narrow(PStoreConfig.class);
        }
    }

    /**
     * this constructor is useful if someone wants to share a config (managed)
     * among several ConfigxxxPStoreSource
     */
    public ConfigPStoreSource(IConfigurator configurator) {
        // The caller's configurator is used directly, without caching in fileSources, but with the
        // same lookup and creation of the PStore "main" node as init.
        otherConfigurator = configurator;
        Configurable c = configurator.getConfigurable("PStore", "main");
        if (c == null) {
            Configurable cMain = configurator.getConfigurable("config", "main");
            if (cMain == null) {
                throw new RuntimeException("config 'main' does not exists");
            }
            PStoreConfigMain main = (PStoreConfigMain) cMain
                    .narrow(PStoreConfigMain.class);
            config = main.newPStore();
            config.setName("main");
            main.setPStore(config);
        } else {
            config = (PStoreConfig) c.narrow(PStoreConfig.class);
        }
    }

    /** Loads the user data from the config */
    public void load(UserStore userStore, String password)
            throws BadPasswordException {
        // Set first so that calls made while the store is filled leave the config untouched.
        userStoreMode = LOAD_MODE;
        try {
            /* Get the PStore config for users (the "users" structure)
             * and iterate over the tree, converting the PStore config
             * to Java objects.
             */
            if (cryptTools == null) {
                // Only the first load creates cryptTools; a non-null salt from it is stored in
                // config, which reaches the written file only on the next flush.
                cryptTools = new CryptTools(password, null);
                if (cryptTools.getSalt() != null)
                    config.setSalt(cryptTools.getSalt());
            }

            PStoreConfig.UserStoreConfig userStoreConfig = config.getUserStore();
            // With no user section nothing is loaded, but the finally block still switches to
            // runtime mode.
            if (userStoreConfig == null) {
                return;
            }

            PStoreConfig.UserRecord[] entries = userStoreConfig
                    .getUserRecords();
            if (entries == null || entries.length == 0) {
                return;
            }

            for (int i = 0; i < entries.length; i++) {
                String alias = cryptTools
                        .decryptString(entries[i].getAlias());
                PStoreConfig.UserRecord.Property[] properties = entries[i]
                        .getProperties();
                // A record without properties still registers its user, with a null property map;
                // a UserStoreException from the store is ignored and loading moves on to the next
                // record.
                if (properties == null || properties.length == 0) {
                    try {
                        userStore.setUserProperties(alias, null);
                    } catch (UserStoreException e) {
                    }
                    continue;
                }
                Map mapProperties = new HashMap();
                for (int j = 0; j < properties.length; j++) {
                    // The key is decrypted as a string and the value as bytes, and the bytes are
                    // decoded by the serializer the store gives for that key.
                    String key = cryptTools.decryptString(properties[j].getKey());
                    byte[] value = cryptTools.decryptBytes(properties[j].getValue());
                    Object objectValue = null;
                    try {
                        objectValue = userStore.getPropertySerializer(key).decode(value);
                    } catch (UserStoreException e) {
                        // When the serializer step throws UserStoreException only this property is
                        // dropped; the user still receives the remaining ones.
                        continue;
                    }
                    mapProperties.put(key, objectValue);
                }
                try {
                    // A UserStoreException here is ignored, so one rejected user does not stop the
                    // others from loading.
                    userStore.setUserProperties(alias, mapProperties);
                } catch (UserStoreException e) {
                }

            }

        } finally {
            // Runs on normal return, early return or exception alike.
            userStoreMode = RUNTIME_MODE;
        }
    }

    /**
     * Builds a record from plain values: the alias is encrypted as a string, and each property key
     * as a string and its value bytes as bytes, kept in input order; a null or empty array gives a
     * record with no properties, which load turns into a null map. The record is not inserted
     * here; callers place it into the record array themselves.
     */
    private UserRecord createUserRecord(String userId,
            PropertyEntry[] properties) throws UserStoreException {
        UserStoreConfig userStoreConfig = config.getUserStore();

        // addUser attaches a section before calling this, and editUser refuses when none exists,
        // so these callers always find one here.
        if (userStoreConfig == null) {
            userStoreConfig = config.newUserStore();
        }

        UserRecord newRecord = userStoreConfig.newUserRecord();

        newRecord.setAlias(cryptTools.encryptString(userId));

        if (properties != null && properties.length > 0) {
            UserRecord.Property[] recordProperties = new UserRecord.Property[properties.length];
            UserRecord.Property recordProperty;
            for (int i = 0; i < properties.length; i++) {
                recordProperty = newRecord.newProperty();
                recordProperty.setKey(cryptTools
                        .encryptString(properties[i].key));
                recordProperty.setValue(cryptTools
                        .encryptBytes(properties[i].value));
                recordProperties[i] = recordProperty;
            }

            newRecord.setProperties(recordProperties);
        }

        return newRecord;
    }

    /**
     * Linear scan that decrypts each stored alias and compares it with the plain userId; the first
     * match wins, so with duplicate aliases the earliest record is the one edited or removed. The
     * records array must be non-null, and the method throws when no alias matches.
     */
    private int findUserRecord(String userId,
            PStoreConfig.UserRecord[] records) throws UserStoreException {
        String currentId;
        int editId = -1;

        for (int i = 0; i < records.length; i++) {
            currentId = cryptTools.decryptString(records[i].getAlias());

            if (currentId.equals(userId)) {
                editId = i;
                break;
            }
        }

        if (editId == -1) {
            throw new UserStoreException("Cannot find user " + userId
                    + ". Record for this doesn't exist.");
        }

        return editId;
    }

    /**
     * Adding a new user record to pstore config. The call is ignored during
     * LOAD_MODE; that is the reason why there is if construction at the
     * beggining of method.
     */
    public void addUser(String userId, PropertyEntry properties[])
            throws UserStoreException {
        // Also ignored before the user store has ever been loaded, since the mode starts as
        // LOAD_MODE.
        if (userStoreMode == LOAD_MODE) {
            return;
        }

        UserStoreConfig userStoreConfig = config.getUserStore();
        // The first user added creates the user section and attaches it to config.
        if (userStoreConfig == null) {
            userStoreConfig = config.newUserStore();
            config.setUserStore(userStoreConfig);
        }

        PStoreConfig.UserRecord[] records = userStoreConfig.getUserRecords();
        // Grows by copying into an array one longer; with 3 records the new array has 4 and the
        // new record goes at index 3. Aliases are not checked for duplicates.
        int newLen = (records == null) ? 1 : records.length + 1;

        PStoreConfig.UserRecord[] newRecords = new PStoreConfig.UserRecord[newLen];
        if (records != null) {
            System.arraycopy(records, 0, newRecords, 0, records.length);
        }
        UserRecord newRecord = createUserRecord(userId, properties);
        newRecords[newRecords.length - 1] = newRecord;
        userStoreConfig.setUserRecords(newRecords);
        if (otherConfigurator != null) {
            otherConfigurator.flush();
        }
    }

    /**
     * Edit user record from pstore config. The call is ignored during
     * LOAD_MODE; that is the reason why there is if construction at the
     * beggining of method.
     */
    public void editUser(String userId, PropertyEntry properties[])
            throws UserStoreException {
        // Replaces the matching record with a freshly built one, so the whole property set is
        // replaced, not merged with the old one.
        if (userStoreMode == LOAD_MODE) {
            return;
        }

        UserStoreConfig userStoreConfig = config.getUserStore();
        if (userStoreConfig == null) {
            throw new UserStoreException("Cannot edit user " + userId
                    + ". UserStoreConfig doesn't exist.");
        }

        // A null array fails here; an empty one fails inside findUserRecord, which finds no match.
        UserRecord[] records = userStoreConfig.getUserRecords();
        if (records == null) {
            throw new UserStoreException("Cannot edit user " + userId
                    + ". There isn't any record.");
        }

        int editId = findUserRecord(userId, records);

        UserRecord newRecord = createUserRecord(userId, properties);

        records[editId] = newRecord;
        // The same array is set back, with only the edited slot changed.
        userStoreConfig.setUserRecords(records);
        if (otherConfigurator != null) {
            otherConfigurator.flush();
        }
    }

    /**
     * Delete user record from pstore config. The call is ignored during
     * LOAD_MODE; that is the reason why there is if construction at the
     * beggining of method.
     */
    public void deleteUser(String userId) throws UserStoreException {
        // Removes the first record whose decrypted alias matches, by copying into an array one
        // shorter.
        if (userStoreMode == LOAD_MODE) {
            return;
        }

        UserStoreConfig userStoreConfig = config.getUserStore();
        if (userStoreConfig == null) {
            throw new UserStoreException("Cannot delete user " + userId
                    + ". UserStoreConfig doesn't exist.");
        }

        UserRecord[] records = userStoreConfig.getUserRecords();
        if (records == null || records.length == 0) {
            throw new UserStoreException("Cannot delete user " + userId
                    + ". There isn't any record.");
        }

        int removeId = findUserRecord(userId, records);
        // Example: 5 records with removeId 2 give a new array of 4; indexes 0 and 1 are copied
        // first, then records 3 and 4 move to slots 2 and 3.
        UserRecord[] newRecords = new UserRecord[records.length - 1];
        // Skipped when the first record is removed, since nothing comes before it.
        if (removeId > 0) {
            System.arraycopy(records, 0, newRecords, 0, removeId);
        }
        // Skipped when the last record is removed; e.g. 5 records with removeId 4 leave a copy
        // length of 4 - 4 = 0.
        if (newRecords.length - removeId > 0) {
            System.arraycopy(records, removeId + 1, newRecords, removeId,
                    newRecords.length - removeId);
        }
        userStoreConfig.setUserRecords(newRecords);
        if (otherConfigurator != null) {
            otherConfigurator.flush();
        }
    }

    /** Loads the key data from the config */
    public void load(KeyStore keystore, String password)
            throws BadPasswordException {
        // Same mode handling as the user load; whichever load runs first creates cryptTools.
        keyStoreMode = LOAD_MODE;
        try {
            /* Get the PStore config for keys (the "keys" structure)
             * and iterate over the tree, converting the PStore config
             * to Java objects.
             */
            if (cryptTools == null) {
                cryptTools = new CryptTools(password, null);
                if (cryptTools.getSalt() != null)
                    config.setSalt(cryptTools.getSalt());
            }

            PStoreConfig.KeyStoreConfig keyStoreConfig = config.getKeyStore();
            if (keyStoreConfig == null) {
                return;
            }

            Record[] entries = keyStoreConfig.getRecords();
            if (entries == null || entries.length == 0) {
                return;
            }

            for (int i = 0; i < entries.length; i++) {
                Record.Key key = entries[i].getKey();
                Record.Cert[] certs = entries[i].getCertificates();
                // The alias is decrypted before the certificate check, so a skipped record still
                // passes through decryption.
                String alias = cryptTools
                        .decryptString(entries[i].getAlias());
                // A record without certificates is skipped completely, even when it holds a key.
                if (certs == null || certs.length == 0) {
                    continue;
                }
                // Throws BadPasswordException when any certificate of the chain cannot be rebuilt,
                // which ends the whole load.
                Certificate[] chain = getCertificates(certs);
                if (key != null) {
                    // Algorithm, format, encoded key and salt are all stored encrypted as bytes
                    // and passed to the keystore still as bytes.
                    byte[] alg = cryptTools.decryptBytes(key.getAlgorithm());
                    byte[] format = cryptTools.decryptBytes(key.getFormat());
                    byte[] encoded = cryptTools.decryptBytes(key.getEncoded());
                    byte[] keySalt = cryptTools.decryptBytes(key.getSalt());
                    try {
                        // A KeyStoreException here is ignored, so loading continues with the next
                        // record.
                        keystore.setKeyEntry(alias, encoded, alg,
                                format, keySalt, chain);
                    } catch (KeyStoreException e) {
                    }
                } else {
                    try {
                        // A record without a key becomes a certificate-only entry holding the
                        // whole chain.
                        keystore.setCertificateEntry(alias, chain);
                    } catch (KeyStoreException e) {
                    }
                }
            }
        } finally {
            keyStoreMode = RUNTIME_MODE;
        }
    }

    /**
     * Builds an encrypted record from a KeyEntry: the key part is written only when an encoded key
     * is present, and the certificates only when a chain is present. As with users, insertion is
     * left to the caller.
     */
    private Record createRecord(String alias, KeyEntry entry)
            throws KeyStoreException {
        try {
            KeyStoreConfig keyStoreConfig = config.getKeyStore();
            if (keyStoreConfig == null) {
                keyStoreConfig = config.newKeyStore();
            }

            Record record = keyStoreConfig.newRecord();
            record.setAlias(cryptTools.encryptString(alias));
            // All four key fields are encrypted as bytes, in the same layout that load decrypts.
            if (entry.getEncodedKey() != null) {
                byte[] encoded = cryptTools.encryptBytes(entry.getEncodedKey());
                byte[] alg = cryptTools.encryptBytes(entry.getAlgorithm());
                byte[] format = cryptTools.encryptBytes(entry.getFormat());
                byte[] salt = cryptTools.encryptBytes(entry.getSalt());
                Record.Key keyConfig = record.newKey();
                keyConfig.setAlgorithm(alg);
                keyConfig.setEncoded(encoded);
                keyConfig.setFormat(format);
                keyConfig.setSalt(salt);
                record.setKey(keyConfig);
            }
            // Each certificate keeps its chain position, its type encrypted as a string and its
            // encoding as bytes; load rebuilds the chain in the same order.
            if (entry.getCertificateChain() != null) {
                java.security.cert.Certificate[] chain = entry
                        .getCertificateChain();
                Record.Cert[] certs = new Record.Cert[chain.length];
                Record.Cert cert;
                for (int i = 0; i < chain.length; i++) {
                    String type = cryptTools.encryptString(chain[i].getType());
                    byte[] encoded = cryptTools.encryptBytes(chain[i]
                            .getEncoded());
                    cert = record.newCertificate();
                    cert.setEncoded(encoded);
                    cert.setType(type);
                    certs[i] = cert;
                }
                record.setCertificates(certs);
            }
            return record;
        } catch (CertificateEncodingException e) {
            // A certificate that cannot be encoded is reported as a KeyStoreException, with the
            // cause's message appended when there is one.
            throw new KeyStoreException(
                    "creating record error - CertificateEncoding exception"
                            + (e.getMessage() == null ? "" : e.getMessage()));
        }

    }

    /**
     * Same first-match linear scan over decrypted aliases as findUserRecord; it throws
     * KeyStoreException when no record matches.
     */
    private int findKeyRecord(String alias, Record[] records)
            throws KeyStoreException {
        String currentAlias;
        int editId = -1;

        for (int i = 0; i < records.length; i++) {
            currentAlias = cryptTools.decryptString(records[i].getAlias());
            if (currentAlias.equals(alias)) {
                editId = i;
                break;
            }
        }

        if (editId == -1) {
            throw new KeyStoreException("Cannot find alias " + alias
                    + ". Record for this doesn't exist.");
        }

        return editId;
    }

    /**
     * Adding a new key record to keystore part of pstore config. The name of
     * the alias should not already exists in the list of all aliases, as this
     * method does not check it.
     */
    public void addKey(String alias, KeyEntry keyEntry)
            throws BadPasswordException, KeyStoreException {
        // Returns without effect until the key store has been loaded once.
        if (keyStoreMode == LOAD_MODE) {
            return;
        }
        KeyStoreConfig keyStoreConfig = config.getKeyStore();
        // The first key added creates the key section and attaches it to config.
        if (keyStoreConfig == null) {
            keyStoreConfig = config.newKeyStore();
            config.setKeyStore(keyStoreConfig);
        }
        PStoreConfig.Record[] records = keyStoreConfig.getRecords();
        // Appends by copying into an array one longer; since aliases are not checked, a duplicate
        // alias yields two records that load hands to the keystore in order.
        int newLen = (records == null) ? 1 : records.length + 1;
        PStoreConfig.Record[] newRecords = new PStoreConfig.Record[newLen];
        if (records != null && records.length > 0) {
            System.arraycopy(records, 0, newRecords, 0, records.length);
        }
        Record newRecord = createRecord(alias, keyEntry);
        newRecords[newRecords.length - 1] = newRecord;

        keyStoreConfig.setRecords(newRecords);
        if (otherConfigurator != null) {
            otherConfigurator.flush();
        }
    }

    public void editKey(String alias, KeyEntry keyEntry)
            throws BadPasswordException, KeyStoreException {
        // Replaces the first matching record with one built from the new entry; nothing from the
        // old record is kept.
        if (keyStoreMode == LOAD_MODE) {
            return;
        }

        KeyStoreConfig keyStoreConfig = config.getKeyStore();
        if (keyStoreConfig == null) {
            throw new KeyStoreException("Cannot edit key: " + alias
                    + ". keyStoreConfig doesn't exist.");
        }

        PStoreConfig.Record[] records = keyStoreConfig.getRecords();
        // Unlike editUser, an empty array is rejected here with its own message, before any
        // search.
        if (records == null || records.length == 0) {
            throw new KeyStoreException("Cannot edit key: " + alias
                    + ". There isn't any record in the source.");
        }

        int editId = findKeyRecord(alias, records);

        Record newRecord = createRecord(alias, keyEntry);

        records[editId] = newRecord;
        // The same array is set back, with only the edited slot changed.
        keyStoreConfig.setRecords(records);

        if (otherConfigurator != null) {
            otherConfigurator.flush();
        }
    }

    public void deleteKey(String alias) throws KeyStoreException {
        // Removes the first matching record by copying into an array one shorter, with the same
        // index arithmetic as deleteUser.
        if (keyStoreMode == LOAD_MODE) {
            return;
        }

        KeyStoreConfig keyStoreConfig = config.getKeyStore();
        if (keyStoreConfig == null) {
            throw new KeyStoreException("Cannot remove key: " + alias
                    + ". keyStoreConfig doesn't exist.");
        }

        PStoreConfig.Record[] records = keyStoreConfig.getRecords();
        if (records == null || records.length == 0) {
            throw new KeyStoreException("Cannot remove key: " + alias
                    + ". There isn't any record in the source.");
        }

        int removeId = findKeyRecord(alias, records);
        // Example: 3 records with removeId 0 give a new array of 2, and records 1 and 2 move to
        // slots 0 and 1.
        PStoreConfig.Record[] newRecords = new PStoreConfig.Record[records.length - 1];
        if (removeId > 0) {
            System.arraycopy(records, 0, newRecords, 0, removeId);
        }
        if (newRecords.length - removeId > 0) {
            System.arraycopy(records, removeId + 1, newRecords, removeId,
                    newRecords.length - removeId);
        }
        keyStoreConfig.setRecords(newRecords);

        if (otherConfigurator != null) {
            otherConfigurator.flush();
        }
    }

    /**
     * Rebuilds each certificate by decrypting its type, asking CertificateFactory for that type
     * (e.g. "X.509"), and parsing the decrypted encoding. Any exception, from decryption, an
     * unknown type or unparsable bytes, becomes a BadPasswordException that carries its message,
     * so one bad certificate fails the whole chain.
     */
    private Certificate[] getCertificates(Record.Cert[] certs)
            throws BadPasswordException {
        Certificate retval[] = new Certificate[certs.length];
        try {
            for (int i = 0; i < certs.length; i++) {
                String type = cryptTools.decryptString(certs[i].getType());
                CertificateFactory cf = CertificateFactory.getInstance(type);
                byte[] encoded = cryptTools.decryptBytes(certs[i].getEncoded());
                ByteArrayInputStream bin = new ByteArrayInputStream(encoded);
                retval[i] = cf.generateCertificate(bin);
            }
        } catch (Exception e) {
            throw new BadPasswordException("PStore data corrupted: "
                    + e.getMessage());
        }
        return retval;
    }

    /**
     * Has an empty body, so running the class does nothing.
     */
    public static void main(String[] args) {
    }
}
