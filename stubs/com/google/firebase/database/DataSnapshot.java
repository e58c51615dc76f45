// Stand-in for the Firebase Realtime Database (not served by any registry): a node of the tree
// with its key and value (maps for objects, lists for arrays).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** Null for the root. */
    public String getKey() {
        return key;
    }

    /** Null where the tree holds nothing. */
    public Object getValue() {
        return value;
    }

    public DataSnapshot child(String path) {
        // Takes the path as one key, so "a/b" yields null, unlike Firebase, which walks each
        // segment.
        Object child = value instanceof Map ? ((Map<?, ?>) value).get(path) : null;
        return new DataSnapshot(path, child);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }
}
