// Stand-in for Firebase Storage's FirebaseStorage (com.google.firebase:firebase-storage, not served
// here). No bucket can be had: objects are the files under firebase-seed/storage/ on the class path
// (src/main/resources), one copy serving every bucket, as the app's regional buckets hold the same
// content.
package com.google.firebase.storage;

public class FirebaseStorage {

    private final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    /** url is the bucket's "gs://name". */
    public static FirebaseStorage getInstance(String url) {
        return new FirebaseStorage(StorageReference.parse(url).bucket);
    }

    /** A "gs://bucket/path" url in this instance's bucket. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        StorageReference reference = StorageReference.parse(fullUrl);
        if (!reference.bucket.equals(bucket)) {
            throw new IllegalArgumentException(fullUrl + " is not in bucket " + bucket);
        }
        return reference;
    }
}
