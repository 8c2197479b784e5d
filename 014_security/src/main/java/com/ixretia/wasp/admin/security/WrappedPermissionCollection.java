/*
 * Carries a PermissionCollection as its class name plus a list of WrappedPermission entries, so it
 * can be serialized as a bean and rebuilt later. The PermissionCollection constructor wraps each
 * element and keeps the original object. toPermissionCollection returns that cached object if
 * present. Otherwise, for an instance filled through the no-arg constructor and setters, it
 * instantiates the recorded class and adds each permission back in list order.
 */
package com.ixretia.wasp.admin.security;

import com.garnetor.debug.Category;

import java.io.Serializable;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.garnetor.util.RuntimeWrappedException;

public class WrappedPermissionCollection implements Serializable {

    private static final Category cat = Category.getCategory("com.ixretia.wasp.admin.security.WrappedPermissionCollection");

    String type;

    /**
     * Must hold only WrappedPermission elements, because toPermissionCollection casts each entry
     * and any other type fails there.
     */
    List permissionsList = new LinkedList();

    PermissionCollection permissionCollection;

    public WrappedPermissionCollection() {
    }

    public WrappedPermissionCollection(PermissionCollection col) {
        for (Enumeration enumeration = col.elements(); enumeration.hasMoreElements();) {
            permissionsList.add(new WrappedPermission((Permission) enumeration.nextElement()));
        }
        this.type = col.getClass().getName();
        this.permissionCollection = col;
    }

    public PermissionCollection toPermissionCollection() {
        if (permissionCollection != null) {
            return permissionCollection;
        }
        try {
            // Loads type through the class loader of WrappedPermissionCollection and calls its
            // no-arg constructor, caching the class reference on first use. A null type, or a
            // class without a public no-arg constructor, ends in the catch below.
            permissionCollection = (PermissionCollection) (wrappedPermissionCollectionClass == null ? (wrappedPermissionCollectionClass = classForName("com.ixretia.wasp.admin.security.WrappedPermissionCollection")) : wrappedPermissionCollectionClass).getClassLoader().loadClass(type).newInstance();

            for (Iterator it = permissionsList.iterator(); it.hasNext();) {
                WrappedPermission perm = (WrappedPermission) it.next();
                // PermissionCollection.add rejects read-only collections and unsupported
                // permission types by throwing. Those failures, like any failure in toPermission,
                // are also wrapped below.
                permissionCollection.add(perm.toPermission());
            }
            return permissionCollection;
        } catch (Exception e) {
            cat.error("Unable to create(transform) permission", e);
            throw new RuntimeWrappedException("Unable to construct wrapped permission collection", e);
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List getPermissionsList() {
        return permissionsList;
    }

    public void setPermissionsList(List permissionsList) {
        this.permissionsList = permissionsList;
    }


    public String toString() {
        return "WRCol:[ " + permissionsList + " ]";
    }


    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class wrappedPermissionCollectionClass;
}
