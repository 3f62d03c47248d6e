// Stand-in for Firebase Storage references (not served by any registry): uploads go by HTTP PUT to the backend stand-in at http://localhost/whatsad/storage/<path>, which is also the download URL of <path>.
package com.google.firebase.storage;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    // Accepts slash-separated paths; empty segments are skipped.
    public StorageReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.append(childPath.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(childPath.toString());
    }

    /**
     * This always succeeds with the computed URL and never asks the server, while the real call
     * fails when no object exists at the path.
     */
    public Task<Uri> getDownloadUrl() {
        final TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                source.setResult(url());
            }
        });
        return source.getTask();
    }

    // Reads the file through the app's ContentResolver (content: and file: URIs).
    public Task<UploadTask.TaskSnapshot> putFile(final Uri uri) {
        return upload(new Body() {
            @Override
            public byte[] read() throws IOException {
                try (InputStream in = application().getContentResolver().openInputStream(uri)) {
                    if (in == null) {
                        throw new IOException("Can't open " + uri);
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    return out.toByteArray();
                }
            }
        });
    }

    public Task<UploadTask.TaskSnapshot> putBytes(final byte[] bytes) {
        return upload(new Body() {
            @Override
            public byte[] read() {
                return bytes;
            }
        });
    }

    private interface Body {
        byte[] read() throws IOException;
    }

    // PUT on a background thread; the task completes on the main thread.
    private Task<UploadTask.TaskSnapshot> upload(final Body body) {
        final TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception failure = null;
                try {
                    byte[] bytes = body.read();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url().toString()).openConnection();
                    connection.setRequestMethod("PUT");
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(bytes);
                    }
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        failure = new IOException("Upload failed: HTTP " + connection.getResponseCode());
                    }
                    connection.disconnect();
                } catch (IOException | RuntimeException e) {
                    failure = e;
                }
                final Exception result = failure;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            source.setResult(new UploadTask.TaskSnapshot(StorageReference.this));
                        } else {
                            source.setException(result);
                        }
                    }
                });
            }
        }, "storage-upload").start();
        return source.getTask();
    }

    private Uri url() {
        Uri.Builder url = Uri.parse("http://localhost/whatsad/storage").buildUpon();
        for (String segment : path.split("/")) {
            url.appendPath(segment);
        }
        return url.build();
    }

    // The running app (as the real SDK finds it through its init provider).
    static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
