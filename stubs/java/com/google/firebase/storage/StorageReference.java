/*
 * Small working replacement for Firebase Storage (not served here): a reference is a path in the
 * bucket folder (see FirebaseStorage).
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final File bucket;
    private final String path;

    StorageReference(File bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(bucket, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /**
     * Copies the content at uri into the bucket under this reference's path.
     */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(uri, new File(bucket, path));
    }

    /**
     * Fails for an object that has not been uploaded.
     */
    public Task<Uri> getDownloadUrl() {
        // The task is already complete when it is returned. The real call asks the server and
        // completes later.
        File object = new File(bucket, path);
        if (!object.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(Uri.fromFile(object));
    }
}
