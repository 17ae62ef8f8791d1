// Stand-in for Play services' SignInButton: a plain view layouts can hold.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class SignInButton extends FrameLayout {
    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
