// Stand-in for Firebase Auth's FirebaseUser: its ID token is an unsigned JWT built from the provider account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import standin.SignIn;

public class FirebaseUser {
    private final String providerId, id, email, name;

    /** email / name are null when the provider did not share them. */
    FirebaseUser(String providerId, String id, String email, String name) {
        this.providerId = providerId;
        this.id = id;
        this.email = email;
        this.name = name;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        try {
            // The uid is derived, not assigned by a server: the first 28 hex digits of a
            // name-based UUID of provider:id, so one account always gets the same uid;
            // forceRefresh is ignored.
            String uid = UUID.nameUUIDFromBytes((providerId + ":" + id).getBytes(StandardCharsets.UTF_8))
                    .toString().replace("-", "").substring(0, 28);
            long now = System.currentTimeMillis() / 1000;
            JSONObject identities = new JSONObject().put(providerId, new JSONArray().put(id));
            JSONObject claims = new JSONObject().put("user_id", uid).put("sub", uid).put("iat", now).put("exp", now + 3600);
            if (name != null) claims.put("name", name);
            if (email != null) {
                claims.put("email", email);
                identities.put("email", new JSONArray().put(email));
            }
            claims.put("firebase", new JSONObject().put("identities", identities).put("sign_in_provider", providerId));
            return Tasks.forResult(new GetTokenResult(SignIn.jwt(claims)));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }
}
