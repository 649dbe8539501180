// A stand-in for Firebase Instance ID (com.google.firebase.iid). The served firebase-iid needs a
// Firebase project configuration (google-services values and its init provider), which this app
// has not, so its getInstance() throws IllegalStateException and App.onCreate would stop there.
package com.google.firebase.iid;

import java.util.UUID;

/** An instance id made on this device; no push token is issued, as there is no messaging server. */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String id = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public String getId() {
        return id;
    }

    /** Null: no token has been issued. */
    public String getToken() {
        return null;
    }
}
