// Stand-in for Cloud Firestore (not served here): where a query snapshot came from.
package com.google.firebase.firestore;

public class SnapshotMetadata {

    private final boolean fromCache;

    SnapshotMetadata(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public boolean isFromCache() {
        return fromCache;
    }
}
