// Stand-in for Firebase Realtime Database: the value of one node of database.json.
package com.google.firebase.database;

import org.json.JSONObject;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(value instanceof JSONObject ? ((JSONObject) value).opt(path) : null);
    }

    public <T> T getValue(Class<T> valueType) {
        // Only casts; Firebase maps values onto classes.
        return value == null || value == JSONObject.NULL ? null : valueType.cast(value);
    }
}
