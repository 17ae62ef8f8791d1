// Stand-in for Play services' GoogleSignInAccount: the account standin.signin.google names; the ID token is an unsigned JWT built from it.
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

import standin.SignIn;

public class GoogleSignInAccount {
    private final String id, email, displayName, serverClientId;

    GoogleSignInAccount(String id, String email, String displayName, String serverClientId) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.serverClientId = serverClientId;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Null: the options never ask for a server auth code. */
    public String getServerAuthCode() {
        return null;
    }

    /** Null unless the options asked for an ID token (requestIdToken). */
    public String getIdToken() {
        if (serverClientId == null) return null;
        try {
            long now = System.currentTimeMillis() / 1000;
            JSONObject claims = new JSONObject().put("iss", "https://accounts.google.com").put("aud", serverClientId)
                    .put("sub", id).put("name", displayName).put("iat", now).put("exp", now + 3600);
            if (email != null) claims.put("email", email);
            return SignIn.jwt(claims);
        } catch (JSONException e) {
            return null;
        }
    }
}
