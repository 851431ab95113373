/*
 * Small working replacement for Firebase Storage (not served here). The bucket is a folder on this
 * machine, firebase-storage under java.io.tmpdir; a stored object's download URL is its file URL,
 * which Picasso loads, and only URLs under that folder are this storage's own.
 */
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    private final File bucket;

    private FirebaseStorage(File bucket) {
        this.bucket = bucket;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage(new File(System.getProperty("java.io.tmpdir"), "firebase-storage"));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(bucket, "");
    }

    /**
     * Throws IllegalArgumentException for a URL that is not one of this bucket's download URLs.
     */
    public StorageReference getReferenceFromUrl(String url) {
        String prefix = Uri.fromFile(bucket) + "/";
        if (url == null || !url.startsWith(prefix) || url.length() == prefix.length()) {
            throw new IllegalArgumentException("Not a URL of this storage: " + url);
        }
        return new StorageReference(bucket, Uri.decode(url.substring(prefix.length())));
    }
}
