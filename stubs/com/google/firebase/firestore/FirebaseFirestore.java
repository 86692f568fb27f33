// Stand-in for Cloud Firestore's FirebaseFirestore (com.google.firebase:firebase-firestore, not
// served here). No server can be had, so the "server" is the seed file firebase-seed/firestore.json
// on the class path (src/main/resources), loaded at first use and kept in memory. Its shape:
// { "<collection>": { "<document id>": { "<field>": value, ... }, ... }, ... }. Values are JSON;
// whole numbers read as Long, objects as HashMap, arrays as ArrayList, {"$timestamp": "<ISO-8601>"}
// as a Date, and a string "$today:<pattern>" as today's date in that SimpleDateFormat pattern.
// Server reads also fill a local cache (the paths they saw), which Source.CACHE reads alone.
// DocumentReference.set writes a document into the in-memory copy of the seed.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

public class FirebaseFirestore {

    private static final String SEED = "/firebase-seed/firestore.json";
    private static FirebaseFirestore instance;

    private final JSONObject server;
    private final Set<String> cached = new HashSet<>();

    private FirebaseFirestore(JSONObject server) {
        this.server = server;
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            try (InputStream in = Objects.requireNonNull(FirebaseFirestore.class.getResourceAsStream(SEED), SEED + " is not on the class path")) {
                instance = new FirebaseFirestore(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot read " + SEED, e);
            }
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** Evaluates a query: every document of the collection (only cached ones for CACHE), by id. */
    synchronized QuerySnapshot query(String collection, Predicate<Map<String, Object>> filter, Source source) {
        boolean fromCache = source == Source.CACHE;
        List<DocumentSnapshot> documents = new ArrayList<>();
        for (Map.Entry<String, JSONObject> entry : documents(collection).entrySet()) {
            String path = collection + "/" + entry.getKey();
            if (fromCache && !cached.contains(path)) {
                continue;
            }
            Map<String, Object> data = fields(entry.getValue());
            if (filter.test(data)) {
                cached.add(path);
                documents.add(new DocumentSnapshot(entry.getKey(), data, fromCache));
            }
        }
        return new QuerySnapshot(documents, fromCache);
    }

    /** Reads one document; the cache knows a document (present or absent) once the server was asked. */
    synchronized Task<DocumentSnapshot> read(String collection, String id, Source source) {
        String path = collection + "/" + id;
        boolean fromCache = source == Source.CACHE;
        if (fromCache && !cached.contains(path)) {
            return Tasks.forException(new Exception("Document " + path + " is not in the local cache"));
        }
        cached.add(path);
        JSONObject document = documents(collection).get(id);
        return Tasks.forResult(new DocumentSnapshot(id, document == null ? null : fields(document), fromCache));
    }

    /** Stores a document in the "server" JSON; Dates become {"$timestamp": ...} as in the seed. */
    synchronized Task<Void> write(String collection, String id, Map<String, Object> data) {
        try {
            JSONObject documents = server.optJSONObject(collection);
            if (documents == null) {
                documents = new JSONObject();
                server.put(collection, documents);
            }
            documents.put(id, json(data));
            return Tasks.forResult(null);
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    private static Object json(Object value) throws JSONException {
        if (value instanceof Date) {
            return new JSONObject().put("$timestamp", ((Date) value).toInstant().toString());
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.put(String.valueOf(entry.getKey()), json(entry.getValue()));
            }
            return object;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(json(item));
            }
            return array;
        }
        return value == null ? JSONObject.NULL : value;
    }

    private TreeMap<String, JSONObject> documents(String collection) {
        TreeMap<String, JSONObject> documents = new TreeMap<>();
        JSONObject seed = server.optJSONObject(collection);
        if (seed != null) {
            for (Iterator<String> ids = seed.keys(); ids.hasNext(); ) {
                String id = ids.next();
                documents.put(id, seed.optJSONObject(id));
            }
        }
        return documents;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> fields(JSONObject document) {
        return (Map<String, Object>) value(document);
    }

    /** A fresh Java value for each read, so callers may change what they get. */
    private static Object value(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (object.length() == 1 && object.has("$timestamp")) {
                return Date.from(Instant.parse(object.optString("$timestamp")));
            }
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, value(object.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(value(array.opt(i)));
            }
            return list;
        }
        if (json instanceof Integer || json instanceof Long) {
            return ((Number) json).longValue();
        }
        if (json instanceof String && ((String) json).startsWith("$today:")) {
            return new SimpleDateFormat(((String) json).substring("$today:".length())).format(new Date());
        }
        return json == JSONObject.NULL ? null : json;
    }
}
