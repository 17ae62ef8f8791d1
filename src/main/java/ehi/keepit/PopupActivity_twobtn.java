/*
 * Shows a two-button confirmation popup. The wording and the button actions both come from a
 * string key passed in the launching Intent under "Message". onCreate applies a UI language in
 * three steps: the language read from a private file, then the device language, then English. It
 * also wakes the screen briefly if it is off, inflates the layout and fills the title, body and
 * button labels for the key. The deny_click and ok_click listeners close the popup and then, for
 * keys they recognise, call a method on another screen through that screen's static context field.
 * Back presses and unconsumed touches are ignored, so within this class only the button handlers
 * call finish.
 */
package ehi.keepit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One Activity serves every popup variant. The key in Message is compared against a fixed list of
 * literal strings in three places: the text setup in onCreate, deny_click and ok_click. A new
 * variant therefore needs a matching branch in each place that should react to it. Keys not
 * matched by the text setup show the layout's default texts, and keys not matched by a handler
 * only close the popup.
 */
public class PopupActivity_twobtn extends Activity {
    /**
     * Popup key read from the Intent extra "Message". It picks the texts in onCreate and the
     * action of both buttons. It stays null if the extras or the key are missing. Each
     * Message.equals call then throws NullPointerException, which the surrounding try blocks
     * catch; they log it only when logging is on.
     */
    private String Message;
    /**
     * Extra value passed on to MainActivity.map_btn_click_popup, and only for the
     * map_location_false key. The -1 start value survives only if reading the extras fails before
     * getInt runs. A Bundle that lacks the key yields 0 instead.
     */
    private int map_position = -1;

    /**
     * Scratch timestamp. log_fileIO overwrites it on every call before formatting file names and
     * entry prefixes.
     */
    private Date mDate;
    /**
     * Prefix format for each log entry: date and time to the second, joined by an underscore. It
     * is fixed to Locale.US, so its output does not depend on the default locale, which onCreate
     * changes.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    /**
     * Gate for every log_fileIO call in this class. Each call site checks it first, so while it is
     * false no log file is touched.
     */
    private boolean log_fileIO_flag = false;
    /**
     * Working path inside log_fileIO, rebuilt on each call. It holds first the log directory, then
     * the directory plus the dated file name.
     */
    String sdPath;

    /**
     * Language code for the UI. Empty means nothing was read from FILE_LANGUAGE, which triggers
     * the device-language fallback below.
     */
    String languageToLoad = "";
    /**
     * Name of a file in the app's private storage, opened with openFileInput, whose first line
     * holds the chosen language code.
     */
    static final String FILE_LANGUAGE = "trackerlanguage.dat";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below sit in separate try blocks, so a failure in one step does not stop the
        // rest and the popup still appears. Such failures include a missing language file, a wake
        // lock error, missing extras, missing fonts or an unknown key.
        super.onCreate(savedInstanceState);

        // When logging is on, each step writes a marker before it runs, so the last marker in the
        // day's file shows how far onCreate got.
        if(log_fileIO_flag){
            log_fileIO("popup_two oncreate");
        }

