// Stand-in for Firebase Auth users (not served by any registry): uid, name, email and the providers the user signed in with.
package com.google.firebase.auth;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser {

    private final String uid;
    private final String displayName;
    private final String email;
    private final List<UserInfo> providerData = new ArrayList<>();

    FirebaseUser(String uid, String displayName, String email) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
    }

    void addProvider(final String providerId, final String providerUid) {
        providerData.add(new UserInfo() {
            @Override
            public String getProviderId() {
                return providerId;
            }

            @Override
            public String getUid() {
                return providerUid;
            }
        });
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public List<UserInfo> getProviderData() {
        return new ArrayList<>(providerData);
    }
}
