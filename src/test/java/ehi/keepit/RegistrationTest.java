/*
 * Starts on the main screen of a member known to the server and stored locally, with three
 * trackers in reach. It then registers through the flow the add button opens: pick a kind, name it
 * or skip, search, confirm the found tracker, connect, then see success or failure. startWith,
 * searchAndConnect and tap chain the screens by clicking on whatever activity is on top, and the
 * waits give the search and connection their time. Results are checked on screen, in the server's
 * device list and in the local device table, which must agree field by field. The tests also cover
 * a blank nickname, a tracker lost while connecting, a search that finds nothing, a tracker owned
 * by another member, and the connect screen's threads after the app leaves the front.
 */
package ehi.keepit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import standin.host.Phone;
import standin.host.Tracker;
import standin.server.StandinServer;

/** Registering trackers from the main screen's add button: kind, nickname, scan, connect, stored. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /** A member known to the server whose user row is stored, on the main screen, trackers in reach. */
    @Before
    public void loggedIn() throws Exception {
        // One tracker in reach for each kind registered below: a tag, an SOS button and a wallet.
        System.setProperty("standin.trackers", "AA:BB:CC:00:00:01/TAG,AA:BB:CC:00:00:02/SOS,AA:BB:CC:00:00:03/WLLT");
        Phone.boot();
        // The member is created on the server and the same user is written locally, so the
        // launcher goes straight to the main screen with no login.
        Phone.member("kim@mail.example", "pw123456", "Kim");
        new DBHelper(RuntimeEnvironment.getApplication(), "db", null, 5)
                .addUser("kim@mail.example", "pw123456", "Kim", "", "local", 1, "1.0", "", "", "A1", "Kim");
        assertTrue(Phone.launch() instanceof MainActivity);
    }

    @After
    public void clear() {
        // Cleared so later test classes that do not set the property are not handed these
        // trackers.
        System.clearProperty("standin.trackers");
    }

    @Test
    public void registersATagAWalletAndAnSosButton() {
        // a typed name, sent and stored as typed
        startWith(R.id.registration_select_tag);
        ((EditText) Phone.top().findViewById(R.id.registration_nickname_edittext)).setText("Tom's bag");
        tap(R.id.registration_nickname_confirm_btn);
        searchAndConnect();
        // registration_connect_context holds the connect screen statically; its picture is read
        // after success, while that screen may already be closing.
        ImageView picture = ((Activity) Registration_connect.registration_connect_context).findViewById(R.id.registration_connect_img);
        // the connect screen shows no bitmap that it recycled
        Bitmap left = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertTrue(left == null || !left.isRecycled());
        assertEquals("Tom's bag", ((TextView) Phone.top().findViewById(R.id.registration_success_name_text)).getText().toString());
        tap(R.id.registration_success_btn);
        assertTrue(Phone.top() instanceof MainActivity);

        // default names; for the kinds with SOS the success screen offers the SOS friends
        startWith(R.id.registration_select_wallet);
        tap(R.id.registration_nickname_skip_btn);
        searchAndConnect();
        tap(R.id.registration_success_btn);
        // Denying the offer of SOS friends leads to the main screen, started with sos_registration
        // set to true.
        tap(R.id.popup_two_deny);
        assertTrue(Phone.top() instanceof MainActivity);
        assertTrue(Phone.top().getIntent().getBooleanExtra("sos_registration", false));
        // Phone.show gives the top screen's text, which must name both devices registered so far.
        String list = Phone.show(Phone.top());
        assertTrue(list.contains("Tom's bag") && list.contains("Smart Pocket"));

        startWith(R.id.registration_select_sos);
        tap(R.id.registration_nickname_skip_btn);
        searchAndConnect();
        tap(R.id.registration_success_btn);
        // Accepting the offer this time opens SOS_Friend.
        tap(R.id.popup_two_ok);
        assertTrue(Phone.top() instanceof SOS_Friend);

        List<Map<String, String>> server = StandinServer.devices();
        List<Device> local = new DBHelper(RuntimeEnvironment.getApplication(), "db", null, 5).getAllDeviceData();
        assertEquals(3, server.size());
        // Server and local lists are in the same order, so index i pairs the same device; settings
        // are compared as text because the server's record holds strings.
        for (int i = 0; i < 3; i++) {
            Map<String, String> s = server.get(i);
            Device d = local.get(i);
            assertEquals(s.get("mac"), d.getMac());
            assertEquals(s.get("devicename"), d.getDevicename());
            assertEquals(s.get("sos_record_check"), String.valueOf(d.getSos_recording()));
            assertEquals(s.get("sos_video_record_check"), String.valueOf(d.getSos_video_recording()));
            assertEquals(s.get("sos_alarm_volume"), String.valueOf(d.getSos_phone_sound_volume()));
        }
        assertEquals("Tom's bag", server.get(0).get("devicename"));
        // Skipped nicknames take the kind's default: Smart Pocket for the wallet and My Hero for
        // the SOS button.
        assertEquals("Smart Pocket", server.get(1).get("devicename"));
        assertEquals("My Hero", server.get(2).get("devicename"));
    }

    @Test
    public void emptyNameLostTrackerAndNoTrackerEndInTheirMessages() throws Exception {
        startWith(R.id.registration_select_card);
        ((EditText) Phone.top().findViewById(R.id.registration_nickname_edittext)).setText("  ");
        tap(R.id.registration_nickname_confirm_btn);
        assertEquals("registration_empty_nickname", Phone.top().getIntent().getStringExtra("Message"));
        tap(R.id.popup_onebtn_ok);
        tap(R.id.registration_nickname_skip_btn);

        // seen by the search, then gone before the connection: the handshake times out after 15 s
        tap(R.id.registration_scan_btn);
        Phone.wait(Duration.ofSeconds(1));
        // The trackers leave after the search has seen them, so the confirm below starts a
        // connection that can never finish.
        for (Tracker tracker : Phone.trackers()) tracker.goOutOfRange();
        tap(R.id.popup_onebtn_ok);
        assertTrue(Phone.top() instanceof Registration_connect);
        // Polls every 200 ms for at most 100 rounds, 20 seconds in all, which covers the 15 s
        // handshake timeout.
        for (int i = 0; i < 100 && !(Phone.top() instanceof Registration_fail); i++) {
            Thread.sleep(200);
            Phone.settle();
        }
        assertTrue(Phone.show(Phone.top()).contains("did not answer"));

        // tried again with none in reach: the search ends after 10 s
        tap(R.id.registration_fail_retry_btn);
        tap(R.id.registration_scan_btn);
        // Eleven seconds runs past the 10 s search limit, which ends in registration_scan_fail; OK
        // returns to the search screen, and nothing reached the server.
        Phone.wait(Duration.ofSeconds(11));
        assertEquals("registration_scan_fail", Phone.top().getIntent().getStringExtra("Message"));
        tap(R.id.popup_onebtn_ok);
        assertTrue(Phone.top() instanceof Registration_scan);
        assertTrue(StandinServer.devices().isEmpty());
    }

    @Test
    public void trackerOfAnotherMemberIsRefusedAsExisting() throws Exception {
        Phone.member("lee@mail.example", "pw123456", "Lee");
        // Lee registers the very tag Kim is about to find, posted as another phone would.
        post("deviceadd.php", "social_login=local&unique_id=" + enc("lee@mail.example") + "&kind=1&devicename=Lee"
                + "&mac=TAG-AA:BB:CC:00:00:01");

        startWith(R.id.registration_select_tag);
        tap(R.id.registration_nickname_skip_btn);
        searchAndConnect();
        assertTrue(Phone.show(Phone.top()).contains("already registered"));
        // The fail screen is started with error exist; nothing is stored locally, and the server
        // still has only Lee's device.
        assertEquals("exist", Phone.top().getIntent().getStringExtra("error"));
        assertTrue(new DBHelper(RuntimeEnvironment.getApplication(), "db", null, 5).getAllDeviceData().isEmpty());
        assertEquals(1, StandinServer.devices().size());
        // Cancelling asks for confirmation, and OK returns to the main screen.
        tap(R.id.registration_fail_cancel_btn);
        tap(R.id.popup_two_ok);
        assertTrue(Phone.top() instanceof MainActivity);
    }

    @Test
    public void leavingTheAppWhileConnectingEndsTheScreensTimers() throws Exception {
        startWith(R.id.registration_select_card);
        tap(R.id.registration_nickname_skip_btn);
        tap(R.id.registration_scan_btn);
        Phone.wait(Duration.ofSeconds(1));
        for (Tracker tracker : Phone.trackers()) tracker.goOutOfRange();
        // The threads alive before the connect screen opens, so the ones it starts can be told
        // apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        tap(R.id.popup_onebtn_ok);
        Activity connect = Phone.top();
        assertTrue(connect instanceof Registration_connect);
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        // Keeps only threads whose class is nested in Registration_connect; exactly two start, the
        // timeout timer and the picture timer.
        started.removeIf(thread -> thread.getClass().getEnclosingClass() != Registration_connect.class);
        assertEquals(2, started.size());

        // another app comes on top: the screen closes, and its timeout and picture timers end with it
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        // A task list whose top belongs to another package, followed by onPause, must make the
        // connect screen close itself.
        shadowOf(connect.getSystemService(ActivityManager.class)).setTasks(List.of(other));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(connect);
        Phone.settle();
        assertTrue(connect.isDestroyed());
        for (Thread thread : started) {
            // Each thread gets up to 3 s to end after the screen is destroyed.
            thread.join(3000);
            assertFalse(thread.isAlive());
        }
    }

    static void startWith(int kind) {
        // kind is the button for a tracker kind on the selection screen that the main add button
        // opens.
        tap(R.id.main_registration_btn);
        tap(kind);
    }

    static void searchAndConnect() {
        tap(R.id.registration_scan_btn);
        // One second lets the search find the tracker and raise its popup; OK starts the
        // connection, which gets another second.
        Phone.wait(Duration.ofSeconds(1));
        tap(R.id.popup_onebtn_ok);
        Phone.wait(Duration.ofSeconds(1));
    }

    static void tap(int id) {
        Phone.top().findViewById(id).performClick();
        Phone.settle();
    }

    static String enc(String text) throws Exception {
        return URLEncoder.encode(AESCrypto.AES_Encode(text), "UTF-8");
    }

    /** A request to the replacement server, as another phone would send it. */
    static String post(String path, String body) throws Exception {
        HttpsURLConnection conn = (HttpsURLConnection) new URL("https://service.example/" + path).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Returns the response body decoded as UTF-8, unlike MainActivityTest.post, which discards
        // it.
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
