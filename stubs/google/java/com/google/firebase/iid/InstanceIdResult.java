// Stand-in for Firebase Instance ID (push registration, an outside service): called members only.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
