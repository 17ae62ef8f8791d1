/*
 * Exercises the SOS friend screens through Phone: the list, adding a friend from the contacts
 * picker or by typing, editing, deleting, writing the SOS text, and the SMS a tracker's SOS press
 * sends. setUp boots, joins EMAIL on the server over HTTPS and adds the matching user row to the
 * local DBHelper, so every test starts with one user and no friends. The click and type helpers
 * act on Phone.top() and settle after each action, so the next lookup sees the screen that action
 * led to. serverPhones reads StandinServer.contacts() and servicePhones reads BLEservice's private
 * sos_array, so one number can be checked in the database, on the server and in the running
 * service.
 */
package ehi.keepit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import ehi.keepit_library.BLEservice;
import standin.host.Phone;
import standin.host.Tracker;
import standin.server.StandinServer;

/** SOS friends: the list, adding and editing a friend, deleting one, the SOS text. */
@RunWith(RobolectricTestRunner.class)
public class SosFriendTest {
    /**
     * setUp joins this address on the server and stores it locally with password "12345678", which
     * the re-login test types back in.
     */
    static final String EMAIL = "kim@example.com";
    /**
     * Opened in setUp as "db" version 5 on Phone.app(); tests read the SOS rows and the user's SMS
     * text from it.
     */
    DBHelper db;

    @Before
    public void setUp() throws Exception {
        Phone.boot();
        join(EMAIL, "Kim");
        db = new DBHelper(Phone.app(), "db", null, 5);
        db.addUser(EMAIL, "12345678", "Kim", "", "local", 1, "1.0", "", "", "A1", "Kim Real");
    }

