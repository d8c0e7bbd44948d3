// Stand-in for Firebase Storage (com.google.firebase.storage): the result of putFile, finished
// by the time it is returned; listeners are called on the main thread.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class UploadTask {
    private final Task<TaskSnapshot> task;

    UploadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        return task.addOnSuccessListener(listener);
    }

    /**
     * The state of a finished upload.
     */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
