package ehi.keepit;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import standin.AppStore;

/**
 * Splash screen and router (MAIN/LAUNCHER). Asks the runtime permissions in turn, each refusal
 * through a PopupActivity_twobtn popup whose OK calls back here and whose deny finishes this
 * screen, then checks the store's version ("update1") and goes to MainActivity (stored user) or
 * Login. The "mapstart"/"position" extras of PopupActivity_two's relaunch open the map of that
 * device over MainActivity.
 */
public class Luncher extends AppCompatActivity {

    static Context luncher_context;

    //권한 단계: 위치, 저장소, SMS, 녹음, 카메라, 전화 상태 (다음은 다른 앱 위에 그리기)
    private static final String[][] PERMISSIONS = {
            {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
            // From API 30 write access no longer comes from this permission, so only read is asked.
            Build.VERSION.SDK_INT < 30
                    ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}
                    : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
            {Manifest.permission.SEND_SMS},
            {Manifest.permission.RECORD_AUDIO},
            {Manifest.permission.CAMERA},
            {Manifest.permission.READ_PHONE_STATE}};
    private static final String[] PERMISSION_POPUP = {"location_permission", "storage_permission", "sms_permission",
            "audio_permission", "camera_permission", "phone_state_permission"};

    private int permission_step = 0;
    /**
     * Set when a refusal came with "don't ask again": the popup's OK then opens the app's settings
     * page, as the request dialog would no longer show.
     */
    private boolean settings_flag = false;
    /**
     * Set when a settings page was opened; onResume then checks the permissions again.
     */
    private boolean settings_return = false;

    private boolean mapstart_flag = false;
    private int map_position = -1;

    private DBHelper dbHelper;
    private ArrayList<User> user_array = new ArrayList<>();

    String languageToLoad = "";
    static final String FILE_LANGUAGE = "trackerlanguage.dat";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //-----------------------------------------------------파일에서 "language" 정보 읽기
        try {
            FileInputStream fis = openFileInput(FILE_LANGUAGE);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String string = reader.readLine();
            if (string != null) {
                languageToLoad = string;
            }
            fis.close();
        } catch (Exception e) {
        }

