// Stand-in for Firebase Auth's credential base class (sign-in service, not rebuilt).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public abstract class AuthCredential {

    AuthCredential() {
    }

    /** The uid this credential signs in, or an exception when it is not accepted. */
    abstract String uid() throws FirebaseException;
}
