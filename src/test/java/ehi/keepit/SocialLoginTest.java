/*
 * Checks social sign-in from the login screen for each provider in PROVIDERS, where a known
 * account logs straight in and an unknown one is routed to the terms screen. A test picks the
 * provider's account by setting the system property "standin.signin.<provider>" to
 * "uid|email|name" before signIn taps that provider's button. signIn clears the local user, writes
 * the language and launches; signUp then walks the terms and user-info screens. Results are read
 * back from the local user table through MainActivityTest.db() and from the members StandinServer
 * recorded.
 */
package ehi.keepit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.util.Map;

import standin.host.Phone;
import standin.server.StandinServer;

/** Signing in with a provider's account from the login screen: known accounts log in, new ones sign up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SocialLoginTest {
    /** provider, the language whose login screen shows its button, the button. */
    static final Object[][] PROVIDERS = {
            {"facebook", "en", R.id.custom_facebook_login_btn},
            {"google", "en", R.id.custom_google_login_btn},
            {"apple", "en", R.id.custom_apple_login_btn},
            {"kakao", "ko", R.id.custom_kakao_login_btn},
            {"naver", "ko", R.id.custom_naver_login_btn},
            {"line", "ja", R.id.custom_line_login_btn}};

    /**
     * Each test starts from a fresh Phone.boot(); the per-provider loop test also reboots itself
     * between accounts.
     */
    @Before
    public void boot() throws Exception {
        Phone.boot();
    }

    @After
    public void signOut() {
        // Clears every provider's property, including ones a test never set, because system
        // properties live on in the JVM into the next test.
        for (Object[] p : PROVIDERS) System.clearProperty("standin.signin." + p[0]);
    }

    /** Opens the app, logged out, in the language and signs in on the login screen with the provider's button. */
    static Activity signIn(String language, int button) throws Exception {
        // Removing the stored user makes the app start logged out, which the Login assertion below
        // relies on.
        MainActivityTest.db().user_delete();
        // The language is written as one line with a newline; mode 0 is Context.MODE_PRIVATE, so
        // any earlier file is replaced.
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("trackerlanguage.dat", 0)) {
            out.write((language + "\n").getBytes());
        }
        Activity login = Phone.launch();
        assertTrue(login instanceof Login);
        MainActivityTest.tap(button);
        // The tests expect MainActivity here for a known account and SocialAgreement for a new
        // one.
        return Phone.top();
    }

    @Test
    public void knownAccountLogsInAndNewOneGoesToTheTerms() throws Exception {
        // Each provider is checked twice in one pass: first with a member already on the server,
        // then with an unknown uid.
        for (Object[] p : PROVIDERS) {
            String provider = (String) p[0];
            Phone.boot();
            // Registers uid 1001 for this provider with AES-encoded e-mail and empty password, so
            // the account set on the next line is already a member.
            MainActivityTest.post("member_submit.php", "social_login=" + provider + "&unique_id=1001&name=Kim&realname=Kim Real"
                    + "&email=" + MainActivityTest.aes("kim@mail.example") + "&password=" + MainActivityTest.aes(""));
            System.setProperty("standin.signin." + provider, "1001|kim@mail.example|Kim Min");
            assertTrue(provider, signIn((String) p[1], (Integer) p[2]) instanceof MainActivity);
            // Row 0 of the local user table is the account the app saved after logging in.
            User user = MainActivityTest.db().getAllUserData().get(0);
            assertEquals(provider, provider, user.getSocial_login());
            assertEquals(provider, "1001", user.getUnique_id());

            // Second half: uid 2002 was never posted, so the app must open SocialAgreement and
            // pass the uid on in the "unique_id" extra.
            Phone.boot();
            System.setProperty("standin.signin." + provider, "2002|lee@mail.example|Lee");
            Activity terms = signIn((String) p[1], (Integer) p[2]);
            assertTrue(provider, terms instanceof SocialAgreement);
            assertEquals(provider, "2002", terms.getIntent().getStringExtra("unique_id"));
        }
    }

    /** Ticks all terms, goes on, types the name (and the e-mail if asked) and confirms. */
    static Activity signUp(String name, String email) {
        // Precondition: SocialAgreement is on top. The "all" box ticks each term so the agreement
        // button can continue to Social_userinfo_input.
        MainActivityTest.tap(R.id.social_agreement_all_check);
        MainActivityTest.tap(R.id.social_agreement_btn);
        assertTrue(Phone.top() instanceof Social_userinfo_input);
        ((EditText) Phone.top().findViewById(R.id.social_userinfo_input_name_edit)).setText(name);
        // A null e-mail leaves the field as the app filled it, for providers that already gave an
        // address.
        if (email != null) ((EditText) Phone.top().findViewById(R.id.social_userinfo_input_email_edit)).setText(email);
        MainActivityTest.tap(R.id.social_userinfo_input_btn);
        return Phone.top();
    }

    @Test
    public void newGoogleAccountSignsUpAndReachesRegistration() throws Exception {
        System.setProperty("standin.signin.google", "3003|park@mail.example|Park");
        signIn("en", R.id.custom_google_login_btn);
        // No e-mail is typed, so the member's address below must come from the provider.
        assertTrue(signUp("Park Real", null) instanceof Registration);

        Map<String, String> member = StandinServer.members().get(0);
        assertEquals("google", member.get("social_login"));
        assertEquals("3003", member.get("uid"));
        assertEquals("park@mail.example", member.get("email"));
        assertEquals("Park Real", member.get("realname"));
        // Ticking all terms is expected to post them as the space-separated "1 2 3".
        assertEquals("1 2 3", member.get("checked"));
        // The posted token must equal Firebase Messaging's current token.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), member.get("token"));
        assertEquals("3003", MainActivityTest.db().getAllUserData().get(0).getUnique_id());
    }

    @Test
    public void lineAccountWithoutEmailTypesOneThatIsKept() throws Exception {
        // The e-mail between the two bars is empty, so the sign-up must type one and keep it both
        // on the server and locally.
        System.setProperty("standin.signin.line", "4004||Choi");
        signIn("ja", R.id.custom_line_login_btn);
        assertTrue(signUp("Choi Real", "choi@mail.example") instanceof Registration);

        assertEquals("choi@mail.example", StandinServer.members().get(0).get("email"));
        assertEquals("choi@mail.example", MainActivityTest.db().getAllUserData().get(0).getEmail());
    }

    @Test
    public void emailInUseStartsTheSignUpAgainForTheSameAccount() throws Exception {
        // Joins a member first so that MainActivityTest.EMAIL is already in use when the LINE
        // account tries it.
        MainActivityTest.join("Kim Real");
        System.setProperty("standin.signin.line", "4004||Choi");
        signIn("ja", R.id.custom_line_login_btn);
        // The taken address sends the user back to SocialAgreement without adding a member, so the
        // count stays at 1.
        assertTrue(signUp("Choi Real", MainActivityTest.EMAIL) instanceof SocialAgreement);
        assertEquals(1, StandinServer.members().size());

        // The same LINE account (uid 4004) retries with a free address and becomes member index 1.
        assertTrue(signUp("Choi Real", "choi@mail.example") instanceof Registration);
        assertEquals("4004", StandinServer.members().get(1).get("uid"));
    }
}
