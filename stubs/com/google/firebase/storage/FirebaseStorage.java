// Stand-in for Firebase Storage (com.google.firebase.storage), which no public registry serves:
// files are kept in a local folder, storage-standin under the system temporary directory.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage sInstance;

    private final File folder = new File(System.getProperty("java.io.tmpdir"), "storage-standin");

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (sInstance == null) sInstance = new FirebaseStorage();
        return sInstance;
    }

    public StorageReference getReference() {
        return new StorageReference(folder);
    }
}
