// Stand-in for Firebase Instance ID (no push registration service here): hands out one random token per process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    /**
     * New for each process, unlike Firebase, which keeps the ID across restarts.
     */
    private final InstanceIdResult result = new InstanceIdResult(UUID.randomUUID().toString().replace("-", ""));

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** A task that is already complete with this process's token. */
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(result);
    }
}
