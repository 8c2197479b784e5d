package com.ixretia.wasp.mgmt.preferences;

import com.garnetor.config.xml.ConfiguratorProxyHandler;
import com.garnetor.config.xml.XMLConfigurable;
import com.garnetor.config.xml.XMLConfigurator;
import com.garnetor.debug.Category;
import com.garnetor.util.xml.DOMWriter;
import com.garnetor.wasp.ClassSpace;
import com.garnetor.wasp.ClassSpaceHelper;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.garnetor.wasp.Context;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.PackageInfo;
import org.ixretia.wasp.admin.PackageRepository;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Set of helper methods to work with preferences.
 * These methods can help to work with preference as with JavaBean
 * and hide its XML DOM orientation
 *
 */
public class PreferencesHelper {

    private final static Category cat = Category.getCategory("com.ixretia.wasp.mgmt.preferences.PreferencesHelper");

    /**
     * Helper variable that stores the XMLConfigurable DOM and the preference
     * metadata for each bean created by DOM2Bean.
     * Beans are held by weak keys and matched by instance identity, not by equality.
     */
    private static Map beans = Collections.synchronizedMap(new WeakHelperMap());


    /**
     * Convert preference DOM from <code>meta</code> to JavaBean
     *
     * @param dom XML preference configuration structure
     * @param meta Preference Metadata to get information what JavaBean is wanted
     * @return Object
     * @throws AdminServiceException On unexpected error
     */
    public static Object DOM2Bean(Element dom, PrefsMetadata meta) throws AdminServiceException {
        Class iface = null;
        try {
            iface = findIface(meta.configurationIface);
        } catch(ClassNotFoundException e) {
            // The cause is kept, and the failure is logged before it is thrown to the caller.
            AdminServiceException ase = new AdminServiceException("Server Preference " + meta.name +
                    " has unknown iface " + meta.configurationIface, e);
            cat.error(ase);
            throw ase;
        }
        return DOM2Bean(dom, meta, iface);
    }

    /**
     * Convert preference DOM from <code>meta</code> to JavaBean
     *
     * @param dom XML preference configuration structure
     * @param meta Preference Metadata
     * @param iface Interface with JavaBean definition
     * @return Object
     * @throws AdminServiceException On unexpected error
     */
    public static Object DOM2Bean(
            Element dom, PrefsMetadata meta, Class iface) throws AdminServiceException {

        cat.debug("DOM2Bean Pref name:"+meta.name);
        cat.debug(DOMWriter.serialize(dom, true));
        
        // The configurator must be an XMLConfigurator, because XMLConfigurable needs it to build
        // the bean.
        Object conf = Context.getInstance(
            "org.garnetor.config.IConfigurator"
        );

        // do checkes on local side
        if(!(conf instanceof XMLConfigurator)) {
            AdminServiceException ase =  new AdminServiceException(
                    "XMLConfigurator is required to work");
            cat.error(ase);
            throw ase;
        }
        if (!iface.isInterface()) {
            AdminServiceException ase =  new AdminServiceException(
                    "Server Preference " + meta.name
                    + " has not iface of interface type "
                    + meta.configurationIface);
            cat.error(ase);
            throw ase;
        }
        // The configurable type is built as meta.type + ":" + meta.typeSpecific, e.g. "a" and "b"
        // give "a:b". narrow returns null when the DOM cannot back the interface.
        Object bean = new XMLConfigurable(
            dom,
            meta.type+":"+meta.typeSpecific,
            (XMLConfigurator)conf, false, ""
        ).narrow(iface);
        if (bean == null) {
            AdminServiceException ase = new AdminServiceException(
                    "Server Preference " + meta.name
                    + " cannot be converted into bean "
                    + meta.configurationIface);
            cat.error(ase);
            throw ase;
        }

        // pair bean and dom trough helper internal variable
        beans.put(bean, new Object[]{ dom, meta });

        return bean;
    }

