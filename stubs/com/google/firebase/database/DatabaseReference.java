// Stand-in for the Firebase Realtime Database (not served by any registry): the root reference,
// read from database.json in the local data folder.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.LocalFirebase;

import org.json.JSONTokener;

public class DatabaseReference {

    DatabaseReference() {
    }

    /**
     * Reads the tree once, on the main thread after this call has returned; a missing or
     * unreadable file cancels the listener, as an unreachable backend would.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        // Firebase keeps calling the listener on every later change until it is removed; this stub
        // calls it once.
        new Handler(Looper.getMainLooper()).post(() -> {
            DataSnapshot snapshot;
            try {
                String json = LocalFirebase.read(LocalFirebase.file("database.json"));
                snapshot = new DataSnapshot(null, LocalFirebase.toJava(new JSONTokener(json).nextValue()));
            } catch (Exception e) {
                listener.onCancelled(new DatabaseError(e.toString()));
                return;
            }
            listener.onDataChange(snapshot);
        });
        return listener;
    }
}
