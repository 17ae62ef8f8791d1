// Stand-in for the Kakao legacy SDK's Logger.
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {
    public static void e(Throwable t) {
        Log.e("kakao", String.valueOf(t), t);
    }
}