    /**
     * Copy bean properties to another. It expects strict bean interface compatibility.
     * @param src source bean. It must be valid java bean. No tweak handled
     * @param dst destination bean. Use this method with beans converted
     *        from Preferences ( PreferenceHelper.getPreferenceBeanByName )
     * @return Array of warnings generated during copy process
     * @throws org.ixretia.wasp.admin.AdminServiceException Copy failed
     */
    public static String[] copyBean(Object src, Object dst) throws AdminServiceException {
        return copyBean(src, dst, true);
    }

    /**
     * Copy bean properties to another. It expects lesser strict bean checking
     * @param src source bean. It must be valid java bean. No tweak handled
     * @param dst destination bean. Use this method with beans converted
     *        from Preferences ( PreferenceHelper.getPreferenceBeanByName )
     * @param strictCompatibilityCheck do not allow to write on a bean in case of property mismatch
     * @return Array of warnings generated during copy process
     * @throws org.ixretia.wasp.admin.AdminServiceException Copy failed
     */
    public static String[] copyBean(Object src, Object dst, boolean strictCompatibilityCheck) throws AdminServiceException {
        try {
            // get bean pojos infos
            PropertyDescriptor[] psrc =
                Introspector.getBeanInfo(src.getClass()).getPropertyDescriptors();
            PropertyDescriptor[] pdst =
                Introspector.getBeanInfo(dst.getClass()).getPropertyDescriptors();
            LinkedList warn = new LinkedList();

            // do check on basic inter bean compatibility
            if (strictCompatibilityCheck &&
                    (psrc == null || pdst == null || psrc.length != pdst.length)) {
                throw new IntrospectionException(
                        "BeanCopy: uncompatible beans"
                );
            }
            // check for property compatibility
            int[] okProp = new int[psrc.length];
            for (int i = 0; i < psrc.length; i++) {
                // -1 marks a property that is not copied. Otherwise the slot holds the index of
                // the matching destination descriptor.
                okProp[i] = -1; // unititialized
                // "class" comes from getClass() and has no setter, so it is skipped without a
                // warning.
                if ( psrc[i].getName().compareTo("class") == 0)
                    continue;
                // try to find property on dst
                int j;
                for (j = 0; j < pdst.length; j++) {
                    if ( psrc[i].getName().compareTo(pdst[j].getName()) == 0 )
                        break;
                }
                if ( j == pdst.length ) {
                    warn.add("BeanCopy: cannot find property "+psrc[i].getName()+
                        " on the destination bean");
                    continue;
                }
                Method mtdsrcget = psrc[i].getReadMethod();
                Method mtddstset = pdst[j].getWriteMethod();

                // Checks run in this order: name, type, getter, setter. Each failed property
                // yields exactly one warning and is skipped.
                if ( !isCompatible(psrc[i].getPropertyType(), pdst[j].getPropertyType()) ) {
                    warn.add("BeanCopy: property type of "+psrc[i].getName()+
                        " differ in destination bean (" +
                         psrc[i].getPropertyType()+"!="+pdst[j].getPropertyType()+")");
                    continue;
                }

                if (mtdsrcget == null) {
                    warn.add("BeanCopy: property "+psrc[i].getName()+
                        " has no get method");
                    continue;
                }
                if (mtddstset == null) {
                    warn.add("BeanCopy: property "+psrc[i].getName()+
                        " has no set method on destination");
                    continue;
                }
                okProp[i] = j;
            }
            // now transfer values of the compatible properties
            Document dstdoc = null;
            // Only a proxy destination has a backing document. If the proxy's handler is not a
            // ConfiguratorProxyHandler, this cast throws ClassCastException out of the method.
            // When dstdoc is null, proxy values are set by reference as-is.
            if (Proxy.isProxyClass(dst.getClass())) {
                dstdoc = ((ConfiguratorProxyHandler)Proxy.getInvocationHandler(dst))
                    .getXMLConfigurable().getConfigElement().getOwnerDocument();
            }
            Object conf = null;
            conf = Context.getInstance("org.garnetor.config.IConfigurator");
            for (int i = 0; i < psrc.length; i++) {
                if (okProp[i] == -1)
                    continue;
                Method mtdsrcget = psrc[i].getReadMethod();
                Method mtddstset = pdst[okProp[i]].getWriteMethod();
                try {
                    Object srcval = mtdsrcget.invoke(src);
                    // Null is passed through to the setter. For a primitive setter, invoke rejects
                    // null, and this surfaces as a warning.
                    if ( srcval == null ) {
                        mtddstset.invoke(dst, srcval);
                        continue;
                    }
                    if (srcval.getClass().isArray()) {
                        // We should handle array values
                        // ( each item of the array could be converted bean enterface )
                        int len = Array.getLength(srcval);
                        Class ctype = srcval.getClass().getComponentType();
                        // Only arrays of reference type pass this cast. A primitive array throws
                        // here and is reported as a warning for this property.
                        Object[] arr = (Object[]) Array.newInstance(ctype, len);
                        for (int j = 0; j < len; j++) {
                            Object obj = Array.get(srcval, j);
                            if (obj != null && Proxy.isProxyClass(obj.getClass()) && dstdoc != null) {
                                XMLConfigurable argConfigurable =
                                    ((ConfiguratorProxyHandler)Proxy.getInvocationHandler(obj))
                                    .getXMLConfigurable();
                                // A DOM node must belong to the destination document before it can
                                // be placed there. importNode makes a deep copy owned by dstdoc
                                // and leaves the source element untouched.
                                Element argElement = (Element)dstdoc.importNode(
                                    argConfigurable.getConfigElement(), true);
                                XMLConfigurable xcable = new XMLConfigurable(argElement, "",
                                        (XMLConfigurator)conf, false, null);
                                // The copied element is wrapped again, so the destination gets a
                                // fresh proxy of the array's component type. It does not share the
                                // source's proxy.
                                arr[j] = xcable.narrow(ctype);
                            } else {
                                arr[j] = obj;
                            }
                        }
                        mtddstset.invoke(dst, new Object[]{arr});
                        continue;
                    }
                    // proxies to garnetor interface could be created
                    // with XML configurable
                    // we should import node and create corresponding proxy
                    if (!srcval.getClass().isPrimitive() && Proxy.isProxyClass(srcval.getClass())
                        && dstdoc != null) {
                        ConfiguratorProxyHandler p = ((ConfiguratorProxyHandler)Proxy.getInvocationHandler(srcval));
                        XMLConfigurable argConfigurable = p.getXMLConfigurable();
                        Element argElement = (Element)dstdoc.importNode(
                            argConfigurable.getConfigElement(), true);
                        XMLConfigurable xcable = new XMLConfigurable(argElement, "",
                                (XMLConfigurator)conf, false, null);
                        // The new proxy is narrowed to the same interface as the source proxy, but
                        // it is backed by the element imported into the destination document.
                        mtddstset.invoke(dst, xcable.narrow(p.getInterfaceClass()));
                        continue;
                    }
                    // all other properties are set directly by reference
                    mtddstset.invoke(dst, srcval);
                } catch(Exception e) {
                    // A failure on one property never stops the rest of the copy. If the exception
                    // has no message, "null" is appended.
                    warn.add("BeanCopy: unexpected exception on property "+psrc[i].getName()+
                        ": "+e.getMessage());
                }
            }
            // An empty array means every property was copied.
            return (String[]) warn.toArray(new String[0]);
        } catch (IntrospectionException e) {
            AdminServiceException ase = new AdminServiceException(
                "BeanCopy failed", e);
            cat.error(ase);
            throw ase;
        }
    }

