// Stand-in for the Firebase Realtime Database client (com.google.firebase.database): the callback
// of DatabaseReference.addValueEventListener.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    /**
     * Never called by the in-memory tree, which refuses no reader.
     */
    void onCancelled(DatabaseError error);
}
