// Stand-in for the Facebook SDK's LoginButton: a plain button that starts the stand-in login when clicked.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {
    private List<String> permissions = Arrays.asList("public_profile");

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always logs in; the SDK button offers log-out when a user is already signed in.
                LoginManager.getInstance().logInWithReadPermissions(permissions);
            }
        });
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = Arrays.asList(permissions);
    }
}
