/*
 * Exercises the app's background entry points with no screen opened first: a BOOT_COMPLETED
 * broadcast that reloads tracker settings from the database, an SOS push that raises a
 * notification, a popup and a siren, and a push-token refresh that must reach the server. Each
 * test boots through Phone and opens the same "db" database the app uses, triggers the event with
 * Phone.reboot, Phone.push or Phone.token, and inspects the result through Robolectric shadows or
 * StandinServer. The join helper posts a sign-up form directly to the member endpoint, so the
 * server already knows the member whose token changes.
 */
package ehi.keepit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import standin.host.Phone;
import standin.server.StandinServer;

/** The manifest's receiver and push service: boot restart, an SOS push, a new push token. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private Application app;
    private DBHelper db;

    @Before
    public void boot() throws Exception {
        Phone.boot();
        app = RuntimeEnvironment.getApplication();
        db = new DBHelper(app, "db", null, 5);
    }

    @Test
    public void bootRestartsTheServiceWithTheStoredTrackers() throws Exception {
        // A user row is stored along with two trackers that differ in kind, name and alarm flags,
        // so the restored values can be checked per address.
        db.addUser("kim@mail.example", "pw123456", "Kim", "", "local", 1, "1.0", "", "", "A1", "Kim Real");
        db.addDevice(new Device("AA:BB:CC:DD:EE:01", "TAG", "Bag", 1, 1, 0, 1, 1, 0, 1, 0,
                70, 70, 70, -1, -1, -1, -1, -1, -1, "3", 0, "", 0, "ko"));
        db.addDevice(new Device("AA:BB:CC:DD:EE:02", "SOS", "Keys", 3, 1, 1, 1, 1, 1, 1, 1,
                50, 50, 50, 1, 0, 1, 0, 0, 80, "3", 1, "help", 0, "ko"));

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The receiver instance is taken from the manifest registrations before Phone.reboot(), so
        // its smartTracker field can be read once the broadcast has been handled.
        BootReceiver receiver = (BootReceiver) shadowOf(app).getReceiversForIntent(boot).get(0);
        Phone.reboot();

        // Both devices are restored, and index 0 holds the SOS device even though it was added
        // second.
        assertEquals(2, receiver.smartTracker.getTrackers_count());
        assertEquals("AA:BB:CC:DD:EE:02", receiver.smartTracker.getTrackers_macaddress(0));
        assertEquals("Keys", receiver.smartTracker.getTrackers_name("AA:BB:CC:DD:EE:02"));
        assertTrue(receiver.smartTracker.getTrackers_vibrationmode("AA:BB:CC:DD:EE:02"));
        assertEquals("Bag", receiver.smartTracker.getTrackers_name("AA:BB:CC:DD:EE:01"));
        // The restarted service must have posted a foreground notification.
        assertTrue(shadowOf(Phone.service()).getLastForegroundNotification() != null);
    }

    @Test
    public void sosPushRaisesPopupNotificationAndSirenUntilClosed() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created during the test is collected, and the last one created is
        // taken to be the siren.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        Phone.push("SOS from Kim");

        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(12121);
        // The notification text and the popup text come from two different string resources,
        // sos_ap_popup and sos_ap_popup_en.
        assertEquals(app.getString(R.string.sos_ap_popup), shown.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(Phone.top() instanceof PopupActivity_onebtn);
        assertEquals(app.getString(R.string.sos_ap_popup_en),
                ((TextView) Phone.top().findViewById(R.id.popup_onebtn_text)).getText().toString());
        MediaPlayer siren = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(siren).getState());

        // Closing the popup must put the player in the END state, meaning released and not just
        // stopped, and leave no activity on top.
        Phone.top().findViewById(R.id.popup_onebtn_ok).performClick();
        Phone.settle();

        assertEquals(ShadowMediaPlayer.State.END, shadowOf(siren).getState());
        assertTrue(Phone.top() == null);
    }

    /** A LINE account gives no e-mail, so the app keeps the member with an empty one (Social_userinfo_input). */
    @Test
    public void newTokenReachesTheServerForASocialMember() throws Exception {
        // The email goes to the server AES-encoded, as the sign-up screens send it. The local row
        // repeats the unique id and "line" login the server was given, because its email and
        // password are empty.
        join("social_login", "line", "unique_id", "U4af4980629", "email", AESCrypto.AES_Encode("lee@mail.example"),
                "name", "Lee");
        db.addUser("", "", "Lee", "U4af4980629", "line", 1, "1.0", "", "", "A2", "Lee");

        Phone.token("new-token");
        // The token is read from the first server member, the only one this test registers.
        assertEquals("new-token", StandinServer.members().get(0).get("token"));
    }

    /** A member signed up earlier, as the sign-up screens post it. */
    private static void join(String... kv) throws Exception {
        // kv alternates keys and values. Only the values are URL-encoded, and "&" goes before
        // every pair but the first, so ("a","1","b","x y") gives a=1&b=x+y. An odd count throws
        // ArrayIndexOutOfBoundsException at kv[i + 1].
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://api.example/member_submit.php").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request; the reply must start with "memberjoin
        // success".
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).startsWith("memberjoin success"));
    }
}
