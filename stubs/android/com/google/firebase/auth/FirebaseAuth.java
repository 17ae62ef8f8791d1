// Stand-in for Firebase Auth: a provider sign-in completes with the account standin.signin.<provider> names (e.g. apple), else fails as cancelled.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import standin.SignIn;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** Null: the stand-in sign-in never leaves a pending result behind. */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, FederatedAuthProvider provider) {
        // The part of the provider id before the first dot picks the account, so apple.com reads
        // the apple entry; e-mail and name come back only when their scope was requested and the
        // stored value is non-empty.
        String[] account = SignIn.account(provider.providerId.split("\\.")[0]);
        if (account == null) return Tasks.forException(new Exception("The web operation was canceled by the user."));
        return signIn(new FirebaseUser(provider.providerId, account[0],
                provider.scopes.contains("email") && !account[1].isEmpty() ? account[1] : null,
                provider.scopes.contains("name") && !account[2].isEmpty() ? account[2] : null));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            JSONObject claims = SignIn.jwtClaims(credential.idToken);
            return signIn(new FirebaseUser(credential.providerId, claims.getString("sub"),
                    claims.optString("email", null), claims.optString("name", null)));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        return Tasks.forResult(new AuthResult(user));
    }

    public void signOut() {
        // the stand-in keeps no signed-in user
    }
}
