// Stand-in for Cloud Firestore (not served by any registry): collections are read from the local
// data folder of com.google.firebase.LocalFirebase, firestore/<collection>/<documentId>.json.
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
