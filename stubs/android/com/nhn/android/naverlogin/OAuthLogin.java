// Stand-in for the Naver login SDK's OAuthLogin: login gives tokens made from the account standin.signin.naver names, else a user cancel.
package com.nhn.android.naverlogin;

import android.content.Context;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

import standin.SignIn;

public class OAuthLogin {
    private static OAuthLogin instance;
    private String clientId, accessToken, refreshToken;
    private long expiresAt;
    private OAuthErrorCode lastError = OAuthErrorCode.NONE;

    public static synchronized OAuthLogin getInstance() {
        if (instance == null) instance = new OAuthLogin();
        return instance;
    }

    /**
     * Stores only clientId; the context, secret and name are ignored here.
     */
    public void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
    }

    /** Called by OAuthLoginButton. */
    public void startOauthLoginActivity(Context context, OAuthLoginHandler handler) {
        // No login page opens: the handler runs at once, on this thread.
        String[] a = SignIn.account("naver");
        if (a == null) {
            lastError = OAuthErrorCode.CLIENT_USER_CANCEL;
        } else {
            lastError = OAuthErrorCode.NONE;
            expiresAt = System.currentTimeMillis() / 1000 + 3600;
            accessToken = token("access", a);
            refreshToken = token("refresh", a);
        }
        if (handler != null) handler.run(a != null);
    }

    /** Base64url of the account as JSON: {"typ","client_id","id","email","name","exp"}. */
    private String token(String type, String[] a) {
        try {
            // These tokens are readable base64url JSON, not tokens Naver's server issues.
            return SignIn.b64(new JSONObject().put("typ", type).put("client_id", clientId)
                    .put("id", a[0]).put("email", a[1]).put("name", a[2]).put("exp", expiresAt).toString());
        } catch (JSONException e) {
            return null;
        }
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    public String getRefreshToken(Context context) {
        return refreshToken;
    }

    public long getExpiresAt(Context context) {
        return expiresAt;
    }

    public String getTokenType(Context context) {
        return accessToken == null ? null : "bearer";
    }

    public void logout(Context context) {
        accessToken = null;
        refreshToken = null;
        expiresAt = 0;
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastError;
    }

    public String getLastErrorDesc(Context context) {
        return lastError.getDesc();
    }
}
