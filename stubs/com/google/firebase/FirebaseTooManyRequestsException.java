// Stand-in for Firebase's quota exception (not served by any registry); the stand-ins never throw it.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {

    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
