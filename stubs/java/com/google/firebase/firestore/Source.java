// Stand-in for Cloud Firestore (not served here): where a read is served from.
package com.google.firebase.firestore;

public enum Source {
    DEFAULT, SERVER, CACHE
}
