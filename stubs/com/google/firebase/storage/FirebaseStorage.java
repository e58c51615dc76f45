// Stand-in for Cloud Storage for Firebase (not served by any registry): files are read from the
// folder storage/ in the local data folder of com.google.firebase.LocalFirebase.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
