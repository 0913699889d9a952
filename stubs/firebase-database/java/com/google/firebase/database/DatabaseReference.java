/*
 * Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database), which
 * the package registry does not serve. It is not the real library: it is written from the app's
 * callers. A reference is a path in FirebaseDatabase's in-memory tree; setValue writes there at
 * once, getValue (for tests) reads back what is stored. push() gives a new unique key that sorts
 * after every key pushed before it.
 */
package com.google.firebase.database;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {

    private static long lastPushTime;
    private static int pushCount;

    private final FirebaseDatabase database;
    private final DatabaseReference parent;
    private final String key;

    DatabaseReference(FirebaseDatabase database, DatabaseReference parent, String key) {
        this.database = database;
        this.parent = parent;
        this.key = key;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, this, pathString);
    }

    /**
     * A child with a new key: the time in milliseconds, then a count within that millisecond.
     * Nothing is written.
     */
    public DatabaseReference push() {
        long now = System.currentTimeMillis();
        String newKey;
        synchronized (DatabaseReference.class) {
            if (now <= lastPushTime) {
                pushCount++;
            } else {
                lastPushTime = now;
                pushCount = 0;
            }
            newKey = String.format(Locale.US, "-%013d%06d", lastPushTime, pushCount);
        }
        return child(newKey);
    }

    public String getKey() {
        return key;
    }

    /**
     * Stores value at this path, replacing what was there and making the nodes above it. A null
     * value removes the node.
     */
    public void setValue(Object value) {
        synchronized (database) {
            Map<String, Object> node = parent == null ? database.root : parent.node(true);
            if (value == null) {
                node.remove(key);
            } else {
                node.put(key, value);
            }
        }
    }

    /**
     * What is stored at this path: the written value, a Map of the children, or null.
     */
    public Object getValue() {
        synchronized (database) {
            Map<String, Object> node = parent == null ? database.root : parent.node(false);
            return node == null ? null : node.get(key);
        }
    }

    /** The children map at this path; when create is set, it is made (over any value) if missing. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> node(boolean create) {
        Map<String, Object> above = parent == null ? database.root : parent.node(create);
        if (above == null) {
            return null;
        }
        Object here = above.get(key);
        if (!(here instanceof Map) && create) {
            here = new TreeMap<String, Object>();
            above.put(key, here);
        }
        return here instanceof Map ? (Map<String, Object>) here : null;
    }
}
