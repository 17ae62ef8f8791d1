/*
 * Lets the user add a new SOS contact, or edit the one at the passed position, with a name, a
 * phone number with a country code label and an optional app id. onCreate applies the saved
 * language, loads the user and SOS rows through DBHelper, and prefills the form when a position is
 * given. confirm_function turns the number into one international form, encrypts the account key
 * and numbers, and refuses a duplicate on registration. If an app id was typed it is certified
 * over HTTPS first, then an insert or update task posts the entry and mirrors it into sos_array,
 * the database and SmartTracker. A loading overlay driven by loadingThread and the handler blocks
 * repeat submissions, and the permission callbacks chain SEND_SMS and READ_CONTACTS requests
 * before the contact picker opens.
 */
package ehi.keepit;

import android.Manifest;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import ehi.keepit_library.SmartTracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.message.BasicNameValuePair;

/**
 * The intent extras read in onCreate decide the whole flow. position is an index into sos_array,
 * or -1 when absent. kind is "registration" or "edit", and sets the title, the confirm button's
 * starting state and which server call runs. flag is "popup" or "activity", and decides where
 * finish_function goes.
 */
public class SOS_Friend_Registration extends AppCompatActivity {
    private EditText name_edittext, phone_edittext, id_edittext;
    private Button confirm_btn;
    /**
     * These hold the field values captured by confirm_function. The HTTP tasks read them later on
     * worker threads, so they must be set before any task is executed.
     */
    private String name_string = "", phone_number_string = "", app_id_string = "";
    private DBHelper dbHelper;
    /**
     * user_array.get(0) is used everywhere as the signed-in user. Its social_login picks the
     * account key: the email when it is "local", otherwise the unique id.
     */
    private ArrayList<User> user_array;
    /**
     * This in-memory copy of the stored SOS rows is kept in step with dbHelper. A successful
     * insert appends the new entry, and a successful update edits the entry at position.
     */
    private ArrayList<SOS> sos_array;
    /**
     * Static, so the activity can be reached without an instance. It holds this activity once
     * onCreate has run.
     */
    static Context sos_friend_registration_context;
    /**
     * contry_code_string is the country code label text read at confirm time. The three encode_
     * fields are filled by encDes and posted by the HTTP tasks.
     */
    private String kind, unique_id, flag, contry_code_string, encode_unique_id, encode_phone_number, encode_past_phone_number;
    private int position;
    /**
     * One request code serves both the SEND_SMS and the READ_CONTACTS requests.
     * onRequestPermissionsResult never reads it and rechecks both grants itself.
     */
    private int MY_PERMISSION_REQUEST_STORAGE = 1, contact_permission, sms_permission;
    /**
     * Set when check_permission had to ask for SEND_SMS. The next permission callback then chains
     * the READ_CONTACTS request, and clears the flag.
     */
    private boolean first_flag = false;
    /**
     * Set once the contact search button has been pressed. A later contacts grant opens the picker
     * only while this is set.
     */
    private boolean search_btn_flag = false;
    /**
     * popup_flag stops a second help popup from being added while one is on screen.
     */
    private boolean popup_flag = false;
    /**
     * Records that the help popup was opened at least once. onBackPressed needs this before it
     * reads app_id_layout, which is null until then.
     */
    private boolean popup_first_flag = false;
    /**
     * In edit mode this is the stored number before the change. It is sent encrypted as
     * pastphone_number and passed to sos_update and editSos_array so they can find the old row.
     */
    private String past_phone_number;
    RelativeLayout loading_layout, app_id_layout, app_id_small_layout;
    SmartTracker smartTracker;
    TextView country_code_textview;
    /**
     * A private app file whose first line holds the chosen language code.
     */
    static final  String	FILE_LANGUAGE 			="trackerlanguage.dat";
    String languageToLoad 	= "";
    private boolean registration_flag = false;
    /**
     * volatile because two threads write it: the UI thread's handler and the stop call. The
     * polling thread reads it on every loop.
     */
    private volatile boolean loading_thread_flag = false;
    loadingThread loading_thread=null;
    /**
     * The overlays are added to this window with addContentView, so they stack on top of the form
     * instead of replacing it.
     */
    Window win;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the saved language. A missing file or a null first line leaves languageToLoad
        // empty, and any I/O error is ignored.
        try{
            FileInputStream fis		= openFileInput(FILE_LANGUAGE);
            BufferedReader bufReader= new BufferedReader(new InputStreamReader(fis));
            String nowstatus		= bufReader.readLine();
            if ( nowstatus != null ) languageToLoad = nowstatus;
            fis.close();
        }
        catch(Exception e){}
        // With no saved choice the device's language is used, and any language other than en, ko
        // or ja becomes en. For example, nothing saved on a French device gives "fr", then "en".
        if (languageToLoad.equals("")) languageToLoad = getResources().getConfiguration().locale.getLanguage();
        if (!("en".equals(languageToLoad) | "ko".equals(languageToLoad) | "ja".equals(languageToLoad) )) languageToLoad = "en";

        // The locale is applied to the base resources before the layout is set. That way the
        // layout and every later getString come out in the chosen language.
        Locale locale = new Locale( languageToLoad );
        Locale.setDefault( locale );
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration( config, getBaseContext().getResources().getDisplayMetrics() );
        win = getWindow();
        win.setContentView(R.layout.activity_sos_friend_registration2);

        sos_friend_registration_context = SOS_Friend_Registration.this;
        Intent intent = getIntent();
        // position stays -1 when the extra is missing. That skips both the prefill switch and the
        // number split below.
        position = intent.getIntExtra("position", -1);
        kind = intent.getStringExtra("kind");
        flag = intent.getStringExtra("flag");
        // Called before the views are looked up. When SEND_SMS is already granted it toggles the
        // soft keyboard instead of asking.
        check_permission();

        dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
        dbHelper.getDB();
        user_array = dbHelper.getAllUserData();
        sos_array = dbHelper.getAllSOS();
        TextView title_text = (TextView)findViewById(R.id.sos_friend_registration_title);
        // Only an edit changes the title. A registration keeps the layout's default text.
        if(kind.equals("edit")) title_text.setText(getString(R.string.sos_friend_registration_title_edit));

