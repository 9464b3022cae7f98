// Stand-in for Cloud Firestore (not served here): one in-memory store per process.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** Collection path, then document id, then fields. A stored document is replaced, never changed. */
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    /** Snapshot listeners; each compares its query's result after every write. */
    private final List<Runnable> watchers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long lastWriteTime;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    synchronized Map<String, Object> read(String collectionPath, String id) {
        Map<String, Map<String, Object>> documents = collections.get(collectionPath);
        return documents == null ? null : documents.get(id);
    }

    /** The documents of one collection, by ascending id. */
    synchronized List<QueryDocumentSnapshot> documents(String collectionPath) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        Map<String, Map<String, Object>> documents = collections.get(collectionPath);
        if (documents != null) {
            for (Map.Entry<String, Map<String, Object>> document : documents.entrySet()) {
                DocumentReference reference = new DocumentReference(this, collectionPath, document.getKey());
                result.add(new QueryDocumentSnapshot(reference, document.getValue()));
            }
        }
        return result;
    }

    /**
     * Applies all the writes at once: each replaces its document, or with merge sets only the given
     * fields of an existing one (nothing is written and false returned if one is missing). Server
     * timestamps take the time of this call, later than any earlier write's. Snapshot listeners are
     * then told.
     */
    synchronized boolean write(List<DocumentReference> references, List<Map<String, Object>> changes, boolean merge) {
        if (merge) {
            for (DocumentReference reference : references) {
                if (read(reference.collectionPath, reference.getId()) == null) {
                    return false;
                }
            }
        }
        lastWriteTime = Math.max(System.currentTimeMillis(), lastWriteTime + 1);
        Date now = new Date(lastWriteTime);
        for (int i = 0; i < references.size(); i++) {
            DocumentReference reference = references.get(i);
            Map<String, Map<String, Object>> documents = collections.get(reference.collectionPath);
            if (documents == null) {
                documents = new TreeMap<>();
                collections.put(reference.collectionPath, documents);
            }
            Map<String, Object> fields = new HashMap<>();
            if (merge) {
                fields.putAll(documents.get(reference.getId()));
            }
            for (Map.Entry<String, Object> change : changes.get(i).entrySet()) {
                fields.put(change.getKey(), copy(change.getValue(), now));
            }
            documents.put(reference.getId(), fields);
        }
        for (Runnable watcher : new ArrayList<>(watchers)) {
            watcher.run();
        }
        return true;
    }

    synchronized void watch(Runnable watcher) {
        watchers.add(watcher);
        watcher.run();
    }

    synchronized void unwatch(Runnable watcher) {
        watchers.remove(watcher);
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** A task completed later on the main thread, with the result or else the error. */
    <T> Task<T> later(T result, Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> {
            if (error != null) {
                source.setException(error);
            } else {
                source.setResult(result);
            }
        });
        return source.getTask();
    }

    /**
     * A deep copy of a value, as Firestore stores it: whole numbers as Long, Float as Double, and a
     * server timestamp as the given date.
     */
    static Object copy(Object value, Date now) {
        if (value == FieldValue.SERVER_TIMESTAMP) {
            return new Date(now.getTime());
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        } else if (value instanceof Float) {
            return ((Float) value).doubleValue();
        } else if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        } else if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copy(item, now));
            }
            return list;
        } else if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), copy(entry.getValue(), now));
            }
            return map;
        }
        return value;
    }
}
