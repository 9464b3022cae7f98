// Stand-in for Cloud Firestore (not served here): whether listeners hear metadata-only changes.
package com.google.firebase.firestore;

public enum MetadataChanges {
    INCLUDE, EXCLUDE
}
