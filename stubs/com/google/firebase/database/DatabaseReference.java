// Stand-in for the Firebase Realtime Database client (com.google.firebase.database): a path into
// the process-wide in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference {
    static final Gson GSON = new Gson();

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(path);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) childPath.add(key);
        }
        return new DatabaseReference(database, childPath);
    }

    /**
     * A new child under a generated key; keys sort in the order they were made.
     */
    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    /**
     * Stores a string, number, map or bean (as a map of its fields); null removes the node. The
     * returned task has already succeeded.
     */
    public Task<Void> setValue(Object value) {
        database.write(path, value == null ? null : GSON.toJsonTree(value));
        return Tasks.forResult(null);
    }

    /**
     * The listener gets this node's snapshot at once and again after every change at, above or
     * below it, each time on the main thread.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    /**
     * Stops calling a listener that was added at this node; it gets no snapshot after this call.
     */
    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }
}
