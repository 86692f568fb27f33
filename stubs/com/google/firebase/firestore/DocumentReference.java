// Stand-in for Cloud Firestore's DocumentReference (firebase-firestore, not served here): one
// document of FirebaseFirestore's store, read from the seed ("server") or the local cache.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    /** A CACHE read of a document no server read has seen fails, as Firestore's does. */
    public Task<DocumentSnapshot> get(Source source) {
        return firestore.read(collection, id, source);
    }

    /** Writes the document to the store, replacing it; later reads see it. */
    public Task<Void> set(java.util.Map<String, Object> data) {
        return firestore.write(collection, id, data);
    }
}
