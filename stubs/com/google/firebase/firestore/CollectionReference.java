// Stand-in for Cloud Firestore (not served by any registry): a collection, read from the folder
// firestore/<collection>/ of the local data folder, one <documentId>.json per document.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.LocalFirebase;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CollectionReference {
    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    /** The documents in the order of their ids; a missing collection folder fails the task. */
    public Task<QuerySnapshot> get() {
        return LocalFirebase.call(() -> {
            File folder = LocalFirebase.file("firestore/" + path);
            File[] files = folder.listFiles((dir, name) -> name.endsWith(".json"));
            // A missing folder fails the task here, while Firestore answers a collection with no
            // documents with an empty snapshot.
            if (files == null) {
                throw new FileNotFoundException("No Firestore collection " + folder);
            }
            Arrays.sort(files);
            List<QueryDocumentSnapshot> documents = new ArrayList<>();
            for (File file : files) {
                @SuppressWarnings("unchecked")
                Map<String, Object> data = (Map<String, Object>) LocalFirebase.toJava(new JSONObject(LocalFirebase.read(file)));
                documents.add(new QueryDocumentSnapshot(data));
            }
            return new QuerySnapshot(documents);
        });
    }
}
