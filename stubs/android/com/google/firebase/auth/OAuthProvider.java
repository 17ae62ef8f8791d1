// Stand-in for Firebase Auth's OAuthProvider (e.g. "apple.com"; the account comes from standin.signin.apple).
package com.google.firebase.auth;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes no getProviderId(), unlike Firebase's OAuthProvider.
 */
public class OAuthProvider extends FederatedAuthProvider {
    private OAuthProvider(String providerId, List<String> scopes) {
        super(providerId, scopes);
    }

    public static Builder newBuilder(String providerId) {
        return new Builder(providerId);
    }

    public static class Builder {
        private final String providerId;
        private List<String> scopes = new ArrayList<>();

        private Builder(String providerId) {
            this.providerId = providerId;
        }

        public Builder setScopes(List<String> scopes) {
            this.scopes = new ArrayList<>(scopes);
            return this;
        }

        public OAuthProvider build() {
            return new OAuthProvider(providerId, scopes);
        }
    }
}
