// Stand-in for Firebase Auth's AuthCredential.
package com.google.firebase.auth;

/**
 * Unlike Firebase's, it exposes no getProvider() or getSignInMethod().
 */
public class AuthCredential {
    final String providerId, idToken;

    AuthCredential(String providerId, String idToken) {
        this.providerId = providerId;
        this.idToken = idToken;
    }
}