        // openFileInput throws FileNotFoundException when the language file has never been
        // written. The catch then leaves languageToLoad empty, so the device language is used
        // below.
        try{
            //-----------------------------------------------------파일에서 "language" 정보 읽기
            FileInputStream fIn = openFileInput(FILE_LANGUAGE);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fIn));
            // Only the first line is read, and it is used as-is without trimming. For example "ko
            // " with a trailing space fails the whitelist below and becomes "en".
            String dataLanguage = reader.readLine();

            // readLine returns null for an empty file, which also leaves the fallback in effect.
            if(dataLanguage != null){
                // A value from the file takes precedence over the device language, but it still
                // has to pass the whitelist below.
                languageToLoad = dataLanguage;
            }//if close

            //1)파일 입출력 Close
            fIn.close();
        }catch(Exception ex){
            if(log_fileIO_flag){
                log_fileIO("popup_two language error :" + ex);
            }
        }//catch close

        try{
            //지정한 언어가 없으면, 단말에 설정된 언어를 기본언어로 설정
            if(languageToLoad.equals("")){
                // Locale.getLanguage gives the lowercase language code of the device's current
                // configuration, e.g. "ja" on a Japanese device. The trailing toString on a String
                // returns the same string.
                languageToLoad = this.getResources().getConfiguration().locale.getLanguage().toString();
            }//if close

            // The if body is an empty statement, so en, ko and ja pass through unchanged and any
            // other code is replaced. For example "fr", whether from the file or the device,
            // becomes "en".
            if(languageToLoad.equals("en") || languageToLoad.equals("ko") || languageToLoad.equals("ja"));
            else{
                languageToLoad = "en";
            }//else close

            // The Locale is built from the language code alone, without a country.
            Locale locale = new Locale(languageToLoad);
            // Changing the JVM default locale affects any code created after this point that
            // relies on the default locale.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            // A fresh Configuration is filled only with the locale before it is applied together
            // with the current display metrics.
            config.locale = locale;
            // Updating the base context's resources makes the layout inflated by setContentView
            // and the later getString calls resolve strings for this locale. This must run before
            // setContentView and the text setup below, or they would use the previous language.
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        }
        catch(Exception ex){
            if(log_fileIO_flag){
                log_fileIO("popup_two catch1 error :" + ex);
            }
        }//catch close

        try{
            // Android rejects requestWindowFeature once content has been added, which is why the
            // window setup runs before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // A screen that is already on needs no wake-up, so only the off case below acts.
            if(isScreenOn(getApplicationContext())){

            }//if close
            else{
                // The PowerManager service is fetched only when the screen is off.
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // A dim-screen wake lock with ACQUIRE_CAUSES_WAKEUP turns the display on when
                // acquired, so a popup launched while the screen is off becomes visible.
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
                // The timeout form of acquire releases the lock automatically after 3000 ms, so no
                // release call is needed elsewhere.
                wl.acquire(3000);

            }//else close
        }
        catch(Exception ex){
            if(log_fileIO_flag){
                log_fileIO("popup_two catch2 error :" + ex);
            }
        }//catch close

        try{
            if(log_fileIO_flag){
                log_fileIO("popup_two setContentView");
            }
            // The layout supplies default texts and button labels. These stay visible for any
            // field the key branches below do not set.
            setContentView(R.layout.activity_popup_twobtn);

            //전달 받은 값 읽어오기
            Intent receivedIntent = getIntent();
            // getExtras returns null when the Intent carries no extras. info.getString then
            // throws, the outer catch runs, and Message stays null.
            Bundle info = receivedIntent.getExtras();
            // getString returns null when "Message" is absent, which affects every later
            // comparison the same way as missing extras.
            Message = info.getString("Message");

            //읽기에 실패하면 기존 값 유지
            try{
                // Bundle.getInt returns 0 when map_position is absent, so a missing key gives 0
                // rather than keeping -1. The inner catch keeps a failure here from skipping the
                // log line after it.
                map_position = info.getInt("map_position");
            }
            catch(Exception ex){

            }

            if(log_fileIO_flag){
                log_fileIO("popup_two Message :" + Message);
            }
        }
        catch(Exception ex){
            if(log_fileIO_flag){
                log_fileIO("popup_two catch3 error :" + ex);
            }
        }//catch close

        // The views are looked up after setContentView. They are used both for the text setup and
        // for attaching the listeners at the end.
        TextView popup_two_title = (TextView)findViewById(R.id.popup_two_title);
        TextView popup_two_text1 = (TextView)findViewById(R.id.popup_two_text1);
        TextView popup_two_text2 = (TextView)findViewById(R.id.popup_two_text2);

        Button popup_two_deny = (Button)findViewById(R.id.popup_two_deny);
        Button popup_two_ok = (Button)findViewById(R.id.popup_two_ok);

        try{
            // Both fonts are loaded from assets before any view is touched. If either asset fails
            // to load, the catch leaves every view with its layout font. Medium weight goes to the
            // title and both buttons, regular to the first body text, and popup_two_text2 always
            // keeps its layout font.
            Typeface font_regular = Typeface.createFromAsset(getAssets(),
                    "NotoSans-Regular.ttf");

            Typeface font_medium = Typeface.createFromAsset(getAssets(),
                    "NotoSans-Medium.ttf");

            popup_two_title.setTypeface(font_medium);
            popup_two_text1.setTypeface(font_regular);

            popup_two_deny.setTypeface(font_medium);
            popup_two_ok.setTypeface(font_medium);
        }
        catch(Exception ex){
            if(log_fileIO_flag){
                log_fileIO("popup_two catch4 error :" + ex);
            }
        }//catch close

        try{
            if(log_fileIO_flag){
                log_fileIO("popup_two Message compare");
            }
            // Keys are matched with case-sensitive equals from top to bottom, and the first match
            // wins. Most branches set the title and first body text, set some or all of the button
            // labels, and hide popup_two_text2. Labels that are not set keep the layout text, and
            // an unknown key changes nothing.
            if(Message.equals("location_permission")){
                popup_two_title.setText(getString(R.string.location_permission_title));
                // Permission bodies append a shared tail string on a new line, giving two
                // paragraphs in one TextView. The other six permission branches follow the same
                // pattern, and each one's OK calls a matching method on Luncher.
                popup_two_text1.setText(getString(R.string.location_permission) + "\n" + getString(R.string.permission_tail));
                popup_two_deny.setText(getString(R.string.permission_cancel_btn));
                popup_two_ok.setText(getString(R.string.permission_confirm_btn));

                // GONE removes the second text from the layout entirely, so the popup shows only
                // the title, one body and the buttons.
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("storage_permission")){
                popup_two_title.setText(getString(R.string.storage_permission_title));
                popup_two_text1.setText(getString(R.string.storage_permission) + "\n" + getString(R.string.permission_tail));
                popup_two_deny.setText(getString(R.string.permission_cancel_btn));
                popup_two_ok.setText(getString(R.string.permission_confirm_btn));

                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("audio_permission")){
                popup_two_title.setText(getString(R.string.audio_permission_title));
                popup_two_text1.setText(getString(R.string.audio_permission) + "\n" + getString(R.string.permission_tail));
                popup_two_deny.setText(getString(R.string.permission_cancel_btn));
                popup_two_ok.setText(getString(R.string.permission_confirm_btn));

                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("sms_permission")){
                popup_two_title.setText(getString(R.string.sms_permission_title));
                popup_two_text1.setText(getString(R.string.sms_permission) + "\n" + getString(R.string.permission_tail));
                popup_two_deny.setText(getString(R.string.permission_cancel_btn));
                popup_two_ok.setText(getString(R.string.permission_confirm_btn));

                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("camera_permission")){
                popup_two_title.setText(getString(R.string.camera_permission_title));
                popup_two_text1.setText(getString(R.string.camera_permission) + "\n" + getString(R.string.permission_tail));
                popup_two_deny.setText(getString(R.string.permission_cancel_btn));
                popup_two_ok.setText(getString(R.string.permission_confirm_btn));

                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("phone_state_permission")){
                popup_two_title.setText(getString(R.string.phone_state_permission_title));
                popup_two_text1.setText(getString(R.string.phone_state_permission) + "\n" + getString(R.string.permission_tail));
                popup_two_deny.setText(getString(R.string.permission_cancel_btn));
                popup_two_ok.setText(getString(R.string.permission_confirm_btn));

                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("overlay_permission")){
                popup_two_title.setText(getString(R.string.overlay_permission_title));
                popup_two_text1.setText(getString(R.string.overlay_permission) + "\n" + getString(R.string.permission_tail));
                popup_two_deny.setText(getString(R.string.permission_cancel_btn));
                popup_two_ok.setText(getString(R.string.permission_confirm_btn));

                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("registration_skip")){
                // Only the deny label is set for registration_skip, so the OK button keeps its
                // layout label. Deny continues through Registration.registration_next, while OK
                // calls Registration.registration_skip.
                popup_two_title.setText(getString(R.string.registration_skip_title));
                popup_two_text1.setText(getString(R.string.registration_skip));
                popup_two_deny.setText(getString(R.string.registration_skip_next));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("registration_cancel")){
                popup_two_title.setText(getString(R.string.registration_cancel_title));
                popup_two_text1.setText(getString(R.string.registration_cancel));
                popup_two_deny.setText(getString(R.string.cancel2_btn_text));
                popup_two_ok.setText(getString(R.string.confirm2_btn_text));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("registration_fail")){
                // registration_fail shows exactly the registration_cancel texts. The two keys
                // differ only in which screen's registration_cancel OK calls: Registration_select
                // for one, Registration_fail for the other.
                popup_two_title.setText(getString(R.string.registration_cancel_title));
                popup_two_text1.setText(getString(R.string.registration_cancel));
                popup_two_deny.setText(getString(R.string.cancel2_btn_text));
                popup_two_ok.setText(getString(R.string.confirm2_btn_text));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("memberjoin_success")){
                // The three memberjoin keys share title, body and deny label. Their actions differ
                // by key: memberjoin_success calls back into MemberJoin, memberjoin_change_success
                // into Email_change, and memberjoin_success_social only closes.
                popup_two_title.setText(getString(R.string.memberjoin_success_title));
                popup_two_text1.setText(getString(R.string.memberjoin_success));
                popup_two_deny.setText(getString(R.string.memberjoin_cancel_btn));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("memberjoin_success_social")){
                popup_two_title.setText(getString(R.string.memberjoin_success_title));
                popup_two_text1.setText(getString(R.string.memberjoin_success));
                popup_two_deny.setText(getString(R.string.memberjoin_cancel_btn));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("memberjoin_change_success")){
                popup_two_title.setText(getString(R.string.memberjoin_success_title));
                popup_two_text1.setText(getString(R.string.memberjoin_success));
                popup_two_deny.setText(getString(R.string.memberjoin_cancel_btn));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("logout_popup")){
                // deny_click has no branch for logout_popup, so Cancel just closes the popup. Only
                // OK acts, through MainActivity.logout_ok.
                popup_two_title.setText(getString(R.string.logout_popup_title));
                popup_two_text1.setText(getString(R.string.logout_popup));
                popup_two_deny.setText(getString(R.string.cancel2_btn_text));
                popup_two_ok.setText(getString(R.string.confirm2_btn_text));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("memberleave_popup")){
                popup_two_title.setText(getString(R.string.memberleave_popup_title));
                popup_two_text1.setText(getString(R.string.memberleave_popup));
                popup_two_deny.setText(getString(R.string.cancel2_btn_text));
                popup_two_ok.setText(getString(R.string.confirm2_btn_text));
                popup_two_text2.setVisibility(View.GONE);
            }
            //※ 태그모드 기기 삭제 ※
            else if(Message.equals("device_delete_popup_tag")){
                // The four device delete keys share texts and differ only in which settings
                // screen's device_delete OK calls. Deny has no branch for them and just closes.
                popup_two_title.setText(getString(R.string.device_delete_popup_title));
                popup_two_text1.setText(getString(R.string.device_delete_popup));
                popup_two_deny.setText(getString(R.string.cancel_btn_text));
                popup_two_ok.setText(getString(R.string.confirm_btn_text));
                popup_two_text2.setVisibility(View.GONE);
            }
            //※ 카드모드 기기 삭제 ※
            else if(Message.equals("device_delete_popup_card")){
                // Unlike its siblings, this branch does not hide popup_two_text2, so that view
                // shows whatever the layout gives it.
                popup_two_title.setText(getString(R.string.device_delete_popup_title));
                popup_two_text1.setText(getString(R.string.device_delete_popup));
                popup_two_deny.setText(getString(R.string.cancel_btn_text));
                popup_two_ok.setText(getString(R.string.confirm_btn_text));
            }
            //※ SOS 모드 기기 삭제 ※
            else if(Message.equals("device_delete_popup_sos")){
                popup_two_title.setText(getString(R.string.device_delete_popup_title));
                popup_two_text1.setText(getString(R.string.device_delete_popup));
                popup_two_deny.setText(getString(R.string.cancel_btn_text));
                popup_two_ok.setText(getString(R.string.confirm_btn_text));
                popup_two_text2.setVisibility(View.GONE);
            }
            //※ Wallet 모드 기기 삭제 ※
            else if(Message.equals("device_delete_popup_wallet")){
                popup_two_title.setText(getString(R.string.device_delete_popup_title));
                popup_two_text1.setText(getString(R.string.device_delete_popup));
                popup_two_deny.setText(getString(R.string.cancel_btn_text));
                popup_two_ok.setText(getString(R.string.confirm_btn_text));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("social_back_btn_popup")){
                // Both social back keys share texts. OK calls social_back on SocialAgreement or on
                // Social_userinfo_input depending on the key, and deny just closes.
                popup_two_title.setText(getString(R.string.social_back_btn_popup_title));
                popup_two_text1.setText(getString(R.string.social_back_btn_popup));
                popup_two_deny.setText(getString(R.string.cancel2_btn_text));
                popup_two_ok.setText(getString(R.string.confirm2_btn_text));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("social_userinfo_back_btn_popup")){
                popup_two_title.setText(getString(R.string.social_back_btn_popup_title));
                popup_two_text1.setText(getString(R.string.social_back_btn_popup));
                popup_two_deny.setText(getString(R.string.cancel2_btn_text));
                popup_two_ok.setText(getString(R.string.confirm2_btn_text));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("registration_sos_popup")){
                popup_two_title.setText(getString(R.string.registration_sos_popup_title));
                // The body is built from three strings: the first, a blank line, then the second
                // and third on consecutive lines.
                popup_two_text1.setText(getString(R.string.registration_sos_popup1) + "\n\n" + getString(R.string.registration_sos_popup2) + "\n" + getString(R.string.registration_sos_popup3));
                popup_two_deny.setText(getString(R.string.cancel2_btn_text));
                popup_two_ok.setText(getString(R.string.confirm2_btn_text));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("sos_tracking_off_popup")){
                // Both tracking-off keys share texts. The buttons pass "deny" or "ok" to
                // sos_tracking_switch on the SOS settings screen or the Wallet settings screen,
                // chosen by the key.
                popup_two_title.setText(getString(R.string.sos_tracking_off_popup_title));
                popup_two_text1.setText(getString(R.string.sos_tracking_off_popup));
                popup_two_deny.setText(getString(R.string.cancel_btn_text));
                popup_two_ok.setText(getString(R.string.confirm_btn_text));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("sos_tracking_off_popup_wallet")){
                popup_two_title.setText(getString(R.string.sos_tracking_off_popup_title));
                popup_two_text1.setText(getString(R.string.sos_tracking_off_popup));
                popup_two_deny.setText(getString(R.string.cancel_btn_text));
                popup_two_ok.setText(getString(R.string.confirm_btn_text));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("sos_friend_delete1") || Message.equals("sos_friend_delete2") || Message.equals("sos_friend_delete3")){
                // One branch covers the three friend-delete keys. The trailing digit is used only
                // by ok_click, which passes 1, 2 or 3 to SOS_Friend.delete.
                popup_two_title.setText(getString(R.string.sos_friend_delete_title));
                popup_two_text1.setText(getString(R.string.sos_friend_delete));
                popup_two_deny.setText(getString(R.string.cancel_btn_text));
                popup_two_ok.setText(getString(R.string.confirm_btn_text));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("sos_registration_new_cancel")){
                // The new and edit cancel keys show separate texts, but OK calls the same
                // finish_function on SOS_Friend_Registration for both.
                popup_two_title.setText(getString(R.string.sos_registration_new_cancel_title));
                popup_two_text1.setText(getString(R.string.sos_registration_new_cancel));
                popup_two_deny.setText(getString(R.string.cancel2_btn_text));
                popup_two_ok.setText(getString(R.string.confirm2_btn_text));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("sos_registration_edit_cancel")){
                popup_two_title.setText(getString(R.string.sos_registration_edit_cancel_title));
                popup_two_text1.setText(getString(R.string.sos_registration_edit_cancel));
                popup_two_deny.setText(getString(R.string.cancel2_btn_text));
                popup_two_ok.setText(getString(R.string.confirm2_btn_text));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("sos_registration_sms")){
                // For sos_registration_sms, OK calls go_to_sms and Cancel calls finish_function,
                // both on SOS_Friend_Registration.
                popup_two_title.setText(getString(R.string.sos_registration_sms_title));
                popup_two_text1.setText(getString(R.string.sos_registration_sms));
                popup_two_deny.setText(getString(R.string.cancel2_btn_text));
                popup_two_ok.setText(getString(R.string.confirm2_btn_text));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("sos_registration_sms_cancel")){
                popup_two_title.setText(getString(R.string.sos_registration_sms_cancel_title));
                popup_two_text1.setText(getString(R.string.sos_registration_sms_cancel));
                popup_two_deny.setText(getString(R.string.cancel2_btn_text));
                popup_two_ok.setText(getString(R.string.confirm2_btn_text));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("sos_registration_sms_edit_cancel")){
                popup_two_title.setText(getString(R.string.sos_registration_sms_edit_cancel_title));
                popup_two_text1.setText(getString(R.string.sos_registration_sms_edit_cancel));
                popup_two_deny.setText(getString(R.string.cancel2_btn_text));
                popup_two_ok.setText(getString(R.string.confirm2_btn_text));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("update1")){
                // Both buttons call back into Luncher for update1: Cancel runs
                // version_check_success and OK runs version_upgrade.
                popup_two_title.setText(getString(R.string.update_title));
                popup_two_text1.setText(getString(R.string.update1));
                popup_two_deny.setText(getString(R.string.update1_deny));
                popup_two_ok.setText(getString(R.string.update1_ok));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("english_language_popup") || Message.equals("korea_language_popup") || Message.equals("japan_language_popup")){
                // The three language keys share a restart message and keep the layout button
                // labels. OK passes "english", "korea" or "japan" to
                // Setting_language.language_change, and deny just closes.
                popup_two_title.setText(getString(R.string.app_restart_popup_title));
                popup_two_text1.setText(getString(R.string.app_restart_popup));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("map_location_false")){
                // Both map location keys give the deny button the location-setting label, and deny
                // calls MainActivity.detail_setting_start(1) for either. Only map_location_false
                // has an OK action, which passes false and map_position.
                popup_two_title.setText(getString(R.string.map_location_false_title));
                popup_two_text1.setText(getString(R.string.map_location_false));
                popup_two_deny.setText(getString(R.string.map_location_setting));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("map_location_false_null")){
                popup_two_title.setText(getString(R.string.map_location_false_null_title));
                popup_two_text1.setText(getString(R.string.map_location_false_null));
                popup_two_deny.setText(getString(R.string.map_location_setting));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("location_mode_check")){
                // This is the only branch that fills popup_two_text2, giving a second paragraph in
                // its own view. Deny calls MainActivity.location_mode_setting and OK just closes.
                popup_two_title.setText(getString(R.string.location_mode_check_title));
                popup_two_text1.setText(getString(R.string.location_mode_check_1));
                popup_two_text2.setText(getString(R.string.location_mode_check_2));
                popup_two_deny.setText(getString(R.string.location_setting_btn));
            }
            else if(Message.equals("video_record_disable_sos")){
                // The record-disable keys set title and body only. OK calls video_record_cancel or
                // audio_record_cancel on the SOS or Wallet settings screen, chosen by the key, and
                // deny just closes.
                popup_two_title.setText(getString(R.string.video_record_disable_title));
                popup_two_text1.setText(getString(R.string.video_record_disable));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("audio_record_disable_sos")){
                popup_two_title.setText(getString(R.string.audio_record_disable_title));
                popup_two_text1.setText(getString(R.string.audio_record_disable));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("video_record_disable_sos_wallet")){
                popup_two_title.setText(getString(R.string.video_record_disable_title));
                popup_two_text1.setText(getString(R.string.video_record_disable));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("audio_record_disable_sos_wallet")){
                popup_two_title.setText(getString(R.string.audio_record_disable_title));
                popup_two_text1.setText(getString(R.string.audio_record_disable));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("video_record_disable_sos_wallet")){
                popup_two_title.setText(getString(R.string.video_record_disable_title));
                popup_two_text1.setText(getString(R.string.video_record_disable));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("audio_record_disable_sos_wallet")){
                popup_two_title.setText(getString(R.string.audio_record_disable_title));
                popup_two_text1.setText(getString(R.string.audio_record_disable));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("registration_gps_popup")){
                popup_two_title.setText(getString(R.string.registration_gps_popup_title));
                popup_two_text1.setText(getString(R.string.registration_gps_popup));
                popup_two_text2.setVisibility(View.GONE);
                // Here the OK button, not deny, gets the location-setting label, and OK calls
                // Registration_scan.gps_on.
                popup_two_ok.setText(getString(R.string.map_location_setting));
            }
            else if(Message.equals("video_record_enable")){
                // The record-enable keys mirror the disable ones: texts only, with OK calling
                // video_record_enable or audio_record_enable on the SOS or Wallet settings screen.
                popup_two_title.setText(getString(R.string.video_record_enable_title));
                popup_two_text1.setText(getString(R.string.video_record_enable));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("audio_record_enable")){
                popup_two_title.setText(getString(R.string.audio_record_enable_title));
                popup_two_text1.setText(getString(R.string.audio_record_enable));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("video_record_enable_wallet")){
                popup_two_title.setText(getString(R.string.video_record_enable_title));
                popup_two_text1.setText(getString(R.string.video_record_enable));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("audio_record_enable_wallet")){
                popup_two_title.setText(getString(R.string.audio_record_enable_title));
                popup_two_text1.setText(getString(R.string.audio_record_enable));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("patient_user_setting_cancel")){
                // OK calls Patient_Setting_User.setting_cancel, and deny just closes.
                popup_two_title.setText(getString(R.string.patient_user_setting_cancel_title));
                popup_two_text1.setText(getString(R.string.patient_user_setting_cancel));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("card_alarm_from_phone_volume_popup")){
                // All volume popup keys show the same title and body. They differ only in which
                // settings screen's volume deny method the deny button calls. OK has no branch for
                // them and just closes.
                popup_two_title.setText(getString(R.string.sound_volume_popup_title));
                popup_two_text1.setText(getString(R.string.sound_volume_popup));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("card_phone_finding_alarm_volume_popup")){
                popup_two_title.setText(getString(R.string.sound_volume_popup_title));
                popup_two_text1.setText(getString(R.string.sound_volume_popup));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("card_range_entry_alarm_volume_popup")){
                popup_two_title.setText(getString(R.string.sound_volume_popup_title));
                popup_two_text1.setText(getString(R.string.sound_volume_popup));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("hero_sos_phone_volume_popup")){
                popup_two_title.setText(getString(R.string.sound_volume_popup_title));
                popup_two_text1.setText(getString(R.string.sound_volume_popup));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("hero_alarm_from_phone_volume_popup")){
                popup_two_title.setText(getString(R.string.sound_volume_popup_title));
                popup_two_text1.setText(getString(R.string.sound_volume_popup));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("hero_range_entry_alarm_volume_popup")){
                popup_two_title.setText(getString(R.string.sound_volume_popup_title));
                popup_two_text1.setText(getString(R.string.sound_volume_popup));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("hero_phone_finding_alarm_volume_popup")){
                popup_two_title.setText(getString(R.string.sound_volume_popup_title));
                popup_two_text1.setText(getString(R.string.sound_volume_popup));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("tag_alarm_from_phone_volume_popup")){
                popup_two_title.setText(getString(R.string.sound_volume_popup_title));
                popup_two_text1.setText(getString(R.string.sound_volume_popup));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("tag_range_entry_alarm_volume_popup")){
                popup_two_title.setText(getString(R.string.sound_volume_popup_title));
                popup_two_text1.setText(getString(R.string.sound_volume_popup));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("tag_phone_finding_alarm_volume_popup")){
                popup_two_title.setText(getString(R.string.sound_volume_popup_title));
                popup_two_text1.setText(getString(R.string.sound_volume_popup));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("wallet_sos_phone_volume_popup")){
                popup_two_title.setText(getString(R.string.sound_volume_popup_title));
                popup_two_text1.setText(getString(R.string.sound_volume_popup));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("wallet_alarm_from_phone_volume_popup")){
                popup_two_title.setText(getString(R.string.sound_volume_popup_title));
                popup_two_text1.setText(getString(R.string.sound_volume_popup));
                popup_two_text2.setVisibility(View.GONE);
            }
            else if(Message.equals("wallet_range_entry_alarm_volume_popup")){
                popup_two_title.setText(getString(R.string.sound_volume_popup_title));
                popup_two_text1.setText(getString(R.string.sound_volume_popup));
                popup_two_text2.setVisibility(View.GONE);
            }
        }
        catch(Exception ex){
            if(log_fileIO_flag){
                log_fileIO("popup_two catch5 error :" + ex);
            }
        }//catch close

        if(log_fileIO_flag){
            log_fileIO("popup_two btn setting");
        }
        // The listeners are attached after all text setup, so they are set even when an earlier
        // step failed or Message is null.
        popup_two_deny.setOnClickListener(new deny_click());


        popup_two_ok.setOnClickListener(new ok_click());




    }

    /**
     * Static helper that needs only a Context; onCreate passes the application context.
     * PowerManager.isScreenOn reports whether the display is currently on.
     */
    public static boolean isScreenOn(Context c) {
        PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE) ;
        return pm.isScreenOn() ;
    }

    //파일 입출력 부분
    public void log_fileIO(String log_str) {
        //파일 만들기
        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG";
        // The log directory sits at the root of external storage. mkdirs creates any missing
        // levels and returns false without error when the directory already exists.
        File dir = new File(sdPath);
        dir.mkdirs();

        // 현재시간을 msec으로 구한다.
        long now = System.currentTimeMillis();

        // 현재시간을 저장 한다.
        mDate = new Date(now);
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // There is one file per day, named keepit_log followed by the eight-digit year-month-day
        // of mDate and .txt.
        sdPath += "/keepit_log" + dayFormat.format(mDate) + ".txt";
        File file = new File(sdPath);

        try {
            // createNewFile makes an empty file only when none exists, so the reader opened below
            // finds a file on the first call of the day. Any failure here is ignored and shows up
            // later as a read error.
            file.createNewFile();
        } catch (Exception e) {
        }

        // The directory and the dated name are computed again from a fresh timestamp. This second
        // set of values is what the read and write below use.
        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG";
        dir = new File(sdPath);
        dir.mkdirs();


        // 현재시간을 msec으로 구한다.
        long now1 = System.currentTimeMillis();

        // 현재시간을 저장 한다.
        mDate = new Date(now1);
        SimpleDateFormat dayFormat1 = new SimpleDateFormat("yyyyMMdd", Locale.US);
        sdPath += "/keepit_log" + dayFormat1.format(mDate) + ".txt";
        file = new File(sdPath);

        // Both are declared before the try so the close steps after it can reach them. Each stays
        // null if its factory call never ran or threw.
        BufferedReader bufReader = null;
        BufferedWriter bufWriter = null;

        try {
            // The day's file is opened through BufferedReaderFactory, which is given the directory
            // and the file name separately.
            bufReader = BufferedReaderFactory.create(Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG", (("keepit_log" + dayFormat1.format(mDate) + ".txt")  ));

            StringBuilder builder_Input = new StringBuilder();
            // readLine returns null at end of file, which ends the loop, so an empty file gives an
            // empty builder.
            String Input_str = bufReader.readLine();

            while (Input_str != null) {
                // Each line read is put back with a newline. Earlier entries therefore end up one
                // per line even though a new entry is written without a trailing newline. Example:
                // a file holding "A" becomes "A\n" here, and "A\n[stamp]B" is written. The next
                // call reads both lines and writes "A\n[stamp]B\n[stamp]C".
                builder_Input.append(Input_str + "\n");
                Input_str = bufReader.readLine();
            }//while close


            // 현재시간을 msec으로 구한다.
            long now_write = System.currentTimeMillis();

            // 현재시간을 저장 한다.
            mDate = new Date(now_write);

            // The new entry is the message prefixed with the current time in square brackets,
            // formatted with mFormat.
            StringBuilder builder = builder_Input.append("[" + mFormat.format(mDate) + "]" + log_str);

            // The writer is opened only after the whole file has been read into memory.
            bufWriter = BufferedWriterFactory.create(Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG",(("keepit_log" + dayFormat1.format(mDate) + ".txt")  ));
            // The text handed to the writer is the previous file content plus the new entry.
            bufWriter.write(builder.toString());

        } catch (Exception e) {
            // Any read or write error is only reported to logcat, and the entry is not stored.
            Log.e("file error", ":" + e);
        }

        try {
            // Each close has its own try, so a failure closing the writer still lets the reader
            // close. If a factory call threw, the variable is still null, and the resulting
            // NullPointerException is caught and logged. Closing the BufferedWriter flushes its
            // buffered text.
            bufWriter.close();
        } catch (Exception e) {
            Log.e("file close", " error:" + e);
        }

        try {
            bufReader.close();
        } catch (Exception e) {
            Log.e("file close", " error:" + e);
        }//catch close

    }//log_fileIO close

    //----------------------------------------------------------------------------------------버튼클릭 내부 클래스
    private class deny_click implements View.OnClickListener {
        /**
         * Handles the deny button. Each branch first calls finish and overridePendingTransition(0,
         * 0), which closes the popup without an exit animation, and then may call back into the
         * screen that owns the action. finish only schedules destruction, so the callback after it
         * still runs within this click.
         */
        @Override
        public void onClick(View view) {
            if(log_fileIO_flag){
                log_fileIO("popup_two deny_click");
            }
            try{
                // The seven permission keys also finish Luncher, reached through its static
                // luncher_context field. If that field is null or holds another type, the call
                // throws, and the catch below only logs; the popup is already finishing by then.
                if(Message.equals("location_permission") || Message.equals("storage_permission") || Message.equals("sms_permission") || Message.equals("audio_permission") || Message.equals("camera_permission") || Message.equals("phone_state_permission") || Message.equals("overlay_permission")){
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((Luncher)Luncher.luncher_context).finish();
                }
                else if(Message.equals("registration_skip")){
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((Registration)Registration.registration_context).registration_next();
                }
                else if(Message.equals("memberjoin_success")){
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((MemberJoin)MemberJoin.memberjoin_context).popup_rewrite();
                }
                else if(Message.equals("memberjoin_success_social")){
                    PopupActivity_twobtn.this.finish();
                    // memberjoin_success_social only closes the popup, and its OK branch is empty
                    // as well.
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                }
                else if(Message.equals("memberjoin_change_success")){
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((Email_change)Email_change.email_change_context).rewrite(3);
                }
                else if(Message.equals("registration_sos_popup")){
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((Registration_success)Registration_success.registration_success_context).sos_registration_deny();
                }
                else if(Message.equals("sos_tracking_off_popup")){
                    PopupActivity_twobtn.this.finish();
                    // The same sos_tracking_switch method is called from both buttons: "deny" from
                    // here and "ok" from ok_click.
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((Detail_SOS_Setting)Detail_SOS_Setting.detail_sos_setting_context).sos_tracking_switch("deny");
                }
                else if(Message.equals("sos_tracking_off_popup_wallet")){
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((Detail_Wallet_Setting)Detail_Wallet_Setting.detail_wallet_setting_context).sos_tracking_switch("deny");
                }
                else if(Message.equals("sos_registration_sms")){
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((SOS_Friend_Registration)SOS_Friend_Registration.sos_friend_registration_context).finish_function();
                }
                else if(Message.equals("memberleave_popup")){
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((User_Info)User_Info.user_info_context).loading_stop();
                }
                else if(Message.equals("update1")){
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((Luncher)Luncher.luncher_context).version_check_success();
                }
                else if(Message.equals("map_location_false")){
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((MainActivity)MainActivity.mainContext).detail_setting_start(1);
                }
                else if(Message.equals("map_location_false_null")){
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((MainActivity)MainActivity.mainContext).detail_setting_start(1);
                }
                else if(Message.equals("location_mode_check")){
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((MainActivity)MainActivity.mainContext).location_mode_setting();
                }
                else if(Message.equalsIgnoreCase("card_alarm_from_phone_volume_popup")){
                    // The volume popup keys are compared with equalsIgnoreCase. For example
                    // "CARD_ALARM_FROM_PHONE_VOLUME_POPUP" matches here, whereas onCreate uses
                    // equals and would show the layout's default texts for it.
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((Detail_Card_Setting)Detail_Card_Setting.detail_card_setting_context).alarm_from_phone_volume_popup_deny();
                }
                else if(Message.equalsIgnoreCase("card_phone_finding_alarm_volume_popup")){
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((Detail_Card_Setting)Detail_Card_Setting.detail_card_setting_context).phone_finding_alarm_volume_popup_deny();
                }
                else if(Message.equalsIgnoreCase("card_range_entry_alarm_volume_popup")){
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((Detail_Card_Setting)Detail_Card_Setting.detail_card_setting_context).range_entry_alarm_volume_popup_deny();
                }
                else if(Message.equalsIgnoreCase("hero_sos_phone_volume_popup")){
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((Detail_SOS_Setting)Detail_SOS_Setting.detail_sos_setting_context).sos_phone_volume_popup_deny();
                }
                else if(Message.equalsIgnoreCase("hero_alarm_from_phone_volume_popup")){
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((Detail_SOS_Setting)Detail_SOS_Setting.detail_sos_setting_context).alarm_from_phone_volume_popup_deny();
                }
                else if(Message.equalsIgnoreCase("hero_range_entry_alarm_volume_popup")){
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((Detail_SOS_Setting)Detail_SOS_Setting.detail_sos_setting_context).range_entry_alarm_volume_popup_deny();
                }
                else if(Message.equalsIgnoreCase("hero_phone_finding_alarm_volume_popup")){
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((Detail_SOS_Setting)Detail_SOS_Setting.detail_sos_setting_context).phone_finding_alarm_volume_popup_deny();
                }
                else if(Message.equalsIgnoreCase("tag_alarm_from_phone_volume_popup")){
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((Detail_Tag_Setting)Detail_Tag_Setting.detail_tag_setting_context).alarm_from_phone_volume_popup_deny();
                }
                else if(Message.equalsIgnoreCase("tag_range_entry_alarm_volume_popup")){
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((Detail_Tag_Setting)Detail_Tag_Setting.detail_tag_setting_context).range_entry_alarm_volume_popup_deny();
                }
                else if(Message.equalsIgnoreCase("tag_phone_finding_alarm_volume_popup")){
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((Detail_Tag_Setting)Detail_Tag_Setting.detail_tag_setting_context).phone_finding_alarm_volume_popup_deny();
                }
                else if(Message.equalsIgnoreCase("wallet_sos_phone_volume_popup")){
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((Detail_Wallet_Setting)Detail_Wallet_Setting.detail_wallet_setting_context).sos_phone_volume_popup_deny();
                }
                else if(Message.equalsIgnoreCase("wallet_alarm_from_phone_volume_popup")){
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((Detail_Wallet_Setting)Detail_Wallet_Setting.detail_wallet_setting_context).alarm_from_phone_volume_popup_deny();
                }
                else if(Message.equalsIgnoreCase("wallet_range_entry_alarm_volume_popup")){
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                    ((Detail_Wallet_Setting)Detail_Wallet_Setting.detail_wallet_setting_context).range_entry_alarm_volume_popup_deny();
                }//wallet_range_entry_alarm_volume_popup
                else{
                    // Keys without a deny action, such as logout_popup, registration_cancel or the
                    // device delete keys, just close the popup.
                    PopupActivity_twobtn.this.finish();
                    PopupActivity_twobtn.this.overridePendingTransition(0, 0);
                }
            }catch (Exception ex){
                // If Message is null, the first equals throws before finish is called, so the
                // popup remains open after this catch.
                if(log_fileIO_flag){
                    log_fileIO("popup_two deny_click error :" + ex);
                }
            }

        }//onClick close
    }//deny_click class close

    private class ok_click implements View.OnClickListener {
        /**
         * Handles the OK button. finish runs before any comparison, so the popup closes even when
         * Message is null or the callback throws.
         */
        @Override
        public void onClick(View view) {
            if(log_fileIO_flag){
                log_fileIO("popup_two ok_click");
            }
            // The chain maps each key to one method on another screen, reached through that
            // screen's static context field and a cast. Keys with no branch here only close the
            // popup, for example map_location_false_null, location_mode_check, logout-free
            // deny-only keys and the volume popup keys. A few keys pass arguments:
            // sos_friend_delete1 to 3 pass 1 to 3 to SOS_Friend.delete, and map_location_false
            // passes false with map_position.
            try{
                PopupActivity_twobtn.this.finish();
                // overridePendingTransition(0, 0) right after finish removes the exit animation,
                // the same as on the deny path.
                PopupActivity_twobtn.this.overridePendingTransition(0, 0);

                if(Message.equals("location_permission")){
                    ((Luncher)Luncher.luncher_context).location_retry();
                }
                else if(Message.equals("storage_permission")){
                    ((Luncher)Luncher.luncher_context).storage_permission();
                }
                else if(Message.equals("sms_permission")){
                    ((Luncher)Luncher.luncher_context).sms_permission();
                }
                else if(Message.equals("audio_permission")){
                    ((Luncher)Luncher.luncher_context).audio_permission();
                }
                else if(Message.equals("camera_permission")){
                    ((Luncher)Luncher.luncher_context).camera_permission();
                }
                else if(Message.equals("phone_state_permission")){
                    ((Luncher)Luncher.luncher_context).phone_state_permission();
                }
                else if(Message.equals("overlay_permission")){
                    ((Luncher)Luncher.luncher_context).overlay_permission_ok();
                }
                else if(Message.equals("registration_skip")){
                    ((Registration)Registration.registration_context).registration_skip();
                }
                else if(Message.equals("registration_cancel")){
                    ((Registration_select)Registration_select.registration_select_context).registration_cancel();
                }
                else if(Message.equals("registration_fail")){
                    ((Registration_fail)Registration_fail.registration_fail_context).registration_cancel();
                }
                else if(Message.equals("memberjoin_success")){
                    ((MemberJoin)MemberJoin.memberjoin_context).popup_memberjoin_ok();
                }
                else if(Message.equals("memberjoin_success_social")){

                }
                else if(Message.equals("memberjoin_change_success")){
                    ((Email_change)Email_change.email_change_context).email_change_success();
                }
                else if(Message.equals("logout_popup")){
                    ((MainActivity)MainActivity.mainContext).logout_ok();
                }
                else if(Message.equals("memberleave_popup")){
                    ((User_Info)User_Info.user_info_context).memberleave_ok();
                }
                //※ 태그모드 기기 삭제 ※
                else if(Message.equals("device_delete_popup_tag")){
                    ((Detail_Tag_Setting)Detail_Tag_Setting.detail_tag_setting_context).device_delete();
                }
                //※ 카드모드 기기 삭제 ※
                else if(Message.equals("device_delete_popup_card")){
                    ((Detail_Card_Setting)Detail_Card_Setting.detail_card_setting_context).device_delete();
                }
                //※ SOS모드 기기 삭제 ※
                else if(Message.equals("device_delete_popup_sos")){
                    ((Detail_SOS_Setting)Detail_SOS_Setting.detail_sos_setting_context).device_delete();
                }
                //※ Wallet모드 기기 삭제 ※
                else if(Message.equals("device_delete_popup_wallet")){
                    ((Detail_Wallet_Setting)Detail_Wallet_Setting.detail_wallet_setting_context).device_delete();
                }
                else if(Message.equals("social_back_btn_popup")){
                    ((SocialAgreement)SocialAgreement.socialagreement_context).social_back();
                }
                else if(Message.equals("social_userinfo_back_btn_popup")){
                    ((Social_userinfo_input)Social_userinfo_input.social_userinfo_input_context).social_back();
                }
                else if(Message.equals("registration_sos_popup")){
                    ((Registration_success)Registration_success.registration_success_context).sos_registration_ok();
                }
                else if(Message.equals("sos_tracking_off_popup")){
                    ((Detail_SOS_Setting)Detail_SOS_Setting.detail_sos_setting_context).sos_tracking_switch("ok");
                }
                else if(Message.equals("sos_tracking_off_popup_wallet")){
                    ((Detail_Wallet_Setting)Detail_Wallet_Setting.detail_wallet_setting_context).sos_tracking_switch("ok");
                }
                else if(Message.equals("sos_friend_delete1")){
                    ((SOS_Friend)SOS_Friend.sos_friend_context).delete(1);
                }
                else if(Message.equals("sos_friend_delete2")){
                    ((SOS_Friend)SOS_Friend.sos_friend_context).delete(2);
                }
                else if(Message.equals("sos_friend_delete3")){
                    ((SOS_Friend)SOS_Friend.sos_friend_context).delete(3);
                }
                else if(Message.equals("sos_registration_new_cancel")){
                    ((SOS_Friend_Registration)SOS_Friend_Registration.sos_friend_registration_context).finish_function();
                }
                else if(Message.equals("sos_registration_edit_cancel")){
                    ((SOS_Friend_Registration)SOS_Friend_Registration.sos_friend_registration_context).finish_function();
                }
                else if(Message.equals("sos_registration_sms")){
                    ((SOS_Friend_Registration)SOS_Friend_Registration.sos_friend_registration_context).go_to_sms();
                }
                else if(Message.equals("sos_registration_sms_cancel")){
                    ((SOS_Friend_sms)SOS_Friend_sms.sos_friend_sms_context).finish_function();
                }
                else if(Message.equals("sos_registration_sms_edit_cancel")){
                    ((SOS_Friend_sms)SOS_Friend_sms.sos_friend_sms_context).finish_function();
                }
                else if(Message.equals("update1")){
                    ((Luncher)Luncher.luncher_context).version_upgrade();
                }
                else if(Message.equals("english_language_popup")){
                    ((Setting_language)Setting_language.setting_language_context).language_change("english");
                }
                else if(Message.equals("korea_language_popup")){
                    ((Setting_language)Setting_language.setting_language_context).language_change("korea");
                }
                else if(Message.equals("japan_language_popup")){
                    ((Setting_language)Setting_language.setting_language_context).language_change("japan");
                }
                else if(Message.equals("map_location_false")){
                    ((MainActivity)MainActivity.mainContext).map_btn_click_popup(false,map_position);
                }
                else if(Message.equals("video_record_disable_sos")){
                    ((Detail_SOS_Setting)Detail_SOS_Setting.detail_sos_setting_context).video_record_cancel();
                }
                else if(Message.equals("audio_record_disable_sos")){
                    ((Detail_SOS_Setting)Detail_SOS_Setting.detail_sos_setting_context).audio_record_cancel();
                }
                else if(Message.equals("video_record_disable_sos_wallet")){
                    ((Detail_Wallet_Setting)Detail_Wallet_Setting.detail_wallet_setting_context).video_record_cancel();
                }
                else if(Message.equals("audio_record_disable_sos_wallet")){
                    ((Detail_Wallet_Setting)Detail_Wallet_Setting.detail_wallet_setting_context).audio_record_cancel();
                }
                else if(Message.equals("registration_gps_popup")){
                    ((Registration_scan)Registration_scan.registration_scan_context).gps_on();
                }
                else if(Message.equals("video_record_enable")){
                    ((Detail_SOS_Setting)Detail_SOS_Setting.detail_sos_setting_context).video_record_enable();
                }
                else if(Message.equals("audio_record_enable")){
                    ((Detail_SOS_Setting)Detail_SOS_Setting.detail_sos_setting_context).audio_record_enable();
                }
                else if(Message.equals("video_record_enable_wallet")){
                    ((Detail_Wallet_Setting)Detail_Wallet_Setting.detail_wallet_setting_context).video_record_enable();
                }
                else if(Message.equals("audio_record_enable_wallet")){
                    ((Detail_Wallet_Setting)Detail_Wallet_Setting.detail_wallet_setting_context).audio_record_enable();
                }
                else if(Message.equals("patient_user_setting_cancel")){
                    ((Patient_Setting_User)Patient_Setting_User.patient_setting_user_context).setting_cancel();
                }
            }
            catch(Exception ex){
                // A failing callback, for example when the target screen's context field is null,
                // is caught here. The popup has already been told to finish.
                if(log_fileIO_flag){
                    log_fileIO("popup_two ok_click error :" + ex);
                }
            }


        }
    }

    /**
     * Activity's default onTouchEvent can finish a dialog-styled activity when the user touches
     * outside it. Returning false without calling super disables that, so outside touches do not
     * dismiss the popup.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Omitting super.onBackPressed keeps the back key from finishing the popup, so the user has to
     * pick one of the two buttons.
     */
    @Override
    public void onBackPressed()
    {
        //안드로이드 백버튼 막기
        return;
    }
}
