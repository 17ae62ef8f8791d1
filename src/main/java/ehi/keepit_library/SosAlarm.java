package ehi.keepit_library;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.SmsManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import ehi.keepit.DBHelper_location;

/**
 * The SOS of one tracker for BLEservice: the looping siren (alarm kind 0) or its spoken sentence
 * (kinds 1 to 4), an SMS to each SOS contact with
 * sms_flag 1 (the SOS text), a voice or video recording and the
 * location fixes. Recordings go where RecordList and VideoList read them, named by their start
 * time: getExternalFilesDir(null)/record/yyyyMMdd_HHmmss.m4a (voice) and
 * getExternalFilesDir(null)/video/yyyyMMdd_HHmmss.mp4 (video). Fixes go to db_location with the
 * time as "MM월 dd일 HH:mm", the slices MapActivity reads.
 */
class SosAlarm implements LocationListener {

    /** Time between location updates while tracking. */
    static final long FIX_MS = 30000;
    static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    final BLEservice service;
    /** The tracker in SOS; null when there is none. */
    Trackers tracker;
    MediaPlayer siren;
    /** Speaks the sentence of alarm kinds 1 to 4 in place of the siren; null when silent. */
    TextToSpeech voice;
    /** The sentences of alarm kinds 1 to 3, the samples Patient_Setting speaks. */
    static final int[] SENTENCES = {R.string.patient_setting_layout2_2, R.string.patient_setting_layout3_2, R.string.patient_setting_layout4_2};
    MediaRecorder recorder;
    Camera camera;

    SosAlarm(BLEservice service) {
        this.service = service;
    }

    /** Each press texts the SOS contacts; the siren, recording and tracking start only if no SOS runs yet. */
    void start(Trackers t) {
        sms();
        if (tracker != null) return;
        tracker = t;
        Location last = lastLocation(service);
        if (t.getSos_phone_sound()) siren(t);
        if (t.getSos_recording_video()) {
            if (!record(true, t.getCamera_mode())) record(false, 0);
        } else if (t.getSos_recording()) {
            record(false, 0);
        }
        if (t.getSos_location_tracking() || t.getTrackers_location_check()) {
            fix(service, t.getTracker_macaddress(), last);
            LocationManager manager = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : PROVIDERS) {
                try {
                    manager.requestLocationUpdates(provider, FIX_MS, 0, this, Looper.getMainLooper());
                } catch (Exception e) {
                }
            }
        }
    }

    void siren(Trackers t) {
        int volume = t.getSos_phone_sound_volume();
        if (t.getAlarm_kind() != 0) {
            speak(t, volume);
        } else {
            try {
                siren = MediaPlayer.create(service, R.raw.siren_bfirst);
                siren.setLooping(true);
                siren.setVolume(volume / 100f, volume / 100f);
                siren.start();
            } catch (Exception e) {
            }
        }
        if (service.sos_phone_popup) service.popup(PopupActivity_one.class, "sos_playing_siren_stop", t, volume);
    }

    /** Speaks the tracker's sentence (kind 4: its own text) in its country's language, again each time it ends. */
    void speak(Trackers t, int volume) {
        final Locale locale = new Locale(t.getCountry());
        Configuration configuration = new Configuration(service.getResources().getConfiguration());
        configuration.setLocale(locale);
        final String text = t.getAlarm_kind() == 4 ? t.getAlarm_text()
                : service.createConfigurationContext(configuration).getString(SENTENCES[t.getAlarm_kind() - 1]);
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "sos");
        params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(volume / 100f));
        voice = new TextToSpeech(service, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.SUCCESS || voice == null) return;
                voice.setLanguage(locale);
                voice.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String id) {
                    }

                    @Override
                    public void onDone(String id) {
                        if (voice != null) voice.speak(text, TextToSpeech.QUEUE_FLUSH, params);
                    }

                    @Override
                    public void onError(String id) {
                    }
                });
                voice.speak(text, TextToSpeech.QUEUE_FLUSH, params);
            }
        });
    }

    void sms() {
        for (SOS s : service.sos_array) {
            if (s.getSms_flag() != 1) continue;
            try {
                SmsManager manager = SmsManager.getDefault();
                manager.sendMultipartTextMessage(s.getPhone_number(), null, manager.divideMessage(s.getMessage()), null, null);
            } catch (Exception e) {
            }
        }
    }

    /** Starts a voice recording, or a video one with the front (camera_mode 0) or back camera; false when it can't. */
    boolean record(boolean video, int camera_mode) {
        File base = service.getExternalFilesDir(null);
        if (base == null) return false;
        File dir = new File(base, video ? "video" : "record");
        dir.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + (video ? ".mp4" : ".m4a");
        MediaRecorder r = new MediaRecorder();
        try {
            if (video) {
                int facing = camera_mode == 0 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
                Camera.CameraInfo info = new Camera.CameraInfo();
                for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
                    Camera.getCameraInfo(id, info);
                    if (info.facing == facing) camera = Camera.open(id);
                }
                // a camera records from a service only with a preview surface
                camera.setPreviewTexture(new SurfaceTexture(0));
                camera.unlock();
                r.setCamera(camera);
            }
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (video) r.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            if (video) r.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            r.setOutputFile(new File(dir, name).getAbsolutePath());
            r.prepare();
            r.start();
            recorder = r;
            return true;
        } catch (Exception e) {
            r.release();
            release_camera();
            return false;
        }
    }

    void release_camera() {
        if (camera == null) return;
        try {
            camera.reconnect();
            camera.release();
        } catch (Exception e) {
        }
        camera = null;
    }

    void sound_stop() {
        if (voice != null) {
            voice.stop();
            voice.shutdown();
            voice = null;
        }
        if (siren == null) return;
        try {
            siren.stop();
            siren.release();
        } catch (Exception e) {
        }
        siren = null;
    }

    /** Ends the SOS: siren, recording and location tracking. */
    void stop() {
        sound_stop();
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
            }
            recorder.release();
            recorder = null;
        }
        release_camera();
        try {
            ((LocationManager) service.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        } catch (Exception e) {
        }
        tracker = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (tracker != null) fix(service, tracker.getTracker_macaddress(), location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /** The newest last known fix of GPS or network, or null. */
    static Location lastLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (Exception e) {
            }
        }
        return best;
    }

    /** Keeps a fix of the tracker in db_location, which MapActivity shows. */
    static void fix(Context context, String mac, Location location) {
        if (location == null) return;
        long time = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
        try {
            DBHelper_location db = new DBHelper_location(context, "db_location", null, 1);
            db.addLocation(mac, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                    new SimpleDateFormat("MM월 dd일 HH:mm", Locale.US).format(new Date(time)));
            db.close();
        } catch (Exception e) {
        }
    }
}