        name_edittext = (EditText)findViewById(R.id.sos_friend_registration_name_edittext);
        phone_edittext = (EditText)findViewById(R.id.sos_friend_registration_phone_edittext);
        id_edittext = (EditText)findViewById(R.id.sos_friend_registration_id_edittext);
        // The tracker uses the same account key rule as the server requests: the email for local
        // logins, otherwise the unique id together with the login provider.
        if(user_array.get(0).getSocial_login().equals("local")) smartTracker = new SmartTracker(getApplicationContext(), user_array.get(0).getEmail(), "local");
        else smartTracker = new SmartTracker(getApplicationContext(), user_array.get(0).getUnique_id(), user_array.get(0).getSocial_login());
        country_code_textview = (TextView)findViewById(R.id.sos_friend_registration_country_code);
        try{
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            // The country code label is taken from the SIM's region. An unknown or empty region
            // (code 0) or any exception, such as no telephony service or a null ISO, falls back to "+82".
            country_code_textview.setText("+" +String.valueOf(phoneNumberUtil.getCountryCodeForRegion(tm.getSimCountryIso().toUpperCase())));
            if (country_code_textview.getText().toString().equals("+0")) country_code_textview.setText("+82");
        } catch (Exception e){
            country_code_textview.setText("+82");
        }
        // Tapping the label opens SOS_Friend_Country with request code 1000. Its "result" extra
        // replaces the label text in onActivityResult.
        country_code_textview.setOnClickListener(country_code_click);

        // Prefills the form from the stored entry at position. Only positions 0, 1 and 2 are
        // handled. If reading the phone number throws, the phone field is left empty while the
        // name and app id are still filled.
        switch (position){
            case 0:
                name_edittext.setText(sos_array.get(0).getName());
                try{
                    phone_edittext.setText(sos_array.get(0).getPhone_number());
                }catch (Exception e){}
                id_edittext.setText(sos_array.get(0).getApp_id());
                break;
            case 1:
                name_edittext.setText(sos_array.get(1).getName());
                try{
                    phone_edittext.setText(sos_array.get(1).getPhone_number());
                }catch (Exception e){}
                id_edittext.setText(sos_array.get(1).getApp_id());
                break;
            case 2:
                name_edittext.setText(sos_array.get(2).getName());
                try{
                    phone_edittext.setText(sos_array.get(2).getPhone_number());
                }catch (Exception e){}
                id_edittext.setText(sos_array.get(2).getApp_id());
                break;
        }

        // Stored numbers are kept in international form, so they are split back into a country
        // code label and a national part for editing. For example, "+821012345678" parses to
        // region KR, so the label becomes "+82" and the field "1012345678".
        if(position!=-1) {
            String telLong = phone_edittext.getText().toString();
            TextView country_code = (TextView)findViewById(R.id.sos_friend_registration_country_code);
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            try {
                Phonenumber.PhoneNumber swissNumberProto = phoneNumberUtil.parse(telLong, null);
                String country_code_short = phoneNumberUtil.getRegionCodeForNumber(swissNumberProto);
                String telShort = phoneNumberUtil.getNationalSignificantNumber(swissNumberProto);
                country_code.setText("+"+phoneNumberUtil.getCountryCodeForRegion(country_code_short));
                phone_edittext.setText(telShort);
            } catch (Exception e) {
                // When parsing fails, the label from the SIM is kept and one leading 0 is dropped.
                // confirm_function can then prefix the label again without doubling the trunk
                // digit.
                if (String.valueOf(telLong.charAt(0)).equals("0")) phone_edittext.setText(telLong.substring(1));
                else phone_edittext.setText(telLong);
            }
        }
        // The name field gets focus first, which matches the keyboard check_permission may force
        // open.
        name_edittext.requestFocus();

