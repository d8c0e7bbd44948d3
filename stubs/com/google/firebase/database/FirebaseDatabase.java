// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which no
// public registry serves: one in-memory JSON tree shared by the whole process, with value
// listeners called on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {
    private static FirebaseDatabase sInstance;

    private final JsonObject root = new JsonObject();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private Handler mainHandler;
    private long lastPushTime;
    private int pushSequence;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) sInstance = new FirebaseDatabase();
        return sInstance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /**
     * A key made of the time and a sequence number, so keys sort in the order they were made.
     */
    synchronized String nextPushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        if (now == lastPushTime) {
            pushSequence++;
        } else {
            lastPushTime = now;
            pushSequence = 0;
        }
        return String.format(Locale.ROOT, "-%013d%06d", now, pushSequence);
    }

    /**
     * Replaces the node at path with value (a JSON tree); null removes it, and parents left empty
     * go with it, as an empty node does not exist.
     */
    void write(List<String> path, JsonElement value) {
        synchronized (root) {
            if (path.isEmpty()) {
                for (String key : new ArrayList<>(root.keySet())) root.remove(key);
                if (value != null && value.isJsonObject()) {
                    for (String key : value.getAsJsonObject().keySet()) {
                        root.add(key, value.getAsJsonObject().get(key));
                    }
                }
            } else {
                JsonObject parent = root;
                for (String key : path.subList(0, path.size() - 1)) {
                    JsonElement child = parent.get(key);
                    if (child == null || !child.isJsonObject()) {
                        child = new JsonObject();
                        parent.add(key, child);
                    }
                    parent = child.getAsJsonObject();
                }
                String last = path.get(path.size() - 1);
                if (value == null || value.isJsonNull()) parent.remove(last);
                else parent.add(last, value);
                prune(root, path, 0);
            }
        }
        for (Registration registration : registrations) {
            if (isPrefix(registration.path, path) || isPrefix(path, registration.path)) {
                deliver(registration);
            }
        }
    }

    private static boolean prune(JsonObject node, List<String> path, int depth) {
        JsonElement child = node.get(path.get(depth));
        if (child != null && child.isJsonObject()) {
            if (depth + 1 < path.size() && prune(child.getAsJsonObject(), path, depth + 1)) {
                node.remove(path.get(depth));
            } else if (child.getAsJsonObject().size() == 0) {
                node.remove(path.get(depth));
            }
        }
        return node.size() == 0;
    }

    /**
     * A copy of the node at path, or null where there is none.
     */
    JsonElement read(List<String> path) {
        synchronized (root) {
            JsonElement node = root;
            for (String key : path) {
                if (!node.isJsonObject()) return null;
                node = node.getAsJsonObject().get(key);
                if (node == null) return null;
            }
            return node.deepCopy();
        }
    }

    void addListener(List<String> path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        deliver(registration);
    }

    void removeListener(List<String> path, ValueEventListener listener) {
        for (Registration registration : registrations) {
            if (registration.path.equals(path) && registration.listener == listener) {
                registrations.remove(registration);
            }
        }
    }

    private void deliver(final Registration registration) {
        final DataSnapshot snapshot = new DataSnapshot(
                registration.path.isEmpty() ? null : registration.path.get(registration.path.size() - 1),
                read(registration.path));
        synchronized (this) {
            if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // a listener removed after this snapshot was taken gets nothing more
                if (registrations.contains(registration)) registration.listener.onDataChange(snapshot);
            }
        });
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && prefix.equals(path.subList(0, prefix.size()));
    }

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