    /* check if type2 can be copied to type1 */
    private static boolean isCompatible(Class type1, Class type2) {
        // getPropertyType is null for indexed-only properties. Such a property matches only
        // another null type.
        if (type1 == null)
            return type1 == type2;
        if (type1.equals(type2))
            return true;
        // The boxed and primitive forms of short, int, long and boolean are interchangeable in
        // either direction, e.g. int with Integer. Different widths never match, e.g. int with
        // long. Any other type must be identical.
        if ((type1.equals(shortClass == null ? (shortClass = classForName("java.lang.Short")) : shortClass) ||
                type1.equals(Short.TYPE)) &&
                (type2.equals(shortClass == null ? (shortClass = classForName("java.lang.Short")) : shortClass) ||
                type2.equals(Short.TYPE)))
            return true;
        if ((type1.equals(integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass) ||
                type1.equals(Integer.TYPE)) &&
                (type2.equals(integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass) ||
                type2.equals(Integer.TYPE)))
            return true;
        if ((type1.equals(longClass == null ? (longClass = classForName("java.lang.Long")) : longClass) ||
                type1.equals(Long.TYPE)) &&
                (type2.equals(longClass == null ? (longClass = classForName("java.lang.Long")) : longClass) ||
                type2.equals(Long.TYPE)))
            return true;
        if ((type1.equals(booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass) ||
                type1.equals(Boolean.TYPE)) &&
                (type2.equals(booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass) ||
                type2.equals(Boolean.TYPE)))
            return true;
        return false;
    }

