// Stand-in for Firebase Realtime Database (not served here): in-memory, see FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a location plus an optional end key and last-N limit; each builder call returns a new
 * Query, listener calls register it with FirebaseDatabase, and evaluate cuts a node down to what
 * the query sees. Unlike the library, orderByKey changes nothing here: children are always ordered
 * by key, whichever ordering was asked for.
 */
public class Query {

    /** Firebase key order: keys that are 32-bit integers first, numerically, then the rest as text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    final FirebaseDatabase db;
    final String path;
    private final int limitToLast;
    private final String endAt;
    private final boolean endInclusive;

    Query(FirebaseDatabase db, String path, int limitToLast, String endAt, boolean endInclusive) {
        this.db = db;
        this.path = path;
        this.limitToLast = limitToLast;
        this.endAt = endAt;
        this.endInclusive = endInclusive;
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    DatabaseReference ref() {
        return getRef();
    }

    public Query orderByKey() {
        return new Query(db, path, limitToLast, endAt, endInclusive);
    }

    public Query limitToLast(int limit) {
        return new Query(db, path, limit, endAt, endInclusive);
    }

    public Query endAt(String key) {
        return new Query(db, path, limitToLast, key, true);
    }

    public Query endBefore(String key) {
        return new Query(db, path, limitToLast, key, false);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.add(new FirebaseDatabase.Registration(this, listener, null, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.add(new FirebaseDatabase.Registration(this, listener, null, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.add(new FirebaseDatabase.Registration(this, null, listener, false));
        return listener;
    }

    /** Removes the listener from every query at this location, as the library does. */
    public void removeEventListener(ValueEventListener listener) {
        db.remove(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.remove(path, listener);
    }

    /** The node as this query sees it: children in key order, cut at endAt/endBefore, then the last N. */
    Object evaluate(Object node) {
        if (!(node instanceof Map)) return limitToLast > 0 || endAt != null ? null : node;
        Map<String, Object> children = FirebaseDatabase.cast(node);
        List<String> keys = new ArrayList<>(children.keySet());
        keys.sort(KEY_ORDER);
        if (endAt != null) {
            keys.removeIf(k -> endInclusive ? KEY_ORDER.compare(k, endAt) > 0 : KEY_ORDER.compare(k, endAt) >= 0);
        }
        if (limitToLast > 0 && keys.size() > limitToLast) keys = keys.subList(keys.size() - limitToLast, keys.size());
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, children.get(k));
        return out.isEmpty() ? null : out;
    }
}
