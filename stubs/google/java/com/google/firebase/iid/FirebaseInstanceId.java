// Stand-in for Firebase Instance ID (push registration, an outside service): every call
// completes at once with a fresh token.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        String token = UUID.randomUUID().toString();
        return Tasks.forResult(() -> token);
    }
}
