/*
 * Runs a sign-up screen that collects a name, an email and the password twice, lists agreement
 * items fetched over HTTPS, and creates the account in several server calls. A submit raises a
 * loading overlay and calls id_check, which validates locally, encrypts the email and asks the
 * server whether it is taken. A free email leads to password_check and a confirmation popup.
 * popup_memberjoin_ok then posts the account, stores it locally, sends a messaging token and opens
 * Registration. Workers hide the overlay by posting what 10 to handler, and flag fields shared by
 * listeners and checks carry validation state.
 */
package ehi.keepit;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every callback here acts on this activity's fields: the listeners, the handler and the inner
 * AsyncTasks all read and write them. A value set in one step, such as encode_email, is therefore
 * what a later task posts, so the order of the stages matters.
 */
public class MemberJoin extends AppCompatActivity {
    EditText name_edit;
    EditText email_edit;
    EditText password_edit;
    EditText password_re_edit;
    /**
     * Scratch path rebuilt on every log_fileIO call; by the end of that call it holds the full
     * path of the day's log file.
     */
    String sdPath;
    private String name = "";
    private String email = "";
    /**
     * Encrypted copies filled by encDes from email, password and result_phone_number; the HTTP
     * tasks post these rather than the plain values.
     */
    private String encode_email = "";
    private String password = "";
    private String encode_password = "";
    private String version = "";
    private String encode_phone_number = "";
    private String rand = "";
    private String encode_rand = "";
    String mail_format = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";
    /**
     * Validation state kept by the watchers and editor actions. name_flag means non-empty, and
     * email_flag means mail_format matches. password_flag means at least 8 characters, and
     * password_re_flag means at least 8 characters and equal to the first password. id_check,
     * password_check and rewrite read these.
     */
    private boolean name_flag = false;
    private boolean email_flag = false;
    private boolean password_flag = false;
    private boolean password_re_flag = false;
    private boolean verify_flag = false;
    private boolean verify_success_flag = false;

    CheckBox term_check;
    /**
     * Set only by password_check's agreement scan; with an empty agreement list the loop never
     * reaches a last index, so the flag keeps its previous value, false at first.
     */
    private boolean term_check_flag;
    private CheckBox all_check;

    /**
     * Items behind the agreement list view. The agreement task and the all-check box replace this
     * list wholesale, and the handler builds a fresh adapter over whatever object the field holds
     * when an arg1 message arrives.
     */
    ArrayList<Agreement_list_item> AgreementArrayList = new ArrayList<Agreement_list_item>();
    AgreementListViewAdapter adapter;
    ListView listview;
    /**
     * The last parsed agreement reply and its array of items; the all-check box rebuilds the list
     * from jarray, so it reflects the most recent successful fetch.
     */
    private JSONObject jsonObject = new JSONObject();
    private JSONArray jarray = new JSONArray();

    private String country = "";
    /**
     * Space-separated unique ids of the checked agreements, built in password_check and posted as
     * checked by the submit task.
     */
    private String server_checked = "";
    /**
     * True while the loading overlay is shown, and the submit, clear, back and all-check handlers
     * do nothing while it is set. loading_start sets it, and only the handler's what 10 branch
     * clears it.
     */
    private boolean loading_btn_flag = false;

    /**
     * Stop flag shared by every loadingThread; volatile so that a stop from a worker or the main
     * thread is seen by the sleeping loop. Because it is one field, a stop ends whichever loading
     * threads are running.
     */
    private volatile boolean loading_thread_flag = false;
    private boolean verify_thread_flag = false;
    private int verify_thread_time = 180;
    RelativeLayout loading_layout;
    loadingThread loading_thread;

    Window win;

    String languageToLoad = "";
    /**
     * Name of the app-private file whose first line holds the chosen language code, read at the
     * start of onCreate.
     */
    static final String FILE_LANGUAGE = "trackerlanguage.dat";

    private GlobalApplication applicationClass;

    private DBHelper dbHelper;
    private DBHelper_User dbHelper_userinfo;

    private boolean password_view_flag = false;
    private boolean password_re_view_flag = false;
    private TextView verify_time_textview;
    private Button verify_btn;
    private String country_code = "";
    private String phone_number = "";
    private String result_phone_number = "";
    private String countryCode = "";
    private TextView country_code_textview;

    private Date mDate;
    /**
     * Timestamp pattern for each log entry, with second resolution in the form yyyyMMdd_HHmmss.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    /**
     * Guards each log_fileIO call in this class; with its initial false value those calls are
     * skipped.
     */
    private boolean log_fileIO_flag = false;

    /**
     * Messaging token filled in memberjoin_success and posted by the token and phone verification
     * tasks; it stays empty if the fetch fails.
     */
    private String token = "";
    private IntentFilter mIntentFilter;

    /**
     * Static reference to the running instance, assigned in onCreate.
     */
    static Context memberjoin_context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (log_fileIO_flag) {
            log_fileIO("MemberJoin onCreate");
        }

        // Reads the saved language from app-private storage. A missing file throws and is caught,
        // leaving languageToLoad empty so that the system locale is used next.
        try {
            FileInputStream inFs = openFileInput(FILE_LANGUAGE);

            final BufferedReader buf = new BufferedReader(new InputStreamReader(inFs));
            String readStr = buf.readLine();
            if (readStr != null) {
                languageToLoad = readStr;
            }
            inFs.close();
        } catch (Exception e) {
            if (log_fileIO_flag) {
                log_fileIO("MemberJoin language file_io error:" + e);
            }
        }

        // Empty here means nothing was saved, or the file's first line was blank.
        if (languageToLoad.equals("")) {
            languageToLoad = this.getResources().getConfiguration().locale.getLanguage();
        }

        // Only en, ko and ja are supported, so any other code, for example fr from the system
        // locale, becomes en.
        if (!languageToLoad.equals("en") && !languageToLoad.equals("ko") && !languageToLoad.equals("ja")) {
            languageToLoad = "en";
        }

        // Sets the chosen locale as the default and pushes it into the base context's resources
        // before the layout is set, so the layout's strings load in that language.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        
        // win must be assigned before loading_start runs, because loading_start adds its overlay
        // through win.
        win = this.getWindow();
        DisplayMetrics dm = this.getApplicationContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        win.setContentView(R.layout.activity_member_join);

        // The overlay stays up until the agreement task finishes or the loading thread times out,
        // which keeps the form locked while the agreements load.
        loading_start();

        memberjoin_context = this;

        name_edit = (EditText) findViewById(R.id.memberjoin_name_edit);
        email_edit = (EditText) findViewById(R.id.memberjoin_email_edit);
        password_edit = (EditText) findViewById(R.id.memberjoin_password_edit);
        password_re_edit = (EditText) findViewById(R.id.memberjoin_password_re_edit);

