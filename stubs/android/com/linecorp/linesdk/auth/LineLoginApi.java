// Stand-in for the LINE SDK's LineLoginApi: the login intent opens standin.SignInActivity (setting standin.signin.line).
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import standin.SignIn;
import standin.SignInActivity;

public class LineLoginApi {
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope s : params.scopes) scopes.add(s.getCode());
        return new Intent(context, SignInActivity.class).putExtra("provider", "line")
                .putExtra("channel_id", channelId).putStringArrayListExtra("scopes", scopes);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, new LineApiError("Callback intent is null"));
        }
        String id = data.getStringExtra("id");
        if (id == null) return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("canceled by user"));
        ArrayList<String> scopes = data.getStringArrayListExtra("scopes");
        LineProfile profile = scopes != null && scopes.contains("profile")
                ? new LineProfile(id, data.getStringExtra("name")) : null;
        String token;
        try {
            // The access token is only base64 of locally built JSON holding the channel id, user
            // id and time, not a token that LINE issues.
            token = SignIn.b64(new JSONObject().put("channel_id", data.getStringExtra("channel_id")).put("sub", id)
                    .put("iat", System.currentTimeMillis() / 1000).toString());
        } catch (JSONException e) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, new LineApiError(e.toString()));
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS, profile, new LineCredential(new LineAccessToken(token)), null);
    }
}