        // IME Next moves focus from name to phone, and from phone to app id. Any other action
        // returns false, so the default handling runs.
        name_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch(actionId){
                    case EditorInfo.IME_ACTION_NEXT:
                        phone_edittext.requestFocus();
                        return true;
                    default:
                        return false;
                }
            }
        });
        phone_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch(actionId){
                    case EditorInfo.IME_ACTION_NEXT:
                        id_edittext.requestFocus();
                        return true;
                    default:
                        return false;
                }
            }
        });
        // IME Done on the app id field hides the keyboard and submits only when both name and
        // phone have text, the same test the confirm button uses. If either is empty, nothing
        // happens and no message is shown.
        id_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch(actionId){
                    case EditorInfo.IME_ACTION_DONE:
                        try{
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(id_edittext.getWindowToken(), 0);
                        } catch (Exception e){}
                        if(name_edittext.getText().toString().length()==0 || phone_edittext.getText().toString().length()==0){}
                        else confirm_function();
                        return true;
                    default:
                        return false;
                }
            }
        });

        // These watchers are added only after the prefill above. Otherwise that earlier setText
        // would reach confirm_btn, which is assigned further down, while it was still null.
        name_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The confirm button stays enabled only while both name and phone have text. Each
                // field's clear button shows while that field has text. The app id watcher never
                // touches the button, because an empty app id just skips certification.
                if(name_edittext.getText().length()>0){
                    findViewById(R.id.sos_friend_registration_editx1_btn).setVisibility(View.VISIBLE);
                    if(phone_edittext.getText().length()>0) {
                        confirm_btn.setEnabled(true);
                    }else{
                        confirm_btn.setEnabled(false);
                    }
                }
                else {
                    findViewById(R.id.sos_friend_registration_editx1_btn).setVisibility(View.GONE);
                    confirm_btn.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        phone_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(phone_edittext.getText().length()>0) {
                    findViewById(R.id.sos_friend_registration_editx2_btn).setVisibility(View.VISIBLE);
                    if(name_edittext.getText().length()>0) {
                        confirm_btn.setEnabled(true);
                    }else{
                        confirm_btn.setEnabled(false);
                    }
                }
                else {
                    findViewById(R.id.sos_friend_registration_editx2_btn).setVisibility(View.GONE);
                    confirm_btn.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        id_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if( id_edittext.getText().length()>0 ) {
                    findViewById(R.id.sos_friend_registration_editx3_btn).setVisibility(View.VISIBLE);
                }
                else {
                    findViewById(R.id.sos_friend_registration_editx3_btn).setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable s){}
        });

        // A clear button is hidden when its field loses focus. It shows again on focus only if the
        // field has text.
        name_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus) findViewById(R.id.sos_friend_registration_editx1_btn).setVisibility(View.GONE);
                else{
                    if(name_edittext.getText().length()>0) findViewById(R.id.sos_friend_registration_editx1_btn).setVisibility(View.VISIBLE);
                }
            }
        });
        phone_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus) findViewById(R.id.sos_friend_registration_editx2_btn).setVisibility(View.GONE);
                else{
                    if(phone_edittext.getText().length()>0) findViewById(R.id.sos_friend_registration_editx2_btn).setVisibility(View.VISIBLE);
                }
            }
        });
        id_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus) findViewById(R.id.sos_friend_registration_editx3_btn).setVisibility(View.GONE);
                else{
                    if(id_edittext.getText().length()>0) findViewById(R.id.sos_friend_registration_editx3_btn).setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.sos_friend_registration_back_btn).setOnClickListener(back_btn_click);
        findViewById(R.id.sos_friend_registration_search_btn).setOnClickListener(search_btn_click);

        // From here on the text watchers can reach confirm_btn safely.
        confirm_btn = (Button)findViewById(R.id.sos_friend_registration_btn);
        confirm_btn.setOnClickListener(registration_btn_click);
        // An edit starts enabled because the fields are prefilled. A new registration waits until
        // the watchers see both name and phone.
        if(kind.equals("registration")) confirm_btn.setEnabled(false);
        else confirm_btn.setEnabled(true);

        findViewById(R.id.sos_friend_registration_editx1_btn).setOnClickListener(editx1_btn_click);
        findViewById(R.id.sos_friend_registration_editx2_btn).setOnClickListener(editx2_btn_click);
        findViewById(R.id.sos_friend_registration_editx3_btn).setOnClickListener(editx3_btn_click);

        // All three clear buttons start hidden. The focus and text listeners show them afterwards.
        findViewById(R.id.sos_friend_registration_editx1_btn).setVisibility(View.GONE);
        findViewById(R.id.sos_friend_registration_editx2_btn).setVisibility(View.GONE);
        findViewById(R.id.sos_friend_registration_editx3_btn).setVisibility(View.GONE);

        findViewById(R.id.sos_question_btn).setOnClickListener(question_btn_click);
    }
    public void check_permission()
    {
        // The SEND_SMS state is saved in a field. The result of any request arrives in
        // onRequestPermissionsResult, where first_flag makes it go on to ask for READ_CONTACTS.
        sms_permission = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
        if (sms_permission == PackageManager.PERMISSION_DENIED)
        {
            first_flag=true;
            // Both branches of the rationale test make the same SEND_SMS request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)){
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, MY_PERMISSION_REQUEST_STORAGE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, MY_PERMISSION_REQUEST_STORAGE);
            }
        }
        else
        {
            // With SMS already allowed, the soft keyboard is forced open for the name field that
            // onCreate focuses.
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Each clear button empties its field and gives it focus. The text watcher then hides the
     * button and, for name or phone, disables confirm.
     */
    View.OnClickListener editx1_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            name_edittext.setText("");
            name_edittext.requestFocus();
        }
    };
    View.OnClickListener editx2_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            phone_edittext.setText("");
            phone_edittext.requestFocus();
        }
    };
    View.OnClickListener editx3_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            id_edittext.setText("");
            id_edittext.requestFocus();
        }
    };

    View.OnClickListener country_code_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden first so it does not cover the country picker. Any failure to
            // hide it is ignored.
            try{
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(id_edittext.getWindowToken(), 0);
            } catch (Exception e){}
            Intent intent = new Intent(getApplicationContext(), SOS_Friend_Country.class);
            startActivityForResult(intent, 1000);
        }
    };

    /**
     * In the popup flow a new SOS_Friend screen is started with flag "popup" before this one
     * closes. In the activity flow this screen just closes and returns to whatever started it. Any
     * other flag leaves the screen open.
     */
    public void finish_function(){
        if(flag.equals("popup")){
            Intent intent = new Intent(getApplicationContext(), SOS_Friend.class);
            intent.putExtra("flag", "popup");
            startActivity(intent);
            finish();
        } else if(flag.equals("activity")){
            finish();
        }
    }
    /**
     * Opens the SMS message screen as a registration and passes the same flag along, so that
     * screen can end the same way. Then this screen closes.
     */
    public void go_to_sms(){
        Intent intent = new Intent(getApplicationContext(), SOS_Friend_sms.class);
        intent.putExtra("flag", flag);
        intent.putExtra("kind", "registration");
        startActivity(intent);
        finish();
    }
    View.OnClickListener question_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Marks that the popup has been opened, which lets onBackPressed read app_id_layout
            // safely.
            popup_first_flag = true;
            try{
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(id_edittext.getWindowToken(), 0);
            } catch (Exception e){}

            if(!popup_flag){
                popup_flag = true;
                LayoutInflater linf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Density picks the layout for app_id_layout. A fractional part from just above 0
                // up to 0.5, such as 1.5 or 2.5, gives the small layout. A whole density such as
                // 2.0, or a fraction above 0.5 such as 2.625, gives the regular one.
                float dpi = getResources().getDisplayMetrics().density;
                if(((dpi-(int)dpi <= 0.5)&& (dpi-(int)dpi!= 0))) app_id_layout = (RelativeLayout)linf.inflate(R.layout.app_id_popup_small, null);
                else app_id_layout = (RelativeLayout)linf.inflate(R.layout.app_id_popup, null);
                app_id_small_layout = (RelativeLayout)linf.inflate(R.layout.app_id_popup_small, null);
                LinearLayout.LayoutParams paramlinear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                // Screen height then picks which inflated layout is actually added: the small one
                // below 1280 pixels, otherwise app_id_layout. For example, a 1080x1920 portrait
                // screen adds app_id_layout.
                if(height < 1280) win.addContentView(app_id_small_layout, paramlinear);
                else win.addContentView(app_id_layout, paramlinear);

                // The buttons are looked up through the activity, so they resolve inside whichever
                // layout was just added.
                ImageView popup_x_btn = (ImageView)findViewById(R.id.app_id_popup_x_btn);
                Button popup_confirm_btn = (Button)findViewById(R.id.app_id_popup_confirm_btn);

                // Both buttons try to remove each layout. Only the one with a parent is removed;
                // for the other, removeView on a null parent throws and is caught. popup_flag is
                // cleared by the removal that succeeds.
                popup_x_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            ((ViewManager) app_id_layout.getParent()).removeView(app_id_layout);
                            popup_flag = false;
                        } catch (Exception e){}
                        try{
                            ((ViewManager) app_id_small_layout.getParent()).removeView(app_id_small_layout);
                            popup_flag = false;
                        } catch (Exception e){}
                    }
                });
                popup_confirm_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            ((ViewManager) app_id_layout.getParent()).removeView(app_id_layout);
                            popup_flag = false;
                        } catch (Exception e){}
                        try{
                            ((ViewManager) app_id_small_layout.getParent()).removeView(app_id_small_layout);
                            popup_flag = false;
                        } catch (Exception e){}
                    }
                });
            }
        }
    };
    View.OnClickListener back_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(id_edittext.getWindowToken(), 0);
            } catch (Exception e){}

            // The back button does not close the screen directly. A two-button confirmation popup
            // is shown instead, with a different message key for a new entry and for an edit.
            if(kind.equals("registration")){
                Bundle bundle = new Bundle();
                bundle.putString("Message", "sos_registration_new_cancel");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                intent.putExtras(bundle);
                // The popup is sent as a one-shot PendingIntent. If it was cancelled, the failure
                // is ignored and the screen stays as it is.
                PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pending_intent.send();
                } catch (PendingIntent.CanceledException e) { }
                try{
                    // loading_thread stays null until the first confirm. Before that, this call
                    // throws and is caught.
                    loading_thread.loadingThread_stop();
                } catch (Exception e){}
            } else if(kind.equals("edit")){
                Bundle bundle = new Bundle();
                bundle.putString("Message", "sos_registration_edit_cancel");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                intent.putExtras(bundle);
                PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pending_intent.send();
                } catch (PendingIntent.CanceledException e) { }
                try{
                    loading_thread.loadingThread_stop();
                } catch (Exception e){}
            }
        }
    };
    View.OnClickListener search_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reading contacts needs READ_CONTACTS. When it is denied, a request is made, and
            // search_btn_flag lets onRequestPermissionsResult open the picker once it is granted.
            // When it is allowed, the phone picker starts at once with request code 0.
            contact_permission = ContextCompat.checkSelfPermission(SOS_Friend_Registration.this, Manifest.permission.READ_CONTACTS);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(id_edittext.getWindowToken(), 0);
            search_btn_flag = true;
            if(contact_permission == PackageManager.PERMISSION_DENIED){
                if (ActivityCompat.shouldShowRequestPermissionRationale(SOS_Friend_Registration.this, Manifest.permission.READ_CONTACTS)) {
                    ActivityCompat.requestPermissions(SOS_Friend_Registration.this, new String[]{Manifest.permission.READ_CONTACTS}, MY_PERMISSION_REQUEST_STORAGE);
                } else {
                    ActivityCompat.requestPermissions(SOS_Friend_Registration.this, new String[]{Manifest.permission.READ_CONTACTS}, MY_PERMISSION_REQUEST_STORAGE);
                }
            } else {
                Intent pickContactsIntent = new Intent(Intent.ACTION_PICK);
                pickContactsIntent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(pickContactsIntent, 0);
            }
        }
    };
    View.OnClickListener registration_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(id_edittext.getWindowToken(), 0);
            } catch (Exception e){}
            // The same non-empty test as IME Done. With an empty name or phone the click does
            // nothing.
            if(name_edittext.getText().toString().length()==0 || phone_edittext.getText().toString().length()==0){}
            else confirm_function();
        }
    };
    public void confirm_function(){
        // registration_flag blocks a second submission while one is in flight. It is set here and
        // in loading_start, and is reset only by handler message 10, sent by a stop call.
        if(!registration_flag) {
            registration_flag = true;
            // loading_start creates a fresh loadingThread, so each stop call on the exit paths
            // below acts on this submission's thread.
            loading_start();
            try{
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(id_edittext.getWindowToken(), 0);
            } catch (Exception e){}

            name_string = name_edittext.getText().toString();
            phone_number_string = phone_edittext.getText().toString();
            app_id_string = id_edittext.getText().toString();
            // The old number is read before anything changes, so the update request and sos_update
            // can still find the stored row.
            if(kind.equals("edit")) past_phone_number = sos_array.get(position).getPhone_number();
            // The same account key rule as the tracker: the email for local logins, otherwise the
            // unique id. encDes encrypts it.
            if(user_array.get(0).getSocial_login().equals("local")) unique_id = user_array.get(0).getEmail();
            else unique_id = user_array.get(0).getUnique_id();
            // Each empty-field branch shows a one-button popup and stops loading. Through handler
            // message 10, that allows another submission.
            if (name_string.length() == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("Message", "sos_friend_registration_name_popup");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pending_intent.send();
                } catch (PendingIntent.CanceledException e) { }
                try{loading_thread.loadingThread_stop();} catch (Exception e){}
            } else if (phone_number_string.length() == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("Message", "sos_friend_registration_phone_popup");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pending_intent.send();
                } catch (PendingIntent.CanceledException e) { }
                try{loading_thread.loadingThread_stop();} catch (Exception e){}
            } else {
                TextView country_code = (TextView)findViewById(R.id.sos_friend_registration_country_code);
                // The label text, such as "+82", is read here for the fallback below.
                contry_code_string = country_code.getText().toString();

                name_string = name_edittext.getText().toString();
                phone_number_string = phone_edittext.getText().toString();
                app_id_string = id_edittext.getText().toString();
                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                try {
                    Phonenumber.PhoneNumber swissNumberProto = phoneNumberUtil.parse(phone_number_string, null);
                    String country_code_short = phoneNumberUtil.getRegionCodeForNumber(swissNumberProto);
                    String tel = phoneNumberUtil.getNationalSignificantNumber(swissNumberProto);
                    // parse with a null region succeeds only for numbers written with a leading
                    // "+". The result is "+", the country code digits and the national significant
                    // number. For example, "+82 10-1234-5678" becomes "+82" + "1012345678" =
                    // "+821012345678", the form the fallback below gives.
                    phone_number_string = "+" + phoneNumberUtil.getCountryCodeForRegion(country_code_short) + tel;
                } catch (Exception e) {
                    // The length check above guarantees a non-empty string, so charAt(0) has a
                    // character to read. One leading 0 is dropped and the label text, including
                    // its "+", is prefixed. For example, label "+82" with "010-1234-5678" gives
                    // "+8210-1234-5678", and the hyphens are stripped just below.
                    if (String.valueOf(phone_number_string.charAt(0)).equals("0")) phone_number_string = contry_code_string + phone_number_string.substring(1);
                    else phone_number_string = contry_code_string + phone_number_string;
                }
                // Inserted, compared, updated and sent in one form, without hyphens.
                phone_number_string = phone_number_string.replace("-", "");
                // encDes runs only once the number has its final form, so the encrypted number
                // sent to the server matches the plain one stored locally. Any exception from it
                // is ignored, and the requests go on with whatever the encode_ fields hold.
                try{encDes();}catch (Exception e){}
                // A new number equal to any stored number stops the flow with a duplicate popup.
                // For example, stored "+821012345678" and typed "010-1234-5678" under label "+82"
                // both become "+821012345678" and match.
                if (kind.equals("registration")) {
                    for (int i = 0; i < sos_array.size(); i++) {
                        if (sos_array.get(i).getPhone_number().equals(phone_number_string.replace("-", ""))) {
                            Bundle bundle = new Bundle();
                            bundle.putString("Message", "sos_registration_duplicate");
                            Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                            intent.putExtras(bundle);
                            PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                            try {
                                pending_intent.send();
                            } catch (PendingIntent.CanceledException e) {
                            }
                            try{loading_thread.loadingThread_stop();} catch (Exception e){}
                            return;
                        }
                    }
                    // An empty app id skips certification and goes straight to the insert.
                    // Otherwise HttpTask_appid_certify calls id_certify_success only when the
                    // server answers "true".
                    if (app_id_string.length() == 0) id_certify_success();
                    else {
                        try {
                            new HttpTask_appid_certify().execute();
                        } catch (Exception e) {
                        }
                    }
                } else if (kind.equals("edit")) {
                    // An edit follows the same app id rule and leads to the update task.
                    if (app_id_string.length() == 0) id_certify_success();
                    else {
                        try {
                            new HttpTask_appid_certify().execute();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }
    /**
     * Chooses the insert task for a registration and the update task for an edit. Both read the
     * fields and encrypted values that confirm_function filled.
     */
    public void id_certify_success(){
        if (kind.equals("registration")) {
            try {
                new HttpTask_insert_sms_address().execute();
            } catch (Exception e) {
            }
        } else if (kind.equals("edit")) {
            try {
                new HttpTask_update_sms_address().execute();
            } catch (Exception e) {
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored. That leaves the fields and the label
        // unchanged when a picker is backed out of.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    Uri contactData = data.getData();
                    // The picked URI points at a single phone row, so the first row's two columns
                    // are its display name and number.
                    Cursor cursor = getContentResolver().query(contactData, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                    cursor.moveToFirst();
                    String name = cursor.getString(0);
                    String number = cursor.getString(1);
                    cursor.close();
                    TextView country_code = (TextView)findViewById(R.id.sos_friend_registration_country_code);
                    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                    // A number with a leading "+" is split into the label and the national number.
                    // For example, "+81 90-1234-5678" sets the label to "+81" and the field to
                    // "9012345678". Otherwise the label is kept and one leading 0 is dropped, as
                    // in confirm_function's fallback.
                    try {
                        Phonenumber.PhoneNumber swissNumberProto = phoneNumberUtil.parse(number, null);
                        String country_code_short = phoneNumberUtil.getRegionCodeForNumber(swissNumberProto);
                        String phone_number = phoneNumberUtil.getNationalSignificantNumber(swissNumberProto);
                        country_code.setText("+"+phoneNumberUtil.getCountryCodeForRegion(country_code_short));
                        phone_edittext.setText(phone_number);
                        name_edittext.setText(name);
                    } catch (Exception e) {
                        name_edittext.setText(name);
                        if (String.valueOf(number.charAt(0)).equals("0")) {
                            phone_edittext.setText(number.substring(1));
                        }else {
                            phone_edittext.setText(number);
                        }
                    }
                    break;
                case 1000:
                    // Request 1000 comes from the country picker, whose "result" extra is used as
                    // the new label text as given.
                    country_code_textview.setText(data.getStringExtra("result"));
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Posts the encrypted account key and number, together with the login provider and the plain
     * name and app id. On a "success" reply it stores the new entry in sos_array, the database and
     * the tracker.
     */
    class HttpTask_insert_sms_address extends AsyncTask<Void, Void, String> {
        String response = "";
        String urlString = "https://api.example/insert_sms_address.php";
        @Override
        protected String doInBackground(Void... params) {
            HttpsURLConnection con = null;
            try {
                URL url = new URL(urlString);
                con = (HttpsURLConnection) url.openConnection();
                con.setHostnameVerifier(new HostnameVerifier() {
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify("api.example", session);
                    }
                });
                con.setRequestMethod("POST");//데이터를 POST 방식으로 전송합니다.
                con.setDoInput(true);
                con.setDoOutput(true);
                // The capacity of 2 only sizes the list at first. All five fields are added.
                List<BasicNameValuePair> field = new ArrayList<BasicNameValuePair>(2);
                field.add(new BasicNameValuePair("unique_id", encode_unique_id));
                field.add(new BasicNameValuePair("social_login", user_array.get(0).getSocial_login()));
                field.add(new BasicNameValuePair("phone_number", encode_phone_number));
                field.add(new BasicNameValuePair("name", name_string));
                field.add(new BasicNameValuePair("app_id", app_id_string));
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The form-encoded body from getURLQuery is written first. getOutputStream has
                // already connected, so the later connect call has no further effect.
                writer.write(getURLQuery(field));
                writer.flush();
                writer.close();
                os.close();
                con.connect();
                StringBuilder sb = new StringBuilder();
                // The body is read only for a 200 reply. Any other code leaves it empty, which
                // leads to the internet_disable popup.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                }
                con.disconnect();
                // The body is compared after trim, because a "\n" was added after each line read.
                // The new entry gets alarm flag 1 only when an app id was given, 0 otherwise, and
                // sms flag 1 either way. It stores the plain normalized number, not the encrypted
                // one.
                if (sb.toString().trim().equals("success")) {
                    if (app_id_string.length() == 0){
                        if(user_array.get(0).getSocial_login().equals("local")) {
                            sos_array.add(new SOS(user_array.get(0).getEmail(), user_array.get(0).getSocial_login(), phone_number_string, name_string, "", 0, 1));
                        }else {
                            sos_array.add(new SOS(user_array.get(0).getUnique_id(), user_array.get(0).getSocial_login(), phone_number_string, name_string, "", 0, 1));
                        }
                    }
                    else {
                        if(user_array.get(0).getSocial_login().equals("local")) {
                            sos_array.add(new SOS(user_array.get(0).getEmail(), user_array.get(0).getSocial_login(), phone_number_string, name_string, app_id_string, 1, 1));
                        }else {
                            sos_array.add(new SOS(user_array.get(0).getUnique_id(), user_array.get(0).getSocial_login(), phone_number_string, name_string, app_id_string, 1, 1));
                        }
                    }
                    // The appended entry is the last element. It is written to the database and
                    // then pushed to the tracker, together with the user's name and real name.
                    dbHelper.addSOS(sos_array.get(sos_array.size() - 1));
                    smartTracker.setSos_array(sos_array.get(sos_array.size() - 1).getUnique_id(), sos_array.get(sos_array.size() - 1).getSocial_login(), sos_array.get(sos_array.size() - 1).getPhone_number(), sos_array.get(sos_array.size() - 1).getName(), user_array.get(0).getName(), sos_array.get(sos_array.size() - 1).getApp_id(), sos_array.get(sos_array.size() - 1).getAlarm_flag(), sos_array.get(sos_array.size() - 1).getSms_flag(), user_array.get(0).getReal_name());
                    // When the user has no SMS message yet, a two-button popup asks about one and
                    // the screen stays open. Otherwise the flow ends through finish_function.
                    if(user_array.get(0).getSms_message().equals("")){
                        Bundle bundle = new Bundle();
                        bundle.putString("Message", "sos_registration_sms");
                        Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                        intent.putExtras(bundle);
                        PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                        try {
                            pending_intent.send();
                        } catch (PendingIntent.CanceledException e) { }
                        try{loading_thread.loadingThread_stop();} catch (Exception e){}
                    } else finish_function();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "internet_disable");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent.putExtras(bundle);
                    PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pending_intent.send();
                    } catch (PendingIntent.CanceledException e) { }
                }
                // Loading is stopped on every path that got a reply, success or not, so the
                // confirm button can be used again.
                try{loading_thread.loadingThread_stop();} catch (Exception e){}
                return response;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pending_intent.send();
                } catch (PendingIntent.CanceledException e2) { }
                try{loading_thread.loadingThread_stop();} catch (Exception e3){}
            } catch (IOException e) {
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pending_intent.send();
                } catch (PendingIntent.CanceledException e2) { }
                try{loading_thread.loadingThread_stop();} catch (Exception e3){}
            } finally {
                // disconnect runs again here, so the connection is also released on the exception
                // paths.
                if (con != null) con.disconnect();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
    /**
     * Sends the same request as the insert task, plus pastphone_number, the encrypted old number,
     * so the server can find the row being changed.
     */
    class HttpTask_update_sms_address extends AsyncTask<Void, Void, String> {
        String response = "";
        String urlString = "https://api.example/update_sms_address.php";
        @Override
        protected String doInBackground(Void... params) {
            HttpsURLConnection con = null;
            try {
                URL url = new URL(urlString);
                con = (HttpsURLConnection) url.openConnection();
                con.setHostnameVerifier(new HostnameVerifier() {
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify("api.example", session);
                    }
                });
                con.setRequestMethod("POST");//데이터를 POST 방식으로 전송합니다.
                con.setDoInput(true);
                con.setDoOutput(true);
                List<BasicNameValuePair> field = new ArrayList<BasicNameValuePair>(2);
                field.add(new BasicNameValuePair("unique_id", encode_unique_id));
                field.add(new BasicNameValuePair("social_login", user_array.get(0).getSocial_login()));
                field.add(new BasicNameValuePair("phone_number", encode_phone_number));
                field.add(new BasicNameValuePair("name", name_string));
                field.add(new BasicNameValuePair("app_id", app_id_string));
                field.add(new BasicNameValuePair("pastphone_number", encode_past_phone_number));
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getURLQuery(field));
                writer.flush();
                writer.close();
                os.close();
                con.connect();
                StringBuilder sb = new StringBuilder();
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    //연결이 성공적이면 데이터를 읽어온다.
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                }
                con.disconnect();
                // Unlike the insert task, loading is stopped before the reply is checked, so the
                // overlay goes away whatever the outcome.
                try{loading_thread.loadingThread_stop();} catch (Exception e){}
                if (sb.toString().trim().equals("success")) {
                    // On success the database row matched by past_phone_number and the in-memory
                    // entry at position get the same values. The app id and alarm flag 1 are used
                    // when an app id was given, an empty app id and 0 otherwise, and sms flag 1 in
                    // both cases.
                    if (app_id_string.length() == 0) {
                        if(user_array.get(0).getSocial_login().equals("local")) {
                            dbHelper.sos_update(user_array.get(0).getEmail(), user_array.get(0).getSocial_login(), phone_number_string.replace("-", ""), name_string, "", 0, 1, past_phone_number);
                            sos_array.get(position).setPhone_number(phone_number_string.replace("-", ""));
                            sos_array.get(position).setName(name_string);
                            sos_array.get(position).setApp_id("");
                            sos_array.get(position).setAlarm_flag(0);
                            sos_array.get(position).setSms_flag(1);
                        }else {
                            dbHelper.sos_update(user_array.get(0).getUnique_id(), user_array.get(0).getSocial_login(), phone_number_string.replace("-", ""), name_string, "", 0, 1, past_phone_number);
                            sos_array.get(position).setPhone_number(phone_number_string.replace("-", ""));
                            sos_array.get(position).setName(name_string);
                            sos_array.get(position).setApp_id("");
                            sos_array.get(position).setAlarm_flag(0);
                            sos_array.get(position).setSms_flag(1);
                        }
                    }else {
                        if(user_array.get(0).getSocial_login().equals("local")) {
                            dbHelper.sos_update(user_array.get(0).getEmail(), user_array.get(0).getSocial_login(), phone_number_string.replace("-", ""), name_string, app_id_string, 1, 1, past_phone_number);
                            sos_array.get(position).setPhone_number(phone_number_string.replace("-", ""));
                            sos_array.get(position).setName(name_string);
                            sos_array.get(position).setApp_id(app_id_string);
                            sos_array.get(position).setAlarm_flag(1);
                            sos_array.get(position).setSms_flag(1);
                        }else {
                            dbHelper.sos_update(user_array.get(0).getUnique_id(), user_array.get(0).getSocial_login(), phone_number_string.replace("-", ""), name_string, app_id_string, 1, 1, past_phone_number);
                            sos_array.get(position).setPhone_number(phone_number_string.replace("-", ""));
                            sos_array.get(position).setName(name_string);
                            sos_array.get(position).setApp_id(app_id_string);
                            sos_array.get(position).setAlarm_flag(1);
                            sos_array.get(position).setSms_flag(1);
                        }
                    }
                    // The tracker copy is updated from the edited entry and is also given
                    // past_phone_number to find the old one. The screen then closes through
                    // finish_function.
                    smartTracker.editSos_array(sos_array.get(position).getUnique_id(),sos_array.get(position).getSocial_login(),sos_array.get(position).getPhone_number(),sos_array.get(position).getName(),user_array.get(0).getName(),sos_array.get(position).getApp_id(),sos_array.get(position).getAlarm_flag(),sos_array.get(position).getSms_flag(),past_phone_number);
                    finish_function();
                } else {
                    // A failed reply shows internet_disable and leaves the form as typed, so the
                    // user can submit again.
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "internet_disable");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent.putExtras(bundle);
                    PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pending_intent.send();
                    } catch (PendingIntent.CanceledException e) { }
                }
                return response;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pending_intent.send();
                } catch (PendingIntent.CanceledException e2) { }
                try{loading_thread.loadingThread_stop();} catch (Exception e3){}
            } catch (IOException e) {
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pending_intent.send();
                } catch (PendingIntent.CanceledException e2) { }
                try{loading_thread.loadingThread_stop();} catch (Exception e3){}
            } finally {
                if (con != null) con.disconnect();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
    /**
     * Sends only the plain app id. The trimmed reply decides whether the insert or update goes
     * ahead.
     */
    class HttpTask_appid_certify extends AsyncTask<Void, Void, String> {
        String response = "";
        String urlString = "https://api.example/appid_certify.php";
        @Override
        protected String doInBackground(Void... params) {
            HttpsURLConnection con = null;
            try {
                URL url = new URL(urlString);
                con = (HttpsURLConnection) url.openConnection();
                con.setHostnameVerifier(new HostnameVerifier() {
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify("api.example", session);
                    }
                });
                con.setRequestMethod("POST");//데이터를 POST 방식으로 전송합니다.
                con.setDoInput(true);
                con.setDoOutput(true);
                List<BasicNameValuePair> field = new ArrayList<BasicNameValuePair>(2);
                field.add(new BasicNameValuePair("app_id", app_id_string));
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getURLQuery(field));
                writer.flush();
                writer.close();
                os.close();
                con.connect();
                StringBuilder sb = new StringBuilder();
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    //연결이 성공적이면 데이터를 읽어온다.
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                }
                con.disconnect();
                // The body is compared after trim because each read line got a "\n" appended.
                // "true" continues to insert or update, and "false" shows app_id_fail. Any other
                // body, including the empty one from a non-200 reply, shows internet_disable.
                if (sb.toString().trim().equals("true")) {
                    id_certify_success();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", sb.toString().trim().equals("false") ? "app_id_fail" : "internet_disable");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent.putExtras(bundle);
                    PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {pending_intent.send();} catch (PendingIntent.CanceledException e) { }
                    try{loading_thread.loadingThread_stop();} catch (Exception e){}
                }
                return response;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {pending_intent.send();}catch (PendingIntent.CanceledException e2) { }
                try{loading_thread.loadingThread_stop();} catch (Exception e3){}
            } catch (IOException e) {
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {pending_intent.send();}catch (PendingIntent.CanceledException e2) { }
                try{loading_thread.loadingThread_stop();} catch (Exception e3){}
            } finally {
                if (con != null) con.disconnect();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
    /**
     * Joins the pairs as name=value, with "&" between pairs, and URL-encodes each side as UTF-8.
     * For example, name "A B" and app_id "x&y" give "name=A+B&app_id=x%26y". An empty list gives
     * an empty string.
     */
    private String getURLQuery(List<BasicNameValuePair> field) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (BasicNameValuePair field_s : field) {
            if (first) first = false;
            else sb.append("&");
            try {
                sb.append(URLEncoder.encode(field_s.getName(), "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(field_s.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // The request code and grant arrays are ignored. Both grants are read again, since the
        // SEND_SMS and READ_CONTACTS requests share one code.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) ==  PackageManager.PERMISSION_GRANTED)
        {
            contact_permission = ContextCompat.checkSelfPermission(SOS_Friend_Registration.this, Manifest.permission.READ_CONTACTS);
            if(contact_permission == PackageManager.PERMISSION_DENIED){
                // Only the callback that follows check_permission's SMS request chains the
                // contacts request. first_flag is cleared just below, so later callbacks skip it.
                if(first_flag){
                    if (ActivityCompat.shouldShowRequestPermissionRationale(SOS_Friend_Registration.this, Manifest.permission.READ_CONTACTS)) {
                        ActivityCompat.requestPermissions(SOS_Friend_Registration.this, new String[]{Manifest.permission.READ_CONTACTS}, MY_PERMISSION_REQUEST_STORAGE);
                    } else {
                        ActivityCompat.requestPermissions(SOS_Friend_Registration.this, new String[]{Manifest.permission.READ_CONTACTS}, MY_PERMISSION_REQUEST_STORAGE);
                    }
                }
            }
            first_flag=false;
        }
        else
        {
            // Without SEND_SMS a two-button sms_permission popup is shown and loading is stopped.
            // first_flag is cleared here too, so no contacts request follows.
            Bundle bundle = new Bundle();
            bundle.putString("Message", "sms_permission");
            Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
            intent.putExtras(bundle);
            PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
            try
            {
                pending_intent.send();
            } catch (PendingIntent.CanceledException e) { }
            try{loading_thread.loadingThread_stop();} catch (Exception e){}
            first_flag=false;
        }
        // first_flag is false at this point on both branches above, so the picker opens when
        // contacts are granted and the search button was pressed earlier.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) ==  PackageManager.PERMISSION_GRANTED && (!first_flag) && search_btn_flag){
            Intent pickContactsIntent = new Intent(Intent.ACTION_PICK);
            pickContactsIntent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(pickContactsIntent, 0);
        }
    }
    @Override
    public void onBackPressed() {
        // popup_first_flag means app_id_layout has been inflated, so its getParent call below does
        // not run on null.
        if(popup_first_flag){
            // Back first closes app_id_layout if it is showing. Otherwise, and also when no popup
            // was ever opened, back shows the same cancel confirmation as the back button.
            if((ViewManager) app_id_layout.getParent() != null){
                ((ViewManager) app_id_layout.getParent()).removeView(app_id_layout);
                popup_flag = false;
            } else {
                if(kind.equals("registration")){
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "sos_registration_new_cancel");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                    intent.putExtras(bundle);
                    PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pending_intent.send();
                    } catch (PendingIntent.CanceledException e) { }
                    try{
                        loading_thread.loadingThread_stop();
                    } catch (Exception e){}
                } else if(kind.equals("edit")){
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "sos_registration_edit_cancel");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                    intent.putExtras(bundle);
                    PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pending_intent.send();
                    } catch (PendingIntent.CanceledException e) { }
                    try{
                        loading_thread.loadingThread_stop();
                    } catch (Exception e){}
                }
            }
        }else {
            if(kind.equals("registration")){
                Bundle bundle = new Bundle();
                bundle.putString("Message", "sos_registration_new_cancel");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                intent.putExtras(bundle);
                PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pending_intent.send();
                } catch (PendingIntent.CanceledException e) { }
                try{
                    loading_thread.loadingThread_stop();
                } catch (Exception e){}
            } else if(kind.equals("edit")){
                Bundle bundle = new Bundle();
                bundle.putString("Message", "sos_registration_edit_cancel");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                intent.putExtras(bundle);
                PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pending_intent.send();
                } catch (PendingIntent.CanceledException e) { }
                try{
                    loading_thread.loadingThread_stop();
                } catch (Exception e){}
            }
        }
    }
    public void encDes() throws
            NoSuchAlgorithmException, InvalidKeyException,
            NoSuchPaddingException, UnsupportedEncodingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException
    {
        // getInstance is called before any AES_Encode. The three results are assigned in order, so
        // if one call throws, the fields after it keep their earlier values.
        AESCrypto.getInstance();
        encode_unique_id = AESCrypto.AES_Encode(unique_id);
        encode_phone_number= AESCrypto.AES_Encode(phone_number_string.replace("-", ""));
        encode_past_phone_number= AESCrypto.AES_Encode(past_phone_number);
    }
    /**
     * The overlay is added over the whole window and stays until handler message 10 removes it on
     * a stop call, or message 11 removes it on the 15 s timeout.
     */
    private void loading_start(){
        // Each submission starts a new polling thread and inflates a new overlay. loading_layout
        // is reassigned on every call, so the handler removes the latest overlay.
        loading_thread = new loadingThread();
        loading_thread.start();
        registration_flag = true;
        LayoutInflater linf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loading_layout = (RelativeLayout)linf.inflate(R.layout.loading_layout, null);
        LinearLayout.LayoutParams paramlinear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        win.addContentView(loading_layout, paramlinear);
        ImageView loading_img = (ImageView) findViewById(R.id.loading_img);
        // The spinner image is found in the overlay just added and rotated with the loading_rotate
        // animation.
        Animation loading_rotate_ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading_rotate);
        loading_img.startAnimation(loading_rotate_ani);
    }

    @Override
    public void onPause() {
        // When a different package's activity is on top, this screen and the other screens
        // reachable through their static contexts are closed. Each finish is wrapped, so a null or
        // mismatched context is skipped.
        if (isApplicationSentToBackground(this)) {
            finish();
            try{((SOS_Friend)SOS_Friend.sos_friend_context).finish();}catch (Exception e){}
            try{((Detail_SOS_Setting)Detail_SOS_Setting.detail_sos_setting_context).finish();}catch (Exception e){}
            try{((Detail_Wallet_Setting)Detail_Wallet_Setting.detail_wallet_setting_context).finish();}catch (Exception e){}
            try{((MainActivity)MainActivity.mainContext).finish();}catch (Exception e){}
        }
        super.onPause();
    }
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) asks only for the top task. An empty list counts as not being in the
        // background.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        try{
            // Hides the keyboard and unbinds the tracker. A failure in either is ignored, so
            // super.onDestroy still runs.
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(id_edittext.getWindowToken(), 0);
        } catch (Exception e){}
        try{smartTracker.unbind(getApplicationContext());}catch (Exception e2){}
        super.onDestroy();
    }

    private class loadingThread extends Thread {
        private int thread_time = 0;
        public loadingThread(){
            // The constructor sets the shared flag itself, so loading counts as active from the
            // moment the thread object exists, even before start.
            loading_thread_flag=true;
        }
        public void loadingThread_stop(){
            // Clears the flag directly, so the loop ends at its next check. It also posts message
            // 10 to the handler, which was created with the activity, so the overlay removal and
            // the registration_flag reset happen on that handler's thread.
            loading_thread_flag=false;
            Message msg = new Message();
            msg.what = 10;
            handler.sendMessage(msg);
        }
        /**
         * Polls every 100 ms and counts ticks, so tick 150 is about 15 s after start. Message 11
         * is sent once at that tick. The loop keeps running until loading_thread_flag turns false,
         * either through loadingThread_stop or through the handler clearing it.
         */
        public void run() {
            while (loading_thread_flag) {
                // An exception, such as an interrupt during sleep, skips that tick's count, and
                // the loop goes on while the flag holds.
                try {
                    // after about 15 seconds, remove the loading overlay
                    if(thread_time==150){
                        Message msg = new Message();
                        msg.what = 11;
                        handler.sendMessage(msg);
                    }
                    Thread.sleep(100);
                    thread_time++;
                } catch (Exception e) {}
            }
        }
    }
    /**
     * Message 10 or 11 takes the loading overlay off, and only message 10 sets registration_flag
     * back to false. Until 10 arrives, confirm_function ignores every call. Both also clear
     * loading_thread_flag, which ends the polling loop at its next check.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    // removeView is wrapped because the overlay may already be gone. For example,
                    // a second stop message finds a null parent and throws.
                    try{ ((ViewManager) loading_layout.getParent()).removeView(loading_layout);} catch (Exception e){}
                    try{
                        registration_flag = false;
                        loading_thread_flag = false;
                    } catch (Exception e){}
                    break;
                case 11:
                    // The timeout takes only the overlay away and clears the loop flag.
                    try{ ((ViewManager) loading_layout.getParent()).removeView(loading_layout);} catch (Exception e){}
                    loading_thread_flag = false;
                    break;
            }
        }
    };
}
