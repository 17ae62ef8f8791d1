// Stand-in for the Naver login SDK's OAuthLoginHandler.
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
