/*
 * Carries a java.security.Permission as three strings (class name, name and actions) so it can be
 * serialized as a bean and rebuilt on the other side. The Permission constructor records both the
 * strings and the live object. The three-string constructor builds the object at once through
 * toPermission, and the no-arg constructor plus setters leave building until toPermission is first
 * called. toPermission instantiates the class reflectively and caches the result. checkGuard,
 * implies and newPermissionCollection all go through toPermission.
 */
package com.ixretia.wasp.admin.security;

import com.garnetor.debug.Category;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.security.Permission;
import java.security.PermissionCollection;

import org.garnetor.util.RuntimeWrappedException;

public class WrappedPermission implements Serializable {

    private static final Category cat = Category.getCategory("com.ixretia.wasp.admin.security.WrappedPermission");

    String type;
    String name;
    String actions;
    /**
     * Cache of the built Permission. Once it is set, toPermission returns it without consulting
     * the strings.
     */
    Permission permission;

    public WrappedPermission() {

    }

    public WrappedPermission(String type, String name) {
        this(type, name, null);
    }

    /**
     * Builds the Permission eagerly, so an unknown type or an unsuitable constructor fails here
     * with RuntimeWrappedException.
     */
    public WrappedPermission(String type, String name, String actions) {
        this.type = type;
        this.name = name;
        this.actions = actions;
        this.permission = toPermission();
    }

    public WrappedPermission(Permission perm) {
        this.type = perm.getClass().getName();
        this.name = perm.getName();
        this.actions = perm.getActions();
        this.permission = perm;
    }

    public Permission toPermission() {
        if (permission != null) {
            return permission;
        }
        try {
            Class permClass = Class.forName(type);
            // Counts the non-null strings to pick the constructor arity. A name alone gives
            // (String), and name plus actions gives (String, String). A null name with non-null
            // actions also gives (String), with actions passed as the only argument.
            int what = 0;
            if (name != null) {
                what++;
            }
            if (actions != null) {
                what++;
            }
            Object[] params = new Object[what];
            what = 0;
            if (name != null) {
                params[what++] = name;
            }
            if (actions != null) {
                params[what++] = actions;
            }
            // Parameter types come from the runtime classes of the arguments, which are String in
            // every case here.
            Class[] signature = new Class[what];
            for (int i = 0; i < what; i++) {
                signature[i] = params[i].getClass();
            }
            Constructor constr = null;
            constr = permClass.getConstructor(signature);
            if (constr == null) {
                throw new RuntimeWrappedException("Unable to construct wrapped permission: No suitable constructor " + what + " parameters!");
            }
            permission = (Permission) constr.newInstance(params);
            return permission;
        } catch (Exception e) {
            cat.error("Unable to create(transform) permission", e);
            throw new RuntimeWrappedException("Unable to construct permission with specified parameters: type=" + type + " name=" + name + " actions=" + actions, e);
        }

    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public void checkGuard(Object object) {
        toPermission().checkGuard(object);
    }

    public boolean implies(Permission permission) {
        return toPermission().implies(permission);
    }

    public PermissionCollection newPermissionCollection() {
        return toPermission().newPermissionCollection();
    }

    public String toString() {
        return "WPerm:" + type + "," + name + ":" + actions + ";";
    }


    /**
     * Hashes on name alone. Objects that are equal under equals share the same name, so they also
     * hash alike.
     */
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }


    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (!(o instanceof WrappedPermission)) return false;

        final WrappedPermission wrappedPermission = (WrappedPermission) o;

        if (actions != null ? !actions.equals(wrappedPermission.actions) : wrappedPermission.actions != null) return false;
        if (name != null ? !name.equals(wrappedPermission.name) : wrappedPermission.name != null) return false;
        if (type != null ? !type.equals(wrappedPermission.type) : wrappedPermission.type != null) return false;

        return true;
    }
}
