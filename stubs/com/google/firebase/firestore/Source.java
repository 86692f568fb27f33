// Stand-in for Cloud Firestore's Source (firebase-firestore, not served here): where a get reads,
// the server (the seed data) or the local cache only.
package com.google.firebase.firestore;

public enum Source {
    SERVER,
    CACHE
}
