// Stand-in for Firebase Instance ID's InstanceIdResult: holds the token handed out by FirebaseInstanceId.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
