/*
 * Drives the login screen through Robolectric. Each test starts from a member whose account, one
 * tracker and one SOS contact are posted to the server by MainActivityTest's helpers. The test
 * then types into the two fields and clicks the button. logIn returns whatever activity is on top
 * once the click settles: a good login yields the main screen, and a refused one yields a popup
 * carrying a Message extra. After the popup's OK, the tests read each field's text and the
 * drawable its background was created from.
 */
package ehi.keepit;

import static ehi.keepit.MainActivityTest.EMAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.host.Phone;
import standin.server.StandinServer;

/** Logging in with e-mail and password on the login screen the launcher opens (phone size as the start command). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginTest {
    /**
     * The screen the launcher opened in setup; it is kept so its fields can still be read after a
     * popup has come and gone.
     */
    Activity login;

    @Before
    public void member() throws Exception {
        Phone.boot();
        MainActivityTest.join("Kim Real");
        MainActivityTest.device("TAG-AA:BB:CC:00:00:01", 1, "Keys", "used=1");
        // Registers Lee as an SOS contact of the member; the e-mail and phone number are encrypted
        // and URL-encoded through aes, like the other posts.
        MainActivityTest.post("insert_sms_address.php", "social_login=local&unique_id=" + MainActivityTest.aes(EMAIL)
                + "&phone_number=" + MainActivityTest.aes("01012345678") + "&name=Lee&app_id=");
        // Launched only after the server data is in place, so logging in can load it.
        login = Phone.launch();
    }

    /**
     * Fills both fields and clicks whether or not the button is enabled; performClick still runs
     * the listener of a disabled view, which the empty-email case uses.
     */
    Activity logIn(String email, String password) {
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        // Settling lets queued work and the next activity start before the top activity is read.
        Phone.settle();
        return Phone.top();
    }

    static int background(int id, Activity screen) {
        // Returns the resource id the background drawable was created from, so it compares
        // directly with R.drawable.field_red or field_green.
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static String text(int id, Activity screen) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /** The popup's OK, which hands the key back to the screen that raised it. */
    static void ok() {
        Phone.top().findViewById(R.id.popup_onebtn_ok).performClick();
        Phone.settle();
    }

    @Test
    public void memberLogsInWithDevicesContactsAndPushToken() {
        assertTrue(login instanceof Login);
        Activity main = logIn(EMAIL, "pw123456");

        assertTrue(main instanceof MainActivity);
        // The main screen must be started with the appstart extra set to true.
        assertTrue(main.getIntent().getBooleanExtra("appstart", false));
        DBHelper db = MainActivityTest.db();
        assertEquals(EMAIL, db.getAllUserData().get(0).getEmail());
        assertEquals("Keys", db.getAllDeviceData().get(0).getDevicename());
        assertEquals("Lee", db.getAllSOS().get(0).getName());
        // The token Firebase gave this device must equal the one on the member's server record, so
        // logging in uploads it.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, StandinServer.members().get(0).get("token"));
    }

    @Test
    public void unknownOrEmptyEmailRaisesNonexistAndClearsBothFields() {
        logIn("lee@mail.example", "pw123456");
        assertEquals("login_email_nonexist", Phone.top().getIntent().getStringExtra("Message"));
        ok();
        // Joining both texts checks that each field is empty in one assertion.
        assertEquals("", text(R.id.login_email, login) + text(R.id.login_password, login));
        assertEquals(R.drawable.field_red, background(R.id.login_email, login));
        assertEquals(R.drawable.field_red, background(R.id.login_password, login));

        // The button stays off with an empty field; a click that still gets through is refused too.
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());
        // An empty e-mail with a valid password still ends in the nonexist message, not another
        // one.
        logIn("", "pw123456");
        assertEquals("login_email_nonexist", Phone.top().getIntent().getStringExtra("Message"));
    }

    @Test
    public void wrongPasswordRaisesPasswordWrongAndClearsThePassword() {
        logIn(EMAIL, "pw999999");
        assertEquals("login_password_wrong", Phone.top().getIntent().getStringExtra("Message"));
        ok();
        // Only the password is cleared and marked red; the e-mail, which matched, keeps its text
        // and turns green.
        assertEquals(EMAIL, text(R.id.login_email, login));
        assertEquals("", text(R.id.login_password, login));
        assertEquals(R.drawable.field_green, background(R.id.login_email, login));
        assertEquals(R.drawable.field_red, background(R.id.login_password, login));
    }
}
