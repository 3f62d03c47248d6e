// Stand-in for Firebase Auth's per-provider user data (not served by any registry).
package com.google.firebase.auth;

public interface UserInfo {

    String getProviderId();

    String getUid();
}
