// Stand-in for Firebase Authentication's phone sign-in (com.google.firebase.auth), a sign-in
// service that no public registry serves. verifyPhoneNumber issues a six-digit code for the number
// and writes it to the log, where the real service would send it by SMS.
package com.google.firebase.auth;

import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final String TAG = "PhoneAuthStandIn";
    private static final PhoneAuthProvider sInstance = new PhoneAuthProvider();
    private static final SecureRandom sRandom = new SecureRandom();
    /**
     * Verification id to {phone number, issued code}.
     */
    private static final Map<String, String[]> sIssued = new HashMap<>();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return sInstance;
    }

    /**
     * Issues a code for phoneNumber (international form, "+" and digits) and calls onCodeSent on
     * executor; any other number gets onVerificationFailed. The timeout is not used.
     */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        if (phoneNumber == null || !phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseException("Invalid phone number: " + phoneNumber));
                }
            });
            return;
        }
        String code = String.format(Locale.ROOT, "%06d", sRandom.nextInt(1000000));
        final String verificationId = UUID.randomUUID().toString();
        synchronized (sIssued) {
            sIssued.put(verificationId, new String[]{phoneNumber, code});
        }
        Log.i(TAG, "SMS to " + phoneNumber + ": your verification code is " + code);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * The phone number the credential's code was issued for, or null when the code is not the one
     * issued under its verification id.
     */
    static String verifiedPhoneNumber(PhoneAuthCredential credential) {
        synchronized (sIssued) {
            String[] issued = sIssued.get(credential.getVerificationId());
            if (issued == null || !issued[1].equals(credential.getSmsCode())) return null;
            return issued[0];
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken forceResendingToken) {
        }

        /**
         * Never called here: the stand-in does not read the SMS itself.
         */
        public abstract void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential);

        public abstract void onVerificationFailed(FirebaseException e);
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
