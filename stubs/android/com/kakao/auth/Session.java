// Stand-in for the Kakao legacy SDK's Session: opens with the account standin.signin.kakao names (id must be a number), else fails as cancelled.
package com.kakao.auth;

import android.content.Intent;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

import standin.SignIn;

public class Session {
    private static Session current;
    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private String[] account;

    public static synchronized Session getCurrentSession() {
        if (current == null) current = new Session();
        return current;
    }

    public void addCallback(ISessionCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    /** The stand-in opens without an activity, so there is never a result to consume. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Called by the login button. */
    public void open() {
        String[] a = SignIn.account("kakao");
        KakaoException error = null;
        if (a == null) error = new KakaoException("CANCELED_OPERATION");
        else if (!a[0].matches("\\d{1,18}")) error = new KakaoException("kakao user id is not a number: " + a[0]);
        account = error == null ? a : null;
        for (ISessionCallback cb : new ArrayList<>(callbacks)) {
            if (error == null) cb.onSessionOpened();
            else cb.onSessionOpenFailed(error);
        }
    }

    /** {id, email, nickname} of the open session, or null. */
    public String[] getAccount() {
        return account;
    }
}
