/*
 * Shows the screen where the user names a device before scanning for it. onCreate loads the saved
 * language (falling back to the system language and then English), applies it, picks a layout by
 * screen size, and reads the stored device list through DBHelper. Confirm rejects a blank or
 * already-used name and otherwise passes device_kind and the name to Registration_scan. Skip
 * builds a default name instead. Back returns to Registration_select, and onPause closes this
 * screen and MainActivity when another app's task comes to the top.
 */
package ehi.keepit;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Registration_nickname extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance, so an
     * older instance being destroyed cannot null out a newer one.
     */
    static Context registration_nickname_context;
    /**
     * Private app file whose first line, if present, holds the saved language code.
     */
    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    /**
     * Stays empty when no saved choice was read, which makes onCreate use the system language.
     */
    String languageToLoad = "";

    Button confirm_btn, skip_btn;

    EditText nickname_edit;

    private ArrayList<Device> device_array;
    private DBHelper dbHelper;

    /**
     * Read from the "device_kind" extra, 0 when absent. It chooses the image and the skip default
     * name, and it is forwarded unchanged to Registration_scan.
     */
    int device_kind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception, such as FileNotFoundException from openFileInput when the file was never
        // written, is swallowed, leaving languageToLoad empty.
        try {
            FileInputStream reader;
            //불러오기
            reader = openFileInput(FILE_LANGUAGE);

            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(reader));

            String default_language = bufferedreader.readLine();

            if (default_language != null) {
                languageToLoad = default_language;
            }

            reader.close();
        } catch (Exception e) {
        }

        if (languageToLoad.equals("")) {
            languageToLoad = getResources().getConfiguration().locale.getLanguage();
        }

        // Only ko, en and ja are kept; any other code, for example "fr", is replaced by "en".
        if (languageToLoad.equals("ko") || languageToLoad.equals("en") || languageToLoad.equals("ja")) {
        } else {
            languageToLoad = "en";
        }

        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Runs before setContentView so the layout and strings inflated below resolve in the
        // chosen locale.
        getBaseContext().getResources().updateConfiguration(
                config,
                getBaseContext().getResources().getDisplayMetrics()
        );
        //---------------------------//

        //가로, 세로 픽셀
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int height = dm.heightPixels;

        // The height is in pixels and the test is strict: a 720x1280 screen gets the regular
        // layout, while 720x1184 gets the small one.
        if (height < 1280) setContentView(R.layout.activity_registration_nickname_small);
        else setContentView(R.layout.activity_registration_nickname);

        registration_nickname_context = this;

        device_kind = getIntent().getIntExtra("device_kind", 0);

        Typeface typeface_Regular = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        Typeface typeface_Bold = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

        nickname_edit = (EditText) findViewById(R.id.registration_nickname_edittext);

        //하단버튼
        confirm_btn = (Button) findViewById(R.id.registration_nickname_confirm_btn);
        skip_btn = (Button) findViewById(R.id.registration_nickname_skip_btn);

        TextView title_text = (TextView) findViewById(R.id.registration_nickname_title_text);
        TextView text1 = (TextView) findViewById(R.id.registration_nickname_text1);
        TextView text2 = (TextView) findViewById(R.id.registration_nickname_text2);

        //가로, 세로 픽셀
        dm = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        height = dm.heightPixels;

        // Only screens exactly 1440 px wide and under 2400 px tall shrink the top layout to
        // 274x149 dp and use the smaller image. In both branches only kinds 1, 2, 3 and 5 set an
        // image; any other kind keeps the layout's default.
        if (screenWidth == 1440 && height < 2400) {
            RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.registration_nickname_layout);
            LinearLayout.LayoutParams top = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
            top.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 149, getResources().getDisplayMetrics());
            top.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 274, getResources().getDisplayMetrics());

            ImageView main_img = (ImageView) findViewById(R.id.registration_nickname_img);
            if (device_kind == 1) main_img.setImageResource(R.drawable.registration_nick_main_s);
            else if (device_kind == 2) main_img.setImageResource(R.drawable.registration_nick_main_s);
            else if (device_kind == 3) main_img.setImageResource(R.drawable.registration_nick_main_s);
            else if (device_kind == 5) main_img.setImageResource(R.drawable.registration_nick_main_s);
        } else {
            ImageView main_img = (ImageView) findViewById(R.id.registration_nickname_img);
            if (device_kind == 1) main_img.setImageResource(R.drawable.registration_nick_main);
            else if (device_kind == 2) main_img.setImageResource(R.drawable.registration_nick_main);
            else if (device_kind == 3) main_img.setImageResource(R.drawable.registration_nick_main);
            else if (device_kind == 5) main_img.setImageResource(R.drawable.registration_nick_main);
        }

        title_text.setTypeface(typeface_Bold);
        text1.setTypeface(typeface_Bold);
        text2.setTypeface(typeface_Bold);
        nickname_edit.setTypeface(typeface_Regular);
        confirm_btn.setTypeface(typeface_Bold);
        skip_btn.setTypeface(typeface_Bold);

        //확인버튼 활성화 초기
        confirm_btn.setEnabled(false);

        // Opens the database named "db" at version 5; device_array is the source for the duplicate
        // and numbering checks below.
        dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
        dbHelper.getDB();

        device_array = dbHelper.getAllDeviceData();
        // Reversing changes only the order; both click handlers scan the whole list, so the order
        // does not change their outcome.
        Collections.reverse(device_array);

        //입력시 발생하는 이벤트
        nickname_edit.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Enables the button once any text exists, but clearing the text does not disable it
            // again, which is why the confirm handler re-checks for a blank name.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //입력값이 1글자이상이 있다면
                if (nickname_edit.getText().toString().length() > 0) {
                    confirm_btn.setEnabled(true);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Keeps the soft keyboard hidden when the screen opens, until the user taps the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        confirm_btn.setOnClickListener(confirm_btn_click);
        skip_btn.setOnClickListener(skip_btn_click);

        //----------------------------//

        findViewById(R.id.registration_nickname_back_btn).setOnClickListener(back_btn);
    }

    /**
     * Empties the field and focuses it for retyping. The confirm button keeps its enabled state,
     * since the watcher only ever enables it.
     */
    public void rewrite() {
        nickname_edit.setText("");
        nickname_edit.requestFocus();
    }

    //하드웨어 백기 버튼
    @Override
    public void onBackPressed() {
        // Explicitly starts the selection screen and finishes this one, rather than relying on the
        // default back-stack behaviour.
        Intent register = new Intent(getApplicationContext(), Registration_select.class);
        startActivity(register);
        finish();
    }

    View.OnClickListener back_btn = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent register = new Intent(getApplicationContext(), Registration_select.class);
            startActivity(register);
            finish();
        }
    };

    View.OnClickListener confirm_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only spaces are stripped before the test, so "   " counts as empty. The popup
            // receives a message key under "Message" and is launched once through a one-shot
            // PendingIntent; a cancelled send is ignored.
            if (nickname_edit.getText().toString().replace(" ", "").equals("")) {
                //경고대화상자
                Bundle bundle = new Bundle();
                bundle.putString("Message", "registration_empty_nickname");
                Intent intent_popup = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent_popup.putExtras(bundle);
                PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, intent_popup, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pending.send();
                } catch (PendingIntent.CanceledException e) {
                }
            } else {
                if (device_array.size() != 0) {
                    for (int i = 0; i < device_array.size(); i++) {

                        // Uses an exact, case-sensitive comparison with the raw text including
                        // spaces. The first match shows the duplicate popup and returns without
                        // leaving the screen.
                        if (device_array.get(i).getDevicename().equals(nickname_edit.getText().toString())) {

                            Bundle bundle = new Bundle();
                            bundle.putString("Message", "registration_duplicate_name");
                            Intent intent_popup = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                            intent_popup.putExtras(bundle);
                            PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, intent_popup, PendingIntent.FLAG_ONE_SHOT);
                            try {
                                pending.send();
                            } catch (PendingIntent.CanceledException e) {
                            }
                            return;
                        }
                    }
                }

                // Forwarded exactly as typed, including any leading or trailing spaces.
                String nickname = nickname_edit.getText().toString();


                //등록페이지로 이동
                Intent register = new Intent(getApplicationContext(), Registration_scan.class);
                register.putExtra("device_kind", device_kind);
                register.putExtra("device_nickname", nickname);
                startActivity(register);
                //현재페이지 삭제
                finish();
            }
        }
    };

    View.OnClickListener skip_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The localized base name used for kinds 1 and 2.
            String name = getString(R.string.registration_tracker);
            String return_name = "";

            if (device_kind == 1 || device_kind == 2) {
                return_name = name;
                // j is the numeric suffix. For example, with base name N and stored names N and
                // N1: N matches and becomes N1, N1 then matches and becomes N2, and N2 is used
                // because nothing matches it.
                int j = 0;
                //중복되지 않는 이름이 나올 때까지 번호를 붙이고 처음부터 다시 검사
                for (int i = 0; i < device_array.size(); i++) {
                    if (device_array.get(i).getDevicename().equals(return_name)) {
                        j = j + 1;
                        return_name = name + j;
                        // Setting i to -1 makes the loop increment restart at index 0, so the
                        // whole list is rescanned for the new candidate, because an earlier entry
                        // may equal it.
                        i = -1;
                    }
                }
            } else if (device_kind == 3) {
                return_name = "My Hero";
            }

            // Kind 5 reaches here with an empty name and gets "Smart Pocket". Kind 3 uses "My
            // Hero" with no duplicate check. Kinds outside 1, 2, 3 and 5, including the default 0,
            // pass an empty nickname on.
            if (return_name.equals("")) {
                if (device_kind == 1 || device_kind == 2) return_name = name;
                else if (device_kind == 3) return_name = "My Hero";
                else if (device_kind == 5) return_name = "Smart Pocket";
            }

            //등록페이지로 이동
            Intent register = new Intent(getApplicationContext(), Registration_scan.class);
            register.putExtra("device_kind", device_kind);

            register.putExtra("device_nickname", return_name);
            startActivity(register);
            //현재페이지 삭제
            finish();
        }
    };

    @Override
    public void onPause() {
        // When another package's task is on top, this screen and MainActivity are both finished.
        // MainActivity is reached through its static context, and any exception, such as a null or
        // non-MainActivity context, is ignored.
        if (isApplicationSentToBackground(Registration_nickname.this)) {
            finish();
            try {
                ((MainActivity) MainActivity.mainContext).finish();
            } catch (Exception e) {
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (registration_nickname_context == this) {
            registration_nickname_context = null;
        }
        super.onDestroy();
    }

    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);    //ACTIVITY_SERVICE: 현재 엑티비티 관리자
        // Asks for at most one task, the most recent.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);    //가장 최근 태스크를 반환
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            // Returns true only when the top task belongs to a different package than this app; an
            // empty task list gives false.
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

}
