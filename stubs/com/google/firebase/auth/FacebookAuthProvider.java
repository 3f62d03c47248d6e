// Stand-in for Firebase Auth's Facebook provider (not served by any registry): a token "name|email|id" gives that name, email and Facebook id; any other token gives an id hashed from it and no name or email.
package com.google.firebase.auth;

public class FacebookAuthProvider {

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
