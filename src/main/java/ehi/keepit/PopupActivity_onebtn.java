/*
 * Shows a one-button message chosen by a key and reacts when it is dismissed. onCreate applies the
 * saved language, briefly wakes a dark screen, inflates the layout, then turns the key into a
 * title and a text through a chain of string comparisons, using the Korean, English or Japanese
 * resource. ok_click finishes the popup and then, for the same key, calls a method on another
 * screen reached through that screen's static context field. The touch and back-button overrides
 * leave OK as the only way out. Most steps sit in their own try block, so a failure leaves default
 * fonts, empty texts or no callback instead of ending the activity.
 */
package ehi.keepit;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * One-button popup screen, the sibling of PopupActivity_twobtn. The "Message" extra picks the
 * title and text; OK closes the popup and, for some keys, calls back the screen that sent it
 * through that screen's static context field.
 */
public class PopupActivity_onebtn extends Activity {
    /**
     * Key from the "Message" extra. An unknown or absent key leaves the texts empty and OK only
     * closes.
     */
    private String Message = "";

    /**
     * Filled from the language file, or from the device locale, and narrowed to "en", "ko" or "ja"
     * unless that block throws first.
     */
    String languageToLoad = "";
    /**
     * Same file name that Password_change reads; its first line holds the language code.
     */
    static final String FILE_LANGUAGE = "trackerlanguage.dat";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //-----------------------------------------------------파일에서 "language" 정보 읽기
        try{
            // openFileInput throws when the file does not exist; the catch leaves languageToLoad
            // empty, and the device locale is used instead.
            FileInputStream fIn = openFileInput(FILE_LANGUAGE);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fIn));
            String dataLanguage = reader.readLine();
            if(dataLanguage != null){
                languageToLoad = dataLanguage;
            }
            fIn.close();
        }catch(Exception ex){
        }

        try{
            //지정한 언어가 없으면, 단말에 설정된 언어를 기본언어로 설정
            if(languageToLoad.equals("")){
                languageToLoad = this.getResources().getConfiguration().locale.getLanguage();
            }
            // Unsupported codes fall back to English; for example "de" becomes "en".
            if(!(languageToLoad.equals("en") || languageToLoad.equals("ko") || languageToLoad.equals("ja"))){
                languageToLoad = "en";
            }
            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Runs before setContentView, so the inflated layout and every later getString use the
            // chosen locale.
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }catch(Exception ex){
        }

        // A failure in the window feature or the wake lock is ignored, and the popup still shows.
        try{
            // Before setContentView, as window features must be.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            //화면이 꺼져 있으면 3초 동안 켠다
            if(!isScreenOn(getApplicationContext())){
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // SCREEN_DIM_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the display on at dim
                // level. The timed acquire releases itself after 3000 ms, so no release call
                // follows.
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
                wl.acquire(3000);
            }
        }catch(Exception ex){
        }

        // Inflated after requestWindowFeature, because window features have to be requested before
        // the content is set.
        setContentView(R.layout.activity_popup_onebtn);

        //전달 받은 값 읽어오기
        try{
            // getExtras() returns null when the intent has no extras; the NullPointerException
            // that follows is caught, and Message stays "".
            String key = getIntent().getExtras().getString("Message");
            if(key != null){
                Message = key;
            }
        }catch(Exception ex){
        }

        // All three views must exist in activity_popup_onebtn, since they are used below without
        // null checks.
        TextView popup_onebtn_title = (TextView)findViewById(R.id.popup_onebtn_title);
        TextView popup_onebtn_text = (TextView)findViewById(R.id.popup_onebtn_text);
        Button popup_onebtn_ok = (Button)findViewById(R.id.popup_onebtn_ok);

        // If a font fails to load, all three views keep their default typeface.
        try{
            Typeface font_regular = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
            Typeface font_medium = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");
            popup_onebtn_title.setTypeface(font_medium);
            popup_onebtn_text.setTypeface(font_regular);
            popup_onebtn_ok.setTypeface(font_medium);
        }catch(Exception ex){
        }

        // Both stay "" when no branch matches; for example key "xyz" shows an empty title and body
        // with only the OK label.
        String title = "";
        String message = "";
        try{
            // Each branch fills the title and the body from a matching pair of resource sets:
            // name_title and name for the title and body, each with _en and _ja variants.
            if(Message.equals("app_id_fail")){
                title = text(R.string.app_id_fail_title, R.string.app_id_fail_title_en, R.string.app_id_fail_title_ja);
                message = text(R.string.app_id_fail, R.string.app_id_fail_en, R.string.app_id_fail_ja);
            }
            else if(Message.equals("app_start_gps_popup")){
                title = text(R.string.app_start_gps_popup_title, R.string.app_start_gps_popup_title_en, R.string.app_start_gps_popup_title_ja);
                message = text(R.string.app_start_gps_popup, R.string.app_start_gps_popup_en, R.string.app_start_gps_popup_ja);
            }
            else if(Message.equals("camera_popup")){
                title = text(R.string.camera_popup_title, R.string.camera_popup_title_en, R.string.camera_popup_title_ja);
                message = text(R.string.camera_popup, R.string.camera_popup_en, R.string.camera_popup_ja);
            }
            else if(Message.equals("device_list_update")){
                title = text(R.string.device_list_update_title, R.string.device_list_update_title_en, R.string.device_list_update_title_ja);
                message = text(R.string.device_list_update, R.string.device_list_update_en, R.string.device_list_update_ja);
            }
            else if(Message.equals("email_equal_fail")){
                // Password_change sends this key when the repeated password differs; on OK the
                // ok_click branch calls MemberJoin's rewrite(4) through its static field.
                title = text(R.string.email_equal_fail_title, R.string.email_equal_fail_title_en, R.string.email_equal_fail_title_ja);
                message = text(R.string.email_equal_fail, R.string.email_equal_fail_en, R.string.email_equal_fail_ja);
            }
            else if(Message.equals("email_exist")){
                // On OK, MemberJoin's rewrite(2) is called through its static field.
                title = text(R.string.email_exist_title, R.string.email_exist_title_en, R.string.email_exist_title_ja);
                message = text(R.string.email_exist, R.string.email_exist_en, R.string.email_exist_ja);
            }
            else if(Message.equals("email_format_fail")){
                title = text(R.string.email_format_fail_title, R.string.email_format_fail_title_en, R.string.email_format_fail_title_ja);
                message = text(R.string.email_format_fail, R.string.email_format_fail_en, R.string.email_format_fail_ja);
            }
            else if(Message.equals("email_password_length")){
                // Password_change sends this key for a new password under eight characters; on OK
                // the branch calls MemberJoin's rewrite(3).
                title = text(R.string.email_password_length_title, R.string.email_password_length_title_en, R.string.email_password_length_title_ja);
                message = text(R.string.email_password_length, R.string.email_password_length_en, R.string.email_password_length_ja);
            }
            else if(Message.equals("gps_notice_popup")){
                // On OK, gps_on() is called on the first Detail_*_Setting screen that is still
                // open.
                title = text(R.string.gps_notice_popup_title, R.string.gps_notice_popup_title_en, R.string.gps_notice_popup_title_ja);
                message = text(R.string.gps_notice_popup, R.string.gps_notice_popup_en, R.string.gps_notice_popup_ja);
            }
            else if(Message.equals("gps_tracking_popup")){
                // On OK, gps_tracking_on() is called on the open SOS or Wallet settings screen, if
                // either is open.
                title = text(R.string.gps_tracking_popup_title, R.string.gps_tracking_popup_title_en, R.string.gps_tracking_popup_title_ja);
                message = text(R.string.gps_tracking_popup, R.string.gps_tracking_popup_en, R.string.gps_tracking_popup_ja);
            }
            else if(Message.equals("internet_disable")){
                // Password_change sends this key for any server reply other than "success" or
                // "password incorrect"; OK only closes.
                title = text(R.string.internet_disable_title, R.string.internet_disable_title_en, R.string.internet_disable_title_ja);
                message = text(R.string.internet_disable, R.string.internet_disable_en, R.string.internet_disable_ja);
            }
            else if(Message.equals("location_null_popup")){
                // No ok_click branch handles this key, so OK only closes the popup.
                title = text(R.string.location_null_popup_title, R.string.location_null_popup_title_en, R.string.location_null_popup_title_ja);
                message = text(R.string.location_null_popup, R.string.location_null_popup_en, R.string.location_null_popup_ja);
            }
            else if(Message.equals("login_duplicate")){
                title = text(R.string.login_duplicate_title, R.string.login_duplicate_title_en, R.string.login_duplicate_title_ja);
                message = text(R.string.login_duplicate, R.string.login_duplicate_en, R.string.login_duplicate_ja);
            }
            else if(Message.equals("login_email_nonexist")){
                // On OK, case 1 is passed to rewrite() on the open login screen.
                title = text(R.string.login_email_nonexist_title, R.string.login_email_nonexist_title_en, R.string.login_email_nonexist_title_ja);
                message = text(R.string.login_email_nonexist, R.string.login_email_nonexist_en, R.string.login_email_nonexist_ja);
            }
            else if(Message.equals("login_password_wrong")){
                // Sent by Password_change for a local or server password mismatch; on OK,
                // rewrite(2) goes to Login_small if it is open, otherwise to Login.
                title = text(R.string.login_password_wrong_title, R.string.login_password_wrong_title_en, R.string.login_password_wrong_title_ja);
                message = text(R.string.login_password_wrong, R.string.login_password_wrong_en, R.string.login_password_wrong_ja);
            }
            else if(Message.equals("memberjoin_verify_exist")){
                title = text(R.string.memberjoin_verify_exist_title, R.string.memberjoin_verify_exist_title_en, R.string.memberjoin_verify_exist_title_ja);
                message = text(R.string.memberjoin_verify_exist, R.string.memberjoin_verify_exist_en, R.string.memberjoin_verify_exist_ja);
            }
            else if(Message.equals("memberjoin_verify_request")){
                title = text(R.string.memberjoin_verify_request_title, R.string.memberjoin_verify_request_title_en, R.string.memberjoin_verify_request_title_ja);
                message = text(R.string.memberjoin_verify_request, R.string.memberjoin_verify_request_en, R.string.memberjoin_verify_request_ja);
            }
            else if(Message.equals("name_format_fail")){
                // On OK, MemberJoin's rewrite(0) is called.
                title = text(R.string.name_format_fail_title, R.string.name_format_fail_title_en, R.string.name_format_fail_title_ja);
                message = text(R.string.name_format_fail, R.string.name_format_fail_en, R.string.name_format_fail_ja);
            }
            else if(Message.equals("password_find_format")){
                // On OK, this key and password_find_nonexist both call Password_find's rewrite().
                title = text(R.string.password_find_format_title, R.string.password_find_format_title_en, R.string.password_find_format_title_ja);
                message = text(R.string.password_find_format, R.string.password_find_format_en, R.string.password_find_format_ja);
            }
            else if(Message.equals("password_find_nonexist")){
                title = text(R.string.password_find_nonexist_title, R.string.password_find_nonexist_title_en, R.string.password_find_nonexist_title_ja);
                message = text(R.string.password_find_nonexist, R.string.password_find_nonexist_en, R.string.password_find_nonexist_ja);
            }
            else if(Message.equals("password_find_success")){
                // No callback follows, so OK only closes.
                title = text(R.string.password_find_success_title, R.string.password_find_success_title_en, R.string.password_find_success_title_ja);
                message = text(R.string.password_find_success, R.string.password_find_success_en, R.string.password_find_success_ja);
            }
            else if(Message.equals("registration_duplicate_name")){
                title = text(R.string.registration_duplicate_name_title, R.string.registration_duplicate_name_title_en, R.string.registration_duplicate_name_title_ja);
                message = text(R.string.registration_duplicate_name, R.string.registration_duplicate_name_en, R.string.registration_duplicate_name_ja);
            }
            else if(Message.equals("registration_empty_nickname")){
                title = text(R.string.registration_empty_nickname_title, R.string.registration_empty_nickname_title_en, R.string.registration_empty_nickname_title_ja);
                message = text(R.string.registration_empty_nickname, R.string.registration_empty_nickname_en, R.string.registration_empty_nickname_ja);
            }
            else if(Message.equals("registration_scan_fail")){
                // On OK, scan_fail() is called on the Registration_scan screen held in its static
                // field.
                title = text(R.string.registration_scan_fail_title, R.string.registration_scan_fail_title_en, R.string.registration_scan_fail_title_ja);
                message = text(R.string.registration_scan_fail, R.string.registration_scan_fail_en, R.string.registration_scan_fail_ja);
            }
            else if(Message.equals("registration_scan_success")){
                // On OK, scan_success() is called on Registration_scan.
                title = text(R.string.registration_scan_success_title, R.string.registration_scan_success_title_en, R.string.registration_scan_success_title_ja);
                message = text(R.string.registration_scan_success, R.string.registration_scan_success_en, R.string.registration_scan_success_ja);
            }
            else if(Message.equals("registration_sos_count")){
                title = text(R.string.registration_sos_count_title, R.string.registration_sos_count_title_en, R.string.registration_sos_count_title_ja);
                message = text(R.string.registration_sos_count, R.string.registration_sos_count_en, R.string.registration_sos_count_ja);
            }
            else if(Message.equals("registration_tracker_count")){
                title = text(R.string.registration_tracker_count_title, R.string.registration_tracker_count_title_en, R.string.registration_tracker_count_title_ja);
                message = text(R.string.registration_tracker_count, R.string.registration_tracker_count_en, R.string.registration_tracker_count_ja);
            }
            else if(Message.equals("social_change_popup")){
                title = text(R.string.social_change_popup_title, R.string.social_change_popup_title_en, R.string.social_change_popup_title_ja);
                message = text(R.string.social_change_popup, R.string.social_change_popup_en, R.string.social_change_popup_ja);
            }
            else if(Message.equals("sos_ap_popup")){
                // On OK, popup_close() is called on the messaging service held in
                // CustomFirebaseMessagingService's static field.
                title = text(R.string.sos_ap_popup_title, R.string.sos_ap_popup_title_en, R.string.sos_ap_popup_title_ja);
                message = text(R.string.sos_ap_popup, R.string.sos_ap_popup_en, R.string.sos_ap_popup_ja);
            }
            else if(Message.equals("sos_friend_registration_name_popup")){
                title = text(R.string.sos_friend_registration_name_popup_title, R.string.sos_friend_registration_name_popup_title_en, R.string.sos_friend_registration_name_popup_title_ja);
                message = text(R.string.sos_friend_registration_name_popup, R.string.sos_friend_registration_name_popup_en, R.string.sos_friend_registration_name_popup_ja);
            }
            else if(Message.equals("sos_friend_registration_phone_popup")){
                title = text(R.string.sos_friend_registration_phone_popup_title, R.string.sos_friend_registration_phone_popup_title_en, R.string.sos_friend_registration_phone_popup_title_ja);
                message = text(R.string.sos_friend_registration_phone_popup, R.string.sos_friend_registration_phone_popup_en, R.string.sos_friend_registration_phone_popup_ja);
            }
            else if(Message.equals("sos_registration_duplicate")){
                title = text(R.string.sos_registration_duplicate_title, R.string.sos_registration_duplicate_title_en, R.string.sos_registration_duplicate_title_ja);
                message = text(R.string.sos_registration_duplicate, R.string.sos_registration_duplicate_en, R.string.sos_registration_duplicate_ja);
            }
            else if(Message.equals("term_check")){
                // Keys from here to the end of the chain have no ok_click branch; OK only closes.
                title = text(R.string.term_check_title, R.string.term_check_title_en, R.string.term_check_title_ja);
                message = text(R.string.term_check, R.string.term_check_en, R.string.term_check_ja);
            }
            else if(Message.equals("video_recording_off")){
                title = text(R.string.video_recording_off_title, R.string.video_recording_off_title_en, R.string.video_recording_off_title_ja);
                message = text(R.string.video_recording_off, R.string.video_recording_off_en, R.string.video_recording_off_ja);
            }
        }catch(Exception ex){
        }
        // Blank when no key matched or a lookup threw inside the chain.
        popup_onebtn_title.setText(title);
        popup_onebtn_text.setText(message);
        // The button label uses the same language choice as the texts above.
        popup_onebtn_ok.setText(text(R.string.popup_onebtn_ok, R.string.popup_onebtn_ok_en, R.string.popup_onebtn_ok_ja));

        // An inner class, so it can read Message and finish this activity.
        popup_onebtn_ok.setOnClickListener(new ok_click());
    }

    /**
     * The string of the chosen language: x is Korean, x_en English, x_ja Japanese.
     */
    private String text(int ko, int en, int ja){
        // Same selection as Password_change.text(): "ko" takes the first id, "ja" the third, and
        // anything else the English second.
        if(languageToLoad.equals("ko")) return getString(ko);
        if(languageToLoad.equals("ja")) return getString(ja);
        return getString(en);
    }

    public static boolean isScreenOn(Context c) {
        PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
        // True while the display is on; onCreate uses it only to decide whether to take the wake
        // lock.
        return pm.isScreenOn();
    }

    /**
     * Static context fields are never cleared, so a screen that has closed may still be named
     * there. Only a screen that is still open counts as the sender.
     */
    private static boolean live(Context context){
        // instanceof is false for null, so an unset field counts as not open.
        return context instanceof Activity && !((Activity)context).isFinishing() && !((Activity)context).isDestroyed();
    }

    //----------------------------------------------------------------------------------------버튼클릭 내부 클래스
    private class ok_click implements View.OnClickListener {
        /**
         * Closes the popup first, then calls back the sending screen. Keys without a branch only
         * close.
         */
        @Override
        public void onClick(View view) {
            // finish() only requests the close, so the code below still runs.
            // overridePendingTransition(0, 0) removes the closing animation.
            PopupActivity_onebtn.this.finish();
            PopupActivity_onebtn.this.overridePendingTransition(0, 0);
            try{
                // A null field or a failed cast in any branch throws into the catch at the end, so
                // the popup still closes and no callback happens.
                if(Message.equals("login_email_nonexist") || Message.equals("login_password_wrong")){
                    // Login forwards small screens to Login_small and finishes, so both fields
                    // may be set; the open one sent the popup.
                    int case_num = Message.equals("login_email_nonexist") ? 1 : 2;
                    // rewrite() gets case 1 for an unknown email and case 2 for a wrong password.
                    // Login_small is checked first; otherwise Login is called without a live
                    // check.
                    if(live(Login_small.loginContext)){
                        ((Login_small)Login_small.loginContext).rewrite(case_num);
                    }
                    else{
                        ((Login)Login.loginContext).rewrite(case_num);
                    }
                }
                else if(Message.equals("name_format_fail")){
                    ((MemberJoin)MemberJoin.memberjoin_context).rewrite(0);
                }
                else if(Message.equals("email_format_fail")){
                    ((MemberJoin)MemberJoin.memberjoin_context).rewrite(1);
                }
                else if(Message.equals("email_exist")){
                    ((MemberJoin)MemberJoin.memberjoin_context).rewrite(2);
                }
                else if(Message.equals("email_password_length")){
                    ((MemberJoin)MemberJoin.memberjoin_context).rewrite(3);
                }
                else if(Message.equals("email_equal_fail")){
                    ((MemberJoin)MemberJoin.memberjoin_context).rewrite(4);
                }
                else if(Message.equals("password_find_format") || Message.equals("password_find_nonexist")){
                    ((Password_find)Password_find.password_find_context).rewrite();
                }
                else if(Message.equals("registration_duplicate_name")){
                    ((Registration_nickname)Registration_nickname.registration_nickname_context).rewrite();
                }
                else if(Message.equals("registration_empty_nickname")){
                    // Also sent by the four Detail_* rename fields, for which OK only closes.
                    if(live(Registration_nickname.registration_nickname_context)){
                        ((Registration_nickname)Registration_nickname.registration_nickname_context).rewrite();
                    }
                }
                else if(Message.equals("registration_scan_success")){
                    ((Registration_scan)Registration_scan.registration_scan_context).scan_success();
                }
                else if(Message.equals("registration_scan_fail")){
                    ((Registration_scan)Registration_scan.registration_scan_context).scan_fail();
                }
                else if(Message.equals("gps_notice_popup")){
                    // Checked in the order Tag, Card, SOS, Wallet, and only the first open screen
                    // is called; if none is open, OK only closes.
                    if(live(Detail_Tag_Setting.detail_tag_setting_context)){
                        ((Detail_Tag_Setting)Detail_Tag_Setting.detail_tag_setting_context).gps_on();
                    }
                    else if(live(Detail_Card_Setting.detail_card_setting_context)){
                        ((Detail_Card_Setting)Detail_Card_Setting.detail_card_setting_context).gps_on();
                    }
                    else if(live(Detail_SOS_Setting.detail_sos_setting_context)){
                        ((Detail_SOS_Setting)Detail_SOS_Setting.detail_sos_setting_context).gps_on();
                    }
                    else if(live(Detail_Wallet_Setting.detail_wallet_setting_context)){
                        ((Detail_Wallet_Setting)Detail_Wallet_Setting.detail_wallet_setting_context).gps_on();
                    }
                }
                else if(Message.equals("gps_tracking_popup")){
                    // SOS settings is checked before Wallet settings; if neither is open, nothing
                    // is called.
                    if(live(Detail_SOS_Setting.detail_sos_setting_context)){
                        ((Detail_SOS_Setting)Detail_SOS_Setting.detail_sos_setting_context).gps_tracking_on();
                    }
                    else if(live(Detail_Wallet_Setting.detail_wallet_setting_context)){
                        ((Detail_Wallet_Setting)Detail_Wallet_Setting.detail_wallet_setting_context).gps_tracking_on();
                    }
                }
                else if(Message.equals("device_list_update")){
                    ((MainActivity)MainActivity.mainContext).update_deviceinfo();
                }
                else if(Message.equals("sos_ap_popup")){
                    //사이렌 끄기
                    ((CustomFirebaseMessagingService)CustomFirebaseMessagingService.messageing_context).popup_close();
                }
            }catch(Exception ex){
            }
        }
    }

    /**
     * Skips Activity's default touch handling, which finishes a dialog-style window when it is
     * touched outside and closing on outside touch is enabled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reports the event as not consumed.
        return false;
    }

    /**
     * Consumes the back key, so the popup closes only through OK.
     */
    @Override
    public void onBackPressed()
    {
        //안드로이드 백버튼 막기
        return;
    }
}
