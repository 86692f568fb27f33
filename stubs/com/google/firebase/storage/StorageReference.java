// Stand-in for Firebase Storage's StorageReference (firebase-storage, not served here): a path in a
// bucket, resolved to the file firebase-seed/storage/<path> on the class path.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.InputStream;

public class StorageReference {

    final String bucket;
    private final String path;

    private StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    static StorageReference parse(String url) {
        if (!url.startsWith("gs://")) {
            throw new IllegalArgumentException("not a gs:// url: " + url);
        }
        String rest = url.substring("gs://".length());
        int slash = rest.indexOf('/');
        return slash < 0 ? new StorageReference(rest, "") : new StorageReference(rest.substring(0, slash), trim(rest.substring(slash)));
    }

    public StorageReference child(String pathString) {
        String child = trim(pathString);
        return new StorageReference(bucket, path.isEmpty() ? child : path + "/" + child);
    }

    /** The object's bytes; fails when there is no such object or it is larger than the limit. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        // The class-path copy is read in full, right in this call, and only then checked against
        // the limit; the real SDK downloads over the network in the background.
        try (InputStream in = StorageReference.class.getResourceAsStream("/firebase-seed/storage/" + path)) {
            if (in == null) {
                return Tasks.forException(new IOException("No object at " + this));
            }
            byte[] bytes = in.readAllBytes();
            if (bytes.length > maxDownloadSizeBytes) {
                return Tasks.forException(new IOException(this + " is larger than " + maxDownloadSizeBytes + " bytes"));
            }
            return Tasks.forResult(bytes);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    private static String trim(String path) {
        return path.replaceAll("^/+|/+$", "");
    }

    @Override
    public String toString() {
        return "gs://" + bucket + "/" + path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && other.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
