// Stand-in for Firebase Auth's phone credential (sign-in service, not rebuilt).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PhoneAuthCredential extends AuthCredential {

    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }

    /**
     * This stub derives the uid from the verified number; Firebase assigns its own user ids.
     */
    @Override
    String uid() throws FirebaseException {
        String phoneNumber = PhoneAuthProvider.phoneNumberFor(verificationId, smsCode);
        if (phoneNumber == null) {
            throw new FirebaseAuthInvalidCredentialsException("The verification code is invalid.");
        }
        // Same number, same uid.
        return UUID.nameUUIDFromBytes(("phone:" + phoneNumber).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
