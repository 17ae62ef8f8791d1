// Stand-in for Firebase Auth's FederatedAuthProvider.
package com.google.firebase.auth;

import java.util.List;

public abstract class FederatedAuthProvider {
    final String providerId;
    final List<String> scopes;

    FederatedAuthProvider(String providerId, List<String> scopes) {
        this.providerId = providerId;
        this.scopes = scopes;
    }
}
