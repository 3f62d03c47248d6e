// Stand-in for Firebase Storage (not served by any registry): gs://<bucket>/<path> and https://firebasestorage.googleapis.com/v0/b/<bucket>/o/<path> URLs become references to <path>; other URLs throw IllegalArgumentException.
package com.google.firebase.storage;

import android.net.Uri;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    public StorageReference getReferenceFromUrl(String fullUrl) {
        Uri uri = Uri.parse(fullUrl);
        // The bucket is dropped and never compared, while the real SDK rejects URLs for a bucket
        // other than the app's own.
        if ("gs".equals(uri.getScheme()) && uri.getPath() != null) {
            return new StorageReference(uri.getPath().replaceFirst("^/+", ""));
        }
        // getPathSegments() decodes, so an object path written as a%2Fb.jpg becomes a/b.jpg
        if ("https".equals(uri.getScheme()) && "firebasestorage.googleapis.com".equals(uri.getHost())
                && uri.getPathSegments().size() == 5 && "b".equals(uri.getPathSegments().get(1))
                && "o".equals(uri.getPathSegments().get(3))) {
            return new StorageReference(uri.getPathSegments().get(4));
        }
        throw new IllegalArgumentException("Not a Firebase Storage URL: " + fullUrl);
    }
}
