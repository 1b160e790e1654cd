// Stand-in for Firebase Storage, which can't be had here: the bucket is the folder storage/ in the
// folder that the system property firebase.dir names.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    /**
     * Works without FirebaseApp; Firebase throws without one.
     */
    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("firebase.dir"), "storage"));
    }
}
