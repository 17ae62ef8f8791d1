// Stand-in for the Kakao legacy SDK's UserManagement: /v2/user/me answered from the open stand-in Session's account.
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.usermgmt.response.model.UserAccount;

public class UserManagement {
    private static UserManagement instance;

    public static synchronized UserManagement getInstance() {
        if (instance == null) instance = new UserManagement();
        return instance;
    }

    /**
     * Answers from the open Session on the main thread instead of over the network; a closed
     * session goes to onSessionClosed.
     */
    public void me(final MeV2ResponseCallback callback) {
        final String[] a = Session.getCurrentSession().getAccount();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (a == null) callback.onSessionClosed(new ErrorResult("session is closed"));
                else callback.onSuccess(new MeV2Response(Long.parseLong(a[0]), a[2],
                        new UserAccount(a[1].isEmpty() ? null : a[1])));
            }
        });
    }
}
