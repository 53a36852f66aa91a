// Stand-in for Firebase Realtime Database (not served here): in-memory, see FirebaseDatabase.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
