/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database), which
 * the package registry does not serve. It is not the real library: it is written from the app's
 * callers and keeps only what they use. The database is one tree in memory, kept for the life of
 * the process; nothing is sent anywhere.
 */
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** The root of the tree: each node is a Map of child keys, sorted, or a written value. */
    final Map<String, Object> root = new TreeMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, null, path);
    }
}
