// Stand-in for Firebase Realtime Database (not served by any registry): one in-memory tree of nested maps per process, seeded from the JSON file stubs/database.json (system property stubs.database overrides the path).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseDatabase {

    // Characters of push keys, in ascending ASCII order so keys sort by creation time.
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static FirebaseDatabase instance;

    private static long lastPushTime;
    private static final int[] lastPushRandom = new int[12];
    private static final Random random = new Random();

    // null when the tree is empty; otherwise a String, Boolean, Long, Double or TreeMap.
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
        root = load();
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    // Test hook: reloads the tree from the JSON file and drops every listener.
    public static void resetForTests() {
        FirebaseDatabase database = getInstance();
        synchronized (database) {
            database.root = load();
            database.registrations.clear();
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    synchronized DataSnapshot snapshot(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        return new DataSnapshot(key, copy(node));
    }

    void write(List<String> path, Object value) {
        Object normalized = normalize(value);
        synchronized (this) {
            root = set(root, path, 0, normalized);
            for (Registration registration : registrations) {
                if (isPrefix(path, registration.path) || isPrefix(registration.path, path)) {
                    if (registration.listener instanceof ValueEventListener) {
                        deliver(registration, snapshot(registration.path));
                    } else {
                        deliverChildren(registration, snapshot(registration.path));
                    }
                }
            }
        }
    }

    synchronized void addListener(List<String> path, Object listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        if (listener instanceof ValueEventListener) {
            deliver(registration, snapshot(path));
        } else {
            deliverChildren(registration, snapshot(path));
        }
    }

    synchronized void removeListener(List<String> path, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.listener == listener && registration.path.equals(path)) {
                registrations.remove(i);
            }
        }
    }

    private synchronized boolean isRegistered(Registration registration) {
        return registrations.contains(registration);
    }

    private void deliver(final Registration registration, final DataSnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A listener removed before the callback runs gets nothing.
                if (isRegistered(registration)) {
                    ((ValueEventListener) registration.listener).onDataChange(snapshot);
                }
            }
        });
    }

    // Compares the node's children with those this listener last saw and reports the difference.
    private void deliverChildren(final Registration registration, DataSnapshot node) {
        final Map<String, Object> now = new TreeMap<>();
        for (DataSnapshot child : node.getChildren()) {
            now.put(child.getKey(), child.getValue());
        }
        final Map<String, Object> before = registration.children;
        registration.children = now;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ChildEventListener listener = (ChildEventListener) registration.listener;
                String previous = null;
                for (Map.Entry<String, Object> entry : now.entrySet()) {
                    if (!isRegistered(registration)) {
                        return;
                    }
                    DataSnapshot child = new DataSnapshot(entry.getKey(), entry.getValue());
                    if (!before.containsKey(entry.getKey())) {
                        listener.onChildAdded(child, previous);
                    } else if (!before.get(entry.getKey()).equals(entry.getValue())) {
                        listener.onChildChanged(child, previous);
                    }
                    previous = entry.getKey();
                }
                for (Map.Entry<String, Object> entry : before.entrySet()) {
                    if (!now.containsKey(entry.getKey()) && isRegistered(registration)) {
                        listener.onChildRemoved(new DataSnapshot(entry.getKey(), entry.getValue()));
                    }
                }
            }
        });
    }

    // Time-ordered unique key: 8 characters of milliseconds, then 12 random characters that
    // are counted up instead when two keys are made in the same millisecond.
    static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = 11;
            while (i >= 0 && lastPushRandom[i] == 63) {
                lastPushRandom[i] = 0;
                i--;
            }
            if (i >= 0) {
                lastPushRandom[i]++;
            }
        } else {
            for (int i = 0; i < 12; i++) {
                lastPushRandom[i] = random.nextInt(64);
            }
        }
        lastPushTime = now;
        char[] key = new char[20];
        long time = now;
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        for (int i = 0; i < 12; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        }
        return new String(key);
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    // Sets value at path below node and returns the new node; empty maps are removed.
    @SuppressWarnings("unchecked")
    private static Object set(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map
                ? (Map<String, Object>) node : new TreeMap<String, Object>();
        String key = path.get(index);
        Object child = set(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    // Brings a value given to setValue into the stored form: whole numbers become Long,
    // other numbers Double, maps TreeMaps without null or empty entries.
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            return number(((Number) value).doubleValue());
        }
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        throw new DatabaseException("Unsupported value type: " + value.getClass().getName());
    }

    private static Object number(double d) {
        if (d == Math.rint(d) && d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) {
            return (long) d;
        }
        return d;
    }

    // Snapshots hold their own copy, so later writes don't change them.
    static Object copy(Object node) {
        if (node instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                map.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        return node;
    }

    private static Object load() {
        File file = new File(System.getProperty("stubs.database", "stubs/database.json"));
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return fromJson(new JsonParser().parse(reader));
        } catch (IOException e) {
            throw new DatabaseException("Can't read " + file + ": " + e.getMessage());
        }
    }

    // JSON arrays are stored as maps keyed "0", "1", ... as the database does.
    private static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                String text = primitive.getAsString();
                try {
                    return Long.parseLong(text);
                } catch (NumberFormatException e) {
                    return number(Double.parseDouble(text));
                }
            }
            return primitive.getAsString();
        }
        Map<String, Object> map = new TreeMap<>();
        if (element.isJsonArray()) {
            int i = 0;
            for (JsonElement child : element.getAsJsonArray()) {
                Object value = fromJson(child);
                if (value != null) {
                    map.put(String.valueOf(i), value);
                }
                i++;
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                Object value = fromJson(entry.getValue());
                if (value != null) {
                    map.put(entry.getKey(), value);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static class Registration {
        final List<String> path;
        // a ValueEventListener or a ChildEventListener
        final Object listener;
        // children last reported to a ChildEventListener
        Map<String, Object> children = new TreeMap<>();

        Registration(List<String> path, Object listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
