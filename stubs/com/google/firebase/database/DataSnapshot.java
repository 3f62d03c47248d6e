// Stand-in for Firebase Realtime Database snapshots (not served by any registry): an immutable copy of one node of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    private final String key;
    // null, String, Boolean, Long, Double or Map<String, Object> (already a private copy)
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    // Converts like the real client: numbers convert between Long, Integer and Double, any
    // other mismatch (e.g. a Long read as String) throws DatabaseException.
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        if (valueType == String.class && value instanceof String
                || valueType == Boolean.class && value instanceof Boolean) {
            return valueType.cast(value);
        }
        if (valueType == Map.class && value instanceof Map) {
            return valueType.cast(FirebaseDatabase.copy(value));
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (valueType == Double.class) {
                return valueType.cast(number.doubleValue());
            }
            if (valueType == Long.class && (value instanceof Long
                    || number.doubleValue() >= Long.MIN_VALUE && number.doubleValue() <= Long.MAX_VALUE)) {
                return valueType.cast(number.longValue());
            }
            if (valueType == Integer.class
                    && number.doubleValue() >= Integer.MIN_VALUE && number.doubleValue() <= Integer.MAX_VALUE) {
                return valueType.cast(number.intValue());
            }
        }
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName()
                + " to " + valueType.getSimpleName());
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String childKey = key;
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
                childKey = segment;
            }
        }
        return new DataSnapshot(childKey, node);
    }

    // Children in key order.
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : new TreeMap<>((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }
}
