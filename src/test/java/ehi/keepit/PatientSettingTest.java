/*
 * Tests the voice the SOS alarm speaks. Setup uses DeviceSettingsTest's signIn and settings
 * helpers to open the SOS button's voice settings. Each choice is checked in three places: the
 * local row through stored, the service's copy through inService and the server's record through
 * onServer. The third sample is stored as alarm kind 2 and the member's own text as kind 4. What
 * the screen spoke is read from the TextToSpeech shadow of its tts field.
 */
package ehi.keepit;

import static ehi.keepit.DeviceSettingsTest.SOS;
import static ehi.keepit.DeviceSettingsTest.SOS_ROW;
import static ehi.keepit.DeviceSettingsTest.inService;
import static ehi.keepit.DeviceSettingsTest.onServer;
import static ehi.keepit.DeviceSettingsTest.settings;
import static ehi.keepit.DeviceSettingsTest.stored;
import static ehi.keepit.DeviceSettingsTest.tap;
import static ehi.keepit.DeviceSettingsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;

import standin.host.Phone;

/** The SOS alarm voice: one of the spoken samples, or the member's own text (Patient_Setting, Patient_Setting_User). */
@RunWith(RobolectricTestRunner.class)
public class PatientSettingTest {

    @Before
    public void onTheSosButtonsSettings() throws Exception {
        DeviceSettingsTest.signIn();
        settings(SOS_ROW);
        tap(R.id.patient_setting_text);
        assertTrue(Phone.top() instanceof Patient_Setting);
    }

    static String spoken() throws Exception {
        // tts is a private field of the top screen, so it is reached by reflection;
        // getDeclaredField throws if that class declares no such field, which fails the test.
        Field tts = Phone.top().getClass().getDeclaredField("tts");
        tts.setAccessible(true);
        ShadowTextToSpeech shadow = shadowOf((TextToSpeech) tts.get(Phone.top()));
        // Returns the last text passed to speak on the screen's TextToSpeech.
        return shadow.getLastSpokenText();
    }

    @Test
    public void aSampleVoiceIsPlayedStoredAndSent() throws Exception {
        tap(R.id.patient_btn3);
        // The third sample button speaks layout3_2 and at once stores alarm kind 2 both locally
        // and in the service.
        assertEquals(Phone.top().getString(R.string.patient_setting_layout3_2), spoken());
        assertEquals(2, stored(SOS).getAlarm_kind());
        assertEquals(2, inService(SOS).getAlarm_kind());

        // The server record is checked only after going back; the settings row then names the
        // chosen sample.
        tap(R.id.patient_setting_back_btn);
        assertEquals("2", onServer(SOS).get("sos_alarm_kind"));
        assertEquals(Phone.top().getString(R.string.patient_setting_layout3), ((TextView) Phone.top().findViewById(R.id.patient_text)).getText().toString());
    }

    @Test
    public void ownTextIsPreviewedStoredAndSent() throws Exception {
        // The fifth button opens the own-text screen, where play speaks the typed text before it
        // is confirmed.
        tap(R.id.patient_btn5);
        type(R.id.patient_setting_user_edittext, "Don't panic, call Lee");
        tap(R.id.patient_setting_user_play_btn);
        assertEquals("Don't panic, call Lee", spoken());
        tap(R.id.patient_setting_user_confirm_btn);

        // Confirming returns to Patient_Setting showing the text, with kind 4 and the text kept
        // locally, in the service and on the server as sos_alarm_content.
        assertTrue(Phone.top() instanceof Patient_Setting);
        assertEquals("Don't panic, call Lee", ((TextView) Phone.top().findViewById(R.id.patient_setting_layout5_text2)).getText().toString());
        assertEquals(4, stored(SOS).getAlarm_kind());
        assertEquals("Don't panic, call Lee", stored(SOS).getAlarm_text());
        assertEquals("Don't panic, call Lee", inService(SOS).getAlarm_text());
        assertEquals("4", onServer(SOS).get("sos_alarm_kind"));
        assertEquals("Don't panic, call Lee", onServer(SOS).get("sos_alarm_content"));
    }

    @Test
    public void cancelledOrEmptyTextIsNotStored() {
        tap(R.id.patient_btn5);
        // With the field empty, the confirm button is disabled.
        assertFalse(Phone.top().findViewById(R.id.patient_setting_user_confirm_btn).isEnabled());
        type(R.id.patient_setting_user_edittext, "Never mind");
        // Leaving with typed text raises a two-button popup; OK drops the text, so the kind stays
        // 0 locally and on the server.
        Phone.top().onBackPressed();
        Phone.settle();
        tap(R.id.popup_two_ok);
        assertTrue(Phone.top() instanceof Patient_Setting);
        assertEquals(0, stored(SOS).getAlarm_kind());
        assertEquals("0", onServer(SOS).get("sos_alarm_kind"));
    }
}
