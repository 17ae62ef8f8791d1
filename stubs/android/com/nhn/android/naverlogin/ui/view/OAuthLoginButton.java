// Stand-in for the Naver login SDK's OAuthLoginButton: a plain view that starts the stand-in login when clicked.
package com.nhn.android.naverlogin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

public class OAuthLoginButton extends ImageButton {
    private OAuthLoginHandler handler;

    public OAuthLoginButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OAuthLogin.getInstance().startOauthLoginActivity(context, handler);
            }
        });
    }

    public void setOAuthLoginHandler(OAuthLoginHandler handler) {
        this.handler = handler;
    }
}
