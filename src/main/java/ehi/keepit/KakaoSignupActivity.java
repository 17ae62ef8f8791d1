/*
 * Reads the signed-in Kakao account and passes it to whichever login screen is still alive, then
 * closes itself without animation. onCreate sets the interface language, fills the two labels,
 * records the installed version name and only then calls requestMe, whose callback uses that
 * version. The session-closed and failure callbacks just close the screen, so nothing is handed
 * over in those cases.
 */
package ehi.keepit;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Started by Login or Login_small once the Kakao session is open. It reads the Kakao account and
 * hands it to the login screen that is still running as a "kakao" social sign-in, then closes.
 */
public class KakaoSignupActivity extends AppCompatActivity {

    /**
     * Installed version name, filled in onCreate before requestMe so the callback can pass it on;
     * stays "" if the package lookup fails.
     */
    private String version = "";

    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    String languageToLoad = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //언어부터 설정해
        try {
            FileInputStream fis = openFileInput(FILE_LANGUAGE);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String strline = br.readLine();
            if (strline != null) {
                languageToLoad = strline;
            }
            fis.close();
        } catch (Exception e) {
        }

        // No saved language: the device locale decides, and anything other than ko, en or ja
        // becomes en below.
        if (languageToLoad.equals("")) {
            languageToLoad = getResources().getConfiguration().locale.getLanguage();
        }
        if (!languageToLoad.equals("ko") && !languageToLoad.equals("en") && !languageToLoad.equals("ja")) {
            languageToLoad = "en";
        }

        Locale myLocale = new Locale(languageToLoad);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // Set before setContentView so the layout and getString use this locale.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_kakao_signup);

        ((TextView) findViewById(R.id.kakao_signup_title_text)).setText(text(R.string.kakao_signup_title, R.string.kakao_signup_title_en, R.string.kakao_signup_title_ja));
        ((TextView) findViewById(R.id.kakao_signup_text)).setText(text(R.string.kakao_signup_text, R.string.kakao_signup_text_en, R.string.kakao_signup_text_ja));

        try {
            Typeface typeface_0 = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
            Typeface typeface_1 = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");
            ((TextView) findViewById(R.id.kakao_signup_title_text)).setTypeface(typeface_1);
            ((TextView) findViewById(R.id.kakao_signup_text)).setTypeface(typeface_0);
        } catch (Exception e) {
        }

        // The app version goes with the sign-in, as the login screens send it.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }

        // Called last, after the version is known; the Kakao request answers asynchronously and
        // every branch of its callback finishes this screen.
        requestMe();
    }

    /**
     * The string of the chosen language: x is Korean, x_en English, x_ja Japanese.
     */
    private String text(int ko, int en, int ja) {
        if (languageToLoad.equals("ko")) return getString(ko);
        if (languageToLoad.equals("ja")) return getString(ja);
        return getString(en);
    }

    /**
     * Asks the Kakao SDK for the current user; the result arrives on one of three callbacks.
     */
    private void requestMe() {
        UserManagement.getInstance().me(new MeV2ResponseCallback() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                // With the session gone there is nothing to hand over; the login screen underneath
                // stays as it was.
                finish();
                // (0, 0) drops the exit animation, so the screen disappears without a transition.
                overridePendingTransition(0, 0);
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                // A failed request is treated like a closed session: no data reaches the login
                // screen and no error is shown here.
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onSuccess(MeV2Response result) {
                // Both start as "" so a missing e-mail or nickname is passed on as an empty string
                // rather than null.
                String email = "";
                String nickname = "";
                // Either the account or its e-mail may be null; both are checked, and the try
                // absorbs any exception from these getters.
                try {
                    if (result.getKakaoAccount() != null && result.getKakaoAccount().getEmail() != null) {
                        email = result.getKakaoAccount().getEmail();
                    }
                } catch (Exception e) {
                }
                if (result.getNickname() != null) {
                    nickname = result.getNickname();
                }
                // The numeric Kakao id as text, the identifier passed to setSocial_memberjoin.
                String id = String.valueOf(result.getId());

                // If neither login screen can be reached, e.g. its static context is null, the
                // exception is swallowed and the screen still closes below.
                try {
                    Context small = Login_small.loginContext;
                    // Login forwards small screens to Login_small and finishes, yet both keep a
                    // static context; the one still running gets the account.
                    if (small instanceof Activity && !((Activity) small).isFinishing() && !((Activity) small).isDestroyed()) {
                        ((Login_small) small).setSocial_memberjoin(email, "", nickname, id, "kakao", version, "");
                    } else {
                        ((Login) Login.loginContext).setSocial_memberjoin(email, "", nickname, id, "kakao", version, "");
                    }
                } catch (Exception e) {
                }
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }
}
