/*
 * Launches the app on a booted phone and checks where the launcher lands in four setups. The
 * setups are no stored user, a user row written to the local database, a refused SMS permission,
 * and a store version set through a system property. The property is cleared after each test so
 * later tests see the default version.
 */
package ehi.keepit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.host.Phone;

/** The start: the launcher routes by the stored user, asks for permissions and checks the version. */
@RunWith(RobolectricTestRunner.class)
public class LuncherTest {

    @Before
    public void boot() throws Exception {
        Phone.boot();
    }

    @After
    public void clear() {
        System.clearProperty("standin.store.version");
    }

    @Test
    public void withoutStoredUserTheStartReachesLogin() {
        assertTrue(Phone.launch() instanceof Login);
    }

    @Test
    public void storedUserReachesTheMainScreen() {
        // Writes a user row straight into the local database named db at version 5, which is what
        // the launcher reads to pick the main screen.
        new DBHelper(RuntimeEnvironment.getApplication(), "db", null, 5)
                .addUser("kim@mail.example", "pw123456", "Kim", "", "local", 1, "1.0", "", "", "A1", "Kim Real");
        // Cleared first, so the assertion below can only pass if this launch set it again.
        MainActivity.mainContext = null;
        Phone.launch();
        assertTrue(MainActivity.mainContext instanceof MainActivity);
        // The main screen must stay open, not close right after starting.
        assertTrue(!((Activity) MainActivity.mainContext).isFinishing());
    }

    @Test
    public void refusedPermissionRaisesItsPopup() {
        // Refusing SEND_SMS makes the launcher raise the two-button popup whose Message is
        // sms_permission.
        Phone.deny(Manifest.permission.SEND_SMS, false);
        Phone.launch();
        assertTrue(Phone.top() instanceof PopupActivity_twobtn);
        assertEquals("sms_permission", Phone.top().getIntent().getStringExtra("Message"));
    }

    @Test
    public void newerStoreVersionRaisesUpdate1() {
        // A store version of 99.0 makes the launcher raise the popup whose Message is update1.
        System.setProperty("standin.store.version", "99.0");
        Phone.launch();
        assertEquals("update1", Phone.top().getIntent().getStringExtra("Message"));
    }
}
