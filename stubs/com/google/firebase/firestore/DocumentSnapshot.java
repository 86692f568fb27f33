// Stand-in for Cloud Firestore's DocumentSnapshot (firebase-firestore, not served here): the
// fields of one document as read, or no data when the document does not exist.
package com.google.firebase.firestore;

import java.util.Date;
import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;
    private final SnapshotMetadata metadata;

    DocumentSnapshot(String id, Map<String, Object> data, boolean fromCache) {
        this.id = id;
        this.data = data;
        this.metadata = new SnapshotMetadata(fromCache);
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    /** Null when the document does not exist. */
    public Map<String, Object> getData() {
        return data;
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Long getLong(String field) {
        Number value = (Number) get(field);
        return value == null ? null : value.longValue();
    }

    public Date getDate(String field) {
        return (Date) get(field);
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }
}
