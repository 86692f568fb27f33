// Stand-in for Firebase Authentication's FirebaseAuth. No auth server is reached: an anonymous
// sign-in makes a local user with a random id, kept for the rest of the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * The signed-in user, or null before the first sign-in.
     */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in as the current user, or as a new anonymous one when nobody is signed in.
     */
    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null) {
            currentUser = new FirebaseUser(UUID.randomUUID().toString());
        }
        return Tasks.forResult(new AuthResult(currentUser));
    }
}
