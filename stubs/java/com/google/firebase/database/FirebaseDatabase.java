// Stand-in for Firebase Realtime Database (not served here): one in-memory JSON tree, loaded from the file
// named by the system property talnotec.rtdb.file (default stubs/rtdb.json when present). Listeners fire on
// the main looper, first with the current data, then whenever a write changes what they watch.
package com.google.firebase.database;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    final Object lock = new Object();
    private Map<String, Object> root = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private FirebaseDatabase() {
        String file = System.getProperty("talnotec.rtdb.file", "stubs/rtdb.json");
        try {
            if (new File(file).isFile()) {
                Object tree = fromJson(new JsonParser().parse(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8)));
                if (tree instanceof Map) root = cast(tree);
            }
        } catch (Exception e) {
            throw new DatabaseException("Cannot read " + file + ": " + e);
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    /**
     * The URL is ignored here, so every URL gives the same instance; the library keeps a separate
     * instance for each database URL.
     */
    public static FirebaseDatabase getInstance(String url) {
        return getInstance();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    /** The path part of the URL is the location, as in the real library; the host only names the database. */
    public DatabaseReference getReferenceFromUrl(String url) {
        // The host is not checked here; the library throws a DatabaseException when the URL does
        // not belong to this database.
        return getReference(Uri.parse(url).getPath());
    }

    static String normalize(String path) {
        StringBuilder out = new StringBuilder();
        for (String part : (path == null ? "" : path).split("/")) {
            if (part.isEmpty()) continue;
            if (out.length() > 0) out.append('/');
            out.append(part);
        }
        return out.toString();
    }

    // ---------------------------------------------------------------- tree

    Object read(String path) {
        synchronized (lock) {
            Object node = root;
            for (String part : path.isEmpty() ? new String[0] : path.split("/")) {
                if (!(node instanceof Map)) return null;
                node = ((Map<?, ?>) node).get(part);
            }
            return copy(node);
        }
    }

    void write(String path, Object value) {
        Object converted = toTree(value);
        synchronized (lock) {
            if (path.isEmpty()) {
                root = converted instanceof Map ? cast(converted) : new LinkedHashMap<>();
            } else {
                String[] parts = path.split("/");
                Map<String, Object> node = root;
                for (int i = 0; i < parts.length - 1; i++) {
                    Object next = node.get(parts[i]);
                    if (!(next instanceof Map)) {
                        if (converted == null) return;
                        next = new LinkedHashMap<String, Object>();
                        node.put(parts[i], next);
                    }
                    node = cast(next);
                }
                if (converted == null) node.remove(parts[parts.length - 1]);
                else node.put(parts[parts.length - 1], converted);
                prune(root);
            }
            for (Registration r : new ArrayList<>(registrations)) {
                if (r.query.path.startsWith(path) || path.startsWith(r.query.path)) post(r);
            }
        }
    }

    private static boolean prune(Map<String, Object> node) {
        node.values().removeIf(v -> v instanceof Map && prune(cast(v)));
        return node.isEmpty();
    }

    // ---------------------------------------------------------------- listeners

    static final class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        final boolean once;
        Object lastValue = new Object();
        Map<String, Object> lastChildren = new LinkedHashMap<>();

        Registration(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
            this.query = query;
            this.value = value;
            this.child = child;
            this.once = once;
        }
    }

    void add(Registration r) {
        synchronized (lock) {
            registrations.add(r);
        }
        post(r);
    }

    void remove(String path, Object listener) {
        synchronized (lock) {
            registrations.removeIf(r -> r.query.path.equals(path) && (r.value == listener || r.child == listener));
        }
    }

    private void post(Registration r) {
        main.post(() -> deliver(r));
    }

    private void deliver(Registration r) {
        Map<String, Object> children;
        Object value;
        synchronized (lock) {
            if (!registrations.contains(r)) return;
            if (r.once) registrations.remove(r);
            value = r.query.evaluate(read(r.query.path));
            children = value instanceof Map ? cast(value) : new LinkedHashMap<>();
        }
        if (r.value != null) {
            if (Objects.equals(value, r.lastValue)) return;
            r.lastValue = value;
            r.value.onDataChange(new DataSnapshot(r.query.ref(), value));
            return;
        }
        Map<String, Object> before = r.lastChildren;
        r.lastChildren = children;
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (!children.containsKey(e.getKey())) r.child.onChildRemoved(new DataSnapshot(r.query.ref().child(e.getKey()), e.getValue()));
        }
        String previous = null;
        for (Map.Entry<String, Object> e : children.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(r.query.ref().child(e.getKey()), e.getValue());
            if (!before.containsKey(e.getKey())) r.child.onChildAdded(snapshot, previous);
            else if (!Objects.equals(before.get(e.getKey()), e.getValue())) r.child.onChildChanged(snapshot, previous);
            previous = e.getKey();
        }
    }

    // ---------------------------------------------------------------- values

    @SuppressWarnings("unchecked")
    static Map<String, Object> cast(Object map) {
        return (Map<String, Object>) map;
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : cast(node).entrySet()) out.put(e.getKey(), copy(e.getValue()));
        return out;
    }

    /** Plain values stay, integral numbers become Long (as the library reads them back), lists become maps keyed "0".."n", objects their fields. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            Number n = (Number) value;
            double d = n.doubleValue();
            boolean integral = !(value instanceof Double || value instanceof Float) || (d == Math.rint(d) && Math.abs(d) < 9e15);
            return integral ? (Object) n.longValue() : (Object) d;
        }
        if (value instanceof Enum) return ((Enum<?>) value).name();
        Map<String, Object> out = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) put(out, String.valueOf(e.getKey()), toTree(e.getValue()));
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) put(out, String.valueOf(i++), toTree(item));
        } else {
            // Unlike the library, which writes only public fields and getter values, this stub
            // writes every non-static, non-transient declared field, private ones included. An
            // object with no such fields gives null and so deletes the path, where the library
            // throws because no properties are found to serialize.
            for (Class<?> c = value.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || f.isSynthetic()) continue;
                    try {
                        f.setAccessible(true);
                        put(out, f.getName(), toTree(f.get(value)));
                    } catch (IllegalAccessException e) {
                        throw new DatabaseException(e.toString());
                    }
                }
            }
        }
        return out.isEmpty() ? null : out;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        if (value != null) map.put(key, value);
    }

    static Object fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonPrimitive()) {
            JsonPrimitive p = json.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isString()) return p.getAsString();
            double d = p.getAsDouble();
            return d == Math.rint(d) && Math.abs(d) < 9e15 ? (Object) p.getAsLong() : (Object) d;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        if (json.isJsonArray()) {
            for (int i = 0; i < json.getAsJsonArray().size(); i++) put(out, String.valueOf(i), fromJson(json.getAsJsonArray().get(i)));
        } else {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) put(out, e.getKey(), fromJson(e.getValue()));
        }
        return out.isEmpty() ? null : out;
    }
}