    /**
      * This method sets the system preferences.
      * @param adminService Reference to AdminService which should be used
      * @param bean new preference value
      * @return warnings and errors
      */
    public static String[] setPreferences(AdminService adminService, Object bean) throws AdminServiceException {
        // This sends the DOM and metadata paired with this exact bean instance. The bean must come
        // from DOM2Bean.
        return adminService.setPreferences(getBeanMetadata(bean), getBeanDOM(bean));
    }

    /**
      * This method sets the system preferences.
      * @param adminService Reference to AdminService which should be used
      * @param bean new preference value
      * @param endpoint ServiceEndpoint to work with
      * @return warnings and errors
      */
    public static String[] setEndpointPreferences(AdminService adminService, Object bean, ServiceEndpoint endpoint) throws AdminServiceException {
        return adminService.setEndpointPreferences(getBeanMetadata(bean), getBeanDOM(bean), endpoint);
    }


    /**
     * @param bean To get hierarchical DOM structure
     * @return DOM structure that is paired with configurable <code>bean</code>
     */
    public static Element getBeanDOM(Object bean) {
        // The bean must be the exact instance returned by DOM2Bean. A copy, or a bean from
        // anywhere else, fails with a RuntimeException.
        Object[] value = (Object[]) beans.get(bean);
        if (value == null) {
            throw new RuntimeException("ServerPreferences client side does not know queried bean instance");
        }
        return (Element) value[0];
    }

    /**
     * @param bean To get preference metadata
     * @return PrefsMetadata that is paired with configurable <code>bean</code>
     */
    public static PrefsMetadata getBeanMetadata(Object bean) {
        Object[] value = (Object[]) beans.get(bean);
        if (value == null) {
            throw new RuntimeException("ServerPreferences client side does not know queried bean instance");
        }
        return (PrefsMetadata) value[1];
    }

    /**
     * Return PrefsMetadata Structure found by name
     * @param adminService Reference to AdminService which should be used
     * @param name of server side preference
     * @return metadata structure of server side preference
     * @throws AdminServiceException On unexpected error
     */
    public static PrefsMetadata getPreferenceMetadataByName(AdminService adminService, String name) throws AdminServiceException {
        // grab all preferences structures
        PrefsMetadata pmd[] = adminService.getPrefsMetadata();
        for (int i = 0; i < pmd.length; i++) {
            // The match is exact and case-sensitive, and the first match wins. A null name throws
            // NullPointerException once there is at least one entry.
            if ( pmd[i].name.compareTo(name) == 0 ) {
                return pmd[i];
            }
        }
        throw new AdminServiceException("Preference named "+ name + " not found");
    }

    /**
     * Return endpoint PrefsMetadata Structure found by name
     * @param adminService Reference to AdminService which should be used
     * @param name of server side preference
     * @return metadata structure of server side preference
     * @throws AdminServiceException On unexpected error
     */
    public static PrefsMetadata getEndpointPreferenceMetadataByName(AdminService adminService, String name) throws AdminServiceException {
        // grab all preferences structures
        PrefsMetadata pmd[] = adminService.getEndpointPrefsMetadata();
        for (int i = 0; i < pmd.length; i++) {
            // Same lookup rules as getPreferenceMetadataByName, but over the endpoint metadata
            // list.
            if ( pmd[i].name.compareTo(name) == 0 ) {
                return pmd[i];
            }
        }
        throw new AdminServiceException("Preference named "+ name + " not found");
    }
    
