// Stand-in for Firebase Realtime Database (not served here): in-memory, see FirebaseDatabase.
package com.google.firebase.database;

public class DatabaseReference extends Query {

    private static long lastPushTime;
    private static int pushCounter;

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, 0, null, false);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, FirebaseDatabase.normalize(path + "/" + pathString));
    }

    /** A child with a new key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        long now = System.currentTimeMillis();
        synchronized (DatabaseReference.class) {
            pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
            lastPushTime = now;
            return child(String.format("-%013d-%05d", now, pushCounter));
        }
    }

    public void setValue(Object value) {
        db.write(path, value);
    }

    public void removeValue() {
        db.write(path, null);
    }

    @Override
    public String toString() {
        return "db:/" + path;
    }
}
