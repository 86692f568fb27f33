// Stand-in for Cloud Firestore's QuerySnapshot (firebase-firestore, not served here): the
// documents a query matched, ordered by document id.
package com.google.firebase.firestore;

import java.util.List;

public class QuerySnapshot {

    private final List<DocumentSnapshot> documents;
    private final SnapshotMetadata metadata;

    QuerySnapshot(List<DocumentSnapshot> documents, boolean fromCache) {
        this.documents = documents;
        this.metadata = new SnapshotMetadata(fromCache);
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }
}
