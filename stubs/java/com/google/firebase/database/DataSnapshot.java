// Stand-in for Firebase Realtime Database (not served here): see FirebaseDatabase.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = JSONObject.NULL.equals(value) ? null : value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        // Branches come back as JSONObject or JSONArray, not as Firebase's Map or List.
        return value;
    }

    public DataSnapshot child(String path) {
        // A path with slashes is looked up as one key here; Firebase walks it.
        return new DataSnapshot(path, value instanceof JSONObject ? ((JSONObject) value).opt(path) : null);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                children.add(child(keys.next()));
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                children.add(new DataSnapshot(String.valueOf(i), ((JSONArray) value).opt(i)));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
