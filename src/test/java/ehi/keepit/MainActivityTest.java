/*
 * Logs a member in on a booted phone whose nearby trackers are named by the standin.trackers
 * property, then checks the main screen. The checks cover device rows and their live state,
 * choosing a row to show its card, turning use off and on, ringing a tracker, SOS, the side menu,
 * logout and a device list changed on the server. The static helpers are shared with the other
 * test classes. join and device seed the server with HTTPS posts, logIn drives the login screen,
 * and tap clicks on whatever activity is on top and then settles. Devices are posted oldest first
 * and rows show the newest first, so Keys, posted last, is row 1.
 */
package ehi.keepit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import ehi.keepit_library.BLEservice;
import ehi.keepit_library.PopupActivity_one;
import standin.host.Phone;
import standin.host.Tracker;
import standin.server.StandinServer;

/**
 * The main screen of a member who logs in with four registered devices: Keys (a tag, in reach),
 * Wallet (a card, out of reach), Bag (a tag switched off) and Help (an SOS button, in reach, phone
 * siren on and device sound off). Rows show the newest registration first.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The member's e-mail, also used by the other test classes as the account they sign in with.
     */
    static final String EMAIL = "kim@mail.example";
    MainActivity main;

    @Before
    public void loggedIn() throws Exception {
        // Only Keys (…01) and Help (…04) answer as trackers. Wallet's address has none, so it
        // reads disconnected, and Bag is switched off by used=0.
        System.setProperty("standin.trackers", "AA:BB:CC:00:00:01/TAG,AA:BB:CC:00:00:04/SOS");
        Phone.boot();
        join("Kim");
        // Posted in reverse of the row order, since the screen lists the newest registration
        // first; Keys goes last and so becomes row 1.
        device("SOS-AA:BB:CC:00:00:04", 3, "Help", "used=1&sos_phone_alarm=1&sos_device_alarm=0&sos_alarm_volume=80");
        device("TAG-AA:BB:CC:00:00:03", 1, "Bag", "used=0");
        device("CARD-AA:BB:CC:00:00:02", 2, "Wallet", "used=1");
        device("TAG-AA:BB:CC:00:00:01", 1, "Keys", "used=1&location_check=1");
        main = (MainActivity) logIn();
    }

    static void post(String path, String body) throws Exception {
        // Each request goes to the service host over HTTPS with a form body. The response is read
        // in full so the server has handled it before the caller moves on.
        HttpsURLConnection conn = (HttpsURLConnection) new URL("https://service.example/" + path).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        conn.getInputStream().readAllBytes();
    }

    static String aes(String text) throws Exception {
        // Encrypts with the app's own AESCrypto, then URL-encodes the result so it survives inside
        // the form body.
        return URLEncoder.encode(AESCrypto.AES_Encode(text), "UTF-8");
    }

    /** The member as the server keeps it after sign-up. */
    static void join(String realname) throws Exception {
        // realname is sent as given, unencrypted, so tests can seed a member with a chosen real
        // name; the phone number is an encrypted empty string.
        post("member_submit.php", "social_login=local&name=Kim&realname=" + realname + "&version=1.0&checked=&country=KR"
                + "&email=" + aes(EMAIL) + "&password=" + aes("pw123456") + "&phone_number=" + aes(""));
    }

    /** A tracker registered to the member on the server; settings not given are 0. */
    static void device(String mac, int kind, String name, String settings) throws Exception {
        // The MAC carries the kind's label as a prefix, such as TAG-, CARD- or SOS-. settings is
        // appended raw, so it must already be key=value pairs joined by &.
        post("deviceadd.php", "mac=" + mac + "&kind=" + kind + "&devicename=" + name + "&" + settings
                + "&social_login=local&unique_id=" + aes(EMAIL));
    }

    /** Logs in on the login screen the launcher opens; the main screen comes next. */
    static Activity logIn() {
        Activity login = Phone.launch();
        ((EditText) login.findViewById(R.id.login_email)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.login_password)).setText("pw123456");
        tap(R.id.login_btn);
        // Waits a full second rather than only settling, so the login's loading is done before the
        // top activity is read.
        Phone.wait(Duration.ofSeconds(1));
        return Phone.top();
    }

    static void tap(int id) {
        Phone.top().findViewById(id).performClick();
        // Settling after the click lets any activity or popup it starts reach the top before the
        // next step reads it.
        Phone.settle();
    }

    static String text(int id) {
        return ((TextView) Phone.top().findViewById(id)).getText().toString();
    }

    static int image(int id) {
        // Returns the resource id the image was created from, for comparison with R.drawable
        // values.
        return shadowOf(((ImageView) Phone.top().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Row 1 (Keys) chosen: its card replaces the banner once the frame has grown. */
    void selectKeys() {
        tap(R.id.device1_listview);
        Phone.wait(Duration.ofSeconds(1));
    }

    static DBHelper db() {
        // Opens the app's local database, db at version 5, on each call so each read sees the
        // current rows.
        return new DBHelper(RuntimeEnvironment.getApplication(), "db", null, 5);
    }

    @Test
    public void listsEachDeviceWithItsLiveState() {
        assertEquals("Keys", text(R.id.device1_listview_nickname));
        // Keys, in reach and in use, reads connected; Wallet, in use but with no tracker
        // answering, reads disconnected.
        assertEquals(main.getString(R.string.device_state_connect), text(R.id.device1_listview_status));
        assertEquals("Wallet", text(R.id.device2_listview_nickname));
        assertEquals(main.getString(R.string.device_state_disconnect), text(R.id.device2_listview_status));
        assertEquals(R.drawable.main_list_off, image(R.id.device2_listview_status_img));
        assertEquals("Bag", text(R.id.device3_listview_nickname));
        // Bag was posted with used=0, so its row shows the disable icon, not the off icon Wallet
        // shows.
        assertEquals(R.drawable.main_list_disable, image(R.id.device3_listview_status_img));
        assertEquals("Help", text(R.id.device4_listview_nickname));
        // Four devices fill rows 1 to 4, so the fifth row stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.device5_listview).getVisibility());

        // Tracker 0 is the first address in the property, Keys; taking it out of range must flip
        // row 1 to disconnected without any tap.
        Phone.trackers().get(0).goOutOfRange();
        Phone.settle();
        assertEquals(main.getString(R.string.device_state_disconnect), text(R.id.device1_listview_status));
    }

    @Test
    public void theAppStartAsksForTheRealNameOfAMemberWithNone() {
        // With the real name cleared in the stored user, leaving the main screen and launching
        // again must lead to AccountName instead.
        db().user_realname_update("");
        main.onBackPressed();
        Phone.settle();
        Activity asked = Phone.launch();
        assertTrue(asked instanceof AccountName);
        ((EditText) asked.findViewById(R.id.account_name_edittext)).setText("Kim Minsu");
        tap(R.id.account_name_btn);
        assertTrue(Phone.top() instanceof MainActivity);
        // The typed name is written back into the stored user row.
        assertEquals("Kim Minsu", db().getAllUserData().get(0).getReal_name());
    }

    @Test
    public void theServiceGetsEachDevicesSosSounds() {
        // Tracker 1 is Help, the SOS button with the phone siren on. Pressing it raises the
        // one-button popup that offers to stop the siren.
        Phone.trackers().get(1).pressSos();
        Phone.settle();
        assertTrue(Phone.top() instanceof PopupActivity_one);
        assertEquals("sos_playing_siren_stop", Phone.top().getIntent().getStringExtra("notiMessage"));
    }

    @Test
    public void showsTheChosenDeviceAndTurnsItsUseOffAndOn() {
        selectKeys();
        assertEquals("Keys", text(R.id.device_pager_devicename));
        assertEquals(main.getString(R.string.viewpager_device_status_connect), text(R.id.status_text));

        tap(R.id.main_used_btn);
        // getAllDeviceData lists rows in registration order, so Keys is index 3 here even though
        // it is row 1 on screen.
        assertEquals(0, db().getAllDeviceData().get(3).getUsed());
        assertEquals(main.getString(R.string.viewpager_device_status_disable), text(R.id.status_text));
        assertEquals(R.drawable.main_list_disable, image(R.id.device1_listview_status_img));

        tap(R.id.main_used_btn);
        // Turning use back on needs a reconnection, hence the three-second wait before the row
        // reads connected again.
        Phone.wait(Duration.ofSeconds(3));
        assertEquals(1, db().getAllDeviceData().get(3).getUsed());
        assertEquals(main.getString(R.string.device_state_connect), text(R.id.device1_listview_status));
    }

    @Test
    public void anotherChosenDeviceReplacesTheFirstCard() {
        selectKeys();
        tap(R.id.device2_listview);
        Phone.wait(Duration.ofSeconds(1));
        FrameLayout frame = main.findViewById(R.id.main_frame_layout);
        // The frame keeps one card: choosing Wallet replaces Keys' card instead of adding a second
        // one.
        assertEquals(1, frame.getChildCount());
        assertEquals("Wallet", ((TextView) frame.getChildAt(0).findViewById(R.id.device_pager_devicename)).getText().toString());
    }

    @Test
    public void ringsTheTrackerAndStopsIt() {
        Tracker keys = Phone.trackers().get(0);
        selectKeys();
        tap(R.id.find_btn);
        // The find button toggles. The first tap sets the tracker beeping and the status to
        // finding; the second stops it, and the status returns to connected.
        assertTrue(keys.beeping);
        assertEquals(main.getString(R.string.viewpager_device_status_finding), text(R.id.status_text));
        tap(R.id.find_btn);
        assertFalse(keys.beeping);
        assertEquals(main.getString(R.string.viewpager_device_status_connect), text(R.id.status_text));
    }

    @Test
    public void opensTheSettingsAndTheRegistrationOnceTheServerListMatches() {
        selectKeys();
        tap(R.id.device_setting_btn2);
        assertTrue(Phone.top() instanceof Detail_Tag_Setting);
        // The settings screen is told the chosen device through the position extra, 0 for Keys.
        assertEquals(0, Phone.top().getIntent().getIntExtra("position", -1));
        Phone.top().onBackPressed();
        Phone.settle();

        tap(R.id.main_registration_btn);
        assertTrue(Phone.top() instanceof Registration_select);
    }

    @Test
    public void aTrackerAddedFromAnotherPhoneComesInThroughTheUpdatePopup() throws Exception {
        // A tracker added from another phone exists only on the server, so the phone's list no
        // longer matches the server's.
        Phone.elsewhere("AA:BB:CC:00:00:05", "Bike", 1);

        tap(R.id.main_registration_btn);
        // With the lists out of step, the add button first raises device_list_update. After OK,
        // Bike is row 1, the service holds five trackers with Bike first, and only then does the
        // add button open the registration.
        assertEquals("device_list_update", Phone.top().getIntent().getStringExtra("Message"));
        tap(R.id.popup_onebtn_ok);
        assertTrue(Phone.top() instanceof MainActivity);
        assertEquals("Bike", text(R.id.device1_listview_nickname));
        assertEquals("Keys", text(R.id.device2_listview_nickname));
        assertEquals("AA:BB:CC:00:00:05", Phone.serviceTrackers().get(0).getTracker_macaddress());
        assertEquals(5, Phone.serviceTrackers().size());

        tap(R.id.main_registration_btn);
        assertTrue(Phone.top() instanceof Registration_select);
    }

    @Test
    public void theRegisterButtonOfTheTutorialStartsTheRegistration() {
        tap(R.id.app_delete_popup_confirm_btn);
        tap(R.id.app_tutorial_registration_btn);
        assertTrue(Phone.top() instanceof Registration_select);
    }

    @Test
    public void eachSideMenuEntryOpensItsScreen() {
        tap(R.id.main_sidemenu_btn);
        assertEquals(EMAIL, text(R.id.side_menu_email_text));
        // entries and screens are parallel arrays; the last three entries all open AgreementDetail
        // and differ only in the link they pass.
        int[] entries = {R.id.side_menu_info_change, R.id.side_menu_setting, R.id.side_menu_usemethod,
                R.id.side_menu_battery_replace, R.id.side_menu_customer, R.id.side_menu_question,
                R.id.side_menu_terms, R.id.side_menu_personal_terms, R.id.side_menu_location_terms};
        Class<?>[] screens = {User_Info.class, Setting.class, User_Guide.class, Battery_replace.class,
                CustomerCenter.class, FAQ_Select.class, AgreementDetail.class, AgreementDetail.class, AgreementDetail.class};
        String[] links = {"termsofuse", "privacypolicy", "locationterms"};
        for (int i = 0; i < entries.length; i++) {
            tap(entries[i]);
            assertEquals(screens[i], Phone.top().getClass());
            // For i from 6 to 8, i - 6 picks the page name; for example i = 7 gives index 1, so
            // the privacypolicy link is expected.
            if (i >= 6) assertEquals("https://terms.example/" + links[i - 6] + ".php?lang=en", Phone.top().getIntent().getStringExtra("link"));
            Phone.top().onBackPressed();
            Phone.settle();
            // Each screen must lead back to the same main activity, not a new one, before the next
            // entry is tapped.
            assertEquals(main, Phone.top());
        }
        tap(R.id.side_menu_logout);
        assertEquals("logout_popup", Phone.top().getIntent().getStringExtra("Message"));
    }

    @Test
    public void logsOutBackToTheLauncher() {
        // Logging in stored a push token on the member's server record; logout must reset it to an
        // empty string.
        assertFalse(StandinServer.members().get(0).get("token").isEmpty());
        tap(R.id.main_sidemenu_btn);
        tap(R.id.side_menu_logout);
        tap(R.id.popup_two_ok);
        assertEquals("", StandinServer.members().get(0).get("token"));
        // Once logout is confirmed, no service is left running, both local tables are empty, and
        // Login is on top.
        assertTrue(Phone.app().getSystemService(ActivityManager.class).getRunningServices(Integer.MAX_VALUE).isEmpty());
        assertEquals(0, db().getAllUserData().size());
        assertEquals(0, db().getAllDeviceData().size());
        assertTrue(Phone.top() instanceof Login);
    }
}
