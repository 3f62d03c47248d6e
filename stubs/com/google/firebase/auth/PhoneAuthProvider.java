// Stand-in for Firebase Auth phone verification (not served by any registry): each request makes a random 6-digit code, "sends" it by logging it (tag SMS) and printing it, and keeps it for the check at sign-in.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static PhoneAuthProvider instance;
    private static final SecureRandom random = new SecureRandom();
    // phone number -> last code sent to it
    private static final Map<String, String> lastCodes = new HashMap<>();
    // verification id -> {phone number, code}
    private static final Map<String, String[]> verifications = new HashMap<>();

    private PhoneAuthProvider() {
    }

    public static synchronized PhoneAuthProvider getInstance() {
        if (instance == null) {
            instance = new PhoneAuthProvider();
        }
        return instance;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    // Numbers must be in E.164 form (+ and 7 to 15 digits), otherwise onVerificationFailed
    // gets a FirebaseAuthInvalidCredentialsException.
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks,
                                  ForceResendingToken forceResendingToken) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                            "The format of the phone number provided is incorrect."));
                }
            });
            return;
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        final String verificationId = UUID.randomUUID().toString();
        synchronized (PhoneAuthProvider.class) {
            lastCodes.put(phoneNumber, code);
            verifications.put(verificationId, new String[]{phoneNumber, code});
        }
        String sms = "To " + phoneNumber + ": your verification code is " + code;
        Log.i("SMS", sms);
        System.out.println("SMS " + sms);
        final ForceResendingToken token = new ForceResendingToken();
        handler.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, token);
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    // Test hook: the last code sent to phoneNumber, or null.
    public static synchronized String lastCodeFor(String phoneNumber) {
        return lastCodes.get(phoneNumber);
    }

    // The verified phone number, or null when the code doesn't match the verification id.
    static synchronized String verifiedPhone(PhoneAuthCredential credential) {
        String[] verification = verifications.get(credential.verificationId);
        if (verification == null || !verification[1].equals(credential.getSmsCode())) {
            return null;
        }
        return verification[0];
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
