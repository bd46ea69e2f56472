// Stand-in for Firebase's FirebaseInstanceId (Google's servers can't be reached here): only the
// members that the project calls. The token is made on the device: the sender id and a random id.
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    public final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        return new FirebaseInstanceId(app);
    }

    public String getToken() {
        return app.senderId + ":" + UUID.randomUUID();
    }
}
