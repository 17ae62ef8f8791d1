// Stand-in for Firebase Cloud Messaging: the registration token is made on the device (random) and kept for the process,
// until the messaging service gets a new one (onNewToken).
package com.google.firebase.messaging;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    String token;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            byte[] b = new byte[96];
            new SecureRandom().nextBytes(b);
            String s = Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            token = s.substring(0, 22) + ":" + s.substring(22);
        }
        return Tasks.forResult(token);
    }
}
