// Stand-in for Firebase Auth's Google provider (not served by any registry): a token "name|email|id" gives that name, email and Google id; any other token gives an id hashed from it and no name or email.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        if (idToken == null && accessToken == null) {
            throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        }
        return new AuthCredential("google.com", idToken != null ? idToken : accessToken);
    }
}
