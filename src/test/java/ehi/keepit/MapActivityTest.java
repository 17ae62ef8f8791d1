/*
 * Logs in with Keys, in reach with location kept, and Wallet. It then writes location fixes for
 * Keys straight into the app's location database and opens the map from a device's card. The page
 * first shows the newest fix. The more button lists every fix newest first, and tapping an entry
 * moves the page to that fix. When a device keeps no location, or has no fix, a popup takes the
 * map's place.
 */
package ehi.keepit;

import static ehi.keepit.MainActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.host.HostWebView;
import standin.host.Phone;

/** The map of a device's last fixes, opened from its card: Keys keeps its location, Wallet does not. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    MainActivity main;

    @Before
    public void loggedIn() throws Exception {
        System.setProperty("standin.trackers", "AA:BB:CC:00:00:01/TAG");
        Phone.boot();
        MainActivityTest.join("Kim");
        MainActivityTest.device("CARD-AA:BB:CC:00:00:02", 2, "Wallet", "used=1");
        MainActivityTest.device("TAG-AA:BB:CC:00:00:01", 1, "Keys", "used=1&location_check=1");
        main = (MainActivity) MainActivityTest.logIn();
    }

    /** A fix as the tracker service stores it when a tracker is lost. */
    static void fix(String latitude, String longitude, String time) {
        // Writes to the db_location database at version 1 under Keys' address; the time is given
        // in the stored text form that the map later reformats.
        new DBHelper_location(RuntimeEnvironment.getApplication(), "db_location", null, 1)
                .addLocation("AA:BB:CC:00:00:01", latitude, longitude, time);
    }

    static Activity openMap(int row) {
        // Choosing the row shows its card; after the one-second wait, the card's map button can be
        // tapped.
        tap(row);
        Phone.wait(Duration.ofSeconds(1));
        tap(R.id.location_map_btn1);
        return Phone.top();
    }

    @Test
    public void showsTheNewestFixThenTheOneChosenFromTheList() {
        fix("37.4", "126.9", "02월 22일 08:00");
        fix("37.5", "127.0", "03월 07일 14:05");
        fix("37.6", "127.1", "03월 08일 09:30");
        Activity map = openMap(R.id.device1_listview);
        WebView page = map.findViewById(R.id.map_webview);
        // The newest of the three fixes is shown, with the stored time reformatted to month/day:
        // 03/08 09:30 at 37.6, 127.1.
        assertEquals("Keys Time: 03/08 09:30 Position: 37.6, 127.1", HostWebView.text(page));

        tap(R.id.map_more_btn);
        ListView list = map.findViewById(R.id.map_list_listview);
        // All three fixes are listed newest first, so child 1 is the 03/07 fix and child 2 the
        // 02/22 one, both written out with month names and ordinals.
        assertEquals(3, list.getChildCount());
        assertEquals("March / 7th /  14:05", ((TextView) list.getChildAt(1).findViewById(R.id.map_listview_time_text)).getText().toString());
        assertEquals("February / 22nd /  08:00", ((TextView) list.getChildAt(2).findViewById(R.id.map_listview_time_text)).getText().toString());
        list.getChildAt(1).findViewById(R.id.map_listview_layout).performClick();
        Phone.settle();
        // Tapping child 1 redraws the same WebView with that fix.
        assertEquals("Keys Time: 03/07 14:05 Position: 37.5, 127.0", HostWebView.text(page));

        tap(R.id.map_back_btn);
        assertEquals(main, Phone.top());
        // Going back returns to the main screen with Keys' card still showing.
        assertEquals("Keys", MainActivityTest.text(R.id.device_pager_devicename));
    }

    @Test
    public void withLocationOffOrNoFixTheMapGivesWayToItsPopup() {
        // Wallet was posted without location_check, so its map gives way to the two-button
        // map_location_false_null popup.
        openMap(R.id.device2_listview);
        assertTrue(Phone.top() instanceof PopupActivity_twobtn);
        assertEquals("map_location_false_null", Phone.top().getIntent().getStringExtra("Message"));
        tap(R.id.popup_two_ok);

        // Keys keeps its location but no fix was stored in this test, so the one-button
        // location_null_popup appears, and OK returns to the main screen.
        openMap(R.id.device1_listview);
        assertTrue(Phone.top() instanceof PopupActivity_onebtn);
        assertEquals("location_null_popup", Phone.top().getIntent().getStringExtra("Message"));
        tap(R.id.popup_onebtn_ok);
        assertEquals(main, Phone.top());
    }
}
