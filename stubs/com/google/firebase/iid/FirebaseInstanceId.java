// Stand-in for Firebase's instance id (com.google.firebase:firebase-iid), which Maven Central does
// not serve: one id for this app's process, made when it is first asked for. No push server
// exists here, so the id is issued locally.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