        // Screens narrower than 500 pixels get smaller text in all four fields.
        if(width < 500){
            name_edit.setTextSize(12);
            email_edit.setTextSize(12);
            password_edit.setTextSize(12);
            password_re_edit.setTextSize(12);
        }

        Typeface NotoSans_Regular;
        Typeface NotoSans_Medium;

        // Fonts are loaded from the app's assets; the medium weight goes to the title and button,
        // the regular weight to the fields.
        NotoSans_Regular = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        NotoSans_Medium = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

        TextView title_textview = (TextView) findViewById(R.id.memberjoin_title);
        Button memberjoin_button = (Button) findViewById(R.id.memberjoin_btn);

        title_textview.setTypeface(NotoSans_Medium);
        name_edit.setTypeface(NotoSans_Regular);
        email_edit.setTypeface(NotoSans_Regular);
        password_edit.setTypeface(NotoSans_Regular);
        password_re_edit.setTypeface(NotoSans_Regular);
        memberjoin_button.setTypeface(NotoSans_Medium);

        // This adapter is not attached to the list view here; the handler attaches a new one once
        // the items arrive.
        AgreementArrayList = new ArrayList<Agreement_list_item>();
        listview = (ListView) findViewById(R.id.agreement_listview);
        adapter = new AgreementListViewAdapter(getApplicationContext(), R.id.agreement_listview_layout, AgreementArrayList);
        try {
            // Loads the agreements off the main thread. Failures inside the task show their own
            // popup, so this catch covers only a failure to start the task.
            new HttpTask_agreement().execute();
        }
        catch (Exception e) {
            if (log_fileIO_flag) {
                log_fileIO("MemberJoin HttpTask_agreement() error:" + e);
            }
        }

        findViewById(R.id.memberjoin_btn).setOnClickListener(memberjoin_btn);
        findViewById(R.id.memberjoin_back_btn).setOnClickListener(memberjoin_back_btn);

        // Enables the submit button only when all four fields have text, so a form that opens
        // empty starts with the button disabled. The same four-field test is repeated in every
        // listener below.
        if (name_edit.getText().toString().length() > 0 && email_edit.getText().toString().length() > 0 && password_edit.getText().toString().length() > 0 && password_re_edit.getText().toString().length() > 0) {
            findViewById(R.id.memberjoin_btn).setEnabled(true);
        } else {
            findViewById(R.id.memberjoin_btn).setEnabled(false);
        }
        // Focuses the name field and forces the soft keyboard open.
        name_edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

