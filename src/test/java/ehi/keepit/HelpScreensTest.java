/*
 * Walks the help screens reached from the side menu, reusing AccountTest's static menu and tap
 * helpers, with a stored local user so the tests can open the side menu as soon as the app starts.
 * Where content depends on the language, a test first writes the code into the app's
 * trackerlanguage.dat file, then calls Phone.launch(), so the screens read that code when they
 * start. Each test checks texts, visibility, or the class of the activity a row opens.
 */
package ehi.keepit;

import static ehi.keepit.AccountTest.menu;
import static ehi.keepit.AccountTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import standin.host.Phone;

/** The help screens from the side menu: FAQ, user guide, battery guide, customer centre. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    @Before
    public void loggedIn() throws Exception {
        Phone.boot();
        // Only the local user row is stored here; each test launches the app itself, after writing
        // any language file.
        new DBHelper(RuntimeEnvironment.getApplication(), "db", null, 5)
                .addUser("kim@mail.example", "pw123456", "Kim", "", "local", 1, "1.0", "", "", "A1", "Kim Real");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void faqListsTheQuestionsOfTheKindInTheLanguage() throws Exception {
        // Mode 0 is Context.MODE_PRIVATE, which replaces any earlier content with just the
        // language code.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("trackerlanguage.dat", 0)) {
            out.write("ja".getBytes());
        }
        Phone.launch();
        menu(R.id.side_menu_question);
        // The card row opens an expandable list whose groups are the questions and whose children
        // are FAQ_Child_Data answers.
        ExpandableListView list = (ExpandableListView) tap(R.id.faq_select_card_layout).findViewById(R.id.elv_list);

        // The card kind has two questions in the chosen language, and the first one's answer is
        // child 0 of group 0.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("カードは音が鳴りますか？", list.getExpandableListAdapter().getGroup(0));
        assertEquals("カードにはスピーカーがありません。最後に接続した場所を地図で確認してください。",
                ((FAQ_Child_Data) list.getExpandableListAdapter().getChild(0, 0)).getText1());
    }

    @Test
    public void userGuideShowsTheTopicOfTheKind() {
        Phone.launch();
        menu(R.id.side_menu_usemethod);
        // The wallet row opens a detail screen, and the SOS row there opens User_Guide_view for
        // the wallet.
        Activity detail = tap(R.id.user_guide_wallet_layout);
        assertEquals("Using the wallet", text(detail, R.id.user_guide_detail_title_text));

        Activity view = tap(R.id.user_guide_detail_sos_layout);
        assertTrue(view instanceof User_Guide_view);
        assertEquals("Wallet: emergency", text(view, R.id.user_guide_view_title_text));
    }

    @Test
    public void batteryGuideOpensForEachKind() {
        Phone.launch();
        menu(R.id.side_menu_battery_replace);
        // rows and screens are parallel arrays. After each check, back returns to the battery menu
        // so the next row is on screen.
        int[] rows = {R.id.battery_replace_tag_layout, R.id.battery_replace_card_layout, R.id.battery_replace_sos_layout, R.id.battery_replace_wallet_layout};
        Class<?>[] screens = {Battery_replace_tag.class, Battery_replace_card.class, Battery_replace_sos.class, Battery_replace_wallet.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i], tap(rows[i]).getClass());
            Phone.top().onBackPressed();
            Phone.settle();
        }
    }

    @Test
    public void customerCentreShowsTheBlockOfTheLanguage() throws Exception {
        // With "ko" stored, the first text block is shown and the second is hidden.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("trackerlanguage.dat", 0)) {
            out.write("ko".getBytes());
        }
        Phone.launch();
        Activity centre = menu(R.id.side_menu_customer);
        assertEquals("고객 센터", text(centre, R.id.customer_title_text));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.customer_text1_1).getVisibility());
        assertEquals(View.GONE, centre.findViewById(R.id.customer_text2_1).getVisibility());
    }
}
