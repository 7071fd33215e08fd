/*
 * Stand-in for Firebase Realtime Database, which no registry here serves. It answers each query
 * from a JSON tree read from the file that the system property "firebase.data" names
 * (stubs/firebase-sample.json by default), later on the main thread, as Firebase does. A missing
 * file or bad JSON answers onCancelled.
 */
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * Only the root; real Firebase also offers getReference(path).
     */
    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
