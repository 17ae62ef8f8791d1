/*
 * Starts each test on the login screen of a freshly booted phone and follows the links from it:
 * joining, finding a lost password and opening a term. For joining, fillIn types a name, an e-mail
 * and a matching password twice, ticks the terms and submits. Outcomes are read from three places.
 * These are the Message extra of the popup on top, the member and outbox records kept by
 * StandinServer, and the local user row.
 */
package ehi.keepit;

import static ehi.keepit.MainActivityTest.EMAIL;
import static ehi.keepit.MainActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import standin.host.Phone;
import standin.server.StandinServer;

/** Joining from the login screen, finding a lost password and reading a term. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MemberJoinTest {
    Activity login;

    @Before
    public void boot() throws Exception {
        Phone.boot();
        login = Phone.launch();
    }

    static void type(int id, String text) {
        ((EditText) Phone.top().findViewById(id)).setText(text);
    }

    static String message() {
        // getStringExtra returns null when the top screen was started without a Message extra.
        return Phone.top().getIntent().getStringExtra("Message");
    }

    /** Opens the join screen from Login and fills it in with all terms ticked. */
    static void fillIn(String email, String password) {
        tap(R.id.login_memberjoin_btn);
        assertTrue(Phone.top() instanceof MemberJoin);
        type(R.id.memberjoin_name_edit, "Kim");
        type(R.id.memberjoin_email_edit, email);
        type(R.id.memberjoin_password_edit, password);
        type(R.id.memberjoin_password_re_edit, password);
        // Tapping this checkbox once is what leaves the checked field as 1 2 3 on the server
        // record.
        tap(R.id.memberjoin_checkbox);
        tap(R.id.memberjoin_btn);
    }

    @Test
    public void joinedMemberRegistersLaterAndLogsIn() {
        fillIn(EMAIL, "pw123456");
        assertEquals("memberjoin_success", message());
        // Confirming the success popup goes on to the tracker registration, not straight to the
        // main screen.
        tap(R.id.popup_two_ok);

        assertTrue(Phone.top() instanceof Registration);
        Map<String, String> member = StandinServer.members().get(0);
        // The server record holds the password as typed, the three ticked terms and this device's
        // Firebase token, and its app_id matches the stored user row.
        assertEquals("pw123456", member.get("password"));
        assertEquals("1 2 3", member.get("checked"));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), member.get("token"));
        assertEquals(member.get("app_id"), MainActivityTest.db().getAllUserData().get(0).getApp_id());

        // Skipping registration asks first; OK then lands on the main screen.
        tap(R.id.registration_skip_btn);
        assertEquals("registration_skip", message());
        tap(R.id.popup_two_ok);
        assertTrue(Phone.top() instanceof MainActivity);

        // The app closed and opened on another phone: the member logs in.
        Phone.top().finish();
        Phone.settle();
        MainActivityTest.db().user_delete();
        assertTrue(MainActivityTest.logIn() instanceof MainActivity);
    }

    @Test
    public void joinedEmailAndShortPasswordAreRefused() throws Exception {
        // The e-mail is already on the server, so the join is refused with email_exist and, after
        // OK, the e-mail field is empty.
        MainActivityTest.join("Kim Real");
        fillIn(EMAIL, "pw123456");
        assertEquals("email_exist", message());
        tap(R.id.popup_onebtn_ok);
        assertEquals("", ((EditText) Phone.top().findViewById(R.id.memberjoin_email_edit)).getText().toString());

        type(R.id.memberjoin_email_edit, "lee@mail.example");
        type(R.id.memberjoin_password_edit, "pw123");
        type(R.id.memberjoin_password_re_edit, "pw123");
        tap(R.id.memberjoin_btn);
        // A five-character password is refused with email_password_length, and the server still
        // holds only the first member.
        assertEquals("email_password_length", message());
        assertEquals(1, StandinServer.members().size());
    }

    @Test
    public void forgottenPasswordIsMailedAndLogsIn() throws Exception {
        MainActivityTest.join("Kim Real");
        tap(R.id.find_password_btn);
        assertTrue(Phone.top() instanceof Password_find);
        type(R.id.password_find_email_edit, EMAIL);
        tap(R.id.password_find_btn);
        assertEquals("password_find_success", message());
        tap(R.id.popup_onebtn_ok);

        // The password is taken from the first mail recorded in the server's outbox; logging in
        // with it must reach the main screen.
        String mailed = StandinServer.outbox().get(0).get("password");
        // Finishing the find screen brings back the login activity kept in login.
        Phone.top().finish();
        Phone.settle();
        ((EditText) login.findViewById(R.id.login_email)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.login_password)).setText(mailed);
        tap(R.id.login_btn);
        assertTrue(Phone.top() instanceof MainActivity);
    }

    @Test
    public void termOpensInAgreementDetail() {
        tap(R.id.login_memberjoin_btn);
        ListView terms = Phone.top().findViewById(R.id.agreement_listview);
        // Child 0 of the terms list is the terms of use; its more button opens AgreementDetail,
        // which must load that term's link.
        terms.getChildAt(0).findViewById(R.id.agreement_listview_more).performClick();
        Phone.settle();

        assertTrue(Phone.top() instanceof AgreementDetail);
        assertEquals("https://terms.example/termsofuse.php?lang=en",
                shadowOf((WebView) Phone.top().findViewById(R.id.agreement_detail_webview)).getLastLoadedUrl());
    }
}
