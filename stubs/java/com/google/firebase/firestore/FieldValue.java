// Stand-in for Cloud Firestore (not served here): sentinel values replaced when a write is applied.
package com.google.firebase.firestore;

public final class FieldValue {

    static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    /** Stored as the java.util.Date of the write, strictly increasing within the process. */
    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
