// Stand-in for the Kakao legacy SDK's login button (usermgmt LoginButton): a plain view that opens the stand-in Session when clicked.
package com.kakao.usermgmt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.kakao.auth.Session;

public class LoginButton extends FrameLayout {
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Session.getCurrentSession().open();
            }
        });
    }
}