        // The Next key marks the name valid when it is non-empty, refreshes the button and moves
        // focus to the email field; any other action is left unhandled.
        name_edit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NEXT:
                        handled = true;
                        if (name_edit.getText().toString().length() > 0) {
                            name_flag = true;
                        } else {
                            name_flag = false;
                        }
                        if (name_edit.getText().toString().length() > 0 && email_edit.getText().toString().length() > 0 && password_edit.getText().toString().length() > 0 && password_re_edit.getText().toString().length() > 0) {
                            findViewById(R.id.memberjoin_btn).setEnabled(true);
                        } else {
                            findViewById(R.id.memberjoin_btn).setEnabled(false);
                        }
                        email_edit.requestFocus();
                    break;
                }
                return handled;
            }
        });

        email_edit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NEXT:
                        handled = true;
                        // Email validity comes from mail_format alone. A non-empty but malformed
                        // address still enables the button, then fails in id_check.
                        if (Pattern.compile(mail_format).matcher(email_edit.getText().toString()).matches()) {
                            email_flag = true;
                        } else {
                            email_flag = false;
                        }
                        if (name_edit.getText().toString().length() > 0 && email_edit.getText().toString().length() > 0 && password_edit.getText().toString().length() > 0 && password_re_edit.getText().toString().length() > 0) {
                            findViewById(R.id.memberjoin_btn).setEnabled(true);
                        } else {
                            findViewById(R.id.memberjoin_btn).setEnabled(false);
                        }
                        password_edit.requestFocus();
                    break;
                }
                return handled;
            }
        });

        password_edit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NEXT:
                        handled = true;
                        // Passwords shorter than 8 characters clear password_flag; for example 7
                        // characters is invalid and 8 is valid.
                        if (password_edit.getText().toString().length() < 8) {
                            password_flag = false;
                        } else {
                            password_flag = true;
                        }

                        if (name_edit.getText().toString().length() > 0 && email_edit.getText().toString().length() > 0 && password_edit.getText().toString().length() > 0 && password_re_edit.getText().toString().length() > 0) {
                            findViewById(R.id.memberjoin_btn).setEnabled(true);
                        } else {
                            findViewById(R.id.memberjoin_btn).setEnabled(false);
                        }
                        password_re_edit.requestFocus();
                    break;
                }
                return handled;
            }
        });

        // Done on the confirmation field validates the pair of passwords. When all four fields
        // have text and no request is running, it starts the same submit path as the button;
        // otherwise it only hides the keyboard.
        password_re_edit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        handled = true;
                        // The confirmation is valid only if it has at least 8 characters and
                        // equals the first password. abcdefgh against abcdefgh passes; abcdefg
                        // against abcdefg fails on length.
                        if (password_re_edit.getText().toString().length() < 8) {
                            password_re_flag = false;
                        } else {
                            if (password_edit.getText().toString().equals(password_re_edit.getText().toString())) {
                                password_re_flag = true;
                            } else {
                                password_re_flag = false;
                            }
                        }

                        if (name_edit.getText().toString().length() > 0 && email_edit.getText().toString().length() > 0 && password_edit.getText().toString().length() > 0 && password_re_edit.getText().toString().length() > 0) {
                            findViewById(R.id.memberjoin_btn).setEnabled(true);
                            // loading_btn_flag prevents a second submit while one is already in
                            // progress.
                            if (!loading_btn_flag) {
                                loading_start();
                                id_check();
                            }
                        } else {
                            findViewById(R.id.memberjoin_btn).setEnabled(false);
                            try {
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(name_edit.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(email_edit.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(password_edit.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(password_re_edit.getWindowToken(), 0);
                            } catch (Exception e) {
                            }
                        }
                    break;
                }

                return handled;
            }
        });

        // Typing resets the background to the default drawable, undoing a red or green mark set by
        // rewrite, and shows the clear button while the field has text.
        name_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                name_edit.setBackgroundResource(R.drawable.memberjoin_edittext);
                if (name_edit.getText().length() > 0) {
                    findViewById(R.id.memberjoin_editx0_btn).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.memberjoin_editx0_btn).setVisibility(View.GONE);
                }

                if (name_edit.getText().toString().length() > 0) {
                    name_flag = true;
                } else {
                    name_flag = false;
                }

                if (name_edit.getText().toString().length() > 0 && email_edit.getText().toString().length() > 0 && password_edit.getText().toString().length() > 0 && password_re_edit.getText().toString().length() > 0) {
                    findViewById(R.id.memberjoin_btn).setEnabled(true);
                } else {
                    findViewById(R.id.memberjoin_btn).setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Re-evaluates email_flag on every keystroke, so id_check sees the current result without
        // the Next key being pressed.
        email_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                email_edit.setBackgroundResource(R.drawable.memberjoin_edittext);
                if (email_edit.getText().length() > 0) {
                    findViewById(R.id.memberjoin_editx1_btn).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.memberjoin_editx1_btn).setVisibility(View.GONE);
                }

                if (Pattern.compile(mail_format).matcher(email_edit.getText().toString()).matches()) {
                    email_flag = true;
                } else {
                    email_flag = false;
                }

                if (name_edit.getText().toString().length() > 0 && email_edit.getText().toString().length() > 0 && password_edit.getText().toString().length() > 0 && password_re_edit.getText().toString().length() > 0) {
                    findViewById(R.id.memberjoin_btn).setEnabled(true);
                } else {
                    findViewById(R.id.memberjoin_btn).setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Keeps password_flag current on each edit, using the same 8-character rule as the Next
        // key.
        password_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                password_edit.setBackgroundResource(R.drawable.memberjoin_edittext);
                if (password_edit.getText().length() > 0) {
                    findViewById(R.id.memberjoin_editx2_btn).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.memberjoin_editx2_btn).setVisibility(View.GONE);
                }

                if (password_edit.getText().toString().length() < 8) {
                    password_flag = false;
                } else {
                    password_flag = true;
                }

                if (name_edit.getText().toString().length() > 0 && email_edit.getText().toString().length() > 0 && password_edit.getText().toString().length() > 0 && password_re_edit.getText().toString().length() > 0) {
                    findViewById(R.id.memberjoin_btn).setEnabled(true);
                } else {
                    findViewById(R.id.memberjoin_btn).setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Re-checks length and equality on every edit of the confirmation, comparing against the
        // first field's current text.
        password_re_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                password_re_edit.setBackgroundResource(R.drawable.memberjoin_edittext);
                if (password_re_edit.getText().length() > 0) {
                    findViewById(R.id.memberjoin_editx3_btn).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.memberjoin_editx3_btn).setVisibility(View.GONE);
                }

                if (password_re_edit.getText().toString().length() < 8) {
                    password_re_flag = false;
                } else {
                    if (password_edit.getText().toString().equals(password_re_edit.getText().toString())) {
                        password_re_flag = true;
                    } else {
                        password_re_flag = false;
                    }
                }

                if (name_edit.getText().toString().length() > 0 && email_edit.getText().toString().length() > 0 && password_edit.getText().toString().length() > 0 && password_re_edit.getText().toString().length() > 0) {
                    findViewById(R.id.memberjoin_btn).setEnabled(true);
                } else {
                    findViewById(R.id.memberjoin_btn).setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A clear button shows only while its field has focus: losing focus hides it, and
        // regaining focus shows it again if the field has text. The same rule holds for the three
        // listeners below.
        name_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    findViewById(R.id.memberjoin_editx0_btn).setVisibility(View.GONE);
                } else {
                    if (name_edit.getText().length() > 0) {
                        findViewById(R.id.memberjoin_editx0_btn).setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        email_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    findViewById(R.id.memberjoin_editx1_btn).setVisibility(View.GONE);
                } else {
                    if (email_edit.getText().length() > 0) {
                        findViewById(R.id.memberjoin_editx1_btn).setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        password_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    findViewById(R.id.memberjoin_editx2_btn).setVisibility(View.GONE);
                } else {
                    if (password_edit.getText().length() > 0) {
                        findViewById(R.id.memberjoin_editx2_btn).setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        password_re_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    findViewById(R.id.memberjoin_editx3_btn).setVisibility(View.GONE);
                } else {
                    if (password_re_edit.getText().length() > 0) {
                        findViewById(R.id.memberjoin_editx3_btn).setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Checking or unchecking the master box rebuilds every item from jarray with that one
        // state, discarding individual choices. It then posts arg1 1 so the handler attaches a
        // fresh adapter.
        all_check = (CheckBox) findViewById(R.id.memberjoin_checkbox);
        all_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loading_btn_flag) {
                    if (all_check.isChecked()) {
                        AgreementArrayList = new ArrayList<Agreement_list_item>();
                        try {
                            // A JSON error partway through leaves the list holding only the items
                            // built so far, because the catch is empty.
                            for (int i = 0; i < jarray.length(); i++) {
                                AgreementArrayList.add(new Agreement_list_item(jarray.getJSONObject(i).getString("title"), jarray.getJSONObject(i).getString("link"), jarray.getJSONObject(i).getString("requires"), jarray.getJSONObject(i).getString("unique_id"), true));
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        AgreementArrayList = new ArrayList<Agreement_list_item>();
                        try {
                            for (int i = 0; i < jarray.length(); i++) {
                                AgreementArrayList.add(new Agreement_list_item(jarray.getJSONObject(i).getString("title"), jarray.getJSONObject(i).getString("link"), jarray.getJSONObject(i).getString("requires"), jarray.getJSONObject(i).getString("unique_id"), false));
                            }
                        } catch (Exception e) {
                        }
                    }

                    // Posting through handler keeps the adapter swap on the main thread, the same
                    // path the agreement task uses.
                    Message msg = new Message();
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                }
            }
        });

        // Each clear button empties its own field, but only while no request is running.
        findViewById(R.id.memberjoin_editx0_btn).setOnClickListener(editx0_btn_click);
        findViewById(R.id.memberjoin_editx1_btn).setOnClickListener(editx1_btn_click);
        findViewById(R.id.memberjoin_editx2_btn).setOnClickListener(editx2_btn_click);
        findViewById(R.id.memberjoin_editx3_btn).setOnClickListener(editx3_btn_click);

        // All four clear buttons start hidden, and the watchers and focus listeners show them
        // later.
        findViewById(R.id.memberjoin_editx0_btn).setVisibility(View.GONE);
        findViewById(R.id.memberjoin_editx1_btn).setVisibility(View.GONE);
        findViewById(R.id.memberjoin_editx2_btn).setVisibility(View.GONE);
        findViewById(R.id.memberjoin_editx3_btn).setVisibility(View.GONE);


        // The network country ISO code is uppercased and later posted as country by the submit
        // task. For CDMA phones, or if the lookup throws, countryCode stays empty.
        try {
            TelephonyManager tMgr = (TelephonyManager) this.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                countryCode = tMgr.getNetworkCountryIso().toUpperCase();// 유저 국가코드 가져오기
            }
        }
        catch (Exception e) {
            if (log_fileIO_flag) {
                log_fileIO("MemberJoin countryCode error:" + e);
            }
        }

    }

    /**
     * Clears the name field and refocuses it; the resulting text change hides this button again
     * and clears name_flag.
     */
    Button.OnClickListener editx0_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!loading_btn_flag) {
                name_edit.setText("");
                name_edit.requestFocus();
            }
        }
    };

    /**
     * Clears the email field and refocuses it; the watcher then hides the button and clears
     * email_flag.
     */
    Button.OnClickListener editx1_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!loading_btn_flag) {
                email_edit.setText("");
                email_edit.requestFocus();
            }
        }
    };

    /**
     * Clears the password field and refocuses it; the watcher then resets password_flag to false.
     */
    Button.OnClickListener editx2_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!loading_btn_flag) {
                password_edit.setText("");
                password_edit.requestFocus();
            }
        }
    };

    /**
     * Clears the confirmation field and refocuses it; the watcher then resets password_re_flag to
     * false.
     */
    Button.OnClickListener editx3_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!loading_btn_flag) {
                password_re_edit.setText("");
                password_re_edit.requestFocus();
            }
        }
    };



    /**
     * First stage of submission; both callers here raise the overlay before calling it. When email
     * and both passwords have text, it hides the keyboard and stops with a popup if the name or
     * email is invalid. Otherwise it encrypts the email and asks the server whether it is
     * registered. If any of those three fields is empty it returns without stopping the loading
     * thread, so the overlay clears only on the timeout.
     */
    public void id_check() {

        if (email_edit.getText().toString().length() > 0 && password_edit.getText().toString().length() > 0 && password_re_edit.getText().toString().length() > 0) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(name_edit.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(email_edit.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(password_edit.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(password_re_edit.getWindowToken(), 0);

            // The name is checked before the email, so only the first failing rule gets a popup.
            if (!name_flag) {
                Bundle bundle = new Bundle();
                bundle.putString("Message", "name_format_fail");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                // Sending a one-shot PendingIntent starts the popup activity with a key in its
                // Message extra; each failing branch then stops the loading thread so the overlay
                // is removed.
                PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    p.send();
                } catch (PendingIntent.CanceledException e) {
                }

                try {
                    loading_thread.loadingThread_stop();
                } catch (Exception e) {
                }
            } else if (!email_flag) {
                Bundle bundle = new Bundle();
                bundle.putString("Message", "email_format_fail");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    p.send();
                } catch (PendingIntent.CanceledException e) {
                }
                
                try {
                    loading_thread.loadingThread_stop();
                } catch (Exception e) {
                    
                }
            } else {
                // name and email are captured here, but password is not yet copied. encDes
                // therefore encrypts whatever password currently holds, and password_check
                // encrypts again after copying it.
                name = name_edit.getText().toString();
                email = email_edit.getText().toString();
                try {
                    encDes();
                } catch (Exception e) {

                }
                
                try {
                    // The check runs on a worker thread; its reply decides whether password_check
                    // runs next.
                    new HttpTask_member_certify().execute();
                } catch (Exception e) {
                    if (log_fileIO_flag) {
                        log_fileIO("MemberJoin HttpTask_member_certify() error:" + e);
                    }
                }
            }
        }
    }

    /**
     * Second stage, run on the email-check task's worker thread once the server reports the email
     * free. It re-checks both password flags and the required agreements, then collects the
     * checked agreement ids. When every flag holds, it encrypts the final values, reads the app
     * version and opens the two-button confirmation popup.
     */
    public void password_check() {
        // The failure branches do not return, but the final test below still requires both
        // password flags, so the confirmation popup cannot open after a password failure.
        if (!password_flag) {
            Bundle bundle = new Bundle();
            bundle.putString("Message", "email_password_length");
            Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
            intent.putExtras(bundle);
            PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
            try {
                p.send();
            } catch (PendingIntent.CanceledException e) {
            }
            
            try {
                loading_thread.loadingThread_stop();
            } catch (Exception e) {
            
            }
        } else if (!password_re_flag) {
            Bundle bundle = new Bundle();
            bundle.putString("Message", "email_equal_fail");
            Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
            intent.putExtras(bundle);
            PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
            try {
                p.send();
            } catch (PendingIntent.CanceledException e) {
            }

            try {
                loading_thread.loadingThread_stop();
            } catch (Exception e) {
            }
        }
        
        // Collect checked agreement ids; any unchecked required agreement fails the check
        server_checked = "";
        // Example: for items (requires 1, checked, id A), (requires 0, unchecked, id B) and
        // (requires 0, checked, id C), the loop builds "A C" and sets term_check_flag at the last
        // index. If the first item were unchecked, the loop would empty the ids and stop with the
        // flag false.
        for(int i = 0; i < AgreementArrayList.size(); i++){
            if(AgreementArrayList.get(i).getRequire().equals("1") && !AgreementArrayList.get(i).getCheck_state()){
                server_checked = "";
                term_check_flag = false;
                break;
            }
            if(AgreementArrayList.get(i).getCheck_state()){
                if(server_checked.equals("")){
                    server_checked = AgreementArrayList.get(i).getUnique_id();
                }else{
                    server_checked = server_checked + " " + AgreementArrayList.get(i).getUnique_id();
                }
            }
            
            // Reaching the last index means no required item was found unchecked.
            if(i == AgreementArrayList.size() - 1){
                term_check_flag = true;
            }
        }

        // A missing required agreement shows its own popup and stops loading, and the final test
        // below then fails on term_check_flag.
        if (!term_check_flag) {
            Bundle bundle = new Bundle();
            bundle.putString("Message", "term_check");
            Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
            intent.putExtras(bundle);
            PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
            try {
                p.send();
            } catch (PendingIntent.CanceledException e) {
            }

            try {
                loading_thread.loadingThread_stop();
            } catch (Exception e) {
            }
        }
        
        
        // All four flags must hold; name_flag was already enforced in id_check.
        if (email_flag && password_flag && password_re_flag && term_check_flag) {

            // password is copied only now, so the encrypted password that the submit task sends
            // comes from this call to encDes.
            email = email_edit.getText().toString();
            password = password_edit.getText().toString();

            try {
                encDes();
            } catch (Exception e) {

            }

            // The app's versionName is posted with the account and also stored locally.
            PackageInfo i = null;
            try {
                i = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            version = i.versionName;

            // The two-button popup asks for confirmation; the submit request itself is started by
            // popup_memberjoin_ok, not here.
            Bundle bundle = new Bundle();
            bundle.putString("Message", "memberjoin_success");
            Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
            intent.putExtras(bundle);
            PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
            try {
                p.send();
            } catch (PendingIntent.CanceledException e) {
            }
        }
    }
    
    /**
     * Records one agreement item's checked state by index; k must be a valid position in
     * AgreementArrayList.
     */
    public void setcheck(int k, boolean state) {
        AgreementArrayList.get(k).setCheck_state(state);
        for (int i = 0; i < AgreementArrayList.size(); i++) {
            if (!AgreementArrayList.get(i).getCheck_state()) {
                return;
            }
        }
    }

    /**
     * Runs after the account has been stored. It asks Firebase Messaging for the device token
     * asynchronously, and the completion callback posts the token whether or not the fetch
     * succeeded.
     */
    public void memberjoin_success(){
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure the warning is logged and token keeps its previous value, so
                        // the token task may post an empty token.
                        if (!task.isSuccessful()) {
                            Log.w("memberjoin", "Fetching FCM registration token failed", task.getException());
                        } else {
                            token = task.getResult();
                        }

                        // Send the token only once it has been fetched
                        try{
                            new HttpTask_token().execute();
                        }catch (Exception e){
                            
                        }
                    }
                });
    }

    /**
     * Last step of a successful sign-up, called from the token task: it removes the overlay, opens
     * the Registration screen and closes this one.
     */
    public void token_complete() {
        try {
            loading_thread.loadingThread_stop();
        } catch (Exception e) {

        }
        Intent intent = new Intent(getApplicationContext(), Registration.class);
        startActivity(intent);
        finish();
    }

    /**
     * Encrypts email, password and result_phone_number into the three encode_ fields. Every call
     * overwrites all three, so callers must update the plain fields first. Cipher exceptions
     * propagate, and each caller here catches and ignores them, leaving the old encoded values in
     * place.
     */
    public void encDes() throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        AESCrypto.getInstance();
        encode_email = AESCrypto.AES_Encode(email);
        encode_password = AESCrypto.AES_Encode(password);
        encode_phone_number = AESCrypto.AES_Encode(result_phone_number);
    }

    /**
     * Encrypts rand into encode_rand with the same cipher helper.
     */
    public void encDes_rand() throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        AESCrypto.getInstance();
        encode_rand = AESCrypto.AES_Encode(rand);
    }

    /**
     * Builds a form-encoded request body: each name and value is URL-encoded as UTF-8 and the
     * pairs are joined with &. For (a, "x y") and (b, "1&2") it returns a=x+y&b=1%262; an empty
     * list gives an empty string.
     */
    private String getURLQuery(List<BasicNameValuePair> params) {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (BasicNameValuePair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");
            try {
                result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    /**
     * Marks each field green if its flag holds, or clears it and marks it red. It then focuses the
     * field chosen by i: 0 name, 1 email, 2 email after also clearing it, 3 password, 4
     * confirmation. Any other value moves no focus, and the keyboard is forced open afterwards.
     */
    public void rewrite(int i) {
        if (name_flag) {
            name_edit.setBackgroundResource(R.drawable.field_green);
        } else {
            // Text is cleared before the colour is set because the watcher resets the background
            // on the text change; setting red afterwards keeps the red mark.
            name_edit.setText("");
            name_edit.setBackgroundResource(R.drawable.field_red);
        }


        if (email_flag) {
            email_edit.setBackgroundResource(R.drawable.field_green);
        } else {
            email_edit.setText("");
            email_edit.setBackgroundResource(R.drawable.field_red);
        }

        if (password_flag) {
            password_edit.setBackgroundResource(R.drawable.field_green);
        } else {
            password_edit.setText("");
            password_edit.setBackgroundResource(R.drawable.field_red);
        }

        if (password_re_flag) {
            password_re_edit.setBackgroundResource(R.drawable.field_green);
        } else {
            password_re_edit.setText("");
            password_re_edit.setBackgroundResource(R.drawable.field_red);
        }

        switch (i) {
            case 0:
                name_edit.requestFocus();
                break;
            case 1:
                email_edit.requestFocus();
                break;
            case 2:
                // Case 2 clears the email and marks it red even when email_flag holds.
                email_edit.setText("");
                email_edit.setBackgroundResource(R.drawable.field_red);
                email_edit.requestFocus();
                break;
            case 3:
                password_edit.requestFocus();
                break;
            case 4:
                password_re_edit.requestFocus();
                break;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
    }

    /**
     * Starts the account submission; the overlay raised for the checks is still up, and the submit
     * or token task clears it.
     */
    public void popup_memberjoin_ok() {
        try {
            new HttpTask_submit().execute();
        } catch (Exception e) {

        }
    }

    /**
     * Removes the overlay, empties the email field and reopens the keyboard there so that a
     * different address can be typed.
     */
    public void popup_rewrite() {
        try {
            loading_thread.loadingThread_stop();
        } catch (Exception e) {

        }
        email_edit.setText("");
        email_edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
    }

    /**
     * Starts a timeout thread, marks loading as active, and lays a full-screen overlay with a
     * rotating image over the window. It needs win from onCreate. Each call inflates a new overlay
     * into loading_layout, and the handler removes only the one this field refers to.
     */
    private void loading_start() {
        loading_thread = new loadingThread();
        loading_thread.start();
        loading_btn_flag = true;

        LinearLayout.LayoutParams layoutParam = null;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loading_layout = (RelativeLayout) inflater.inflate(R.layout.loading_layout, null);
        layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        win.addContentView(loading_layout, layoutParam);

        // findViewById finds the image inside the overlay because addContentView has already
        // attached it to the window.
        ImageView loading_img = (ImageView) findViewById(R.id.loading_img);
        Animation loading_img_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading_rotate);

        loading_img.startAnimation(loading_img_anim);
    }

    /**
     * Timeout for the overlay: it ticks every 100 ms and, after 150 ticks (about 15 seconds),
     * clears the shared flag and posts what 10. The handler then removes the overlay even if no
     * task reports back.
     */
    private class loadingThread extends Thread {
        private int thread_time = 0;

        /**
         * Setting the shared flag in the constructor re-arms the loop condition before start is
         * called.
         */
        public loadingThread() {
            loading_thread_flag = true;
        }

        /**
         * Stops the loop and posts what 10. It touches only the shared flag and handler, so it can
         * be called from any thread on whichever instance loading_thread holds.
         */
        public void loadingThread_stop() {
            loading_thread_flag = false;
            Message msg = new Message();
            msg.what = 10;
            handler.sendMessage(msg);
        }

        @Override
        public void run() {
            while (loading_thread_flag) {
                try {

                    // The tick test runs before the sleep, so the timeout message goes out on the
                    // 151st pass, after 150 sleeps × 100 ms = 15 s.
                    if (this.thread_time == 150) {
                        loading_thread_flag = false;
                        Message msg = new Message();
                        msg.what = 10;
                        handler.sendMessage(msg);
                    }

                    Thread.sleep(100);
                    this.thread_time += 1;
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Main-thread receiver for messages from workers and listeners. A non-zero arg1 swaps in a new
     * agreement adapter, what 10 removes the overlay and re-enables input, and what 11 shows a
     * countdown in seconds. It is created with the activity on the main thread, so these UI
     * changes run there.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A countdown message carries its seconds in arg1, so a what 11 message with seconds
            // left also takes this branch.
            if (msg.arg1 != 0) {

                // A new adapter is built because AgreementArrayList may have been replaced by a
                // different object since the last adapter was made.
                adapter = new AgreementListViewAdapter(getApplicationContext(), R.layout.agreement_listview, AgreementArrayList);
                adapter.notifyDataSetChanged();
                listview.setAdapter(adapter);
            }

            if (msg.what == 10) {
                // The timeout and an explicit stop can both post what 10. The second one finds the
                // overlay detached: getParent returns null and the call on it throws, which this
                // catch absorbs.
                try {
                    ((ViewManager) loading_layout.getParent()).removeView(loading_layout);
                } catch (Exception e) {

                }

                try {
                    loading_btn_flag = false;
                } catch (Exception e) {

                }
            } else if (msg.what == 11) {
                // arg1 holds total seconds: 125 gives minute 2 and second 5, shown as 02:05, and
                // 180 shows 03:00. The leading 0 on the minute assumes fewer than 10 minutes.
                String minute = String.valueOf(msg.arg1 / 60);
                String second = String.valueOf(msg.arg1 % 60);

                if (second.length() == 1) {
                    verify_time_textview.setText("0" + minute + ":0" + second);
                } else {
                    verify_time_textview.setText("0" + minute + ":" + second);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1000 returns a country calling code in the result extra. It is shown and
        // kept in country_code, which the phone verification task trims and puts in front of the
        // number.
        if(resultCode == RESULT_OK){
            if(requestCode == 1000){
                country_code_textview.setText(data.getStringExtra("result"));
                country_code = data.getStringExtra("result");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the overlay is up, so the back key cannot leave the screen during
        // a request.
        if (!loading_btn_flag) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        // If another app's activity is now on top, this screen and the login screen, reached
        // through its static context, are both finished.
        if (isApplicationSentToBackground(this)) {
            finish();
            try {
                ((Login) Login.loginContext).finish();
            } catch (Exception e) {

            }
        }
        super.onPause();
    }

    /**
     * Compares the package of the top activity in the most recent task with this app's package; an
     * empty task list counts as not in the background.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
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
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Submit button: ignored while loading; otherwise it raises the overlay before id_check, so
     * every branch of the checks has an overlay to remove.
     */
    View.OnClickListener memberjoin_btn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!loading_btn_flag) {
                loading_start();
                id_check();
            }
        }
    };

    /**
     * Back button: ignored while loading; otherwise it hides the keyboard and closes the screen.
     */
    View.OnClickListener memberjoin_back_btn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!loading_btn_flag) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(email_edit.getWindowToken(), 0);
                } catch (Exception e) {
                }

                finish();
            }
        }
    };


    /**
     * Fetches the agreement items for the current language. It posts country set to languageToLoad
     * and expects a JSON object whose context field holds a JSON array as a string. It rebuilds
     * AgreementArrayList with every item unchecked, hands the list swap to handler with arg1 1,
     * and removes the onCreate overlay on success or after an error popup.
     */
    class HttpTask_agreement extends AsyncTask<Void, Void, String> {
        String response = "";
        String urlString = "https://service.example/agreement_certify.php";

        @Override
        protected String doInBackground(Void... params) {
            StringBuilder output = new StringBuilder();
            HttpsURLConnection conn = null;
            try {
                URL url = new URL(urlString);
                conn = (HttpsURLConnection) url.openConnection();

                // The verifier ignores the host name passed in and checks the session's
                // certificate against one fixed host name using the platform's default verifier.
                conn.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify("service.example", session);
                    }
                });

                // POST with a form-encoded body; setDoOutput must come before getOutputStream is
                // called.
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                List<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>(2);
                params1.add(new BasicNameValuePair("country", languageToLoad));

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getURLQuery(params1));
                writer.flush();
                writer.close();
                os.close();
                conn.connect();

                // Only a 200 reply has its body read, so any other code leaves output empty and
                // the parse below fails.
                int responseCode = conn.getResponseCode();
                String line;


                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        output.append(line + "\n");
                    }
                    br.close();
                }
                conn.disconnect();

                try {
                    // A body that is not a JSON object shows the network popup, and jsonObject
                    // keeps its previous value.
                    jsonObject = new JSONObject(output.toString().trim());
                } catch (Exception e) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "internet_disable");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent.putExtras(bundle);
                    PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        p.send();
                    } catch (PendingIntent.CanceledException intent_e) {
                    }
                }

                try {
                    // context is read as a string and parsed again as an array. Each element needs
                    // title, link, requires and unique_id, and a missing key throws into the catch
                    // below.
                    jarray = new JSONArray(jsonObject.getString("context"));

                    AgreementArrayList = new ArrayList<Agreement_list_item>();
                    listview = (ListView) findViewById(R.id.agreement_listview);
                    adapter = new AgreementListViewAdapter(getApplicationContext(), R.id.agreement_listview_layout, AgreementArrayList);

                    // requires is kept as a string; password_check treats "1" as mandatory.
                    for (int i = 0; i < jarray.length(); i++) {
                        AgreementArrayList.add(new Agreement_list_item(jarray.getJSONObject(i).getString("title"), jarray.getJSONObject(i).getString("link"), jarray.getJSONObject(i).getString("requires"), jarray.getJSONObject(i).getString("unique_id"), false));
                    }

                    Message msg = new Message();
                    msg.arg1 = 1;
                    handler.sendMessage(msg);

                    loading_thread.loadingThread_stop();
                } catch (Exception e) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "internet_disable");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent.putExtras(bundle);
                    PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        p.send();
                    } catch (PendingIntent.CanceledException intent_e) {
                    }

                    try {
                        loading_thread.loadingThread_stop();
                    } catch (Exception e2) {
                    }
                }
                return response;
            } catch (UnsupportedEncodingException e) {
                // Errors while opening, writing or reading show the same network popup and clear
                // the overlay.
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    p.send();
                } catch (PendingIntent.CanceledException intent_e) {
                }

                try {
                    loading_thread.loadingThread_stop();
                } catch (Exception e2) {
                }
            } catch (IOException e) {
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    p.send();
                } catch (PendingIntent.CanceledException intent_e) {
                }

                try {
                    loading_thread.loadingThread_stop();
                } catch (Exception e2) {
                }
            } finally {
                // The disconnect in finally also covers the error paths; on success it runs after
                // the earlier disconnect.
                if (conn != null) conn.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Asks the server whether the encrypted email is registered. A trimmed reply of "existent
     * email" shows a popup and clears the overlay, while "nonexistent email" continues to
     * password_check on this worker thread. Any other reply leaves the overlay until the loading
     * thread's timeout.
     */
    class HttpTask_member_certify extends AsyncTask<Void, Void, String> {
        String response = "";
        String urlString = "https://service.example/member_certify.php";

        @Override
        protected String doInBackground(Void... params) {
            StringBuilder output = new StringBuilder();
            HttpsURLConnection conn = null;
            try {
                URL url = new URL(urlString);
                conn = (HttpsURLConnection) url.openConnection();

                conn.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify("service.example", session);
                    }
                });

                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                List<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>(2);
                // encode_email was set by encDes in id_check just before this task started.
                params1.add(new BasicNameValuePair("email", encode_email));

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getURLQuery(params1));
                writer.flush();
                writer.close();
                os.close();
                conn.connect();

                int responseCode = conn.getResponseCode();
                String line;
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        output.append(line + "\n");
                    }
                    br.close();
                }

                conn.disconnect();
                if (output.toString().trim().equals("existent email")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "email_exist");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent.putExtras(bundle);
                    PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        p.send();
                    } catch (PendingIntent.CanceledException intent_e) {
                    }
                    loading_thread.loadingThread_stop();
                } else if (output.toString().trim().equals("nonexistent email")) {
                    password_check();
                }
                return response;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    p.send();
                } catch (PendingIntent.CanceledException intent_e) {
                }

                try {
                    loading_thread.loadingThread_stop();
                } catch (Exception e2) {
                }
            } catch (IOException e) {
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    p.send();
                } catch (PendingIntent.CanceledException intent_e) {
                }

                try {
                    loading_thread.loadingThread_stop();
                } catch (Exception e2) {
                }
            } finally {
                if (conn != null) conn.disconnect();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }


    /**
     * Posts the new account and, on success, records it in GlobalApplication and two local
     * databases, then starts the token step. Its fields come from earlier stages: the encoded
     * email and password from password_check's encDes, plus name, version, server_checked and
     * countryCode from onCreate.
     */
    class HttpTask_submit extends AsyncTask<Void, Void, String> {
        String response = "";
        String urlString = "https://service.example/member_submit.php";

        @Override
        protected String doInBackground(Void... params) {
            StringBuilder output = new StringBuilder();
            HttpsURLConnection conn = null;
            try {
                URL url = new URL(urlString);
                conn = (HttpsURLConnection) url.openConnection();

                conn.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify("service.example", session);
                    }
                });

                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                List<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>(2);

                params1.add(new BasicNameValuePair("email", encode_email));
                params1.add(new BasicNameValuePair("password", encode_password));
                // The literal local is sent as social_login here and in the token task, and is
                // also stored locally.
                params1.add(new BasicNameValuePair("social_login", "local"));
                params1.add(new BasicNameValuePair("name", name));
                params1.add(new BasicNameValuePair("realname", name));
                params1.add(new BasicNameValuePair("version", version));
                params1.add(new BasicNameValuePair("checked", server_checked));
                params1.add(new BasicNameValuePair("phone_number", encode_phone_number));
                // encode_phone_number holds whatever result_phone_number was at the last encDes,
                // which is empty unless phone verification has run.
                params1.add(new BasicNameValuePair("country", countryCode));

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getURLQuery(params1));
                writer.flush();
                writer.close();
                os.close();
                conn.connect();

                int responseCode = conn.getResponseCode();
                String line;
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        output.append(line + "\n");
                    }
                    br.close();
                }
                conn.disconnect();
                // Response format: "<message>/<validation>"
                String[] parts = output.toString().trim().split("/");
                // For "memberjoin success/abc", msg is "memberjoin success" and validation is
                // "abc". A reply without a slash leaves validation empty, and an empty body gives
                // msg "" and the network popup below.
                String msg = parts[0];
                String validation = parts.length > 1 ? parts[1] : "";

                if (msg.equals("memberjoin success")) {
                    // Finishes the login screen through its static context; if that context is
                    // missing or of another type, the call throws and is ignored.
                    try {
                        ((Login) Login.loginContext).finish();
                    } catch (Exception e) {

                    }
                    try {
                        applicationClass = (GlobalApplication) getApplicationContext();
                        // The same account goes into the application object and the db database
                        // (version 5), and the phone number is kept separately in db_user (version
                        // 1).
                        applicationClass.user_add(email, password, name, "", "local", 1, version, "", "", validation, name);

                        dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
                        dbHelper.getDB();
                        dbHelper.addUser(email, password, name, "", "local", 1,version, "", "", validation, name);

                        dbHelper_userinfo = new DBHelper_User(getApplicationContext(), "db_user", null, 1);
                        dbHelper_userinfo.getDB();
                        dbHelper_userinfo.adduserinfo(email, result_phone_number, name);
                        
                        // An exception in any storage step skips memberjoin_success, and the catch
                        // only clears the overlay.
                        memberjoin_success();

                    } catch (Exception e) {

                        loading_thread.loadingThread_stop();
                    }
                } else if (msg.equals("existent email")) {
                    // The server can still report the email as taken at this point, in which case
                    // the user sees the same popup as in the earlier check.
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "email_exist");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent.putExtras(bundle);
                    PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        p.send();
                    } catch (PendingIntent.CanceledException intent_e) {
                    }

                    try {
                        loading_thread.loadingThread_stop();
                    } catch (Exception e) {
                    }

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "internet_disable");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent.putExtras(bundle);
                    PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        p.send();
                    } catch (PendingIntent.CanceledException intent_e) {
                    }

                    try {
                        loading_thread.loadingThread_stop();
                    } catch (Exception e) {
                    }
                }
                return response;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    p.send();
                } catch (PendingIntent.CanceledException intent_e) {
                }

                try {
                    loading_thread.loadingThread_stop();
                } catch (Exception e2) {
                }
            } catch (IOException e) {
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    p.send();
                } catch (PendingIntent.CanceledException intent_e) {
                }

                try {
                    loading_thread.loadingThread_stop();
                } catch (Exception e2) {
                }
            } finally {
                if (conn != null) conn.disconnect();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }


    /**
     * Posts the messaging token keyed by the encrypted email, then calls token_complete without
     * checking the reply, so any response code ends the sign-up. Only an I/O or encoding error
     * shows the network popup instead.
     */
    class HttpTask_token extends AsyncTask<Void, Void, String> {
        String response = "";
        String urlString = "https://service.example/android_token.php";

        @Override
        protected String doInBackground(Void... params) {
            StringBuilder output = new StringBuilder();
            HttpsURLConnection conn = null;
            try {
                URL url = new URL(urlString);
                conn = (HttpsURLConnection) url.openConnection();

                conn.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify("service.example", session);
                    }
                });

                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                List<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>(2);
                
                // unique_id carries the encrypted email, the same value used as email by the
                // submit task.
                params1.add(new BasicNameValuePair("unique_id", encode_email));
                params1.add(new BasicNameValuePair("social_login", "local"));
                params1.add(new BasicNameValuePair("token", token));

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getURLQuery(params1));
                writer.flush();
                writer.close();
                os.close();
                conn.connect();

                int responseCode = conn.getResponseCode();
                String line;
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        output.append(line + "\n");
                    }
                    br.close();
                }
                conn.disconnect();

                token_complete();
                return response;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    p.send();
                } catch (PendingIntent.CanceledException intent_e) {
                }

                try {
                    loading_thread.loadingThread_stop();
                } catch (Exception e2) {
                }
            } catch (IOException e) {
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    p.send();
                } catch (PendingIntent.CanceledException intent_e) {
                }

                try {
                    loading_thread.loadingThread_stop();
                } catch (Exception e2) {
                }
            } finally {
                if (conn != null) conn.disconnect();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Sends the phone number for verification: it builds result_phone_number from country_code and
     * phone_number, encrypts it and posts it with token. "success" and "exist" each stop loading
     * and show a popup, then post what 15 and what 14 respectively; any other reply posts what 14
     * alone.
     */
    class HttpTask_verify_request extends AsyncTask<Void, Void, String> {
        String response = "";
        String urlString = "https://service.example/request_certify_phonenumber.php";

        @Override
        protected String doInBackground(Void... params) {
            StringBuilder output = new StringBuilder();
            HttpsURLConnection conn = null;
            try {
                URL url = new URL(urlString);
                conn = (HttpsURLConnection) url.openConnection();

                conn.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify("service.example", session);
                    }
                });

                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // The first encDes runs before result_phone_number changes; the second, after it,
                // is the one that fills encode_phone_number with the new number.
                try {
                    encDes();
                } catch (Exception e) {

                }

                // Drops one leading 0 from the number and the first character of the calling code:
                // country_code +44 and phone_number 0123456 give 44123456. phone_number must be
                // non-empty and country_code at least one character long.
                String phone_number_check = phone_number;
                if (phone_number_check.charAt(0) == '0') {
                    phone_number_check = phone_number_check.substring(1, phone_number_check.length());
                }
                String code = country_code.substring(1, country_code.length());
                String phone_number2 = code + phone_number_check;
                result_phone_number = phone_number2;

                try {
                    encDes();
                } catch (Exception e) {

                }

                List<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>(1);

                params1.add(new BasicNameValuePair("token", token));
                params1.add(new BasicNameValuePair("phone_number", encode_phone_number));

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getURLQuery(params1));
                writer.flush();
                writer.close();
                os.close();
                conn.connect();

                int responseCode = conn.getResponseCode();
                String line;
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        output.append(line + "\n");
                    }
                    br.close();
                }
                conn.disconnect();

                // Replies are compared after trimming, so the trailing newline added while reading
                // does not matter.
                if (output.toString().trim().equals("success")) {
                    try {
                        loading_thread.loadingThread_stop();
                    } catch (Exception e) {
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "memberjoin_verify_request");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent.putExtras(bundle);
                    PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        p.send();
                    } catch (PendingIntent.CanceledException intent_e) {
                    }

                    Message msg = new Message();
                    msg.what = 15;
                    handler.sendMessage(msg);
                } else if (output.toString().trim().equals("exist")) {
                    try {
                        loading_thread.loadingThread_stop();
                    } catch (Exception e) {
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "memberjoin_verify_exist");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent.putExtras(bundle);
                    PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        p.send();
                    } catch (PendingIntent.CanceledException intent_e) {
                    }

                    Message msg = new Message();
                    msg.what = 14;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 14;
                    handler.sendMessage(msg);
                }
                return response;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    p.send();
                } catch (PendingIntent.CanceledException intent_e) {
                }

                try {
                    loading_thread.loadingThread_stop();
                } catch (Exception e2) {
                }
            } catch (IOException e) {
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    p.send();
                } catch (PendingIntent.CanceledException intent_e) {
                }

                try {
                    loading_thread.loadingThread_stop();
                } catch (Exception e2) {
                }
            } finally {
                if (conn != null) conn.disconnect();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Appends one timestamped entry to a per-day text file in a KEEPIT_LOG folder on external
     * storage, by reading the whole file and writing it back with the new entry added. Each entry
     * is written without a trailing newline; the next call's read adds one after every line, so
     * entries end up one per line.
     */
    public void log_fileIO(String log_str) {
        // Creates the folder and the day's file first, so that the reader below has a file to
        // open.
        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG";
        File file = new File(sdPath);
        file.mkdirs();
        
        long now = System.currentTimeMillis();
        mDate = new Date(now);
        SimpleDateFormat log_mFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        sdPath = sdPath + "/keepit_log" + log_mFormat.format(mDate) + ".txt";
        File log_file = new File(sdPath);
        try{
            log_file.createNewFile();
        }catch (Exception e){
            
        }
        
        // Rebuilds the same folder and day's path; sdPath ends as the full file path.
        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG";
        File log_file_ = new File(sdPath);
        log_file_.mkdirs();

        now = System.currentTimeMillis();
        mDate = new Date(now);
        log_mFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        sdPath = sdPath + "/keepit_log" + log_mFormat.format(mDate) + ".txt";
        File log_ = new File(sdPath);

        BufferedReader buf = null;
        BufferedWriter buff = null;
        try {
            // The reader and writer come from BufferedReaderFactory and BufferedWriterFactory for
            // the folder and the day's file name, and the whole content is read before the writer
            // is opened.
            buf = BufferedReaderFactory.create(Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG", "keepit_log" + log_mFormat.format(mDate) + ".txt");
            StringBuilder builder = new StringBuilder();

            String line = buf.readLine();
            while (line != null) {
                builder.append(line + "\n");
                line = buf.readLine();
            }

            now = System.currentTimeMillis();
            mDate = new Date(now);

            // Each entry looks like [yyyyMMdd_HHmmss] followed by the message.
            builder.append("[" + mFormat.format(mDate) + "]" +log_str);
            buff = BufferedWriterFactory.create(Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG", "keepit_log" + log_mFormat.format(mDate) + ".txt");
            buff.write(builder.toString());
        } catch (Exception e) {
            Log.e("file error", ":" + e);
        }
        // The two closes are attempted separately, so a null or failed writer does not stop the
        // reader from being closed.
        try {
            buff.close();
        } catch (Exception e) {
            Log.e("file close", " error:" + e);
        }
        try {
            buf.close();
        } catch (Exception e) {
            Log.e("file close", " error:" + e);
        }
    }
}
