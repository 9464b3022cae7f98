// Stand-in for Firebase Auth (sign-in service, not rebuilt): signs in locally, no network.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        // Completes at once with no network call, unlike Firebase, whose task finishes later.
        try {
            FirebaseUser user = new FirebaseUser(credential.uid());
            currentUser = user;
            source.setResult(new AuthResult(user));
        } catch (FirebaseException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    public void signOut() {
        currentUser = null;
    }
}
