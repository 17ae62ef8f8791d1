// Stand-in for Play services' GoogleSignInApi: the sign-in intent opens standin.SignInActivity (setting standin.signin.google).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import standin.SignInActivity;

public class GoogleSignInApi {
    private final Api<GoogleSignInOptions> api;

    public GoogleSignInApi(Api<GoogleSignInOptions> api) {
        this.api = api;
    }

    /**
     * Opens a local activity rather than Google's account picker, passing the options as extras
     * that the result later reads back from the returned intent.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = (GoogleSignInOptions) client.getOptions(api);
        if (options == null) options = GoogleSignInOptions.DEFAULT_SIGN_IN;
        return new Intent(client.getContext(), SignInActivity.class)
                .putExtra("provider", "google")
                .putExtra("server_client_id", options.serverClientId)
                .putExtra("request_email", options.email);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) return null;
        String id = data.getStringExtra("id");
        if (id == null) return new GoogleSignInResult(null);
        return new GoogleSignInResult(new GoogleSignInAccount(id,
                data.getBooleanExtra("request_email", false) ? data.getStringExtra("email") : null,
                data.getStringExtra("name"), data.getStringExtra("server_client_id")));
    }
}
