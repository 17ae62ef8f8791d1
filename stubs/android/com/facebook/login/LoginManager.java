// Stand-in for the Facebook SDK's LoginManager: logs in as the account standin.signin.facebook names, else reports a cancel.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

import standin.SignIn;

public class LoginManager {
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Collection<String> permissions) {
        String[] account = SignIn.account("facebook");
        if (account == null) {
            if (callback != null) callback.onCancel();
            return;
        }
        if (callback != null) callback.onSuccess(new LoginResult(new AccessToken(account[0], account[1], account[2], permissions)));
    }

    public void logOut() {
        // the stand-in keeps no session between logins
    }
}
