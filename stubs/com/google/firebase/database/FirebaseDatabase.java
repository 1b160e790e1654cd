// Stand-in for Firebase Realtime Database, which can't be had here: the database is the JSON file
// database.json in the folder that the system property firebase.dir names.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /**
     * Works without FirebaseApp; Firebase throws without one.
     */
    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(null, null);
    }
}
