// Stand-in for Cloud Firestore's CollectionReference (firebase-firestore, not served here): a query
// over the whole collection that also names its documents.
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, data -> true);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, collection, documentPath);
    }
}
