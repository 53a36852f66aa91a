// Stand-in for Firebase Realtime Database (not served here): in-memory, see FirebaseDatabase.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String part : FirebaseDatabase.normalize(path).split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        return new DataSnapshot(ref.child(path), node);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return value instanceof Map;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /** Children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (value instanceof Map) {
            List<String> keys = new ArrayList<>(FirebaseDatabase.cast(value).keySet());
            keys.sort(Query.KEY_ORDER);
            for (String k : keys) out.add(new DataSnapshot(ref.child(k), ((Map<?, ?>) value).get(k)));
        }
        return out;
    }

    /** String, Boolean, Long, Double, Map<String, Object> or List<Object> (a map keyed 0..n-1), as the library returns. */
    public Object getValue() {
        return plain(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(convert(value, valueType));
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = FirebaseDatabase.cast(node);
        boolean list = true;
        for (int i = 0; i < map.size() && list; i++) list = map.containsKey(String.valueOf(i));
        if (list) {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < map.size(); i++) out.add(plain(map.get(String.valueOf(i))));
            return out;
        }
        Map<String, Object> out = new java.util.LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), plain(e.getValue()));
        return out;
    }

    /** Maps a node onto a type: plain values, boxed numbers, or a bean filled through its setters or fields. */
    private static Object convert(Object node, Type type) {
        if (node == null) return null;
        Class<?> cls = type instanceof Class ? (Class<?>) type : Object.class;
        if (cls == Object.class || cls == Map.class || List.class.isAssignableFrom(cls)) return plain(node);
        // The Firebase library throws when a String or Boolean is asked for from a value of
        // another type; this stub gives String.valueOf of a number and Boolean.valueOf of the
        // value's text instead.
        if (cls == String.class) {
            if (node instanceof Map) throw new DatabaseException("Failed to convert a map to String");
            return String.valueOf(node);
        }
        if (cls == Boolean.class || cls == boolean.class) return node instanceof Boolean ? node : Boolean.valueOf(String.valueOf(node));
        if (Number.class.isAssignableFrom(cls) || cls.isPrimitive()) {
            Number n = node instanceof Number ? (Number) node : Double.valueOf(String.valueOf(node));
            if (cls == Integer.class || cls == int.class) return n.intValue();
            if (cls == Double.class || cls == double.class) return n.doubleValue();
            if (cls == Float.class || cls == float.class) return n.floatValue();
            if (cls == Long.class || cls == long.class) return n.longValue();
            return n;
        }
        if (!(node instanceof Map)) throw new DatabaseException("Failed to convert " + node + " to " + cls.getName());
        try {
            Object bean = cls.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> e : FirebaseDatabase.cast(node).entrySet()) set(bean, e.getKey(), e.getValue());
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + cls.getName() + " needs a no-argument constructor: " + e);
        }
    }

    private static void set(Object bean, String key, Object node) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method m : bean.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
                m.invoke(bean, convert(node, m.getGenericParameterTypes()[0]));
                return;
            }
        }
        for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(key);
                f.setAccessible(true);
                f.set(bean, convert(node, f.getGenericType()));
                return;
            } catch (NoSuchFieldException ignored) {
                // try the superclass
            }
        }
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + plain(value) + " }";
    }
}
