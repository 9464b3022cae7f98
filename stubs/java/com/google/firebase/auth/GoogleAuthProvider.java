// Stand-in for Firebase Auth's Google provider (sign-in service, not rebuilt).
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential() {
            @Override
            String uid() {
                // Same id token, same uid.
                return UUID.nameUUIDFromBytes(("google:" + idToken).getBytes(StandardCharsets.UTF_8)).toString();
            }
        };
    }
}
