// Stand-in for Cloud Firestore (not served here): one change between two results of a query.
package com.google.firebase.firestore;

public class DocumentChange {

    public enum Type {
        ADDED, MODIFIED, REMOVED
    }

    private final QueryDocumentSnapshot document;
    private final Type type;
    private final int oldIndex;
    private final int newIndex;

    DocumentChange(QueryDocumentSnapshot document, Type type, int oldIndex, int newIndex) {
        this.document = document;
        this.type = type;
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
    }

    public QueryDocumentSnapshot getDocument() {
        return document;
    }

    public Type getType() {
        return type;
    }

    /** Index before this change, once all earlier changes are applied; -1 when added. */
    public int getOldIndex() {
        return oldIndex;
    }

    /** Index after this change; -1 when removed. */
    public int getNewIndex() {
        return newIndex;
    }
}
