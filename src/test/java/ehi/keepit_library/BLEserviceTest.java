/*
 * Drives BLEservice through SmartTracker with Tracker objects from standin.host. boot listens on
 * LocalBroadcastManager for the six STEPS actions, recording each into heard in arrival order and
 * any "f0" extra into firmware. register adds a tracker and runs the registration handshake,
 * settling the loopers between steps, and the tests then check tracker state, started popups,
 * music volume, sent SMS, stored locations and the siren or spoken voice.
 */
package ehi.keepit_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.SmsManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ehi.keepit.DBHelper_location;
import ehi.keepit.Location_class;
import ehi.keepit.R;
import standin.host.Phone;
import standin.host.Tracker;

/** The tracker service through SmartTracker, with stand-in trackers. */
@RunWith(RobolectricTestRunner.class)
public class BLEserviceTest {
    /**
     * The registration test compares heard to this whole array, so the handshake must send each
     * action once, in this order.
     */
    static final String[] STEPS = {"mBroadcastSearchresult", "mBroadcastaddtracker", "mBroadcastcharacter",
            "mBroadcast01", "mBroadcasta1", "mBroadcastf0"};
    Application app;
    SmartTracker smartTracker;
    /**
     * Every received action in order, duplicates included.
     */
    final List<String> heard = new ArrayList<>();
    /**
     * Last "f0" extra heard; stays null if no broadcast carries one.
     */
    String firmware;

    @Before
    public void boot() throws Exception {
        Phone.boot();
        app = Phone.app();
        IntentFilter filter = new IntentFilter();
        for (String step : STEPS) filter.addAction(step);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
                if (intent.hasExtra("f0")) firmware = intent.getStringExtra("f0");
            }
        }, filter);
        // Built after the receiver is registered so no early broadcast is missed.
        smartTracker = new SmartTracker(app, "a@b.example", "local");
        Phone.settle();
    }

    /**
     * add_tracker, then tick, then tracker_registration, settling after the tick and after
     * registration; callers pass 1 for a "TAG" and 3 for an "SOS" tracker.
     */
    Tracker register(String address, String name, int kind) {
        Tracker tracker = new Tracker(address, name);
        smartTracker.add_tracker("Mine", kind);
        tracker.tick();
        Phone.settle();
        smartTracker.tracker_registration();
        Phone.settle();
        return tracker;
    }

    @Test
    public void registersATrackerThroughTheHandshake() {
        register("AA:BB:CC:00:00:01", "TAG", 1);
        assertEquals(Arrays.asList(STEPS), heard);
        assertEquals("1.3", firmware);
        // A registered tracker reads state 2, and the out-of-range test expects 0 after it
        // disconnects.
        assertEquals(2, smartTracker.getTrackers_state("AA:BB:CC:00:00:01"));
    }

    @Test
    public void trackerOutOfRangeRaisesTheDisconnectPopup() {
        Tracker tag = register("AA:BB:CC:00:00:01", "TAG", 1);
        tag.goOutOfRange();
        // Idling the main looper runs the disconnect handling so the popup activity has been
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupActivity_one.class.getName(), popup.getComponent().getClassName());
        assertEquals("disconnect", popup.getStringExtra("notiMessage"));
        assertEquals(0, smartTracker.getTrackers_state("AA:BB:CC:00:00:01"));
    }

    /** The disconnect alarm sounds at the tracker's level; closing it gives the user's music volume back. */
    @Test
    public void theDisconnectAlarmGivesTheMusicVolumeBackWhenClosed() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Music starts at 3; with the tracker's disconnect level set to 100 the alarm is expected
        // to raise it to 15, and closing the popup must bring back 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        Tracker tag = register("AA:BB:CC:00:00:01", "TAG", 1);
        smartTracker.setTrackers_disconnect_phone_volume(tag.address, 100);
        tag.goOutOfRange();
        Phone.settle();
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Phone.top().findViewById(R.id.popup_one_ok).performClick();
        Phone.settle();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // with the location kept, the popup that offers the map
        smartTracker.setTrackers_location_check(tag.address, true);
        // Comes back and dismisses that popup so the next out-of-range is a fresh disconnect.
        tag.comeBack();
        Phone.settle();
        Phone.top().findViewById(R.id.popup_one_ok).performClick();
        Phone.settle();
        tag.goOutOfRange();
        Phone.settle();
        // With location checking on, the disconnect shows PopupActivity_two, and denying it
        // restores the volume too.
        assertTrue(Phone.top() instanceof PopupActivity_two);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Phone.top().findViewById(R.id.popup_two_deny).performClick();
        Phone.settle();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void sosPressTextsTheContactAndKeepsTheLocation() {
        Tracker sos = register("AA:BB:CC:00:00:02", "SOS", 3);
        smartTracker.setSos_array("a@b.example", "local", "01012345678", "Mom", "Kim", "", 1, 1, "Kim Real");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5665);
        here.setLongitude(126.978);
        here.setTime(System.currentTimeMillis());
        // A recent last-known GPS fix gives the SOS press a location to store for this tracker.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        sos.pressSos();
        shadowOf(Looper.getMainLooper()).idle();

        SmsManager sms = SmsManager.getDefault();
        assertEquals("01012345678", shadowOf(sms).getLastSentMultipartTextMessageParams().getDestinationAddress());
        List<Location_class> fixes = new DBHelper_location(app, "db_location", null, 1).get_mac_Location("AA:BB:CC:00:00:02");
        assertEquals(1, fixes.size());
        assertEquals("37.5665", fixes.get(0).getLatitude());
        // The time is stored as formatted text, each number two digits.
        assertTrue(fixes.get(0).getTime().matches("\\d\\d월 \\d\\d일 \\d\\d:\\d\\d"));
    }

    @Test
    public void aSecondSosPressWhileTheAlarmRunsTextsAgain() {
        Tracker sos = register("AA:BB:CC:00:00:02", "SOS", 3);
        smartTracker.setSos_array("a@b.example", "local", "01012345678", "Mom", "Kim", "", 1, 1, "Kim Real");
        sos.pressSos();
        shadowOf(Looper.getMainLooper()).idle();
        SmsManager sms = SmsManager.getDefault();
        // Cleared so the next assertion can only pass if the second press sent a new SMS.
        shadowOf(sms).clearLastSentMultipartTextMessageParams();

        sos.pressSos();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01012345678", shadowOf(sms).getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    @Test
    public void sosPressPlaysTheSirenOrSpeaksTheChosenVoice() throws Exception {
        Tracker sos = register("AA:BB:CC:00:00:02", "SOS", 3);
        sos.pressSos();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Phone.service().sos.siren.isPlaying());
        // Stops the running alarm so the next press starts a new one.
        smartTracker.mBind.sos_popup_exit("stop");

        // Choosing alarm type 2 with "ja" makes the next press speak the language's text through
        // TextToSpeech instead of playing the siren, which stays null.
        smartTracker.sos_alarm_setting("AA:BB:CC:00:00:02", 2, "", "ja");
        sos.pressSos();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Phone.service().sos.siren);
        assertEquals("道に迷いました。保護者に連絡してください。", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }
}
