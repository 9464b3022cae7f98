// Stand-in for Cloud Firestore (not served here): writes applied together on commit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WriteBatch {

    private final FirebaseFirestore firestore;
    private final List<DocumentReference> references = new ArrayList<>();
    private final List<Map<String, Object>> changes = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Map<String, Object> data) {
        references.add(documentRef);
        changes.add(new HashMap<>(data));
        return this;
    }

    /**
     * Firestore rejects any use of a batch after commit(); this stub has no such check, so the
     * lists are kept and a second commit passes the same writes again.
     */
    public Task<Void> commit() {
        firestore.write(references, changes, false);
        return firestore.later(null, null);
    }
}
