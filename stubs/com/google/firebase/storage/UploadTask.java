// Stand-in for Firebase Storage's upload task (not served by any registry): only its snapshot type, the result of putFile/putBytes.
package com.google.firebase.storage;

/**
 * This is not a Task here, unlike the real UploadTask.
 */
public class UploadTask {

    private UploadTask() {
    }

    public static class TaskSnapshot {

        private final StorageReference storage;

        TaskSnapshot(StorageReference storage) {
            this.storage = storage;
        }

        public StorageReference getStorage() {
            return storage;
        }
    }
}
