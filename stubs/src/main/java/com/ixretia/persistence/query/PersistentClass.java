// Stand-in for the host persistence layer: the table that keeps objects of one class. The table
// is named after the class (its simple name), its columns after the class's public fields
// (inherited ones first, in the order written); the fields whose names end in "PK" form the
// primary key. Values other than numbers, booleans and strings are stored serialized.
package com.ixretia.persistence.query;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PersistentClass {
    private static final Map instances = new HashMap();

    private final Class type;
    private final List fields = new ArrayList();
    private final Map byName = new HashMap();

    private PersistentClass(Class type) {
        this.type = type;
        List chain = new ArrayList();
        for (Class c = type; c != null && c != Object.class; c = c.getSuperclass())
            chain.add(0, c);
        for (int i = 0; i < chain.size(); i++) {
            Field[] declared = ((Class) chain.get(i)).getDeclaredFields();
            for (int j = 0; j < declared.length; j++) {
                int m = declared[j].getModifiers();
                if (Modifier.isPublic(m) && !Modifier.isStatic(m) && !Modifier.isTransient(m)) {
                    PersistentField f = new PersistentField(this, declared[j]);
                    fields.add(f);
                    byName.put(f.name(), f);
                }
            }
        }
    }

    public static synchronized PersistentClass getInstance(Class type) {
        PersistentClass pc = (PersistentClass) instances.get(type);
        if (pc == null) {
            pc = new PersistentClass(type);
            instances.put(type, pc);
        }
        return pc;
    }

    /** The table name. */
    public String getName() {
        return type.getSimpleName();
    }

    public Class getType() {
        return type;
    }

    public PersistentField field(String name) {
        PersistentField f = (PersistentField) byName.get(name);
        if (f == null)
            throw new IllegalArgumentException("No public field " + name + " in " + type.getName());
        return f;
    }

    /** The column of that name, or null. */
    public PersistentField findField(String name) {
        return (PersistentField) byName.get(name);
    }

    public List getFields() {
        return fields;
    }

    // ---- statements on the table ----

    /** Creates the table and the indexes whose columns it has, unless they exist. */
    public void create(Connection c, PersistentFieldCollection[] indexes) throws SQLException {
        StringBuffer sql = new StringBuffer("CREATE TABLE IF NOT EXISTS ").append(getName()).append(" (");
        StringBuffer keys = new StringBuffer();
        for (int i = 0; i < fields.size(); i++) {
            PersistentField f = (PersistentField) fields.get(i);
            sql.append(i > 0 ? ", " : "").append(f.name()).append(' ').append(sqlType(f.getField().getType()));
            if (f.isKey())
                keys.append(keys.length() > 0 ? ", " : "").append(f.name());
        }
        if (keys.length() > 0)
            sql.append(", PRIMARY KEY (").append(keys).append(')');
        sql.append(')');
        Statement st = c.createStatement();
        try {
            st.executeUpdate(sql.toString());
            for (int i = 0; indexes != null && i < indexes.length; i++) {
                List names = indexes[i].getNames();
                boolean all = true;
                for (int j = 0; j < names.size(); j++)
                    all &= byName.containsKey(names.get(j));
                if (!all || names.isEmpty())
                    continue;
                String columns = String.join(", ", names);
                st.executeUpdate("CREATE INDEX IF NOT EXISTS " + getName() + "_" + String.join("_", names)
                        + " ON " + getName() + " (" + columns + ")");
            }
        } finally {
            st.close();
        }
    }

    public int insert(Connection c, Object o) throws SQLException {
        StringBuffer sql = new StringBuffer("INSERT INTO ").append(getName()).append(" (");
        StringBuffer marks = new StringBuffer();
        for (int i = 0; i < fields.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(((PersistentField) fields.get(i)).name());
            marks.append(i > 0 ? ", ?" : "?");
        }
        sql.append(") VALUES (").append(marks).append(')');
        PreparedStatement ps = c.prepareStatement(sql.toString());
        try {
            for (int i = 0; i < fields.size(); i++)
                bind(ps, i + 1, (PersistentField) fields.get(i), o);
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /** Writes the columns the filter takes (all but the key without one) to the row of o's key. */
    public int update(Connection c, Object o, PersistentFieldFilter filter) throws SQLException {
        List set = new ArrayList(), key = new ArrayList();
        for (int i = 0; i < fields.size(); i++) {
            PersistentField f = (PersistentField) fields.get(i);
            if (f.isKey())
                key.add(f);
            else if (filter == null || filter.accepts(f.name()))
                set.add(f);
        }
        if (set.isEmpty())
            return 0;
        StringBuffer sql = new StringBuffer("UPDATE ").append(getName()).append(" SET ");
        for (int i = 0; i < set.size(); i++)
            sql.append(i > 0 ? ", " : "").append(((PersistentField) set.get(i)).name()).append("=?");
        for (int i = 0; i < key.size(); i++)
            sql.append(i > 0 ? " AND " : " WHERE ").append(((PersistentField) key.get(i)).name()).append("=?");
        PreparedStatement ps = c.prepareStatement(sql.toString());
        try {
            int n = 1;
            for (int i = 0; i < set.size(); i++)
                bind(ps, n++, (PersistentField) set.get(i), o);
            for (int i = 0; i < key.size(); i++)
                bind(ps, n++, (PersistentField) key.get(i), o);
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    private static void bind(PreparedStatement ps, int index, PersistentField f, Object o) throws SQLException {
        try {
            bind(ps, index, f.getField().getType(), f.getField().get(o));
        } catch (IllegalAccessException e) {
            throw new SQLException("Cannot read " + f, e);
        }
    }

    // ---- values: Java field <-> SQL column ----

    static String sqlType(Class t) {
        if (t == int.class || t == Integer.class || t == short.class || t == byte.class)
            return "INT";
        if (t == long.class || t == Long.class)
            return "BIGINT";
        if (t == boolean.class || t == Boolean.class)
            return "BOOLEAN";
        if (t == double.class || t == float.class || t == Double.class || t == Float.class)
            return "DOUBLE PRECISION";
        if (t == String.class)
            return "VARCHAR";
        return "BLOB";
    }

    static void bind(PreparedStatement ps, int index, Class t, Object value) throws SQLException {
        if (value == null) {
            ps.setNull(index, t == String.class ? Types.VARCHAR : Types.BLOB);
        } else if (sqlType(t).equals("BLOB")) {
            ps.setBytes(index, serialize(value));
        } else {
            ps.setObject(index, value);
        }
    }

    public static Object read(ResultSet rs, int index, Class t, ClassLoader loader) throws SQLException {
        String st = sqlType(t);
        if (st.equals("INT")) {
            int v = rs.getInt(index);
            return t == short.class ? (Object) Short.valueOf((short) v) : t == byte.class ? (Object) Byte.valueOf((byte) v)
                    : rs.wasNull() && !t.isPrimitive() ? null : Integer.valueOf(v);
        }
        if (st.equals("BIGINT")) {
            long v = rs.getLong(index);
            return rs.wasNull() && !t.isPrimitive() ? null : Long.valueOf(v);
        }
        if (st.equals("BOOLEAN")) {
            boolean v = rs.getBoolean(index);
            return rs.wasNull() && !t.isPrimitive() ? null : Boolean.valueOf(v);
        }
        if (st.equals("DOUBLE PRECISION")) {
            double v = rs.getDouble(index);
            return t == float.class || t == Float.class ? (Object) Float.valueOf((float) v) : Double.valueOf(v);
        }
        if (st.equals("VARCHAR"))
            return rs.getString(index);
        byte[] bytes = rs.getBytes(index);
        return bytes == null ? null : deserialize(bytes, loader);
    }

    private static byte[] serialize(Object value) throws SQLException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new SQLException("Cannot store " + value.getClass().getName(), e);
        }
    }

    private static Object deserialize(byte[] bytes, final ClassLoader loader) throws SQLException {
        try {
            InputStream in = new ByteArrayInputStream(bytes);
            ObjectInputStream objects = new ObjectInputStream(in) {
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (loader != null) {
                        try {
                            return Class.forName(desc.getName(), false, loader);
                        } catch (ClassNotFoundException e) {
                            // the default resolution below
                        }
                    }
                    return super.resolveClass(desc);
                }
            };
            return objects.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new SQLException("Cannot load a stored object", e);
        }
    }
}
