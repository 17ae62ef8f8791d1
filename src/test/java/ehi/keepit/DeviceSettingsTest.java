/*
 * Covers the settings screens of four tracker kinds and checks each change in three places: the
 * row DBHelper stores, the Trackers object the running service holds, and the device record on
 * StandinServer. signIn runs before every test: it names the four trackers in a system property,
 * registers each on the server with preset settings, then logs in through the UI and clears the
 * startup popups until MainActivity is on top. settings(row) opens a device's screen, and the
 * lookups stored, inService and onServer each return null for an absent MAC, which the delete
 * tests rely on. In the tag test, local and service values change as soon as they are set, while
 * the server copy changes only when the screen is closed.
 */
package ehi.keepit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import ehi.keepit_library.Trackers;
import standin.host.Phone;
import standin.server.StandinServer;

/** The device settings screens (tag, card, SOS button, wallet), opened from the main screen's settings button. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    /**
     * Each MAC appears twice: in the tracker property as MAC/name, and, with its kind tag
     * prefixed, in the mac field sent to deviceadd.php.
     */
    static final String TAG = "AA:BB:CC:00:00:01", CARD = "AA:BB:CC:00:00:02", SOS = "AA:BB:CC:00:00:03", WALLET = "AA:BB:CC:00:00:04";
    /** Main list rows: newest registration first. */
    static final int WALLET_ROW = R.id.device1_listview, SOS_ROW = R.id.device2_listview,
            CARD_ROW = R.id.device3_listview, TAG_ROW = R.id.device4_listview;

    @Before
    public void signedInWithFourTrackers() throws Exception {
        // Every test starts on MainActivity with the four trackers registered.
        signIn();
    }

    /** A member who registered a tag, a card, an SOS button and a wallet signs in; the main screen is up. */
    static void signIn() throws Exception {
        // Comma-separated MAC/name pairs, set before Phone.boot() so the value is in place when
        // the phone boots.
        System.setProperty("standin.trackers", TAG + "/EHITAG," + CARD + "/EHICARD," + SOS + "/EHISOS," + WALLET + "/EHIWLLT");
        Phone.boot();
        Phone.member("kim@mail.example", "pw123456", "Kim");
        // Settings shared by all four trackers: every alarm on, location check off, vibration off,
        // every volume 70, firmware 3. The SOS and wallet trackers add the SOS fields and differ
        // only in which recording is on, audio for the wallet and video for the SOS button.
        String tracker = "&used=1&location_check=0&alarm_from_phone=1&alarm_from_tracker=1&range_entry_alarm=1"
                + "&phone_finding_alarm=1&vibration_mode=0&alarm_from_phone_volume=70&range_entry_alarm_volume=70"
                + "&phone_finding_alarm_volume=70&firmware=3";
        String sos = "&sos_phone_alarm=1&sos_device_alarm=1&sos_alarm_volume=100&sos_location_check=1";
        // The registration order sets the row constants above, so the wallet, registered last, is
        // on device1_listview.
        register("EHITAG-" + TAG, 1, "Bag", tracker);
        register("EHICARD-" + CARD, 2, "Wallet card", tracker);
        register("EHISOS-" + SOS, 3, "Help", tracker + sos + "&sos_record_check=0&sos_video_record_check=1");
        register("EHIWLLT-" + WALLET, 5, "Purse", tracker + sos + "&sos_record_check=1&sos_video_record_check=0");
        Phone.launch();
        type(R.id.login_email, "kim@mail.example");
        type(R.id.login_password, "pw123456");
        tap(R.id.login_btn);
        // Each tracker that connects rings its back-in-range alarm (range_entry_alarm=1).
        while (Phone.top() instanceof ehi.keepit_library.PopupActivity_one) tap(R.id.popup_one_ok);
        // After the range popups, the app-delete popup and then the tutorial popup must be closed,
        // in that order, before MainActivity is on top.
        tap(R.id.app_delete_popup_confirm_btn);
        tap(R.id.app_tutorial_popup_x_btn);
        assertTrue(Phone.top() instanceof MainActivity);
    }

    /** The tracker as deviceadd.php got it when it was registered. */
    static void register(String mac, int kind, String name, String settings) throws Exception {
        // unique_id is the member's email, AES-encoded and then URL-encoded; mac is sent unencoded
        // with its kind prefix.
        String body = "social_login=local&unique_id=" + URLEncoder.encode(AESCrypto.AES_Encode("kim@mail.example"), "UTF-8")
                + "&mac=" + mac + "&kind=" + kind + "&devicename=" + URLEncoder.encode(name, "UTF-8") + settings;
        HttpsURLConnection conn = (HttpsURLConnection) new URL("https://tracker-api.example/deviceadd.php").openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The reply must be "success" once surrounding whitespace is trimmed.
        assertEquals("success", new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
    }

    /**
     * Unlike AccountTest.tap this returns nothing, so callers read Phone.top() afterwards.
     */
    static void tap(int id) {
        Phone.top().findViewById(id).performClick();
        Phone.settle();
    }

    static void type(int id, String text) {
        ((EditText) Phone.top().findViewById(id)).setText(text);
    }

    static void slide(int id, int progress) {
        // Volume changes go through Phone.seek; in these tests each change raises a two-button
        // confirmation that must be answered.
        Phone.seek((SeekBar) Phone.top().findViewById(id), progress);
    }

    /** The main screen's settings button for the device of that row. */
    static Activity settings(int row) {
        // Tapping the row selects the device, and device_setting_btn1 then opens the settings
        // screen for that selection.
        tap(row);
        tap(R.id.device_setting_btn1);
        return Phone.top();
    }

    static Device stored(String mac) {
        // A new DBHelper is opened on each call, so the read shows what the app last wrote; it
        // returns null once the device is deleted.
        for (Device d : new DBHelper(Phone.app(), "db", null, 5).getAllDeviceData()) if (d.getMac().equals(mac)) return d;
        return null;
    }

    static Trackers inService(String mac) {
        // Phone.serviceTrackers() lists the Trackers held by the running service; matched by MAC.
        for (Trackers t : Phone.serviceTrackers()) if (t.getTracker_macaddress().equals(mac)) return t;
        return null;
    }

    static Map<String, String> onServer(String mac) {
        for (Map<String, String> d : StandinServer.devices()) if (d.get("mac").equals(mac)) return d;
        return null;
    }

    static String mainList() {
        // Phone.show renders the screen's text, in which a device row appears as "| name |", the
        // form the rename and delete tests search for.
        return Phone.show(Phone.top());
    }

    @Test
    public void tagAlarmsAreStoredAtOnceAndUploadedOnClose() {
        assertTrue(settings(TAG_ROW) instanceof Detail_Tag_Setting);
        // Turning location check on raises a one-button popup, and lowering the phone alarm to 40
        // raises a two-button confirmation; both are answered before the values are read.
        tap(R.id.alarm_from_tracker_switch);
        tap(R.id.location_check_switch);
        assertTrue(Phone.top() instanceof PopupActivity_onebtn);
        tap(R.id.popup_onebtn_ok);
        slide(R.id.alarm_from_phone_seekbar, 40);
        assertTrue(Phone.top() instanceof PopupActivity_twobtn);
        tap(R.id.popup_two_ok);

        Device d = stored(TAG);
        assertEquals(0, d.getAlarm_from_tracker());
        assertEquals(1, d.getLocation_check());
        assertEquals(40, d.getAlarm_from_phone_volume());
        Trackers t = inService(TAG);
        // With alarm_from_tracker off, the service reports getTrackers_disconnect_tracker as
        // false.
        assertFalse(t.getTrackers_disconnect_tracker());
        assertTrue(t.getTrackers_location_check());
        assertEquals(40, t.getAlarm_from_phone_volume());
        // While the screen is open the server still holds the registered value 1.
        assertEquals("1", onServer(TAG).get("alarm_from_tracker"));

        // Leaving with the back button uploads all three changes.
        tap(R.id.detail_tag_setting_back_btn);
        assertTrue(Phone.top() instanceof MainActivity);
        Map<String, String> server = onServer(TAG);
        assertEquals("0", server.get("alarm_from_tracker"));
        assertEquals("1", server.get("location_check"));
        assertEquals("40", server.get("alarm_from_phone_volume"));
    }

    @Test
    public void cardVolumeWarningDeniedGoesBackTo70() {
        assertTrue(settings(CARD_ROW) instanceof Detail_Card_Setting);
        tap(R.id.phone_finding_alarm_switch);
        // Sliding to 30 and denying the warning puts both the seekbar and the service back to 70,
        // while the phone-finding switch turned off before it stays off.
        slide(R.id.range_entry_alarm_seekbar, 30);
        tap(R.id.popup_two_deny);
        assertEquals(70, ((SeekBar) Phone.top().findViewById(R.id.range_entry_alarm_seekbar)).getProgress());
        assertEquals(70, inService(CARD).getRange_entry_volume());
        assertFalse(inService(CARD).getTrackers_find_phone());

        // Hardware back also uploads, so the server gets volume 70 and phone_finding_alarm 0.
        Phone.top().onBackPressed();
        Phone.settle();
        assertEquals("70", onServer(CARD).get("range_entry_alarm_volume"));
        assertEquals("0", onServer(CARD).get("phone_finding_alarm"));
    }

    @Test
    public void renameIsStoredShownAndSent() {
        settings(TAG_ROW);
        tap(R.id.detail_tag_rename_btn);
        // The apostrophe checks that the name passes through storage, the service and the upload
        // unchanged.
        type(R.id.detail_tag_edit_rename_edittext, "Tom's bag");
        tap(R.id.detail_tag_edit_rename_btn);
        assertEquals("Tom's bag", stored(TAG).getDevicename());
        assertEquals("Tom's bag", inService(TAG).getTrackers_name());
        tap(R.id.detail_tag_setting_back_btn);
        assertTrue(mainList().contains("| Tom's bag |"));
        assertEquals("Tom's bag", onServer(TAG).get("devicename"));

        // Saved again on the next visit, the name stays as typed and matches the server's copy.
        assertTrue(settings(TAG_ROW) instanceof Detail_Tag_Setting);
        tap(R.id.detail_tag_setting_back_btn);
        assertEquals("Tom's bag", stored(TAG).getDevicename());
        // The screen must still open after the name has been saved twice.
        assertTrue(settings(TAG_ROW) instanceof Detail_Tag_Setting);
    }

    @Test
    public void emptyNameIsRefusedAndBackOnlyClosesTheEditor() {
        settings(TAG_ROW);
        tap(R.id.detail_tag_rename_btn);
        // An empty name raises a one-button popup; after it the editor stays open and the stored
        // name is still Bag.
        type(R.id.detail_tag_edit_rename_edittext, "");
        tap(R.id.detail_tag_edit_rename_btn);
        assertTrue(Phone.top() instanceof PopupActivity_onebtn);
        tap(R.id.popup_onebtn_ok);
        assertEquals(View.VISIBLE, Phone.top().findViewById(R.id.detail_tag_edit_layout).getVisibility());
        assertEquals("Bag", stored(TAG).getDevicename());

        // The first back press only hides detail_tag_edit_layout and stays on Detail_Tag_Setting.
        Phone.top().onBackPressed();
        Phone.settle();
        assertTrue(Phone.top() instanceof Detail_Tag_Setting);
        assertEquals(View.GONE, Phone.top().findViewById(R.id.detail_tag_edit_layout).getVisibility());
    }

    @Test
    public void deleteRemovesTheDeviceEverywhere() {
        settings(TAG_ROW);
        tap(R.id.detail_tag_setting_delete_btn);
        // Confirming the delete popup returns to MainActivity with the tag gone from the server,
        // the database, the service and the list.
        tap(R.id.popup_two_ok);
        assertTrue(Phone.top() instanceof MainActivity);
        assertNull(onServer(TAG));
        assertNull(stored(TAG));
        assertNull(inService(TAG));
        assertFalse(mainList().contains("| Bag |"));
        // Help is still listed, so only the tag's row was removed.
        assertTrue(mainList().contains("| Help |"));
    }

    @Test
    public void failedDeleteKeepsTheDevice() {
        settings(TAG_ROW);
        tap(R.id.detail_tag_setting_delete_btn);
        // With the server stopped, the delete request fails; the finally block restarts the server
        // even if an assertion fails.
        StandinServer.stop();
        try {
            tap(R.id.popup_two_ok);
            // The failure shows a one-button popup, after which the app is back on the tag screen
            // with the device kept in all three places.
            assertTrue(Phone.top() instanceof PopupActivity_onebtn);
            tap(R.id.popup_onebtn_ok);
        } finally {
            StandinServer.start();
        }
        assertTrue(Phone.top() instanceof Detail_Tag_Setting);
        assertNotNull(stored(TAG));
        assertNotNull(inService(TAG));
        assertNotNull(onServer(TAG));
    }

    @Test
    public void sosButtonSettings() {
        assertTrue(settings(SOS_ROW) instanceof Detail_SOS_Setting);
        // The recording switch, location tracking and the volume each need popup_two_ok, while
        // camera_mode_btn1 sets camera mode 1 with no popup.
        tap(R.id.sos_recording_switch);
        tap(R.id.popup_two_ok);
        tap(R.id.camera_mode_btn1);
        tap(R.id.sos_device_sound_switch);
        tap(R.id.sos_location_tracking_switch);
        tap(R.id.popup_two_ok);
        slide(R.id.sos_phone_sound_seekbar, 50);
        tap(R.id.popup_two_ok);

        Device d = stored(SOS);
        assertEquals(1, d.getSos_recording());
        // Turning audio recording on turns video recording off, although video was registered as
        // on.
        assertEquals(0, d.getSos_video_recording());
        assertEquals(0, d.getSos_device_sound());
        assertEquals(0, d.getSos_location_tracking());
        assertEquals(50, d.getSos_phone_sound_volume());
        Trackers t = inService(SOS);
        assertTrue(t.getSos_recording());
        assertFalse(t.getSos_recording_video());
        assertEquals(1, t.getCamera_mode());
        assertFalse(t.getSos_device_sound());
        assertFalse(t.getSos_location_tracking());

        // Closing the screen uploads the six values, which the server stores under its own field
        // names, such as sos_record_check and sos_alarm_volume.
        tap(R.id.detail_sos_setting_back_btn);
        Map<String, String> server = onServer(SOS);
        assertEquals("1", server.get("sos_record_check"));
        assertEquals("0", server.get("sos_video_record_check"));
        assertEquals("1", server.get("camera_mode"));
        assertEquals("0", server.get("sos_device_alarm"));
        assertEquals("0", server.get("sos_location_check"));
        assertEquals("50", server.get("sos_alarm_volume"));
    }

    @Test
    public void sosInfoTabShowsVersionAndMacAddress() {
        Activity sos = settings(SOS_ROW);
        // Phone.press clicks by visible text, so the third tab is found by its string resource.
        Phone.press(sos, sos.getString(R.string.detail_sos_setting_tab3));
        assertEquals(View.VISIBLE, sos.findViewById(R.id.tab_view3).getVisibility());
        String shown = Phone.show(sos);
        // The about tab shows the version as 1.0 after its label and the MAC after " = ".
        assertTrue(shown.contains(sos.getString(R.string.detail_sos_about_version) + " 1.0"));
        assertTrue(shown.contains(sos.getString(R.string.detail_sos_about_macaddress) + " = " + SOS));
    }

    @Test
    public void walletSwitchesToVideo() {
        assertTrue(settings(WALLET_ROW) instanceof Detail_Wallet_Setting);
        // The wallet was registered with audio on; switching to video turns audio off locally and
        // in the service, and on the server after closing.
        tap(R.id.sos_video_recording_switch);
        tap(R.id.popup_two_ok);
        assertEquals(1, stored(WALLET).getSos_video_recording());
        assertEquals(0, stored(WALLET).getSos_recording());
        assertTrue(inService(WALLET).getSos_recording_video());
        tap(R.id.detail_sos_setting_back_btn);
        assertEquals("1", onServer(WALLET).get("sos_video_record_check"));
        assertEquals("0", onServer(WALLET).get("sos_record_check"));
    }

    @Test
    public void recordingsAreListedAndPlayedOrOpened() throws Exception {
        // Two audio files under record/ and one video under video/ are created in the external
        // files folder before the SOS screen opens; each assertTrue fails the test if a folder or
        // file cannot be made.
        File base = Phone.app().getExternalFilesDir(null);
        assertTrue(new File(base, "record").mkdirs() && new File(base, "video").mkdirs());
        assertTrue(new File(base, "record/20260101_100000.m4a").createNewFile());
        assertTrue(new File(base, "record/20260102_100000.m4a").createNewFile());
        assertTrue(new File(base, "video/20260103_100000.mp4").createNewFile());
        settings(SOS_ROW);

        tap(R.id.sos_record_list_btn);
        assertTrue(Phone.top() instanceof RecordList);
        ListView list = Phone.top().findViewById(R.id.record_list_listview);
        assertEquals(2, list.getCount());
        // The list numbers its entries, and the second audio file appears with "2. " before its
        // name.
        assertTrue(Phone.show(Phone.top()).contains("2. 20260102_100000.m4a"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The player field is read by reflection to confirm that tapping the first row started
        // playback.
        Field player = RecordList.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(Phone.top())).isPlaying());
        tap(R.id.record_list_back_btn);

        tap(R.id.sos_video_record_list_btn);
        assertTrue(Phone.top() instanceof VideoList);
        list = Phone.top().findViewById(R.id.record_list_listview);
        assertEquals(1, list.getCount());
        // A video row is not played inside the app; it starts an ACTION_VIEW intent typed
        // video/mp4.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/mp4", open.getType());
    }

    @Test
    public void locationPopupsOpenTheLocationSettingsWhenLocationIsOff() {
        // Location is switched off before the screens open, so each location popup offers the
        // system location settings.
        Phone.gps(false);
        settings(TAG_ROW);
        tap(R.id.location_check_switch);
        // The popup's OK is clicked directly, and the settings intent is read before
        // Phone.settle().
        Phone.top().findViewById(R.id.popup_onebtn_ok).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(Phone.app()).getNextStartedActivity().getAction());
        Phone.settle();
        tap(R.id.detail_tag_setting_back_btn);

        settings(SOS_ROW);
        // The SOS tracker was registered with tracking on, so the first tap turns it off through a
        // confirmation and the second turns it on, which raises the location popup.
        tap(R.id.sos_location_tracking_switch);
        tap(R.id.popup_two_ok);
        tap(R.id.sos_location_tracking_switch);
        Phone.top().findViewById(R.id.popup_onebtn_ok).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(Phone.app()).getNextStartedActivity().getAction());
    }
}
