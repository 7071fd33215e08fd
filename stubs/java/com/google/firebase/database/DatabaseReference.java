// Stand-in for Firebase Realtime Database (not served here): see FirebaseDatabase.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String child) {
        return new DatabaseReference(path.isEmpty() ? child : path + "/" + child);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            DataSnapshot snapshot;
            try {
                String file = System.getProperty("firebase.data", "stubs/firebase-sample.json");
                snapshot = new DataSnapshot(null, new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8")));
            } catch (IOException | JSONException e) {
                listener.onCancelled(new DatabaseError(e.toString()));
                return;
            }
            // A numeric segment under a JSON array finds nothing here, though Firebase reads
            // arrays as numbered keys.
            for (String child : path.split("/")) {
                snapshot = child.isEmpty() ? snapshot : snapshot.child(child);
            }
            listener.onDataChange(snapshot);
        });
    }
}
