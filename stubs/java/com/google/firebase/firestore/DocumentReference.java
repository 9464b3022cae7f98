// Stand-in for Cloud Firestore (not served here): one document of a collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, this.collectionPath + "/" + id + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return firestore.later(new DocumentSnapshot(this, firestore.read(collectionPath, id)), null);
    }

    /** Replaces the whole document. */
    public Task<Void> set(Map<String, Object> data) {
        firestore.write(Collections.singletonList(this), Collections.singletonList(data), false);
        return firestore.later(null, null);
    }

    /** Sets the given fields of an existing document; fails with NOT_FOUND if there is none. */
    public Task<Void> update(Map<String, Object> data) {
        if (!firestore.write(Collections.singletonList(this), Collections.singletonList(data), true)) {
            return firestore.later(null, new FirebaseFirestoreException(
                    "No document to update: " + collectionPath + "/" + id, FirebaseFirestoreException.Code.NOT_FOUND));
        }
        return firestore.later(null, null);
    }
}
