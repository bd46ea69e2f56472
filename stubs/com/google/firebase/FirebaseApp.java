// Stand-in for Firebase's FirebaseApp (Google's servers can't be reached here): only the members
// that the project calls. Like the real one, a name is held by one app until it is deleted.
package com.google.firebase;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class FirebaseApp {

    private static final Set<String> names = new HashSet<>();

    public final Context context;
    public final String senderId;
    public final String name;

    private FirebaseApp(Context context, String senderId, String name) {
        this.context = context;
        this.senderId = senderId;
        this.name = name;
    }

    public static FirebaseApp initializeApp(Context context, String senderId, String name) {
        synchronized (names) {
            if (!names.add(name)) {
                throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
            }
        }
        return new FirebaseApp(context, senderId, name);
    }

    public void delete() {
        synchronized (names) {
            names.remove(name);
        }
    }
}
