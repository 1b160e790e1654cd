// Stand-in for Firebase Realtime Database: a path in the tree of database.json, in the folder that
// the system property firebase.dir names. A listener gets its node's value once, on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

public class DatabaseReference {
    private final DatabaseReference parent;
    private final String key;
    private final Set<ValueEventListener> listeners = new HashSet<>();

    DatabaseReference(DatabaseReference parent, String key) {
        this.parent = parent;
        this.key = key;
    }

    /**
     * A slash-separated path stays one key here, unlike Firebase, which walks each segment.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(this, pathString);
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) return;
                try {
                    // Runs once per listener; Firebase calls again on every later change.
                    listener.onDataChange(snapshot());
                } catch (IOException | JSONException e) {
                    // Any read or parse failure ends in onCancelled, with an empty error.
                    listener.onCancelled(new DatabaseError());
                }
            }
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private DataSnapshot snapshot() throws IOException, JSONException {
        if (parent != null) return parent.snapshot().child(key);
        File file = new File(System.getProperty("firebase.dir"), "database.json");
        if (!file.exists()) return new DataSnapshot(null);
        return new DataSnapshot(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
    }
}
