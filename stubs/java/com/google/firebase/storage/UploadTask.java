/*
 * Small working replacement for Firebase Storage (not served here): an upload copies the bytes
 * behind a content or file Uri into the bucket folder on a background thread. Its listeners are
 * called on the main thread, as Firebase's are; progress is told once, when the whole file is in.
 */
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

public class UploadTask {
    private final Task<TaskSnapshot> task;

    UploadTask(final Uri source, final File target) {
        task = Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, new Callable<TaskSnapshot>() {
            @Override
            public TaskSnapshot call() throws IOException {
                InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(source);
                if (in == null) {
                    throw new FileNotFoundException("Cannot read " + source);
                }
                target.getParentFile().mkdirs();
                try (InputStream input = in) {
                    Files.copy(input, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                return new TaskSnapshot();
            }
        });
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    /**
     * Progress rides on success here, so a failed upload never reaches this listener, whereas the
     * real task reports progress as the bytes move.
     */
    public UploadTask addOnProgressListener(final OnProgressListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(new OnSuccessListener<TaskSnapshot>() {
            @Override
            public void onSuccess(TaskSnapshot snapshot) {
                listener.onProgress(snapshot);
            }
        });
        return this;
    }

    public static class TaskSnapshot {
    }
}
