/*
 * Drives the account screens the way a user would. Each test boots through Phone, registers Kim as
 * a member, stores a matching local user row through DBHelper, launches the app, then walks
 * side-menu rows and buttons with the static helpers menu, tap and type. Each outcome is checked
 * at three levels: the activity on top and the "Message" extra its intent carries, the stored user
 * row, and, through logOut and logIn, whether the server accepts the changed credentials.
 * HelpScreensTest reuses menu and tap, so their signatures are shared.
 */
package ehi.keepit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.host.Phone;
import standin.server.StandinServer;

/** The account screens from the side menu: info, e-mail and password change, leaving, homepage, language. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Opened with the same "db" name and version 5 in every test, so the rows asserted here are
     * the ones the app itself changed.
     */
    private DBHelper db;

    @Before
    public void loggedIn() throws Exception {
        // Boot comes first so the member and the database exist before any screen starts. The
        // address and password given to Phone.member match the row start() stores, which logOut
        // and logIn rely on.
        Phone.boot();
        Phone.member("kim@mail.example", "pw123456", "Kim");
        db = new DBHelper(RuntimeEnvironment.getApplication(), "db", null, 5);
    }

    /**
     * social_login goes into the stored user row: "local" gives the normal password flow, while
     * "google" makes the password screen answer with social_change_popup. The row is written
     * before Phone.launch(), so the tests can open the side menu straight away.
     */
    private void start(String social_login) {
        db.addUser("kim@mail.example", "pw123456", "Kim", "", social_login, 1, "1.0", "", "", "A1", "Kim Real");
        Phone.launch();
    }

    /** Opens the side menu of the main screen and taps one of its rows. */
    static Activity menu(int row) {
        // The side menu button is tapped first so the row id is on screen; the activity returned
        // is whatever the row opened.
        tap(R.id.main_sidemenu_btn);
        return tap(row);
    }

    static Activity tap(int id) {
        // findViewById on the top activity returns null for an id that is not in its layout, so
        // performClick throws and the test stops at the step that went wrong.
        Phone.top().findViewById(id).performClick();
        Phone.settle();
        return Phone.top();
    }

    static void type(int id, String text) {
        ((EditText) Phone.top().findViewById(id)).setText(text);
    }

    private static String message() {
        // Popups carry their text key in the "Message" string extra, so this returns null when the
        // top screen was started without one.
        return Phone.top().getIntent().getStringExtra("Message");
    }

    /** Back to the main screen, logs out (the server must know the stored address) and lands on Login. */
    private static void logOut() {
        // Back returns from the account screen to the main screen, where the side menu button
        // exists.
        Phone.top().onBackPressed();
        Phone.settle();
        menu(R.id.side_menu_logout);
        assertTrue(tap(R.id.popup_two_ok) instanceof Login);
    }

    /**
     * Returns the activity on top after the login tap: MainActivity on success, or a popup whose
     * Message names the refusal.
     */
    private static Activity logIn(String email, String password) {
        type(R.id.login_email, email);
        type(R.id.login_password, password);
        return tap(R.id.login_btn);
    }

    @Test
    public void accountInfoShowsTheEmailAndOpensTheHomepage() {
        start("local");
        Activity info = menu(R.id.side_menu_info_change);
        assertTrue(info instanceof User_Info);
        assertEquals("kim@mail.example", ((TextView) info.findViewById(R.id.user_info_email_text)).getText().toString());

        // The homepage row starts an ACTION_VIEW intent; getNextStartedActivity takes it from the
        // application's recorded starts, so it is read before anything else is started.
        info.findViewById(R.id.user_info_bottom_text2).performClick();
        Intent homepage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, homepage.getAction());
        assertEquals("http://www.company.example", homepage.getDataString());
    }

    @Test
    public void changedEmailIsStoredAndShown() {
        start("local");
        menu(R.id.side_menu_info_change);
        assertTrue(tap(R.id.user_info_email_change_layout) instanceof Email_change);
        type(R.id.email_change_edittext, "kim.new@mail.example");
        tap(R.id.email_change_btn);
        assertEquals("memberjoin_change_success", message());
        // Confirming the success popup returns to User_Info, whose email text must already show
        // the new address.
        Activity info = tap(R.id.popup_two_ok);

        assertEquals("kim.new@mail.example", db.getAllUserData().get(0).getEmail());
        assertEquals("kim.new@mail.example", ((TextView) info.findViewById(R.id.user_info_email_text)).getText().toString());
        // Settled again before reading MainActivity.mainContext, the main screen's static context,
        // whose side menu must show the new address too.
        Phone.settle();
        assertEquals("kim.new@mail.example", ((TextView) ((Activity) MainActivity.mainContext).findViewById(R.id.side_menu_email_text)).getText().toString());
        // Logging out and back in with the new address shows the server changed it, not only the
        // local row.
        logOut();
        assertTrue(logIn("kim.new@mail.example", "pw123456") instanceof MainActivity);
    }

    @Test
    public void emailAlreadyUsedOrBadIsRefused() throws Exception {
        // A second member, Lee, already owns the address Kim tries to take.
        Phone.member("lee@mail.example", "pw123456", "Lee");
        start("local");
        menu(R.id.side_menu_info_change);
        tap(R.id.user_info_email_change_layout);

        type(R.id.email_change_edittext, "lee@mail.example");
        tap(R.id.email_change_btn);
        assertEquals("email_exist", message());
        tap(R.id.popup_onebtn_ok);
        // Dismissing the email_exist popup empties the field.
        assertEquals("", ((EditText) Phone.top().findViewById(R.id.email_change_edittext)).getText().toString());

        // An address without "@" gets email_format_fail, and the stored email is still Kim's after
        // both refusals.
        type(R.id.email_change_edittext, "lee.mail.example");
        tap(R.id.email_change_btn);
        assertEquals("email_format_fail", message());
        assertEquals("kim@mail.example", db.getAllUserData().get(0).getEmail());
    }

    @Test
    public void changedPasswordLogsIn() {
        start("local");
        menu(R.id.side_menu_info_change);
        assertTrue(tap(R.id.user_info_password_change_layout) instanceof Password_change);
        type(R.id.password_change_current_edittext, "pw123456");
        type(R.id.password_change_new_edittext, "newpass99");
        type(R.id.password_change_re_edittext, "newpass99");

        // A successful change returns straight to User_Info without a popup, and the user row
        // holds the new password as typed.
        assertTrue(tap(R.id.password_change_btn) instanceof User_Info);
        assertEquals("newpass99", db.getAllUserData().get(0).getPassword());
        logOut();
        // The old password must now be refused at login with login_password_wrong.
        logIn("kim@mail.example", "pw123456");
        assertEquals("login_password_wrong", message());
        tap(R.id.popup_onebtn_ok);
        assertTrue(logIn("kim@mail.example", "newpass99") instanceof MainActivity);
    }

    @Test
    public void wrongCurrentOrMismatchedNewPasswordIsRefused() {
        start("local");
        menu(R.id.side_menu_info_change);
        tap(R.id.user_info_password_change_layout);

        // A wrong current password gets the same login_password_wrong key as a failed login.
        type(R.id.password_change_current_edittext, "wrong123");
        type(R.id.password_change_new_edittext, "newpass99");
        type(R.id.password_change_re_edittext, "newpass99");
        tap(R.id.password_change_btn);
        assertEquals("login_password_wrong", message());
        tap(R.id.popup_onebtn_ok);

        type(R.id.password_change_current_edittext, "pw123456");
        type(R.id.password_change_new_edittext, "newpass99");
        // New and repeated passwords that differ get email_equal_fail, and the stored password
        // stays the original after both refusals.
        type(R.id.password_change_re_edittext, "newpass98");
        tap(R.id.password_change_btn);
        assertEquals("email_equal_fail", message());
        assertEquals("pw123456", db.getAllUserData().get(0).getPassword());
    }

    @Test
    public void socialAccountGetsItsPopup() {
        start("google");
        menu(R.id.side_menu_info_change);
        tap(R.id.user_info_password_change_layout);
        assertEquals("social_change_popup", message());
    }

    @Test
    public void leavingRemovesTheMemberStopsTheTrackerServiceAndGoesBackToTheLauncher() {
        start("local");
        menu(R.id.side_menu_info_change);
        // Leaving first shows a confirmation popup keyed memberleave_popup.
        tap(R.id.user_info_memberleave_btn);
        assertEquals("memberleave_popup", message());

        assertTrue(tap(R.id.popup_two_ok) instanceof Login);
        // After confirming, the member is gone from the server, the local user table is empty and
        // no service is running, listed with Integer.MAX_VALUE as the limit so none is cut off.
        assertTrue(StandinServer.members().stream().noneMatch(m -> m.get("email").equals("kim@mail.example")));
        assertTrue(db.getAllUserData().isEmpty());
        assertTrue(Phone.app().getSystemService(ActivityManager.class).getRunningServices(Integer.MAX_VALUE).isEmpty());
    }

    @Test
    public void pickedLanguageRestartsTheAppInIt() {
        start("local");
        menu(R.id.side_menu_setting);
        ListView languages = (ListView) tap(R.id.setting_language_layout).findViewById(R.id.language_listview);
        // Child 2 of the language list is checked by its label before the click, so the click
        // lands on the intended row.
        assertEquals("日本語 (Japanese)", ((TextView) languages.getChildAt(2).findViewById(R.id.language_listview_big_text)).getText().toString());
        // The click goes to the row's inner layout, not to the ListView item, and is settled
        // before the popup is read.
        languages.getChildAt(2).findViewById(R.id.language_listview_layout).performClick();
        Phone.settle();
        assertEquals("japan_language_popup", message());

        // Confirming restarts on a new MainActivity, whose menu button and side-menu setting text
        // are compared with the Japanese strings.
        Activity main = tap(R.id.popup_two_ok);
        assertTrue(main instanceof MainActivity);
        assertEquals("メニュー", ((TextView) main.findViewById(R.id.main_sidemenu_btn)).getText().toString());
        tap(R.id.main_sidemenu_btn);
        assertEquals("設定", ((TextView) main.findViewById(R.id.side_menu_setting_text)).getText().toString());
    }
}
