package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance-id API. The served firebase-iid throws at getInstance() unless
 * Google's FirebaseApp is set up with a project's keys, which this app has no part in; this one
 * answers as a device without Google services does: no token.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Always null; Firebase's getToken starts making a missing token.
     */
    public String getToken() {
        return null;
    }
}
