package com.ixretia.wasp.admin.preferences.transport;

import java.io.Serializable;

import org.garnetor.transport.config.TransportConfig;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.admin.preferences.TaggedValueTempl;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;

/**
 * Base class for Transport preferences.
 *
 * @prefs.doc 6 Transport base preference abstract class.
 */
public abstract class TransportPrefs implements Serializable {

    /**
     * @prefs.doc 6 Transport configuration name preference.
     */
    public static final TaggedValueTempl tvNAME = new TaggedValueTempl("name", 6, "Transport Name");

    /**
     * @prefs.doc 6 Transport class name preference.
     */
    public static final TaggedValueTempl tvCLASS_NAME = new TaggedValueTempl("className", 6, "Transport Class Name");

    /*
     * Internal value holding the dispatcher key.
     */
    public static final TaggedValueTempl tvDISPATCHER_CLASS = new TaggedValueTempl("_dispatcher_class", 6, null);

    String name;
    String className;
    String classSpace;
    /**
     * This value is read and written under the tvDISPATCHER_CLASS tag.
     */
    String key;

    /**
     * Constructor for serialization.
     */
    public TransportPrefs() {
    }

    /**
     * Create this object with data from TaggedStructure
     *
     * @param prefs
     */
    public TransportPrefs(TaggedStructure prefs) {
        // Only name, class name and key are read. classSpace has no tag here or in
        // toTaggedStructure, so it stays null for objects built from a structure.
        name = (String) prefs.readValue(tvNAME);
        className = (String) prefs.readValue(tvCLASS_NAME);
        key = (String) prefs.readValue(tvDISPATCHER_CLASS);
    }

    /**
     * Constructor.
     *
     * @param key
     * @param name
     * @param className
     * @param classSpace
     */
    public TransportPrefs(String key, String name, String className, String classSpace) {
        this.key = key;
        this.name = name;
        this.className = className;
        this.classSpace = classSpace;
    }

    /**
     * Constructor. Uses metadata and transport config data as input.
     *
     * @param key
     * @param md
     * @param config
     */
    public TransportPrefs(String key, PrefsMetadata md, TransportConfig config) {
        this.key = key;
        // The name comes from the metadata, not from the transport config.
        name = md.name;
        className = config.getClassName();
        classSpace = config.getClassSpaceName();
    }

    /**
     * Get key.
     *
     * @return key
     */
    public String getKey() {
        return key;
    }

    /**
     * Get transport config name.
     *
     * @return transport config name
     * @prefs.doc 6 Transport config name.
     */
    public String getName() {
        return name;
    }

    /**
     * Set transport config name.
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get name of transport "class name".
     *
     * @return name of transport "class name"
     * @prefs.doc 6 Transport class name.
     */
    public String getClassName() {
        return className;
    }

    /**
     * Set name of transport "class name".
     *
     * @param className
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Get name of transport class space.
     *
     * @return name of transport class space
     */
    public String getClassSpace() {
        return classSpace;
    }

    /**
     * Set name of transport class space.
     *
     * @param classSpace
     */
    public void setClassSpace(String classSpace) {
        this.classSpace = classSpace;
    }

    /**
     * Create TaggedStructure representation of this object. Used internally to create
     * structure for preferences framework.
     *
     * @param transportPrefs
     * @return TaggedStructure representation of data in object
     */
    public TaggedStructure toTaggedStructure(TaggedStructure transportPrefs) {
        // classSpace is not written. The same structure is returned so that subclass overrides can
        // append their own values to it.
        transportPrefs.writeValue(tvNAME, name);
        transportPrefs.writeValue(tvCLASS_NAME, className);
        transportPrefs.writeValue(tvDISPATCHER_CLASS, key);
        return transportPrefs;
    }

    /**
     * Get inforamtive message about this instance contents.
     *
     * @return human readable description of instance contents
     */
    public String toString() {
        // key is left out of this description.
        return new StringBuffer().append("TransPrefs: ").append(name).append(",").append(className).append(",").append(classSpace).toString();
    }

    /**
     * Comparison method based on class name, class space, key and name.
     *
     * @param o object to compare
     * @return true if same
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Because of the instanceof test, a subclass instance passed in is compared only on these
        // four fields here.
        if (o instanceof TransportPrefs == false) return false;

        final TransportPrefs transportPrefs = (TransportPrefs) o;

        // Each field is compared so that a null matches only another null.
        if (this.className != null ? !this.className.equals(transportPrefs.className) : transportPrefs.className != null) return false;
        if (this.classSpace != null ? !this.classSpace.equals(transportPrefs.classSpace) : transportPrefs.classSpace != null) return false;
        if (this.key != null ? !this.key.equals(transportPrefs.key) : transportPrefs.key != null) return false;
        if (this.name != null ? !this.name.equals(transportPrefs.name) : transportPrefs.name != null) return false;

        return true;
    }

    public int hashCode() {
        // Only name is hashed. Equal objects always have equal names, so the hash agrees with
        // equals. Objects that differ only in other fields get the same hash.
        return name != null ? name.hashCode() : 0;
    }
}