    /**
     * return Preference DOM structure found by Metadata
     * @param adminService Reference to AdminService which should be used
     * @param name of getPreferences( PrefsMetadata )
     * @return DOM structure filled by server with configuration settings
     * @throws AdminServiceException On unexpected error
     */
    public static Element getPreferenceByName(AdminService adminService, String name) throws AdminServiceException {
        PrefsMetadata pmd = getPreferenceMetadataByName(adminService,name);
        return adminService.getPreferences(pmd);
    }

    /**
     * return Preference DOM structure for given Endpoint found by Metadata
     * @param adminService Reference to AdminService which should be used
     * @param name of getEndpointPreferences( PrefsMetadata, ServiceEndpoint )
     * @param endpoint endpoint to work with
     * @return DOM structure filled by server with configuration settings
     * @throws AdminServiceException On unexpected error
     */
    public static Element getEndpointPreferenceByName(AdminService adminService, String name, ServiceEndpoint endpoint) throws AdminServiceException {
        PrefsMetadata pmd = getEndpointPreferenceMetadataByName(adminService,name);
        return adminService.getEndpointPreferences(pmd, endpoint);
    }

    /**
     * return Preference Java Bean structure found by Metadata
     * @param adminService Reference to AdminService which should be used
     * @param name of getPreferences( PrefsMetadata )
     * @return Java Bean filled by server with configuration settings
     * @throws AdminServiceException On unexpected error
     */
    public static Object getPreferenceBeanByName(AdminService adminService, String name) throws AdminServiceException {
        PrefsMetadata pmd = getPreferenceMetadataByName(adminService,name);
        // The returned bean is registered, so it can later be passed to copyBean and
        // setPreferences.
        return DOM2Bean(adminService.getPreferences(pmd), pmd);
    }

    /**
     * return Endpoint Preference Java Bean structure for given Endpoint found by Metadata
     * @param adminService Reference to AdminService which should be used
     * @param name of getEndpointPreferences( PrefsMetadata )
     * @param endpoint endpoint to work with
     * @return Java Bean filled by server with configuration settings
     * @throws AdminServiceException On unexpected error
     */
    public static Object getEndpointPreferenceBeanByName(AdminService adminService, String name, ServiceEndpoint endpoint) throws AdminServiceException {
        PrefsMetadata pmd = getEndpointPreferenceMetadataByName(adminService,name);
        // The returned bean is registered like the one from getPreferenceBeanByName, so it can be
        // passed to setEndpointPreferences.
        return DOM2Bean(adminService.getEndpointPreferences(pmd, endpoint), pmd);
    }

    /**
     * Add new item to array
     * @param array what we want to change
     * @param newItem what we want to add
     * @return array with appended newItem
     */
    public static Object[] addItem2array(Object[] array, Object newItem) {
        // The runtime component type is kept, so the result can be cast back to the caller's array
        // type, e.g. String[2] plus an item gives String[3]. An item of an incompatible type
        // throws ArrayStoreException, and a null array throws NullPointerException.
        Object[] newArray = (Object[])Array.newInstance(
                array.getClass().getComponentType(),
                array.length + 1);
        System.arraycopy(array, 0, newArray, 0, array.length);
        newArray[newArray.length -1] = newItem;
        return newArray;
    }



