// Stand-in for the Firebase Realtime Database client (com.google.firebase.database): the error type
// of ValueEventListener.onCancelled, which the in-memory tree never reports.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
