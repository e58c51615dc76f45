// Stand-in for the Firebase Realtime Database (not served by any registry): the tree is the file
// database.json in the local data folder of com.google.firebase.LocalFirebase.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference();
    }
}