    /**
     * found interface class in current JVM classpath or in the class loaders of the installed packages
     * @param ifaceName name of interface to search
     * @return iface finded interface
     * @throws ClassNotFoundException if the class is not found or is not an interface
     */
    static public Class findIface(String ifaceName) throws ClassNotFoundException {
        Class iface = null;
        try {
            // This class's own loader is tried first. The package class spaces are searched only
            // when that fails, and the first loader that finds the class wins.
            iface = Class.forName(ifaceName);
        } catch(ClassNotFoundException e) {
            // probably it is located in a different classloader
            // search this classloder
            PackageRepository packageRepository =
                    (PackageRepository) Context.getInstance(
                            PackageRepository.class.getName());
            PackageInfo[] pis = packageRepository.getAllPackages();
            for (int j = 0; j < pis.length; j++) {
                String classLoader = pis[j].classLoader;
                ClassSpace cs = ClassSpaceHelper.getClassSpace(classLoader);
                ClassLoader cl = cs.getClassLoader();
                try {
                    iface = cl.loadClass(ifaceName);
                    break;
                } catch (ClassNotFoundException ee) {
                    // do nothing and continue loader search
                }
            }
        }
        // A class that is found but is not an interface is also reported as
        // ClassNotFoundException, so callers treat both cases as an unknown interface. If the
        // non-interface is found on the first try, the package loaders are not searched.
        if (iface == null) {
            throw new ClassNotFoundException(
                "Interface " + ifaceName + " not found");
        } else if (!iface.isInterface()) {
            throw new ClassNotFoundException(
                "Interface " + ifaceName + " class found, but it is not an interace");
        }
        return iface;
    }

    /**
     * These are filled lazily by isCompatible. A concurrent double fill is harmless because
     * Class.forName returns the same Class object.
     */
    private static Class shortClass;
    private static Class integerClass;
    private static Class longClass;
    private static Class booleanClass;

    static Class classForName (String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            // The wrapper classes always exist, so the checked exception is turned into an Error
            // and callers need no handler.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }



    private static class WeakHelperMap
            extends AbstractMap
            implements Map {

        private static class WeakKey extends WeakReference {
            private int hashcode = 0;

            public WeakKey(Object o) {
                super(o);
            }

            public WeakKey(Object o, ReferenceQueue q) {
                super(o, q);
            }

            public static WeakKey create(Object o) {
                if (o == null) {
                    return null;
                } else {
                    return new WeakKey(o);
                }
            }

            public static WeakKey create(Object o, ReferenceQueue q) {
                if (o == null) {
                    return null;
                } else {
                    return new WeakKey(o, q);
                }
            }

            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (!(o instanceof WeakKey)) {
                    return false;
                }
                // Keys match only when they wrap the very same instance. A bean that is equal to,
                // but not the same as, one returned by DOM2Bean is not found.
                return this.get() == ((WeakKey) o).get();
            }

            /**
             * Every key hashes to the same value, which keeps hashCode consistent with
             * identity-based equals, because the referent's own hashCode is not used. The HashMap
             * therefore tells keys apart only through equals.
             */
            public int hashCode() {
                return this.hashcode;
            }
        }
        private Map hash;
        private ReferenceQueue refqueue = new ReferenceQueue();

        private void flushKeys() {
            WeakKey wk;
            while ((wk = (WeakKey)refqueue.poll()) != null) {
                hash.remove(wk);
            }
        }

        public WeakHelperMap() {
            hash = new HashMap();
        }

        public boolean containsKey(Object key) {
            return hash.containsKey(WeakKey.create(key));
        }

        /**
         * The lookup key needs no queue because it only serves the equality check. A null key
         * becomes the HashMap null key.
         */
        public Object get(Object key) {
            return hash.get(WeakKey.create(key));
        }

        public Object put(Object key, Object value) {
            // Entries whose bean has been collected are purged only on put, remove and clear. A
            // get never flushes, so stale entries stay in the map until the next write.
            flushKeys();
            return hash.put(WeakKey.create(key, refqueue), value);
        }

        public Object remove(Object key) {
            flushKeys();
            return hash.remove(WeakKey.create(key));
        }

        public void clear() {
            flushKeys();
            hash.clear();
        }

        /**
         * AbstractMap builds size, isEmpty, keySet, values, containsValue, equals, hashCode and
         * toString on entrySet, so all of them throw here. Only get, put, remove, containsKey and
         * clear work.
         */
        public Set entrySet() {
            throw new RuntimeException("WeakHelperMap doest not support entrySet()");
        }
    }
}