    @Test
    public void addsAFriendWithACountryCodeThenTheSosText() {
        list();
        click(R.id.sos_friend_add_btn);
        // the phone's contacts app answers the picker with Mom's row
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts("Mom", "090-1234-5678"));
        click(R.id.sos_friend_registration_search_btn);
        Activity screen = Phone.top();
        // The picker is not really launched; the test takes the pending request and answers it
        // with RESULT_OK and phone row "1".
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(CommonDataKinds.Phone.CONTENT_URI, "1")));
        assertEquals("Mom", text(R.id.sos_friend_registration_name_edittext));
        // The leading 0 is dropped: "090-1234-5678" shows as "90-1234-5678", and with +81 chosen
        // it is saved as "+819012345678" without dashes.
        assertEquals("90-1234-5678", text(R.id.sos_friend_registration_phone_edittext));
        click(R.id.sos_friend_registration_country_code);
        // The list item text carries a trailing space, so it is matched as "Japan ".
        Phone.item(Phone.top().findViewById(R.id.sos_friend_country_listview), "Japan ");
        assertEquals("+81", text(R.id.sos_friend_registration_country_code));
        click(R.id.sos_friend_registration_btn);

        // no SOS text yet: the app offers to write one
        click(R.id.popup_two_ok);
        type(R.id.sos_friend_sms_edittext, "Help me");
        click(R.id.sos_friend_sms_btn);

        assertTrue(Phone.top() instanceof SOS_Friend);
        assertEquals("Mom", text(R.id.sos_friend_name1));
        assertEquals("+819012345678", text(R.id.sos_friend_phone1));
        // Only one friend exists, so the second row stays hidden.
        assertEquals(View.GONE, Phone.top().findViewById(R.id.sos_friend_row2).getVisibility());
        assertEquals(List.of("+819012345678"), serverPhones());
        assertEquals(List.of("+819012345678"), servicePhones());
        assertEquals("Help me", db.getAllUserData().get(0).getSms_message());
    }

    @Test
    public void editsOneDeletesTheOtherAndTheSosPressTextsWhoRemains() throws Exception {
        // A tracker named "SOS" stored straight in the database, so the reboot below brings it up
        // with the device already listed.
        Tracker tracker = new Tracker("AA:BB:CC:00:00:03", "SOS");
        db.addDevice(new Device(tracker.address, "SOS", "Bag", 3, 1, 0, 0, 0, 0, 0, 0,
                70, 70, 70, 0, 0, 0, 0, 0, 70, "1.3", 0, "", 0, "ko"));
        Phone.reboot();
        list();
        add("Mom", "010-1111-2222", "");
        // Deny turns down the offer to write the SOS text, leaving the list on top.
        click(R.id.popup_two_deny);
        add("Dad", "010-3333-4444", "");
        click(R.id.popup_two_deny);

        click(R.id.sos_friend_edit1);
        // The stored number opens without its leading 0 and dashes; the app adds +82 on saving, as
        // "+821055556666" below shows.
        assertEquals("1011112222", text(R.id.sos_friend_registration_phone_edittext));
        type(R.id.sos_friend_registration_name_edittext, "Mother");
        type(R.id.sos_friend_registration_phone_edittext, "10-5555-6666");
        click(R.id.sos_friend_registration_btn);
        click(R.id.sos_friend_delete2);
        click(R.id.popup_two_ok);
        // The first press brings up the SOS text field typed into next; the second press saves the
        // text.
        click(R.id.sos_friend_sms_btn);
        type(R.id.sos_friend_sms_edittext, "Help me now");
        click(R.id.sos_friend_sms_btn);

        assertEquals("Mother", text(R.id.sos_friend_name1));
        assertEquals("+821055556666", text(R.id.sos_friend_phone1));
        assertEquals(View.GONE, Phone.top().findViewById(R.id.sos_friend_row2).getVisibility());
        assertEquals(List.of("+821055556666"), servicePhones());
        assertEquals(List.of("+821055556666"), serverPhones());

        // The press must text only the friend left after the delete, with the saved text as one
        // part.
        tracker.pressSos();
        // Waits one second of app time so the press is handled and the SMS sent before it is read.
        Phone.wait(Duration.ofSeconds(1));
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+821055556666", sms.getDestinationAddress());
        assertEquals(List.of("Help me now"), sms.getParts());
    }

    @Test
    public void theSosTextStaysWithTheAccountForTheNextLogin() throws Exception {
        Tracker tracker = new Tracker("AA:BB:CC:00:00:03", "SOS");
        // Registers the SOS tracker on the server for this account, mac prefixed "SOS-" and
        // unique_id AES-encoded, so after logging back in the device comes from the server.
        MainActivityTest.post("deviceadd.php", "mac=SOS-" + tracker.address + "&kind=3&devicename=Bag&used=1"
                + "&social_login=local&unique_id=" + MainActivityTest.aes(EMAIL));
        list();
        add("Mom", "010-1111-2222", "");
        click(R.id.popup_two_ok);
        type(R.id.sos_friend_sms_edittext, "Please call me");
        click(R.id.sos_friend_sms_btn);
        // Leaves the SOS screen and lets its closing work finish before the app is relaunched.
        Phone.top().onBackPressed();
        Phone.settle();

        // Logs out and back in with EMAIL and "12345678"; the SMS below proves friend and text
        // came back with the account, 010-1111-2222 as "+821011112222".
        Phone.launch();
        click(R.id.main_sidemenu_btn);
        click(R.id.side_menu_logout);
        click(R.id.popup_two_ok);
        type(R.id.login_email, EMAIL);
        type(R.id.login_password, "12345678");
        click(R.id.login_btn);
        Phone.wait(Duration.ofSeconds(1));

        tracker.pressSos();
        Phone.wait(Duration.ofSeconds(1));
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+821011112222", sms.getDestinationAddress());
        assertEquals(List.of("Please call me"), sms.getParts());
    }

    @Test
    public void anEmptyNumberOrAFriendAlreadyListedIsNotSent() {
        list();
        add("Mom", "010-1234-5678", "");
        click(R.id.popup_two_deny);

        click(R.id.sos_friend_add_btn);
        type(R.id.sos_friend_registration_name_edittext, "Mom again");
        // With a name but no phone number the register button stays disabled.
        assertFalse(Phone.top().findViewById(R.id.sos_friend_registration_btn).isEnabled());
        // the same number written the international way
        type(R.id.sos_friend_registration_phone_edittext, "+82 10-1234-5678");
        click(R.id.sos_friend_registration_btn);
        assertTrue(Phone.top() instanceof PopupActivity_onebtn);
        assertEquals("sos_registration_duplicate", Phone.top().getIntent().getStringExtra("Message"));
        assertEquals(1, db.getAllSOS().size());
        assertEquals(1, StandinServer.contacts().size());
    }

    @Test
    public void anAppIdIsCheckedWithTheServer() throws Exception {
        // Lee becomes member index 1 after Kim at 0; the server's app_id for Lee is read back to
        // use below.
        join("lee@example.com", "Lee");
        String leeId = StandinServer.members().get(1).get("app_id");
        list();
        add("Mom", "010-1234-5678", "NOSUCHID");
        // An unknown id is refused with "app_id_fail" and no local row is written.
        assertEquals("app_id_fail", Phone.top().getIntent().getStringExtra("Message"));
        assertTrue(db.getAllSOS().isEmpty());

        // Dismissing the popup returns to the registration screen with name and phone still
        // filled, so only the id is retyped.
        click(R.id.popup_onebtn_ok);
        type(R.id.sos_friend_registration_id_edittext, leeId);
        click(R.id.sos_friend_registration_btn);
        Map<String, String> contact = StandinServer.contacts().get(0);
        assertEquals(leeId, contact.get("app_id"));
        // A friend added by app id is saved with alarm_flag 1 both on the server and in the local
        // row.
        assertEquals("1", contact.get("alarm_flag"));
        assertEquals(1, db.getAllSOS().get(0).getAlarm_flag());
    }

    /** The phone's contacts: one row of name and number. */
    static class Contacts extends ContentProvider {
        /**
         * The one row that every query returns.
         */
        final String name, number;

        Contacts(String name, String number) {
            this.name = name;
            this.number = number;
        }

        /**
         * Returning true marks the provider as started.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Uri, projection, selection and order are all ignored; each query gets a new one-row
         * cursor with the display name and number columns.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor row = new MatrixCursor(new String[]{CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.NUMBER});
            row.addRow(new Object[]{name, number});
            return row;
        }
        /**
         * Type, insert, delete and update do nothing; the test only queries.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    // ---- steps ----

    /** The SOS contact list as the SOS settings screen opens it. */
    static void list() {
        // The "flag" extra set to "activity" is how the SOS settings screen opens the list.
        Phone.open(new Intent(Phone.app(), SOS_Friend.class).putExtra("flag", "activity"));
    }

    /**
     * An empty appId still types "" into the id field. The popup that may follow is left open for
     * the caller to answer.
     */
    static void add(String name, String phone, String appId) {
        click(R.id.sos_friend_add_btn);
        type(R.id.sos_friend_registration_name_edittext, name);
        type(R.id.sos_friend_registration_phone_edittext, phone);
        type(R.id.sos_friend_registration_id_edittext, appId);
        click(R.id.sos_friend_registration_btn);
    }

    static void click(int id) {
        // Settling after the click lets started activities and posted work run before the next
        // Phone.top() lookup.
        Phone.top().findViewById(id).performClick();
        Phone.settle();
    }

    static void type(int id, String text) {
        ((TextView) Phone.top().findViewById(id)).setText(text);
        Phone.settle();
    }

    static String text(int id) {
        return ((TextView) Phone.top().findViewById(id)).getText().toString();
    }

    static List<String> serverPhones() {
        List<String> phones = new ArrayList<>();
        // Keeps the server's order and adds null for a contact without "phone_number".
        for (Map<String, String> c : StandinServer.contacts()) phones.add(c.get("phone_number"));
        return phones;
    }

    static List<String> servicePhones() {
        try {
            // sos_array is private, so reflection reads the list held by the service
            // Phone.service() returns; failures become IllegalStateException, so callers need no
            // throws clause.
            Field field = BLEservice.class.getDeclaredField("sos_array");
            field.setAccessible(true);
            List<String> phones = new ArrayList<>();
            for (Object s : (List<?>) field.get(Phone.service())) phones.add(((ehi.keepit_library.SOS) s).getPhone_number());
            return phones;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A member on the server, as the sign-up screen posts it. */
    static void join(String email, String name) throws Exception {
        // Only the AES outputs are URL-encoded; the name goes in as is. The password matches the
        // one addUser stores and the re-login test types.
        String body = "social_login=local&name=" + name + "&realname=" + name
                + "&email=" + URLEncoder.encode(AESCrypto.AES_Encode(email), StandardCharsets.UTF_8)
                + "&password=" + URLEncoder.encode(AESCrypto.AES_Encode("12345678"), StandardCharsets.UTF_8);
        HttpsURLConnection con = (HttpsURLConnection) new URL("https://api.example/member_submit.php").openConnection();
        // setDoOutput lets the body be written as the request body, which makes this a POST.
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any reply not starting "memberjoin success" fails the test inside setUp.
        assertTrue(new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8).startsWith("memberjoin success"));
    }
}