        //지정한 언어가 없으면, 단말에 설정된 언어를 기본언어로 설정
        if (languageToLoad.equals("")) {
            languageToLoad = getResources().getConfiguration().locale.getLanguage();
        }
        if (!(languageToLoad.equals("en") || languageToLoad.equals("ko") || languageToLoad.equals("ja"))) languageToLoad = "en";

        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_luncher);
        luncher_context = this;

        // The logo is the application icon, whatever the manifest names.
        try {
            ((ImageView) findViewById(R.id.luncher_logo)).setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
            Typeface font_medium = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");
            ((TextView) findViewById(R.id.luncher_app_name)).setTypeface(font_medium);
        } catch (Exception e) {
        }

        //연결 끊김 팝업(PopupActivity_two)에서 실행된 경우: 해당 기기의 지도
        Intent intent = getIntent();
        mapstart_flag = intent.getBooleanExtra("mapstart", false);
        map_position = intent.getIntExtra("position", -1);

        faq_update();
        permission_check();
    }

    /**
     * The FAQ ships in assets/faq.txt: its version on the first line, then an entry a line,
     * "kind<TAB>language<TAB>question<TAB>answer" (kind 1 tag, 2 card, 3 SOS, 5 wallet). db_faq,
     * which FAQ reads, is filled again when its version differs.
     */
    private void faq_update() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("faq.txt"), "UTF-8"));
            int version = Integer.parseInt(reader.readLine().trim());
            DBHelper_faq dbHelper_faq = new DBHelper_faq(getApplicationContext(), "db_faq.db", null, 4);
            ArrayList<FAQ_class> faq_list = dbHelper_faq.getAllFAQ();
            if (faq_list.isEmpty() || faq_list.get(0).getVersion() != version) {
                dbHelper_faq.faq_all_delete();
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] entry = line.split("\t");
                    if (entry.length == 4) dbHelper_faq.addFAQ(version, Integer.parseInt(entry[0]), entry[1], entry[2], entry[3]);
                }
            }
            reader.close();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (settings_return) {
            settings_return = false;
            permission_check();
        }
    }

    //권한을 차례로 확인하고, 없는 첫 권한을 요청한다. 모두 있으면 다른 앱 위에 그리기 확인.
    private void permission_check() {
        while (permission_step < PERMISSIONS.length) {
            if (!permission_granted(permission_step)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS[permission_step], permission_step);
                return;
            }
            permission_step++;
        }
        overlay_check();
    }

    private boolean permission_granted(int step) {
        for (String permission : PERMISSIONS[step]) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != permission_step) return;

        if (permission_granted(permission_step)) {
            permission_step++;
            permission_check();
        } else {
            // After a refusal, no rationale means "don't ask again" was chosen.
            settings_flag = true;
            for (String permission : PERMISSIONS[permission_step]) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) settings_flag = false;
            }
            popup(PERMISSION_POPUP[permission_step]);
        }
    }

    //PopupActivity_twobtn 팝업 띄우기
    private void popup(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("Message", message);
        Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
        intent.putExtras(bundle);
        PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        try {
            pending_intent.send();
        } catch (PendingIntent.CanceledException e) {
        }
    }

    /**
     * OK of a permission popup: asks again, or opens the app's settings page when the request can
     * no longer show. A popup sent by another screen (SOS_Friend_Registration's sms_permission)
     * reaches a finished Luncher; the settings page is then opened in a new task.
     */
    private void permission_retry(int step) {
        try {
            if (isFinishing() || isDestroyed()) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            } else if (settings_flag) {
                settings_flag = false;
                settings_return = true;
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
            } else {
                permission_step = step;
                ActivityCompat.requestPermissions(this, PERMISSIONS[step], step);
            }
        } catch (Exception e) {
        }
    }

    public void location_retry() {
        permission_retry(0);
    }

    public void storage_permission() {
        permission_retry(1);
    }

    public void sms_permission() {
        permission_retry(2);
    }

    public void audio_permission() {
        permission_retry(3);
    }

    public void camera_permission() {
        permission_retry(4);
    }

    public void phone_state_permission() {
        permission_retry(5);
    }

    //다른 앱 위에 그리기 권한 (API 23 이상)
    private void overlay_check() {
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(getApplicationContext())) {
            popup("overlay_permission");
        } else {
            version_check();
        }
    }

    public void overlay_permission_ok() {
        try {
            settings_return = true;
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        } catch (Exception e) {
            settings_return = false;
        }
    }

    //설치된 버전이 스토어의 최신 버전보다 낮으면 업데이트 팝업
    private void version_check() {
        String installed = null;
        try {
            installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        if (version_older(installed, AppStore.latestVersion(getApplicationContext()))) {
            popup("update1");
        } else {
            version_check_success();
        }
    }

    /**
     * Compares dotted versions number by number ("1.2.9" is older than "1.2.10"); a missing part
     * counts as 0. Unknown versions are never older.
     */
    static boolean version_older(String installed, String latest) {
        if (installed == null || latest == null) return false;
        String[] a = installed.trim().split("\\.");
        String[] b = latest.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = version_part(a, i);
            int y = version_part(b, i);
            if (x != y) return x < y;
        }
        return false;
    }

    private static int version_part(String[] parts, int i) {
        try {
            return Integer.parseInt(parts[i].replaceAll("[^0-9]", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    //업데이트: 스토어의 앱 페이지 열기
    public void version_upgrade() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            finish();
        } catch (Exception e) {
            version_check_success();
        }
    }

    //저장된 사용자가 있으면 MainActivity, 없으면 Login
    public void version_check_success() {
        try {
            dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
            dbHelper.getDB();
            user_array = dbHelper.getAllUserData();
        } catch (Exception e) {
        }

        if (user_array.size() != 0 && user_array.get(0).getLogin_flag() == 1) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("appstart", true);
            startActivity(intent);
            // As MainActivity.map_btn_click_popup does for a chosen device.
            if (mapstart_flag && map_position >= 0) {
                Intent map_intent = new Intent(getApplicationContext(), MapActivity.class);
                map_intent.putExtra("device_position", map_position);
                map_intent.putExtra("popup_flag", true);
                startActivity(map_intent);
            }
        } else {
            startActivity(new Intent(getApplicationContext(), Login.class));
        }
        finish();
        overridePendingTransition(0, 0);
    }
}
